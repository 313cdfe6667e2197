/*
 * Stores and reads the app's local SQLite data: vocabulary words and their mastery status, a study
 * timer, purchased products and payment status, question sets, questions, bookmarks and test
 * attempts, in parallel regular, GA and diagnostic tables. Callers get the single shared instance
 * from getInstance. Each method first calls open() to take the database handle from the adapter,
 * then runs raw queries or ContentValues updates, maps cursor rows into value objects and calls
 * close(), which does nothing. Most methods catch every exception and return a default such as an
 * empty list, false, 0 or "0". Bulk inserts and product replacement bind compiled statements
 * inside transactions. The sync helpers join a qset's answers into comma-separated strings for
 * upload.
 */
package com.evvorix.msis.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evvorix.msis.dbadapter.DBAdapter;
import com.evvorix.msis.utils.TestGymSyncUtils;
import com.evvorix.msis.vo.BookmarkQuestionVO;
import com.evvorix.msis.vo.ProductVO;
import com.evvorix.msis.vo.QSetAttemptVO;
import com.evvorix.msis.vo.QSetVO;
import com.evvorix.msis.vo.QuestionVO;
import com.evvorix.msis.vo.WordVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * One process-wide instance holds the shared database field. open() reassigns that field and every
 * method reads it, so all screens and tasks go through the same connection handle, and the mapping
 * code assumes the column names used in each query.
 */
public class DAO {

    /**
     * Tag for the Log calls in getQuestions and updateProductAttempts.
     */
    private static final String TAG = "DAO";

    /**
     * Handle refreshed by each open() call. Most methods check it for null before querying, but
     * the insert, bookmark and transaction methods call it directly, so a null handle throws
     * there. Most of those throws are caught.
     */
    private SQLiteDatabase database;

    /**
     * Adapter that opens the database file. It is created once, in the constructor, from the first
     * Context passed to getInstance.
     */
    private DBAdapter dbAdapter;

    /**
     * Context handed over by the first getInstance call; it is used only to build the adapter.
     */
    private Context context;

    /**
     * Written to wordlist.syncstatus whenever changeWordStatus changes a word locally.
     * getWordListUnSynced selects rows with this same 'F' value as a literal in its query.
     */
    private static String NOT_SYNCED_STATUS = "F";

    /**
     * Written by changeWordSyncStatus once a word's status has been synced, which takes that row
     * out of getWordListUnSynced's results.
     */
    private static String SYNCED_STATUS = "T";

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private DAO(Context con) {
        this.context = con;
        dbAdapter = new DBAdapter(this.context);
    }

    private static DAO mInstance = null;

    /**
     * Creates the instance lazily on the first call. The Context from that call is the one kept,
     * and Contexts passed on later calls are ignored.
     */
    public static DAO getInstance(Context con) {
        if (mInstance == null) {
            mInstance = new DAO(con);
        }
        return mInstance;
    }

    /**
     * Every data method calls this first, so the handle is always re-fetched from the adapter
     * before use, and callers do not need to open anything themselves.
     */
    public void open() throws SQLException {
        database = dbAdapter.openDataBase();
    }

    /**
     * The helper's one connection is shared by the screens and the background tasks, so it stays
     * open: closing it here would close it under a query running on another thread.
     */
    public void close() {
    }

    /**
     * Returns words whose status is in the given set, sorted by word. The argument is pasted
     * straight after IN, so it must be a complete parenthesized SQL list such as ('U','M'). An
     * exception part-way through returns the words mapped so far.
     */
    public ArrayList<WordVO> getWordListAZMode(String status) {
        open();
        ArrayList<WordVO> wordList = new ArrayList<WordVO>();
        try {
            Cursor cursor = database.rawQuery(
                    "SELECT * FROM wordlist WHERE status IN " + status + " order by word", null);
            // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop
            // is skipped and an empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WordVO object = new WordVO();
                object.setId(cursor.getString(cursor.getColumnIndex("_id")));
                object.setWord(cursor.getString(cursor.getColumnIndex("word")));
                object.setPartOfSpeech(cursor.getString(cursor.getColumnIndex("part_of_speech")));
                object.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                object.setSynonym(cursor.getString(cursor.getColumnIndex("synonym")));
                wordList.add(object);
                cursor.moveToNext();
            }
            cursor.close();
            close();
        } catch (Exception e) {
        }
        return wordList;
    }

    /**
     * Same status filter and row mapping as the A–Z mode, but the query has no ORDER BY and the
     * list is shuffled in memory.
     */
    public ArrayList<WordVO> getWordListRandomMode(String status) {
        open();
        ArrayList<WordVO> wordList = new ArrayList<WordVO>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM wordlist WHERE status IN " + status,
                    null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WordVO object = new WordVO();
                object.setId(cursor.getString(cursor.getColumnIndex("_id")));
                object.setWord(cursor.getString(cursor.getColumnIndex("word")));
                object.setPartOfSpeech(cursor.getString(cursor.getColumnIndex("part_of_speech")));
                object.setMeaning(cursor.getString(cursor.getColumnIndex("meaning")));
                object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                object.setSynonym(cursor.getString(cursor.getColumnIndex("synonym")));
                wordList.add(object);
                cursor.moveToNext();
            }
            cursor.close();
            close();
            // Shuffles only after every row has been read. If a row throws, the catch skips this
            // call and the partial list comes back unshuffled.
            Collections.shuffle(wordList);
        } catch (Exception e) {
        }
        return wordList;
    }

    /**
     * Lists words changed locally but not yet synced, meaning syncstatus 'F'. Only id and status
     * are filled, because that is all a sync needs; the other WordVO fields keep their defaults.
     */
    public ArrayList<WordVO> getWordListUnSynced() {
        open();
        ArrayList<WordVO> wordList = new ArrayList<WordVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM wordlist WHERE syncstatus = 'F' ",
                        null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    WordVO object = new WordVO();
                    object.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    wordList.add(object);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return wordList;
    }

    /**
     * Counts words with status 'U' by selecting the full rows and taking the cursor's row count.
     * It returns 0 when the database is null or the query throws.
     */
    public int getUnMasteredWordCount() {
        open();
        int cnt = 0;
        try {
            String query = "SELECT  * FROM wordlist where status = 'U'";
            if (database != null) {
                Cursor cursor = database.rawQuery(query, null);
                cnt = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
        }
        close();
        return cnt;
    }

    /**
     * Same as the unmastered count, but for status 'M'.
     */
    public int getMasteredWordCount() {
        open();
        int cnt = 0;
        try {
            String query = "SELECT  * FROM wordlist where status = 'M'";
            if (database != null) {
                Cursor cursor = database.rawQuery(query, null);

                cnt = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
        }
        close();
        return cnt;
    }

    /**
     * Stores the running timer text in the single userstats row with _id 1. update returns the
     * number of rows changed, so the result is false only if that number is negative. A thrown
     * exception leaves the count at 0.
     */
    public boolean updateVocabBuilderTotalTime(String totalTime) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        try {
            ContentValues editValues = new ContentValues();
            editValues.put("total_time", totalTime);
            if (database != null) {
                updateSuccess = database.update("userstats", editValues, "_id = ?",
                        new String[]{
                                String.valueOf(1)
                        });
            }
        } catch (Exception e) {
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Reads total_time from userstats row 1. It returns "0" when that row does not exist or the
     * query throws; if the row exists with a null total_time, null is returned.
     */
    public String getTotalTimerVocabBuilder() {
        String time = "0";
        open();
        if (database != null) {
            try {
                String query = "SELECT total_time FROM userstats where _id=1";
                Cursor cursor = database.rawQuery(query, null);
                cursor.moveToFirst();

                // moveToFirst has already run, so reading column 0 is valid only when the cursor
                // has at least one row; this check guards that read.
                if (cursor.getCount() > 0) {
                    time = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
            }
        }
        close();
        return time;
    }

    /**
     * Sets a word's status and marks it unsynced ('F') in one update, so the change is picked up
     * by the next getWordListUnSynced call. The result is false only on a negative count.
     */
    public boolean changeWordStatus(String id, String status) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                ContentValues editValues = new ContentValues();
                editValues.put("status", status);
                editValues.put("syncstatus", NOT_SYNCED_STATUS);
                updateSuccess = database.update("wordlist", editValues, "_id = ?", new String[]{
                        String.valueOf(id)
                });
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Marks one word synced. Unlike its neighbours it starts the count at -1, so a null database
     * or a thrown exception gives false. A normal update gives true even when no row has this id.
     */
    public boolean changeWordSyncStatus(String ID) {
        boolean success = true;
        open();
        int updateSuccess = -1;
        try {
            ContentValues editValues = new ContentValues();
            editValues.put("syncstatus", SYNCED_STATUS);
            if (database != null) {
                updateSuccess = database.update("wordlist", editValues, "_id = ?", new String[]{
                        String.valueOf(ID)
                });
                close();
            }
        } catch (Exception e) {
        }
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Records a purchased product. insert returns the new row id, or -1 when SQLite rejects the
     * row; the result is false only for that -1. checkIfProductPurchased later finds purchases by
     * looking for this row.
     */
    public boolean addPurchasedProduct(ProductVO product) {
        open();
        long insertId = 0;
        try {

            ContentValues cv = new ContentValues();
            cv.put("product_id", product.getProductId());
            cv.put("product_title", product.getProductTitle());
            cv.put("product_description", product.getDescription());
            cv.put("difficulty", product.getDifficulty());
            insertId = database.insert("products", null, cv);
        } catch (Exception e) {
        }
        close();
        return (insertId != -1);
    }

    /**
     * Inserts all questions in one transaction, rebinding a single compiled statement for each
     * row. If any row throws, setTransactionSuccessful is skipped, endTransaction rolls back
     * the whole batch and false is returned. New rows start with is_bookmarked "F" and
     * option_marked "N".
     */
    public boolean addQuestions(List<QuestionVO> questionList) {
        String sql = "INSERT INTO questions(question_id,instruction,description,option_1,option_2," +
                "option_3,option_4,option_5,correct_option,solution,is_bookmarked,option_marked,qsetid,difficulty_level) VALUES " +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        boolean success = false;
        open();
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            database.beginTransaction();
            for (QuestionVO q : questionList) {
                statement.bindString(1, q.getQuestionId());
                statement.bindString(2, q.getInstruction());
                statement.bindString(3, q.getDescription());
                statement.bindString(4, q.getOption1());
                statement.bindString(5, q.getOption2());
                statement.bindString(6, q.getOption3());
                statement.bindString(7, q.getOption4());
                statement.bindString(8, q.getOption5());
                statement.bindString(9, q.getCorrectOption());
                String repStr = q.getSolution();
                // Removes every occurrence of a fixed site prefix from the solution text before
                // storing it. A solution without the prefix is stored unchanged.
                if (q.getSolution().contains("http://www.testprep.example/")) {
                    repStr = repStr.replace("http://www.testprep.example/", "");
                }
                statement.bindString(10, repStr);
                statement.bindString(11, "F");
                statement.bindString(12, "N");
                statement.bindString(13, q.getqSetId());
                statement.bindString(14, q.getDifficultyLevel());
                statement.execute();
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Exception ex) { // Transaction failed.
        } finally {
            database.endTransaction();
        }
        close();
        return success;
    }

    /**
     * Registers a purchased product's qsets in one transaction. Each starts unattempted with zero
     * counts, is_synced "N" and type "Paid". Any failure, including a null bound value, rolls back
     * all of them and gives false.
     */
    public boolean addQSetsForPurchasedProduct(List<QSetVO> qsetList) {
        String sql = "INSERT INTO qsets(qsetid,productid,is_attempted,correct_count,incorrect_count" +
                ",is_synced,section,difficulty_level,type) " +
                "VALUES (?,?,?,?,?,?,?,?,?);";
        boolean success = false;
        open();
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            database.beginTransaction();
            for (QSetVO q : qsetList) {
                statement.bindString(1, q.getqSetId());
                statement.bindString(2, q.getProductId());
                // These literals give each new qset is_attempted "N", zero correct and incorrect
                // counts and is_synced "N". updateQsetAttempt later switches is_attempted to "Y".
                statement.bindString(3, "N");
                statement.bindString(4, "0");
                statement.bindString(5, "0");
                statement.bindString(6, "N");
                statement.bindString(7, q.getSection());
                statement.bindString(8, q.getDifficultyLevel());
                statement.bindString(9, "Paid");
                statement.execute();
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Exception ex) { // Transaction failed.
        } finally {
            database.endTransaction();
        }
        close();
        return success;
    }

    /**
     * Counts the qsets stored for a product. count(*) always returns exactly one row, and its text
     * is parsed to an int. A null database or any exception gives 0.
     */
    public int getNoOfPurchaseQSetsForProduct(String productId) {
        int count = 0;
        open();
        if (database != null) {
            try {
                String query = "SELECT count(*) as count FROM qsets where productid=?";
                Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(productId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
                }
                cursor.close();
            } catch (Exception e) {
            }
        }
        close();
        return count;
    }

    /**
     * Opens a payment record for an order with status "init" and the gateway name. It returns
     * false only when insert reports -1. updatePurchaseProduct later changes that status.
     */
    public boolean initPurchaseProduct(String orderId, String productId, String gateway) {
        long insertId = 0;
        open();
        try {

            ContentValues cv = new ContentValues();
            cv.put("order_id", orderId);
            cv.put("product_id", productId);
            cv.put("status", "init");
            cv.put("gateway", gateway);
            insertId = database.insert("payment_status", null, cv);
        } catch (Exception e) {
        }
        close();
        return (insertId != -1);
    }

    /**
     * Overwrites the status of every payment_status row that has this order id, and writes the
     * order id back unchanged. update returns a row count that is compared with -1, so zero
     * matching rows still gives true.
     */
    public boolean updatePurchaseProduct(String orderId, String status) {
        long id = 0;
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put("order_id", orderId);
            cv.put("status", status);
            id = database.update("payment_status", cv, "order_id = ?", new String[]{String.valueOf(orderId)});
        } catch (Exception e) {
        }
        close();
        return (id != -1);
    }

    /**
     * Returns the status of whichever payment_status row for this product the query yields first,
     * or "" when there is none. The close call sits inside the try, and it does nothing either
     * way.
     */
    public String getProductPurchaseStatus(String productId) {
        String status = "";
        open();
        if (database != null) {

            try {
                Cursor cursor = database.rawQuery("SELECT status FROM payment_status WHERE product_id = ?",
                        new String[]{String.valueOf(productId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = cursor.getString(cursor.getColumnIndex("status"));
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return status;
    }

    /**
     * Lists bookmarked questions ('T') whose qset belongs to the given section, using a subquery
     * on qsets. Grouping by question_id keeps one row per question even when it is stored under
     * several qsets; SQLite takes the other columns from one row of each group.
     */
    public List<QuestionVO> getAllBookmarkedQuestions(String section) {
        open();
        List<QuestionVO> questionList = new LinkedList<QuestionVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM questions where qsetid in (SELECT qsetid from qsets WHERE section = ?) and is_bookmarked = 'T' group by question_id",
                        new String[]{String.valueOf(section)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QuestionVO question = new QuestionVO();
                    question.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    question.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    question.setInstruction(cursor.getString(cursor.getColumnIndex("instruction")));
                    question.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    question.setOption1(cursor.getString(cursor.getColumnIndex("option_1")));
                    question.setOption2(cursor.getString(cursor.getColumnIndex("option_2")));
                    question.setOption3(cursor.getString(cursor.getColumnIndex("option_3")));
                    question.setOption4(cursor.getString(cursor.getColumnIndex("option_4")));
                    question.setOption5(cursor.getString(cursor.getColumnIndex("option_5")));
                    question.setOptionMarked(cursor.getString(cursor.getColumnIndex("option_marked")));
                    question.setCorrectOption(cursor.getString(cursor.getColumnIndex("correct_option")));
                    question.setIsBookmarked(cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                    question.setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                    questionList.add(question);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return questionList;
    }


    /**
     * Diagnostic counterpart of the section bookmark list. It takes every diagnostic qset with no
     * section filter, and maps each row into a QuestionVO with the same fields.
     */
    public List<QuestionVO> getAllDiagnosticTestBookmarkedQuestions() {
        open();
        List<QuestionVO> questionList = new LinkedList<QuestionVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM diagnostic_questions where qsetid in (SELECT qsetid from diagnostic_qsets) and is_bookmarked = 'T' group by question_id", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QuestionVO question = new QuestionVO();
                    question.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    question.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    question.setInstruction(cursor.getString(cursor.getColumnIndex("instruction")));
                    question.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    question.setOption1(cursor.getString(cursor.getColumnIndex("option_1")));
                    question.setOption2(cursor.getString(cursor.getColumnIndex("option_2")));
                    question.setOption3(cursor.getString(cursor.getColumnIndex("option_3")));
                    question.setOption4(cursor.getString(cursor.getColumnIndex("option_4")));
                    question.setOption5(cursor.getString(cursor.getColumnIndex("option_5")));
                    question.setOptionMarked(cursor.getString(cursor.getColumnIndex("option_marked")));
                    question.setCorrectOption(cursor.getString(cursor.getColumnIndex("correct_option")));
                    question.setIsBookmarked(cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                    question.setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                    questionList.add(question);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return questionList;
    }


    /**
     * Sets is_bookmarked 'T' on every questions row with this question_id, so duplicates stored
     * under other qsets are bookmarked too. getAllBookmarkedQuestions and
     * checkIfQuestionBookmarked read this flag.
     */
    public boolean addQuestionBookmark(String questionId) {
        boolean success = true;
        open();
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_bookmarked", "T");
            id = database.update("questions", cv, "question_id = ?", new String[]{
                    String.valueOf(questionId)
            });
        } catch (Exception e) {
        }
        close();
        // id holds the number of rows changed, which is never -1 from update, so this returns true
        // unless that count is -1.
        return (id == -1 ? false : success);
    }

    /**
     * Same bookmark update, but on the ga_questions table.
     */
    public boolean addGAQuestionBookmark(String questionId) {
        boolean success = true;
        open();
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_bookmarked", "T");
            id = database.update("ga_questions", cv, "question_id = ?", new String[]{
                    String.valueOf(questionId)
            });
        } catch (Exception e) {
        }
        close();
        return (id == -1 ? false : success);
    }

    /**
     * Same bookmark update, but on the diagnostic_questions table.
     */
    public boolean addDiagnosticQuestionBookmark(String questionId) {
        boolean success = true;
        open();
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_bookmarked", "T");
            id = database.update("diagnostic_questions", cv, "question_id = ?", new String[]{
                    String.valueOf(questionId)
            });
        } catch (Exception e) {
        }
        close();
        return (id == -1 ? false : success);
    }

    /**
     * Clears a bookmark by writing 'F' to every questions row with this question_id. The bookmark
     * readers match only 'T'.
     */
    public boolean removeQuestionBookmark(String questionId) {
        boolean success = true;
        open();
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_bookmarked", "F");
            id = database.update("questions", cv, "question_id = ?", new String[]{
                    String.valueOf(questionId)
            });
        } catch (Exception e) {
        }
        close();
        return (id == -1 ? false : success);
    }

    /**
     * Clears the bookmark in ga_questions, the reverse of addGAQuestionBookmark.
     */
    public boolean removeGAQuestionBookmark(String questionId) {
        boolean success = true;
        open();
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_bookmarked", "F");
            id = database.update("ga_questions", cv, "question_id = ?", new String[]{
                    String.valueOf(questionId)
            });
        } catch (Exception e) {
        }
        close();
        return (id == -1 ? false : success);
    }

    /**
     * Clears a diagnostic bookmark. Unlike the other bookmark methods it has no try block, so a
     * null database or SQL error propagates to the caller.
     */
    public boolean removeDiagnosticQuestionBookmark(String questionId) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("is_bookmarked", "F");
        long count = database.update("diagnostic_questions", cv, "question_id = ?", new String[]{
                String.valueOf(questionId)
        });
        close();
        return (count != -1);
    }

    /**
     * Checks whether this questionId is bookmarked in table
     *
     * @param questionId
     * @return true if this questionId is bookmarked else false
     */
    public boolean checkIfQuestionBookmarked(String questionId) {
        // Has no try block, so a query error propagates to the caller. A null database simply
        // returns false.
        open();
        boolean questionIdPresent = false;
        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT * FROM questions WHERE question_id = ? and is_bookmarked = 'T'",
                    new String[]{String.valueOf(questionId)});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                questionIdPresent = true;
            }
            cursor.close();
            close();
        }
        return questionIdPresent;
    }

    /**
     * Checks whether this qsetId is unlocked for diagnostic test
     *
     * @param qsetId
     * @return true if this qsetId is unlocked else false
     */
    public boolean checkIfDiagnosticQSetUnlocked(String qsetId) {
        // Reports whether a diagnostic qset row has is_unlocked 'T', the flag that
        // markDiagnosticQSetUnlocked writes. It returns false when no row matches or the query
        // throws.
        boolean isqSetIdUnlocked = false;
        open();
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM diagnostic_qsets WHERE qsetid = ? and is_unlocked = 'T'",
                        new String[]{String.valueOf(qsetId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isqSetIdUnlocked = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return isqSetIdUnlocked;
    }

    /**
     * Sets is_unlocked 'T' on the diagnostic qset. The result is false only on a negative update
     * count.
     */
    public boolean markDiagnosticQSetUnlocked(String qsetId) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                ContentValues editValues = new ContentValues();
                editValues.put("is_unlocked", "T");
                updateSuccess = database.update("diagnostic_qsets", editValues, "qsetid = ?", new String[]{
                        String.valueOf(qsetId)
                });
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Checks whether this questionId is bookmarked in table
     *
     * @param questionId
     * @return true if this questionId is bookmarked else false
     */
    public boolean checkIfDiagnosticQuestionBookmarked(String questionId) {
        // Checks diagnostic_questions for a row with this id flagged 'T', matching what
        // addDiagnosticQuestionBookmark writes. It returns false when no row matches or the query
        // throws.
        open();
        boolean questionIdPresent = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM diagnostic_questions WHERE question_id = ? and is_bookmarked = 'T'",
                        new String[]{String.valueOf(questionId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    questionIdPresent = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return questionIdPresent;
    }

    /**
     * Checks whether this Product Id is already purchased
     *
     * @param productId
     * @return true if this product is purchased else false
     */
    public boolean checkIfProductPurchased(String productId) {
        // A product counts as purchased when any row for it exists in products, which
        // addPurchasedProduct inserts. The flag keeps the name questionIdPresent, but here it
        // means that a product row was found.
        open();
        boolean questionIdPresent = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM products WHERE product_id = ?",
                        new String[]{String.valueOf(productId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    questionIdPresent = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return questionIdPresent;
    }

    /**
     * Checks whether this Product Id is purchased but its content is not downloaded yet
     *
     * @param productId
     * @return true if the purchase status is "purchased" and the product is not stored locally
     */
    public boolean ifProductPurchasedNotDownloaded(String productId) {
        // Combines the two lookups. For example, if payment_status says "purchased" for a product
        // but products has no row for it yet, this returns true; once addPurchasedProduct stores
        // the row, it returns false.
        return !checkIfProductPurchased(productId) && getProductPurchaseStatus(productId).equals("purchased");
    }

    /**
     * Checks whether all modules are purchased
     *
     * @return true if all modules are purchased else false
     */
    public boolean checkIfAllProductPurchased() {
        // Looks up a single fixed product id as a literal in the SQL. It is true only when that
        // product row is present in products.
        open();
        boolean questionIdPresent = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM products WHERE product_id = 1627", null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    questionIdPresent = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return questionIdPresent;
    }

    /**
     * Checks whether All types of a module r purchased
     * @param moduleName
     * @return true if the ALL product of this module is purchased else false
     */
    public boolean checkIfModuleAllProductPurchased(String moduleName) {
        // Maps the module name to a fixed product id with ordered substring checks, so the first
        // match wins: a name containing both "Modern Math" and "Algebra" takes the Modern Math id.
        // It then looks for a products row with that id whose difficulty is 'ALL'. An unmatched
        // name leaves the id empty.
        open();
        boolean questionIdPresent = false;
        String productId = "";
        if (moduleName.contains("Modern Math")) {
            productId = "2886";
        } else if (moduleName.contains("Verbal Reasoning")) {
            productId = "2902";
        } else if (moduleName.contains("Ratio and Proportions")) {
            productId = "2865";
        } else if (moduleName.contains("Numbers")) {
            productId = "2874";
        } else if (moduleName.contains("LR")) {
            productId = "2894";
        } else if (moduleName.contains("DI")) {
            productId = "2890";
        } else if (moduleName.contains("RC")) {
            productId = "2898";
        } else if (moduleName.contains("Geometry")) {
            productId = "2882";
        } else if (moduleName.contains("Algebra")) {
            productId = "2878";
        } else if (moduleName.contains("Percentages")) {
            productId = "2861";
        } else if (moduleName.contains("Grammar")) {
            productId = "2906";
        } else if (moduleName.contains("Verbal Usage")) {
            productId = "2910";
        } else if (moduleName.contains("TSD and Work")) {
            productId = "2869";
        } else if (moduleName.contains("General Awareness")){
            productId = "3384";
        }
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM products WHERE product_id = ? and difficulty = 'ALL'",
                        new String[]{productId});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    questionIdPresent = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return questionIdPresent;
    }

    /**
     * Runs the same ordered substring mapping without touching the database. Unlike
     * checkIfModuleAllProductPurchased, it has no General Awareness branch, so that module returns
     * an empty id here.
     */
    public String getProductIdForAllModule(String moduleName) {
        String productId = "";
        if (moduleName.contains("Modern Math")) {
            productId = "2886";
        } else if (moduleName.contains("Verbal Reasoning")) {
            productId = "2902";
        } else if (moduleName.contains("Ratio and Proportions")) {
            productId = "2865";
        } else if (moduleName.contains("Numbers")) {
            productId = "2874";
        } else if (moduleName.contains("LR")) {
            productId = "2894";
        } else if (moduleName.contains("DI")) {
            productId = "2890";
        } else if (moduleName.contains("RC")) {
            productId = "2898";
        } else if (moduleName.contains("Geometry")) {
            productId = "2882";
        } else if (moduleName.contains("Algebra")) {
            productId = "2878";
        } else if (moduleName.contains("Percentages")) {
            productId = "2861";
        } else if (moduleName.contains("Grammar")) {
            productId = "2906";
        } else if (moduleName.contains("Verbal Usage")) {
            productId = "2910";
        } else if (moduleName.contains("TSD and Work")) {
            productId = "2869";
        }
        return productId;
    }

    /**
     * Reports whether a regular qset has is_attempted 'Y', which updateQsetAttempt sets after a
     * test. New qsets are inserted with 'N'.
     */
    public boolean checkIfQsetAttempted(String qsetId) {
        open();
        boolean isqSetIdAttempted = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM qsets WHERE qsetid = ? and is_attempted = 'Y'",
                        new String[]{String.valueOf(qsetId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isqSetIdAttempted = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return isqSetIdAttempted;
    }

    /**
     * GA counterpart: checks ga_qsets for is_attempted 'Y', the value updateGAQsetAttempt writes.
     */
    public boolean checkIfGAQsetAttempted(String qsetId) {
        open();
        boolean isqSetIdAttempted = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM ga_qsets WHERE qsetid = ? and is_attempted = 'Y'",
                        new String[]{String.valueOf(qsetId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isqSetIdAttempted = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return isqSetIdAttempted;
    }

    /**
     * Diagnostic counterpart: checks diagnostic_qsets for is_attempted 'Y', the value
     * updateDiagnosticQsetAttempt writes.
     */
    public boolean checkIfDiagnosticQsetAttempted(String qsetId) {
        open();
        boolean isqSetIdAttempted = false;
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM diagnostic_qsets WHERE qsetid = ? and is_attempted = 'Y'",
                        new String[]{String.valueOf(qsetId)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isqSetIdAttempted = true;
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return isqSetIdAttempted;
    }

    /**
     * Saves each answered question's time and chosen option, keyed by question_id, so all
     * duplicate rows of that question get the same values. updateSuccess keeps only the last
     * update's count.
     */
    public boolean updateQuestionsAttempted(List<QuestionVO> questionList) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                // The updates run without a transaction. If one throws, the ones before it stay
                // written and the rest are skipped, while the method still returns true.
                for (QuestionVO question : questionList) {
                    ContentValues editValues = new ContentValues();
                    editValues.put("time_taken", question.getTimeTaken());
                    editValues.put("option_marked", question.getOptionMarked());
                    updateSuccess = database.update("questions", editValues, "question_id = ?",
                            new String[]{
                                    String.valueOf(question.getQuestionId())
                            });
                }
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Same per-question save of time_taken and option_marked, but into ga_questions.
     */
    public boolean updateGAQuestionsAttempted(List<QuestionVO> questionList) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                for (QuestionVO question : questionList) {
                    ContentValues editValues = new ContentValues();
                    editValues.put("time_taken", question.getTimeTaken());
                    editValues.put("option_marked", question.getOptionMarked());
                    updateSuccess = database.update("ga_questions", editValues, "question_id = ?",
                            new String[]{
                                    String.valueOf(question.getQuestionId())
                            });
                }
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Same per-question save of time_taken and option_marked, but into diagnostic_questions.
     */
    public boolean updateDiagnosticQuestionsAttempted(List<QuestionVO> questionList) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                for (QuestionVO question : questionList) {
                    ContentValues editValues = new ContentValues();
                    editValues.put("time_taken", question.getTimeTaken());
                    editValues.put("option_marked", question.getOptionMarked());
                    updateSuccess = database.update("diagnostic_questions", editValues, "question_id = ?",
                            new String[]{
                                    String.valueOf(question.getQuestionId())
                            });
                }
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Stores a finished test's totals on the qset and flips is_attempted to 'Y', which makes
     * checkIfQsetAttempted true and lets the sync queries pick the qset up. is_synced is not
     * touched here.
     */
    public boolean updateQsetAttempt(String qSetId, int correctCount, int incorrectCount, int unAttemptCount) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                ContentValues editValues = new ContentValues();
                editValues.put("correct_count", correctCount);
                editValues.put("incorrect_count", incorrectCount);
                editValues.put("unattempted_count", unAttemptCount);
                editValues.put("is_attempted", "Y");
                updateSuccess = database.update("qsets", editValues, "qsetid = ?", new String[]{
                        String.valueOf(qSetId)
                });
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Marks a qset synced by writing 'Y'. The result is false only on a negative update count.
     */
    public boolean updateQsetSyncStatus(String qSetId) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                ContentValues editValues = new ContentValues();
                editValues.put("is_synced", "Y");
                updateSuccess = database.update("qsets", editValues, "qsetid = ?", new String[]{
                        String.valueOf(qSetId)
                });
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * GA counterpart of updateQsetAttempt, writing the three totals and is_attempted 'Y' to
     * ga_qsets.
     */
    public boolean updateGAQsetAttempt(String qSetId, int correctCount, int incorrectCount, int unAttemptCount) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                ContentValues editValues = new ContentValues();
                editValues.put("correct_count", correctCount);
                editValues.put("incorrect_count", incorrectCount);
                editValues.put("unattempted_count", unAttemptCount);
                editValues.put("is_attempted", "Y");
                updateSuccess = database.update("ga_qsets", editValues, "qsetid = ?", new String[]{
                        String.valueOf(qSetId)
                });
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Diagnostic counterpart of updateQsetAttempt, writing to diagnostic_qsets.
     */
    public boolean updateDiagnosticQsetAttempt(String qSetId, int correctCount, int incorrectCount, int unAttemptCount) {
        boolean success = true;
        open();
        int updateSuccess = 0;
        if (database != null) {
            try {
                ContentValues editValues = new ContentValues();
                editValues.put("correct_count", correctCount);
                editValues.put("incorrect_count", incorrectCount);
                editValues.put("unattempted_count", unAttemptCount);
                editValues.put("is_attempted", "Y");
                updateSuccess = database.update("diagnostic_qsets", editValues, "qsetid = ?", new String[]{
                        String.valueOf(qSetId)
                });
            } catch (Exception e) {
            }
        }
        close();
        if (updateSuccess < 0)
            success = false;
        return success;
    }

    /**
     * Fetches QSets Data from DB
     *
     * @param section
     * @param difficultyLevel
     * @return list of qsets for this section and difficulty level
     */
    public List<QSetVO> getQSetsForProduct(String section, String difficultyLevel) {
        // Maps every qset of a section at one difficulty. The counts are copied as text, and
        // section and difficulty are not copied into the QSetVO because the caller already
        // supplied them.
        open();
        List<QSetVO> qSetList = new LinkedList<QSetVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM qsets WHERE section = ? and difficulty_level = ?",
                        new String[]{String.valueOf(section), String.valueOf(difficultyLevel)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QSetVO qset = new QSetVO();
                    qset.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    qset.setProductId(cursor.getString(cursor.getColumnIndex("productid")));
                    qset.setCorrectCount(cursor.getString(cursor.getColumnIndex("correct_count")));
                    qset.setInCorrectCount(cursor.getString(cursor.getColumnIndex("incorrect_count")));
                    qset.setUnattemptedCount(cursor.getString(cursor.getColumnIndex("unattempted_count")));
                    qset.setIsAttempted(cursor.getString(cursor.getColumnIndex("is_attempted")));
                    qset.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    qSetList.add(qset);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return qSetList;
    }

    /**
     * GA variant of the qset list. section and difficulty are bound as parameters, while type is
     * joined into the SQL text.
     */
    public List<QSetVO> getQSetsForGAProduct(String section, String difficultyLevel, String type) {
        open();
        List<QSetVO> qSetList = new LinkedList<QSetVO>();
        try {
            if (database != null) {
                // type is an already formatted list of values for the IN clause
                Cursor cursor = database.rawQuery("SELECT * FROM ga_qsets WHERE section = ? and difficulty_level = ? and type in (" + type + ")",
                        new String[]{String.valueOf(section), String.valueOf(difficultyLevel)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QSetVO qset = new QSetVO();
                    qset.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    qset.setProductId(cursor.getString(cursor.getColumnIndex("productid")));
                    qset.setCorrectCount(cursor.getString(cursor.getColumnIndex("correct_count")));
                    qset.setInCorrectCount(cursor.getString(cursor.getColumnIndex("incorrect_count")));
                    qset.setUnattemptedCount(cursor.getString(cursor.getColumnIndex("unattempted_count")));
                    qset.setIsAttempted(cursor.getString(cursor.getColumnIndex("is_attempted")));
                    qset.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    qSetList.add(qset);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return qSetList;
    }


    /**
     * Fetches Diagnostic Test Qset's Data from DB
     *
     * @param moduleName
     * @return all question sets of the diagnostic test section for this module
     */
    public List<QSetVO> getQSetsForDiagnosticTest(String moduleName) {
        // Turns the full module name into its section code by exact string match, for example
        // "Verbal Ability" becomes "VA". Any other name leaves the code empty, and that empty code
        // is used in the query.
        String sectionName = "";
        if (moduleName.equals("Quantitative Ability")) {
            sectionName = "QA";
        } else if (moduleName.equals("Verbal Ability")) {
            sectionName = "VA";
        } else if (moduleName.equals("Logical Reasoning & Data Interpretation")) {
            sectionName = "DI";
        }
        open();
        List<QSetVO> qSetList = new LinkedList<QSetVO>();
        if (database != null) {
            try {
                // The section code is quoted into the SQL text. It can only be one of the three
                // literals above or empty, never caller text.
                Cursor cursor = database.rawQuery("SELECT * FROM diagnostic_qsets where section='" + sectionName + "'", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QSetVO qset = new QSetVO();
                    qset.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    qset.setProductId(cursor.getString(cursor.getColumnIndex("productid")));
                    qset.setCorrectCount(cursor.getString(cursor.getColumnIndex("correct_count")));
                    qset.setInCorrectCount(cursor.getString(cursor.getColumnIndex("incorrect_count")));
                    qset.setUnattemptedCount(cursor.getString(cursor.getColumnIndex("unattempted_count")));
                    qset.setIsAttempted(cursor.getString(cursor.getColumnIndex("is_attempted")));
                    qset.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
                    qset.setSection(cursor.getString(cursor.getColumnIndex("section")));
                    qSetList.add(qset);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            } catch (Exception e) {
            }
        }
        return qSetList;
    }

    /**
     * Get product ID for this module
     *
     * @param section
     * @return product id from db
     */
    public String getProductIdForModule(String section) {
        // Finds the product that owns a section's qsets. It returns null when the section has no
        // qsets or the query throws.
        String productId = null;
        open();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT distinct productid FROM qsets WHERE section = ?",
                        new String[]{String.valueOf(section)});
                cursor.moveToFirst();
                // Walks all distinct product ids and keeps overwriting, so when a section spans
                // several products the last row returned wins.
                while (!cursor.isAfterLast()) {
                    productId = cursor.getString(0);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return productId;
    }

    /**
     * Loads full bookmark-view data for the given question ids, joining each question to its qset
     * to add productid and type. It needs at least one id; with none, trimming the last character
     * removes the opening parenthesis, the query fails and the logged exception leaves the list
     * empty.
     */
    public List<BookmarkQuestionVO> getQuestions(List<String> questionid) {
        List<BookmarkQuestionVO> resultList = new ArrayList<>();
        open();
        if (database != null && questionid != null) {
            try {
                StringBuilder query = new StringBuilder();
                String[] args = new String[questionid.size()];
                query.append("select a.question_id, a.qsetid, a.time_taken, a.solution, " +
                        "a.option_marked, a.option_1, a.option_2, a.option_3, " +
                        " a.option_4, a.option_5, a.is_bookmarked, a.instruction, a.difficulty_level, a.description, a.correct_option, " +
                        " b.productid, b.type " +
                        "from questions a " +
                        "join qsets b on a.qsetid=b.qsetid " +
                        "where a.question_id in (");
                // Adds one placeholder per id and fills the argument array in the same order. For
                // example, three ids give "in (?,?,?," before the trim and "in (?,?,?)" after it.
                int counter = 0;
                for (String s : questionid) {
                    query.append("?,");
                    args[counter] = s;
                    counter++;
                }
                query.deleteCharAt(query.length() - 1);
                query.append(") group by a.question_id");
                Cursor cur = database.rawQuery(query.toString(), args);
                // A fresh cursor sits before the first row, so moveToNext alone both starts the
                // loop and stops it at the end.
                while (cur.moveToNext()) {
                    BookmarkQuestionVO q = new BookmarkQuestionVO();
                    q.setQuestionId(cur.getString(cur.getColumnIndex("question_id")));
                    q.setqSetId(cur.getString(cur.getColumnIndex("qsetid")));
                    q.setTimeTaken(cur.getString(cur.getColumnIndex("time_taken")));
                    q.setSolution(cur.getString(cur.getColumnIndex("solution")));
                    q.setOptionMarked(cur.getString(cur.getColumnIndex("option_marked")));
                    q.setOption5(cur.getString(cur.getColumnIndex("option_5")));
                    q.setOption4(cur.getString(cur.getColumnIndex("option_4")));
                    q.setOption3(cur.getString(cur.getColumnIndex("option_3")));
                    q.setOption2(cur.getString(cur.getColumnIndex("option_2")));
                    q.setOption1(cur.getString(cur.getColumnIndex("option_1")));
                    q.setIsBookmarked(cur.getString(cur.getColumnIndex("is_bookmarked")));
                    q.setInstruction(cur.getString(cur.getColumnIndex("instruction")));
                    q.setDifficultyLevel(cur.getString(cur.getColumnIndex("difficulty_level")));
                    q.setDescription(cur.getString(cur.getColumnIndex("description")));
                    q.setCorrectOption(cur.getString(cur.getColumnIndex("correct_option")));
                    q.setProductId(cur.getString(cur.getColumnIndex("productid")));
                    q.setTestType(cur.getString(cur.getColumnIndex("type")));
                    resultList.add(q);
                }
                cur.close();
            } catch (Exception e) {
                Log.e(TAG, "getQuestions: Exception occured while fetching questions from db.", e);
            }
        }
        close();
        return resultList;
    }

    /**
     * Fetches Question Data for this qset id from DB
     *
     * @param qSetId
     * @return list of questions for this qset id
     */
    public List<QuestionVO> getQuestionsForQSet(String qSetId) {
        // Loads a qset's questions. Grouping by question_id drops duplicate rows of the same
        // question within that qset. time_taken and difficulty are not mapped here.
        open();
        List<QuestionVO> questionList = new LinkedList<QuestionVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM questions WHERE qsetid = ? group by question_id",
                        new String[]{String.valueOf(qSetId)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QuestionVO question = new QuestionVO();
                    question.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    question.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    question.setInstruction(cursor.getString(cursor.getColumnIndex("instruction")));
                    question.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    question.setOption1(cursor.getString(cursor.getColumnIndex("option_1")));
                    question.setOption2(cursor.getString(cursor.getColumnIndex("option_2")));
                    question.setOption3(cursor.getString(cursor.getColumnIndex("option_3")));
                    question.setOption4(cursor.getString(cursor.getColumnIndex("option_4")));
                    question.setOption5(cursor.getString(cursor.getColumnIndex("option_5")));
                    question.setOptionMarked(cursor.getString(cursor.getColumnIndex("option_marked")));
                    question.setCorrectOption(cursor.getString(cursor.getColumnIndex("correct_option")));
                    question.setIsBookmarked(cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                    question.setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                    questionList.add(question);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return questionList;
    }

    /**
     * Fetches GA Question Data for this qset id from DB
     *
     * @param qSetId
     * @return list of questions for this qset id
     */
    public List<QuestionVO> getQuestionsForGAQSet(String qSetId) {
        // GA variant. It has no GROUP BY, so duplicate question rows in a qset would each appear
        // in the list.
        open();
        List<QuestionVO> questionList = new LinkedList<QuestionVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM ga_questions WHERE qsetid = ?",
                        new String[]{String.valueOf(qSetId)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QuestionVO question = new QuestionVO();
                    question.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    question.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    question.setInstruction(cursor.getString(cursor.getColumnIndex("instruction")));
                    question.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    question.setOption1(cursor.getString(cursor.getColumnIndex("option_1")));
                    question.setOption2(cursor.getString(cursor.getColumnIndex("option_2")));
                    question.setOption3(cursor.getString(cursor.getColumnIndex("option_3")));
                    question.setOption4(cursor.getString(cursor.getColumnIndex("option_4")));
                    question.setOption5(cursor.getString(cursor.getColumnIndex("option_5")));
                    question.setOptionMarked(cursor.getString(cursor.getColumnIndex("option_marked")));
                    question.setCorrectOption(cursor.getString(cursor.getColumnIndex("correct_option")));
                    question.setIsBookmarked(cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                    question.setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                    questionList.add(question);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return questionList;
    }


    /**
     * Fetches Diagnostic Question Data for this qset id from DB
     *
     * @param qSetId
     * @return list of questions for this qset id
     */
    public List<QuestionVO> getQuestionsForDiagnosticSet(String qSetId) {
        // Diagnostic variant, also without GROUP BY, and with the same QuestionVO fields as the
        // regular loader.
        open();
        List<QuestionVO> questionList = new LinkedList<QuestionVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM diagnostic_questions WHERE qsetid = ?",
                        new String[]{String.valueOf(qSetId)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QuestionVO question = new QuestionVO();
                    question.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    question.setQuestionId(cursor.getString(cursor.getColumnIndex("question_id")));
                    question.setInstruction(cursor.getString(cursor.getColumnIndex("instruction")));
                    question.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    question.setOption1(cursor.getString(cursor.getColumnIndex("option_1")));
                    question.setOption2(cursor.getString(cursor.getColumnIndex("option_2")));
                    question.setOption3(cursor.getString(cursor.getColumnIndex("option_3")));
                    question.setOption4(cursor.getString(cursor.getColumnIndex("option_4")));
                    question.setOption5(cursor.getString(cursor.getColumnIndex("option_5")));
                    question.setOptionMarked(cursor.getString(cursor.getColumnIndex("option_marked")));
                    question.setCorrectOption(cursor.getString(cursor.getColumnIndex("correct_option")));
                    question.setIsBookmarked(cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                    question.setSolution(cursor.getString(cursor.getColumnIndex("solution")));
                    questionList.add(question);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return questionList;
    }

    /**
     * Fetches List of All Difficulty Level Products for This Module
     */
    public LinkedList<ProductVO> getDifficultyLevelProductsForModule(String moduleName) {
        // Lists the per-difficulty products of a module from product_id_mapping by excluding the
        // 'All' type. Each ProductVO's title holds the type text, not a real title.
        open();
        LinkedList<ProductVO> productList = new LinkedList<ProductVO>();
        try {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT * FROM product_id_mapping WHERE type not in ('All') and module = ?",
                        new String[]{String.valueOf(moduleName)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProductVO product = new ProductVO();
                    product.setProductTitle(cursor.getString(cursor.getColumnIndex("type")));
                    product.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
                    productList.add(product);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
            }
        } catch (Exception e) {
        }
        return productList;
    }

    /**
     * Fetches the ALL Product for this Module
     *
     * @param moduleName
     * @return ProductVO Object
     */
    public ProductVO getAllProductTypeForModule(String moduleName) {
        // Returns the module's 'All' product, using only the first matching row. When none exists,
        // or the query throws, the returned ProductVO is new with no fields set.
        open();
        ProductVO product = new ProductVO();
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM product_id_mapping WHERE type in ('All') and module = ?",
                        new String[]{String.valueOf(moduleName)});
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    product.setProductTitle(cursor.getString(cursor.getColumnIndex("type")));
                    product.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
                }
                cursor.close();
                close();
            } catch (Exception e) {

            }
        }
        return product;
    }

    /**
     * Fetches Un-Synced QSet Data from DB
     */
    public QSetAttemptVO getUnsyncedQSetAttemptVO() {
        // Builds the upload payload for the first attempted qset whose is_synced is 'F'. The lists
        // keep a trailing comma, e.g. times "12,0,30,", ids "101,102,103," and answers "2,NA,4,".
        // A null or empty time_taken becomes 0 and an empty option_marked becomes NA.
        open();
        QSetAttemptVO qSetAttemptVO = new QSetAttemptVO();
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("SELECT * FROM qsets WHERE is_synced = 'F' and is_attempted = 'Y' limit 1", null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    qSetAttemptVO.setModuleName(cursor.getString(cursor.getColumnIndex("section")));
                    qSetAttemptVO.setqSetId(cursor.getString(cursor.getColumnIndex("qsetid")));
                    qSetAttemptVO.setQuestionLevel(cursor.getString(cursor.getColumnIndex("difficulty_level")));
                }
                cursor.close();
                // The question query reuses the qset id taken from the first query, so it covers
                // only the one qset chosen above.
                cursor = database.rawQuery("SELECT * FROM questions WHERE qsetid = ?",
                        new String[]{String.valueOf(qSetAttemptVO.getqSetId())});
                cursor.moveToFirst();
                String timeTaken = "";
                String questionIds = "";
                String ansMarked = "";
                while (!cursor.isAfterLast()) {
                    // A missing time is sent as 0, so the three lists stay the same length and
                    // position i in each refers to the same question.
                    if (cursor.isNull(cursor.getColumnIndex("time_taken")) || cursor.getString(cursor.getColumnIndex("time_taken")).equals("")) {
                        timeTaken += 0 + ",";
                    } else {
                        timeTaken += cursor.getString(cursor.getColumnIndex("time_taken")) + ",";
                    }
                    questionIds += cursor.getString(cursor.getColumnIndex("question_id")) + ",";
                    if (cursor.getString(cursor.getColumnIndex("option_marked")).equals("")) {
                        ansMarked += "NA,";
                    } else {
                        ansMarked += cursor.getString(cursor.getColumnIndex("option_marked")) + ",";
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                qSetAttemptVO.setAnsMarked(ansMarked);
                qSetAttemptVO.setQuestionIds(questionIds);
                qSetAttemptVO.setTimePerQuestion(timeTaken);
            } catch (Exception ex) {

            }
            close();
        }
        return qSetAttemptVO;
    }

    /**
     * Builds one upload record per qset of this product that is attempted ('Y') but not yet synced
     * ('N'). The qset rows are collected first, then each one's questions are read in a second
     * pass.
     */
    public List<QSetAttemptVO> getAttemptedUnsyncedQsetAttempts(String productID) {
        open();
        List<QSetAttemptVO> result = new ArrayList<>();

        try {
            if (database != null) {
                //extract attempted but unsynced qsets of this product
                String query = "SELECT * FROM qsets WHERE is_attempted='Y' AND is_synced='N' AND productid=?";
                Cursor cur = database.rawQuery(query, new String[]{productID});
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    QSetAttemptVO qa = new QSetAttemptVO();
                    qa.setModuleName(cur.getString(cur.getColumnIndex("section")));
                    // qsetid is read as an integer and turned back into text, so that value is
                    // what the question query below matches against.
                    qa.setqSetId(String.valueOf(cur.getInt(cur.getColumnIndex("qsetid"))));
                    qa.setQuestionLevel(cur.getString(cur.getColumnIndex("difficulty_level")));
                    result.add(qa);
                    cur.moveToNext();
                }
                cur.close();

                //for each such question group, prepare additional information
                for (QSetAttemptVO qa : result) {
                    // Questions are ordered by question_id, which keeps the times, ids and answers
                    // lists in the same order as each other.
                    query = "SELECT * FROM questions WHERE qsetid=? ORDER BY question_id";
                    Cursor cur1 = database.rawQuery(query, new String[]{qa.getqSetId()});
                    cur1.moveToFirst();
                    StringBuilder time = new StringBuilder();
                    StringBuilder quesIds = new StringBuilder();
                    StringBuilder ansIds = new StringBuilder();
                    while (!cur1.isAfterLast()) {
                        String t = cur1.getString(cur1.getColumnIndex("time_taken"));
                        if (t == null || t.length() == 0) {
                            time.append("0,");
                        } else {
                            time.append(t + ",");
                        }
                        String q = cur1.getString(cur1.getColumnIndex("question_id"));
                        quesIds.append(q + ",");
                        String o = cur1.getString(cur1.getColumnIndex("option_marked"));
                        if (o == null || o.length() == 0) {
                            ansIds.append("NA,");
                        } else {
                            ansIds.append(o + ",");
                        }
                        cur1.moveToNext();
                    }
                    // Unlike getUnsyncedQSetAttemptVO, the trailing comma is removed: "12,0,30,"
                    // becomes "12,0,30". This needs at least one question, because deleteCharAt on
                    // an empty builder throws and the catch ends the whole pass.
                    ansIds = ansIds.deleteCharAt(ansIds.length() - 1);
                    quesIds = quesIds.deleteCharAt(quesIds.length() - 1);
                    time = time.deleteCharAt(time.length() - 1);
                    qa.setAnsMarked(ansIds.toString());
                    qa.setQuestionIds(quesIds.toString());
                    qa.setTimePerQuestion(time.toString());
                    cur1.close();
                }
            }
        } catch (Exception e) {
        }
        close();
        return result;
    }

    /**
     * Replaces a product's stored content: it deletes that product's qsets and their questions,
     * then inserts the given qsets and questions with fresh attempt state, all inside one outer
     * transaction. Old answers and bookmarks are lost. It returns false when a delete check fails
     * or any step throws.
     */
    public boolean updateProduct(String productId, List<QSetVO> qsetlist, List<QuestionVO> questionlist) {
        boolean success = false;
        try {
            open();
            if (database != null) {
                try {
                    // The outer transaction wraps both deletes and the two nested insert batches,
                    // so nothing is committed until it is marked successful near the end.
                    database.beginTransaction();
                    //get the qset ids belonging to this productID
                    List<String> qsetids = new ArrayList<>();
                    String q = "SELECT distinct qsetid FROM qsets WHERE productid = ?";
                    Cursor cur = database.rawQuery(q, new String[]{productId});
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        qsetids.add(String.valueOf(cur.getInt(cur.getColumnIndex("qsetid"))));
                        cur.moveToNext();
                    }
                    cur.close();
                    //delete all the questions of these qsets
                    StringBuilder whereClause = new StringBuilder("qsetid in (");
                    for (String st : qsetids) {
                        whereClause.append("?,");
                    }
                    // Drops the trailing comma and closes the list. Two qset ids give "qsetid in
                    // (?,?)". The product must already have qsets: with none, the trim removes the
                    // '(' and the delete throws into the catch.
                    String where = whereClause.substring(0, whereClause.length() - 1);
                    where = where + ")";
                    int rowsaffected = database.delete("questions", where, qsetids.toArray(new String[0]));
                    // Returning after one endTransaction ends the unmarked outer level, which
                    // rolls back the whole replacement.
                    if (rowsaffected == 0) {
                        database.endTransaction();
                        return false;
                    }
                    //delete all the data from qsets
                    where = "productid=?";
                    rowsaffected = database.delete("qsets", where, new String[]{productId});
                    // The qsets delete must remove exactly as many rows as distinct ids were
                    // found. If any qset id repeats in the table, the counts differ and the
                    // replacement is abandoned.
                    if (rowsaffected != qsetids.size()) {
                        database.endTransaction();
                        return false;
                    }
                    String sql = "INSERT INTO qsets(qsetid,productid,is_attempted,correct_count,incorrect_count" +
                            ",is_synced,section,difficulty_level,type) " +
                            "VALUES (?,?,?,?,?,?,?,?,?);";
                    SQLiteStatement statement = database.compileStatement(sql);
                    // Nested level for the qset inserts. Each row gets the same starting literals
                    // as addQSetsForPurchasedProduct.
                    database.beginTransaction();
                    for (QSetVO qs : qsetlist) {
                        statement.bindString(1, qs.getqSetId());
                        statement.bindString(2, qs.getProductId());
                        statement.bindString(3, "N");
                        statement.bindString(4, "0");
                        statement.bindString(5, "0");
                        statement.bindString(6, "N");
                        statement.bindString(7, qs.getSection());
                        statement.bindString(8, qs.getDifficultyLevel());
                        statement.bindString(9, "Paid");
                        statement.execute();
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();

                    String sqlquery = "INSERT INTO questions(question_id,instruction,description,option_1,option_2," +
                            "option_3,option_4,option_5,correct_option,solution,is_bookmarked,option_marked,qsetid,difficulty_level) VALUES " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

                    SQLiteStatement statement1 = database.compileStatement(sqlquery);
                    database.beginTransaction();
                    for (QuestionVO qu : questionlist) {
                        statement1.bindString(1, qu.getQuestionId());
                        statement1.bindString(2, qu.getInstruction());
                        statement1.bindString(3, qu.getDescription());
                        statement1.bindString(4, qu.getOption1());
                        statement1.bindString(5, qu.getOption2());
                        statement1.bindString(6, qu.getOption3());
                        statement1.bindString(7, qu.getOption4());
                        statement1.bindString(8, qu.getOption5());
                        statement1.bindString(9, qu.getCorrectOption());
                        String repStr = qu.getSolution();
                        if (qu.getSolution().contains("http://www.testprep.example/")) {
                            repStr = repStr.replace("http://www.testprep.example/", "");
                        }
                        statement1.bindString(10, repStr);
                        statement1.bindString(11, "F");
                        statement1.bindString(12, "N");
                        statement1.bindString(13, qu.getqSetId());
                        statement1.bindString(14, qu.getDifficultyLevel());
                        statement1.execute();
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    // Marking and ending the outer level is what commits both deletes and both
                    // insert batches together.
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } catch (Exception ex) {
                    // Transaction failed: ending every level still open rolls the replacement back.
                    while (database.inTransaction()) {
                        database.endTransaction();
                    }
                    return false;
                }
            }
            close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Resets every qset of a module and its questions, then applies attempt data from a server
     * sync: the counts, attempted and synced flags per qset, and the time and option per question.
     * It returns allUpdated, which becomes false when any question id matches no row.
     */
    public boolean updateProductAttempts(List<TestGymSyncUtils.QSetQuestionAttempt> attempts, String moduleName) {
        boolean success = false;
        boolean allUpdated = true;

        try {
            open();
            if (database != null) {
                // Opens the outermost level. Every step below runs in a nested level that is
                // marked successful only when it changed something, and ending a nested level
                // unmarked makes the final endTransaction roll back all the work.
                database.beginTransaction();
                List<String> allQsets = new ArrayList<>();
                try {
                    database.beginTransaction();
                    //collect the qset ids of this module
                    database.beginTransaction();
                    String query = "SELECT qsetid FROM qsets WHERE section=?";
                    Cursor cur = database.rawQuery(query, new String[]{moduleName});
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        allQsets.add(cur.getString(cur.getColumnIndex("qsetid")));
                        cur.moveToNext();
                    }
                    // A module with no qsets leaves this level unmarked. The IN list built later
                    // would also be empty for such a module.
                    if (allQsets.size() > 0) {
                        database.setTransactionSuccessful();
                    }
                    database.endTransaction();

                    // update all the qset values of this module
                    database.beginTransaction();
                    ContentValues editValues = new ContentValues();
                    editValues.put("correct_count", 0);
                    editValues.put("incorrect_count", 0);
                    editValues.put("unattempted_count", 0);
                    editValues.put("is_synced", "N");
                    editValues.put("is_attempted", "N");
                    String whereClause = "section=?";
                    int updated = database.update("qsets", editValues, whereClause, new String[]{moduleName});
                    // The reset zeroes the counts and sets is_synced and is_attempted to 'N' for
                    // the whole section, before any attempt data is written.
                    if (updated > 0) {
                        database.setTransactionSuccessful();
                    }
                    database.endTransaction();

                    //for each qset id from the list, update the values corresponding to it in the questions table so as to remove all "attempts"
                    database.beginTransaction();
                    ContentValues editValues1 = new ContentValues();
                    // Clearing the question rows also empties is_bookmarked, so bookmarks on this
                    // module's questions are removed during the reset.
                    editValues1.put("time_taken", "");
                    editValues1.put("option_marked", "");
                    editValues1.put("is_bookmarked", "");
                    //build query
                    StringBuilder whereClause1 = new StringBuilder("qsetid in (");
                    for (String s : allQsets) {
                        whereClause1.append("?,");
                    }
                    whereClause1 = whereClause1.deleteCharAt(whereClause1.length() - 1);
                    whereClause1.append(")");
                    updated = database.update("questions", editValues1, whereClause1.toString(), allQsets.toArray(new String[0]));
                    if (updated > 0) {
                        database.setTransactionSuccessful();
                    }
                    database.endTransaction();
                    // Marks the level opened at the top of this try. The finally below ends it, so
                    // an exception skips this mark and leaves that level unmarked.
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.i(TAG, "deletePreviousQsetAttempts: excecption:" + ex.getMessage());
                } finally {
                    database.endTransaction();
                }


                // Second phase: the attempt data is written inside its own nested level, one pair
                // of nested levels per attempt.
                try {
                    database.beginTransaction();
                    for (TestGymSyncUtils.QSetQuestionAttempt qsua : attempts) {
                        database.beginTransaction();
                        ContentValues editValues = new ContentValues();
                        editValues.put("correct_count", qsua.totalCorrect);
                        editValues.put("incorrect_count", qsua.totalIncorrect);
                        editValues.put("unattempted_count", qsua.totalUnattempted);
                        editValues.put("is_attempted", "Y");
                        editValues.put("is_synced", "Y");
                        // Stores the synced totals and sets is_attempted and is_synced to 'Y',
                        // since this data came from the server already synced.
                        int updated = database.update("qsets", editValues, "qsetid = ?", new String[]{
                                String.valueOf(qsua.qsetID)
                        });
                        if (updated > 0) {
                            database.setTransactionSuccessful();
                        }
                        database.endTransaction();
                        database.beginTransaction();
                        for (QuestionVO question : qsua.listQuestions) {
                            ContentValues editValues1 = new ContentValues();
                            editValues1.put("time_taken", question.getTimeTaken());
                            editValues1.put("option_marked", question.getOptionMarked());
                            updated = database.update("questions", editValues1, "question_id = ?",
                                    new String[]{
                                            String.valueOf(question.getQuestionId())
                                    });
                            // A question matching no row leaves this nested transaction
                            // unmarked, which rolls everything back, and false is returned.
                            if (updated == 0) {
                                allUpdated = false;
                            }
                        }
                        // allUpdated is never reset for the next attempt, so after one missing
                        // question every later attempt's level is also left unmarked.
                        if (allUpdated) {
                            database.setTransactionSuccessful();
                        }
                        database.endTransaction();
                    }
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.i(TAG, "updateProductAttempts: exception:" + ex.getMessage());
                } finally {
                    database.endTransaction();
                }
                // Ends the outermost level. Whether anything is committed depends on every nested
                // level having been marked.
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            close();
            success = allUpdated;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Returns the module name mapped to a product id in product_id_mapping.
     */
    public String getModuleFromProductID(String prodID) {
        String result = null;
        open();
        if (database != null) {
            try {
                String query = "select module from product_id_mapping where product_id=?";
                Cursor cur = database.rawQuery(query, new String[]{prodID});
                // moveToNext steps onto the first row. When there is none, reading the column
                // throws, the catch swallows it, and null is returned.
                cur.moveToNext();
                result = cur.getString(cur.getColumnIndex("module"));
            } catch (Exception e) {

            }
        }
        close();
        return result;
    }
}

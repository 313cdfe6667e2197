/*
 * Wraps a SQLite database that ships as an app asset: it hands out a writable handle and upgrades
 * older installed copies to DATABASE_VERSION. Callers build a DBAdapter, call openDataBase for the
 * handle, and later call close, which releases that handle and the helper's own. The string
 * constants are the table and column names other code queries by. When the stored version is
 * older, the helper calls onUpgrade. That method runs one branch picked by the old version, which
 * creates or fills the GA tables, and then swaps the questions of a fixed list of qsets inside a
 * transaction, using INSERT statements held in AppConstants arrays.
 */
package com.evvorix.msis.dbadapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvorix.msis.utils.AppConstants;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Extends SQLiteAssetHelper, so on first open the file named DB_NAME is copied from the app's
 * assets rather than built by onCreate; the only schema changes here are in onUpgrade.
 */
public class DBAdapter extends SQLiteAssetHelper {
    private static final String TAG = "DBAdapter";

    /**
     * Raising this number makes the helper call onUpgrade on devices whose stored version is
     * lower, with that stored value as oldVersion. A new step therefore needs its own branch in
     * onUpgrade, or nothing changes on existing installs.
     */
    public static final int DATABASE_VERSION = 7;
    /**
     * Names both the asset to copy and the database file on the device.
     */
    private static String DB_NAME = "mba.db";
    /**
     * Holds the last handle returned by openDataBase so that close can release it; it stays null
     * until openDataBase is called.
     */
    private SQLiteDatabase myDataBase;
    // Table
    public static final String QUESTION_TABLE = "questions";
    public static final String USER_STATS_TABLE = "userstats";
    public static final String QSET_TABLE = "qsets";
    public static final String DIAGNOSTIC_QUESTION_TABLE = "diagnostic_questions";
    public static final String DIAGNOSTIC_QSET_TABLE = "diagnostic_qsets";
    public static final String GA_QUESTION_TABLE = "ga_questions";
    public static final String GA_QSET_TABLE = "ga_qsets";
    public static final String WORD_TABLE = "wordlist";
    public static final String PRODUCT_TABLE = "products";
    public static final String PAYMENT_STATUS_TABLE = "payment_status";
    public static final String PRODUCT_ID_MAPPING_TABLE = "product_id_mapping";
    /**
     * Mapping-table column names, kept apart from the product column constants further down.
     */
    public static final String PRODUCT_MAPPING_TABLE_ID = "id";
    public static final String PRODUCT_MAPPING_TABLE_PRODUCT_ID = "product_id";
    public static final String PRODUCT_MAPPING_TABLE_MODULE = "module";
    public static final String PRODUCT_MAPPING_TABLE_TYPE = "type";

    // Common column name
    public static final String COLUMN_STATUS = "status";
    /**
     * Only the shared column name; ga_qsets and ga_questions, created in onUpgrade, use "id" as
     * their key instead.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_SYNC_STATUS = "syncstatus";

    //Word Table column
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_MEANING = "meaning";
    public static final String COLUMN_PART_OF_SPEECH = "part_of_speech";
    public static final String COLUMN_SYNONYM = "synonym";

    // QSet Table column
    public static final String COLUMN_QSET_ID = "qsetid";
    /**
     * The qsets rows inserted in onUpgrade store 'F' here. The column is declared NUMERIC in
     * ga_qsets, and SQLite keeps a non-numeric text such as 'F' as text under NUMERIC affinity.
     */
    public static final String COLUMN_QSET_IS_ATTEMPTED = "is_attempted";
    public static final String COLUMN_QSET_CORRECT_COUNT = "correct_count";
    public static final String COLUMN_QSET_INCORRECT_COUNT = "incorrect_count";
    /**
     * Holds "productid" with no underscore, unlike COLUMN_PRODUCT_ID. The qsets and ga_qsets
     * inserts in onUpgrade use this spelling, so queries on qset tables must use this constant.
     */
    public static final String COLUMN_QSET_PRODUCT_ID = "productid";
    public static final String COLUMN_QSET_UNATTEMPTED_COUNT = "unattempted_count";
    public static final String COLUMN_QSET_DIFFICULTY_LEVEL = "difficulty_level";
    public static final String COLUMN_QSET_SECTION = "section";
    public static final String COLUMN_QSET_TEST_TYPE = "type";
    public static final String COLUMN_QSET_IS_SYNCED = "is_synced";

    //Question Table column
    public static final String COLUMN_QUESTION_ID = "question_id";
    /**
     * Same value as COLUMN_QSET_ID, because the question tables link to their set through a column
     * of the same name.
     */
    public static final String COLUMN_QUESTION_QSETID = "qsetid";
    public static final String COLUMN_QUESTION_DESCRIPTION = "description";
    public static final String COLUMN_QUESTION_INSTRUCTION = "instruction";
    public static final String COLUMN_QUESTION_SOLUTION = "solution";
    public static final String COLUMN_QUESTION_OPTION_1 = "option_1";
    public static final String COLUMN_QUESTION_OPTION_2 = "option_2";
    public static final String COLUMN_QUESTION_OPTION_3 = "option_3";
    public static final String COLUMN_QUESTION_OPTION_4 = "option_4";
    public static final String COLUMN_QUESTION_OPTION_5 = "option_5";
    public static final String COLUMN_QUESTION_CORRECT_OPTION = "correct_option";
    public static final String COLUMN_QUESTION_OPTION_MARKED = "option_marked";
    public static final String COLUMN_QUESTION_IS_BOOKMARKED = "is_bookmarked";
    public static final String COLUMN_QUESTION_TIME_TAKEN = "time_taken";

    // Product Table
    public static final String COLUMN_PRODUCT_TITLE = "product_title";
    public static final String COLUMN_PRODUCT_DESCRIPTION = "product_description";
    public static final String COLUMN_PRODUCT_DIFFICULTY = "difficulty";

    // Payment Status Table
    public static final String COLUMN_PAYMENT_GATEWAY = "gateway";
    public static final String COLUMN_PAYMENT_ORDER_ID = "order_id";
    /**
     * COLUMN_PAYMENT_PRODUCT_ID and COLUMN_PAYMENT_STATUS hold the same strings as
     * COLUMN_PRODUCT_ID and COLUMN_STATUS, so either pair addresses the same payment_status
     * columns.
     */
    public static final String COLUMN_PAYMENT_PRODUCT_ID = "product_id";
    public static final String COLUMN_PAYMENT_STATUS = "status";


    /**
     * Constructor
     * Opens the bundled asset database with the given context.
     *
     * @param context The application context.
     */
    public DBAdapter(Context context) {
        // A null cursor factory gives the platform's default cursors; the asset copy is deferred
        // until a database is first requested.
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Calling getWritableDatabase is what triggers the asset copy on first run and onUpgrade when
     * the stored version is lower, so the first call can be slow and can throw SQLException. Later
     * calls overwrite myDataBase with the handle the helper returns.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        myDataBase = getWritableDatabase();
        return myDataBase;
    }

    /**
     * Kept synchronized to match the superclass close, so closing cannot interleave with another
     * synchronized helper call on this instance.
     */
    @Override
    public synchronized void close() {
        // The null check lets close run safely when openDataBase was never called.
        if (myDataBase != null)
            myDataBase.close();
        // Runs after the handle above is closed, so the helper's own reference is released as
        // well.
        super.close();
    }


    /**
     * Receives the database already opened by the helper, so every statement runs on that handle.
     * An exception thrown outside the try block below propagates out of the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both versions; for example, an install at version 5 upgraded to 7 logs oldVersion=5
        // newVersion=7 and takes the oldVersion == 5 branch followed by the version-6 step.
        Log.i(TAG, "onUpgrade: oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // One branch of this chain runs per upgrade, picked by oldVersion, and brings the database
        // to version 6. The version-6 step after it then runs for every oldVersion up to 6. Each
        // branch also requires oldVersion below newVersion.
        if (oldVersion < 4 && oldVersion < newVersion) {
            //Qset
            db.execSQL("INSERT INTO qsets(type,difficulty_level,section,unattempted_count,qsetid,productid,is_attempted,correct_count,incorrect_count,is_synced) VALUES('Free','Basic','General Awareness',0,1792203,3384,'F',0,0,'F');");
            // These qsets inserts name every column explicitly, so they do not depend on the
            // column order of the qsets table inside the asset.
            db.execSQL("INSERT INTO qsets(type,difficulty_level,section,unattempted_count,qsetid,productid,is_attempted,correct_count,incorrect_count,is_synced) VALUES('Free','Basic','General Awareness',0,1792204,3384,'F',0,0,'F');");
            db.execSQL("INSERT INTO qsets(type,difficulty_level,section,unattempted_count,qsetid,productid,is_attempted,correct_count,incorrect_count,is_synced) VALUES('Free','Basic','General Awareness',0,1792205,3384,'F',0,0,'F');");
            //Questions
            for (String q : AppConstants.GA_QUESTIONS_INSERT) {
                // Each array entry is one complete SQL statement run as given; a failing entry
                // throws and leaves the remaining entries unrun.
                db.execSQL(q);
            }
            //GA Qset
            db.execSQL("CREATE TABLE ga_qsets (type TEXT, id INTEGER PRIMARY KEY, difficulty_level TEXT, section TEXT, unattempted_count NUMERIC, qsetid NUMERIC, productid NUMERIC, is_attempted NUMERIC, " +
                    "correct_count NUMERIC, incorrect_count NUMERIC, is_synced TEXT);");

            // Values are positional and must follow the CREATE column order just above: type, id,
            // difficulty_level, section, unattempted_count, qsetid, productid, is_attempted,
            // correct_count, incorrect_count, is_synced. Ids 1 to 33 are given explicitly, and a
            // repeated id would violate the INTEGER PRIMARY KEY.
            db.execSQL("INSERT INTO ga_qsets VALUES('Free',1,'Basic','Static General Awareness',0,1801970,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Free',2,'Basic','Current General Awareness',0,1801983,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Free',3,'Basic','Current Business Awareness',0,1801996,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',4,'Basic','Current Business Awareness',0,1801997,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',5,'Basic','Current Business Awareness',0,1801998,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',6,'Basic','Current Business Awareness',0,1801999,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',7,'Basic','Current Business Awareness',0,1802000,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',8,'Basic','Current Business Awareness',0,1802001,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',9,'Basic','Current General Awareness',0,1801984,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',10,'Basic','Current General Awareness',0,1801985,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',11,'Basic','Current General Awareness',0,1801986,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',12,'Basic','Current General Awareness',0,1801987,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',13,'Basic','Current General Awareness',0,1801988,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',14,'Basic','Current General Awareness',0,1801989,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',15,'Basic','Current General Awareness',0,1801990,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',16,'Basic','Current General Awareness',0,1801991,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',17,'Basic','Current General Awareness',0,1801992,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',18,'Basic','Current General Awareness',0,1801993,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',19,'Basic','Current General Awareness',0,1801994,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',20,'Basic','Current General Awareness',0,1801995,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',21,'Basic','Static General Awareness',0,1801970,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',22,'Basic','Static General Awareness',0,1801971,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',23,'Basic','Static General Awareness',0,1801972,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',24,'Basic','Static General Awareness',0,1801973,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',25,'Basic','Static General Awareness',0,1801974,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',26,'Basic','Static General Awareness',0,1801975,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',27,'Basic','Static General Awareness',0,1801976,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',28,'Basic','Static General Awareness',0,1801977,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',29,'Basic','Static General Awareness',0,1801978,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',30,'Basic','Static General Awareness',0,1801979,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',31,'Basic','Static General Awareness',0,1801980,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',32,'Basic','Static General Awareness',0,1801981,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',33,'Basic','Static General Awareness',0,1801982,3462,'F',0,0,'F');");

            //GA Questions
            db.execSQL("CREATE TABLE ga_questions (id INTEGER PRIMARY KEY, qsetid NUMERIC, question_id NUMERIC, instruction TEXT, description TEXT, option_1 TEXT, option_2 TEXT, option_3 TEXT, " +
                    "option_4 TEXT, option_5 TEXT, correct_option TEXT, solution TEXT, difficulty_level TEXT, time_taken TEXT, option_marked TEXT, is_bookmarked TEXT);");
            // Runs after ga_questions is created, because the statements need the table to exist.
            for (String q : AppConstants.GA_XAT_QUESTIONS_INSERT) {
                db.execSQL(q);
            }
            // The free set runs after the main set; the oldVersion == 5 branch runs only this free
            // set.
            for (String q : AppConstants.GA_XAT_FREE_QUESTIONS_INSERT) {
                db.execSQL(q);
            }
        } else if (oldVersion == 4 && oldVersion < newVersion) {
            // This plain CREATE TABLE throws if ga_qsets already exists, so the branch assumes a
            // version-4 database has neither GA table. It differs from the first branch only in
            // skipping the three qsets rows and the GA_QUESTIONS_INSERT statements.
            db.execSQL("CREATE TABLE ga_qsets (type TEXT, id INTEGER PRIMARY KEY, difficulty_level TEXT, section TEXT, unattempted_count NUMERIC, qsetid NUMERIC, productid NUMERIC, is_attempted NUMERIC, " +
                    "correct_count NUMERIC, incorrect_count NUMERIC, is_synced TEXT);");

            // Same 33 rows as the first branch; the two lists must be changed together to give
            // identical ga_qsets contents whichever branch runs.
            db.execSQL("INSERT INTO ga_qsets VALUES('Free',1,'Basic','Static General Awareness',0,1801970,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Free',2,'Basic','Current General Awareness',0,1801983,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Free',3,'Basic','Current Business Awareness',0,1801996,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',4,'Basic','Current Business Awareness',0,1801997,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',5,'Basic','Current Business Awareness',0,1801998,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',6,'Basic','Current Business Awareness',0,1801999,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',7,'Basic','Current Business Awareness',0,1802000,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',8,'Basic','Current Business Awareness',0,1802001,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',9,'Basic','Current General Awareness',0,1801984,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',10,'Basic','Current General Awareness',0,1801985,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',11,'Basic','Current General Awareness',0,1801986,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',12,'Basic','Current General Awareness',0,1801987,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',13,'Basic','Current General Awareness',0,1801988,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',14,'Basic','Current General Awareness',0,1801989,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',15,'Basic','Current General Awareness',0,1801990,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',16,'Basic','Current General Awareness',0,1801991,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',17,'Basic','Current General Awareness',0,1801992,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',18,'Basic','Current General Awareness',0,1801993,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',19,'Basic','Current General Awareness',0,1801994,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',20,'Basic','Current General Awareness',0,1801995,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',21,'Basic','Static General Awareness',0,1801970,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',22,'Basic','Static General Awareness',0,1801971,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',23,'Basic','Static General Awareness',0,1801972,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',24,'Basic','Static General Awareness',0,1801973,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',25,'Basic','Static General Awareness',0,1801974,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',26,'Basic','Static General Awareness',0,1801975,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',27,'Basic','Static General Awareness',0,1801976,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',28,'Basic','Static General Awareness',0,1801977,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',29,'Basic','Static General Awareness',0,1801978,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',30,'Basic','Static General Awareness',0,1801979,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',31,'Basic','Static General Awareness',0,1801980,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',32,'Basic','Static General Awareness',0,1801981,3462,'F',0,0,'F');");
            db.execSQL("INSERT INTO ga_qsets VALUES('Paid',33,'Basic','Static General Awareness',0,1801982,3462,'F',0,0,'F');");

            //GA Questions
            db.execSQL("CREATE TABLE ga_questions (id INTEGER PRIMARY KEY, qsetid NUMERIC, question_id NUMERIC, instruction TEXT, description TEXT, option_1 TEXT, option_2 TEXT, option_3 TEXT, " +
                    "option_4 TEXT, option_5 TEXT, correct_option TEXT, solution TEXT, difficulty_level TEXT, time_taken TEXT, option_marked TEXT, is_bookmarked TEXT);");
            // Same two statement arrays, in the same order, as the first branch.
            for (String q : AppConstants.GA_XAT_QUESTIONS_INSERT) {
                db.execSQL(q);
            }
            for (String q : AppConstants.GA_XAT_FREE_QUESTIONS_INSERT) {
                db.execSQL(q);
            }
            System.out.println("aa");
        } else if (oldVersion == 5 && oldVersion < newVersion) {
            /*
             * Inserting the free GA XAT questions
             */
            for (String q : AppConstants.GA_XAT_FREE_QUESTIONS_INSERT) {
                // This branch creates no tables, so it needs ga_questions, and any table these
                // statements write to, to exist already in a version-5 database.
                db.execSQL(q);
            }
        }
        // With newVersion 7, this runs after whichever branch above was taken, and also alone when
        // oldVersion is 6, as the only step for that case.
        if (oldVersion <= 6 && oldVersion < newVersion) {
            /*
             * Replacing the questions of the listed qsets with the free TGYM questions
             */
            try {
                // The transaction makes the delete and all TGYM inserts one unit. If any statement
                // throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
                // back too, so the old questions remain.
                db.beginTransaction();
                // The delete must come before the inserts, or it would remove the rows just added.
                // The list includes 1792203 to 1792205, the qsetids the first branch adds to
                // qsets, so question rows with those ids are removed before the TGYM inserts run.
                db.execSQL("delete from questions where qsetid in (1208161, 1208139, 1208174, 1510738, 1510751, 1510734, 1208207, 1208198, 1208213, 1208464, 1208493, 1208232, 1208253, " +
                        "1208104, 1208103, 1208117, 1207996, 1207999, 1208012, 1510799, 1510798, 1510797, 1208017, 1208055, 1208082, 1208070, 1208080, 1208535, 1208434, 1208473, " +
                        "1510695, 1510699, 1510696, 1208590, 1208609, 1208261, 1208321, 1208042, 1208379, 1792203, 1792204, 1792205)");
                // Each entry is one statement, run in array order inside the open transaction.
                for (String q : AppConstants.TGYM_FREE_QUESTIONS_INSERT) {
                    db.execSQL(q);
                }
                // Reached only when the delete and every insert succeeded; it marks the
                // transaction for commit at endTransaction.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The exception is logged and not rethrown, so onUpgrade returns normally and the
                // helper goes on with the rolled-back question changes.
                Log.e(TAG, "onUpgrade: error=" + e.getMessage(), e);
            } finally {
                // Placed in finally so the transaction always ends, committing or rolling back,
                // even when an exception escapes setTransactionSuccessful.
                db.endTransaction();
            }
        }
    }
}

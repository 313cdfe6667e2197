/*
 * Runs a flash-card screen over words loaded from the local DAO, chosen by two intent extras: the
 * order (alphabetical with a letter index strip, or random) and which status set to include. A
 * single index, counter, selects the current word, and the arrows, left/right swipes and index
 * letters all move it, re-rendering the front face and syncing the mastered checkbox. The two
 * meaning buttons flip the card with animator sets between the word face and the meaning face,
 * tracked by isBackVisible. Toggling the checkbox writes the status locally, then posts it to a
 * server and marks the word synced on success. Time on screen is added to a stored running total
 * when the user leaves by home, Up or back.
 */
package com.evvorix.msis;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.OnSwipeTouchListener;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.evvorix.msis.vo.WordVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WordFlashCard extends ActionBarActivity {

    /**
     * Log tag used by the index-letter click handler.
     */
    private static final String TAG = "WordFlashCard";
    /**
     * Words for this session in display order; counter indexes into it.
     */
    private ArrayList<WordVO> wordList;
    private Button showWordMeaning, home, showWordBack;
    private TextView wordName;
    private ImageView prev, next;
    private CheckBox wordStatusCheckbox;
    private RecyclerView mwordindex;
    /**
     * Index of the word on the card; -1 until the first showNextWord call moves it to 0.
     */
    private int counter;
    /**
     * status and wordId mirror the current word and are refreshed on every move; mode and
     * wordSelection hold the two intent extras for the activity's lifetime.
     */
    private String status, wordId, mode, wordSelection;
    /**
     * Wall-clock milliseconds; the difference is added to the stored vocabulary-builder total on
     * exit.
     */
    private long startTimer, endTimer;
    /**
     * isBackVisible is true while the meaning face is shown; every navigation path resets it so a
     * new word always starts on the word face.
     */
    private boolean isBackVisible = false, isScreenInitialized;
    /**
     * Raw x positions recorded by the card touch listener on press and release.
     */
    float oldX, newX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);
        setContentView(R.layout.activity_word_flash_card);
        // Swipes anywhere on the root layout navigate: right goes to the previous word, left to
        // the next; top and bottom are ignored.
        findViewById(R.id.rootLayout).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
                // Forces the word face opaque and the meaning face transparent before changing
                // words, so a half-finished flip cannot leave the new word hidden.
                findViewById(R.id.wordCardLayout).setAlpha(1);
                findViewById(R.id.meaningLayout).setAlpha(0);
                findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.wordTitle).setVisibility(View.GONE);
                setWordIndexVisible();
                isBackVisible = false;
                showPreviousWord();
            }

            @Override
            public void onSwipeLeft() {
                findViewById(R.id.wordCardLayout).setAlpha(1);
                findViewById(R.id.meaningLayout).setAlpha(0);
                findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.wordTitle).setVisibility(View.GONE);
                setWordIndexVisible();
                isBackVisible = false;
                showNextWord();

            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes straight to the listener's gesture detector, which decides
                // which swipe callback, if any, to run.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Session timing starts here, before any words are loaded.
        startTimer = System.currentTimeMillis();
        // Cleared by the first successful status change in the checkbox listener.
        isScreenInitialized = true;
        // Starts one before the first word so the initial showNextWord lands on index 0.
        counter = -1;
        DAO dao = DAO.getInstance(this);
        home = (Button) findViewById(R.id.goToVocabHome);
        next = (ImageView) findViewById(R.id.showNextWord);
        prev = (ImageView) findViewById(R.id.showPrevWord);
        showWordMeaning = (Button) findViewById(R.id.showWordMeaning);
        showWordBack = (Button) findViewById(R.id.showWordBack);
        wordName = (TextView) findViewById(R.id.wordTitle);
        wordStatusCheckbox = (CheckBox) findViewById(R.id.wordStatusCheckBox);
        mwordindex= (RecyclerView) findViewById(R.id.wordscrollindex);
        // The starting intent must carry both extras; mode and wordSelection are dereferenced with
        // equals further down.
        mode = getIntent().getExtras().getString("FLASH_CARD_MODE");
        wordSelection = getIntent().getExtras().getString("WORD_SELECTION");
        // The index letters come from a string array resource and fill a horizontal strip; tapping
        // one jumps to the first matching word.
        String [] wordIndex= MBAApplication.getContext().getResources().getStringArray(R.array.wordcard_scroll_index);
        WordIndexAdapter wia = new WordIndexAdapter(Arrays.asList(wordIndex));
        mwordindex.setAdapter(wia);
        LinearLayoutManager llm= new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mwordindex.setLayoutManager(llm);
        mwordindex.scrollToPosition(0);

        // On API level 16 only, the checkbox's left padding grows by 20dp converted to pixels,
        // rounded to nearest: at density 2.0 that is (int)(40 + 0.5) = 40 extra pixels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            final float scale = this.getResources().getDisplayMetrics().density;
            wordStatusCheckbox.setPadding(
                    wordStatusCheckbox.getPaddingLeft() + (int) (20.0f * scale + 0.5f),
                    wordStatusCheckbox.getPaddingTop(),
                    wordStatusCheckbox.getPaddingRight(),
                    wordStatusCheckbox.getPaddingBottom());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The action bar shows a custom inflated view with its own title and black background
        // instead of the default title.
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText("Word Flash Card");
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        home.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        wordName.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        showWordBack.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        showWordMeaning.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView) findViewById(R.id.wordTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView) findViewById(R.id.wordSynonym)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView) findViewById(R.id.wordPartOfSpeech)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView) findViewById(R.id.wordMeaning)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        // Mode picks the DAO query, and the selection picks the status set passed as a SQL-style
        // list: MASTERED gives ('M'), UNMASTERED ('U'), ALL both.
        if(mode.equals("AZ")){
            // The letter strip is shown only in alphabetical mode; random mode hides it.
            mwordindex.setVisibility(View.VISIBLE);
            if(wordSelection.equals("MASTERED")){
                wordList = dao.getWordListAZMode("('M')");
            } else if(wordSelection.equals("UNMASTERED")){
                wordList = dao.getWordListAZMode("('U')");
            } else if(wordSelection.equals("ALL")){
                wordList = dao.getWordListAZMode("('M','U')");
            }
        } else if(mode.equals("RANDOM")){
            mwordindex.setVisibility(View.GONE);
            if(wordSelection.equals("MASTERED")){
                wordList = dao.getWordListRandomMode("('M')");
            } else if(wordSelection.equals("UNMASTERED")){
                wordList = dao.getWordListRandomMode("('U')");
            } else if(wordSelection.equals("ALL")){
                wordList = dao.getWordListRandomMode("('M','U')");
            }
        }
        // An empty selection is reported and the activity finishes; finish() does not stop
        // onCreate, so the listeners below are still set up and the size check before showNextWord
        // keeps the empty list from being indexed.
        if (wordList.size() <= 0) {
            AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordFlashCard onCreate", System.currentTimeMillis(), null, "Wordlist size = 0");
            Utils.showToastOnUI(this, "No words available in the selection!");
            finish();
        } else {
            Utils.showToastOnUI(this, "Swipe left/right to switch between flash cards");
        }

        // Persists the mastered state of the current word; setChecked calls made while navigating
        // also fire this when the box changes, so moving to a word whose stored status differs
        // from the box rewrites that same status and posts it.
        wordStatusCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DAO dao = DAO.getInstance(WordFlashCard.this);
                if(isChecked) {
                    // The DAO update must succeed before the in-memory word is changed or the
                    // server is told; on failure the box keeps the new state while the stored
                    // status stays as it was.
                    boolean status = dao.changeWordStatus(wordId, "M");
                    if(status){
                        wordList.get(counter).setStatus("M");
                        updateWordStatus("M", wordList.get(counter).getId());
                        // The box already holds this state, so setting it again does not fire the
                        // listener a second time.
                        wordStatusCheckbox.setChecked(true);
                        if(isScreenInitialized){
                            isScreenInitialized = false;
                        }
                    }

                } else {

                    boolean status = dao.changeWordStatus(wordId, "U");
                    if(status){
                        wordList.get(counter).setStatus("U");
                        updateWordStatus("U", wordList.get(counter).getId());
                        wordStatusCheckbox.setChecked(false);
                        if(isScreenInitialized){
                            isScreenInitialized = false;
                        }
                    }
                }
            }
        });

        // Saves elapsed time before closing so the session is counted.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAndSaveTimeCounter();
                finish();
            }
        });

        // Next arrow: resets the word face, flips back first if the meaning is showing, then
        // advances.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.wordCard).setAlpha(1);
                findViewById(R.id.meaningLayout).setAlpha(0);
                findViewById(R.id.wordCard).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.wordCard)).setTypeface(Typefaces.get(WordFlashCard.this, "Roboto-Bold"));
                findViewById(R.id.wordTitle).setVisibility(View.GONE);
                setWordIndexVisible();
                // performClick runs the shared flip listener, which animates the card back and
                // clears isBackVisible; the assignment after it keeps the flag false even if that
                // listener's guard skipped the flip.
                if (isBackVisible) {
                    showWordBack.performClick();
                }
                isBackVisible = false;
                showNextWord();
            }
        });

        // Previous arrow: same reset and flip-back as the next arrow, then steps back one word.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.wordCard).setAlpha(1);
                findViewById(R.id.meaningLayout).setAlpha(0);
                findViewById(R.id.wordCard).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.wordCard)).setTypeface(Typefaces.get(WordFlashCard.this, "Roboto-Bold"));
                findViewById(R.id.wordTitle).setVisibility(View.GONE);
                setWordIndexVisible();
                if (isBackVisible) {
                    showWordBack.performClick();
                }
                isBackVisible = false;
                showPreviousWord();
            }
        });

        // Both animator sets are loaded once and retargeted on every flip: the first drives the
        // face going away, the second the face coming in.
        final AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.card_flip_left_in);
        final AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.card_flip_left_out);
        // One listener toggles the card, so the direction depends only on isBackVisible and not on
        // which button was pressed.
        View.OnClickListener wordSwivel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the flip when no word is loaded at a valid index.
                if (wordList != null && counter < wordList.size()) {
                    // Front to back: the meaning fields are filled from the current word at flip
                    // time and the index strip is hidden so it does not cover the meaning.
                    if (!isBackVisible) {
                        setRightOut.setTarget(findViewById(R.id.wordCardLayout));
                        setLeftIn.setTarget(findViewById(R.id.meaningLayout));
                        setRightOut.start();
                        setLeftIn.start();
                        isBackVisible = true;
                        findViewById(R.id.wordTitle).setVisibility(View.VISIBLE);
                        findViewById(R.id.wordscrollindex).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.wordSynonym)).setText(wordList.get(counter).getSynonym());
                        ((TextView) findViewById(R.id.wordPartOfSpeech)).setText(wordList.get(counter).getPartOfSpeech());
                        ((TextView) findViewById(R.id.wordMeaning)).setText(wordList.get(counter).getMeaning());
                    } else {
                        // Back to front: the same sets are pointed the other way and the strip is
                        // restored in alphabetical mode.
                        setRightOut.setTarget(findViewById(R.id.meaningLayout));
                        setLeftIn.setTarget(findViewById(R.id.wordCardLayout));
                        setRightOut.start();
                        setLeftIn.start();
                        isBackVisible = false;
                        findViewById(R.id.wordTitle).setVisibility(View.GONE);
                        setWordIndexVisible();
                    }
                }
            }
        };

        // The card layout gets its own swipe handling with the same navigation as the root layout.
        findViewById(R.id.wordCardLayout).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
                findViewById(R.id.wordCardLayout).setAlpha(1);
                findViewById(R.id.meaningLayout).setAlpha(0);
                findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.wordTitle).setVisibility(View.GONE);
                setWordIndexVisible();
                isBackVisible = false;
                showPreviousWord();
            }

            @Override
            public void onSwipeLeft() {
                findViewById(R.id.wordCardLayout).setAlpha(1);
                findViewById(R.id.meaningLayout).setAlpha(0);
                findViewById(R.id.wordCardLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.wordTitle).setVisibility(View.GONE);
                setWordIndexVisible();
                isBackVisible = false;
                showNextWord();
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and release x positions are recorded, but the gesture detector alone
                // decides the swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    newX = event.getX();
                    if(Math.abs(newX - oldX) > 30){
                    }
                }
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Both buttons share the toggle, so either one flips the card in whichever direction it
        // currently needs.
        showWordMeaning.setOnClickListener(wordSwivel);
        showWordBack.setOnClickListener(wordSwivel);

        // Shows the first card; counter goes from -1 to 0.
        if (wordList.size() > 0) {
            showNextWord();
        }

        System.out.println(wordList);
    }

    /**
     * Restores the letter strip only in alphabetical mode, so random mode keeps it hidden after
     * any flip or move.
     */
    private void setWordIndexVisible(){
        if(mode.equals("AZ")){
            mwordindex.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.activity_word_flash_card, menu);
        return true;
    }

    /**
     * Posts one status change as form fields uId, vocabId and type; the word is marked synced only
     * when the reply parses as JSON with errorcode 0, while another code, a missing code, a parse
     * error or a network error leaves the sync flag unchanged.
     */
    protected void updateWordStatus(final String type, final String wordId) {
        Preferences.getInstance().load(this);
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        String url = "http://www.vocab-service.example/mapp/app/UpdUserVocab.jsp";

        StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                printDebugMessage();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    System.out.println(responseObject.toString());
                    if (responseObject.has("errorcode")) {
                        // Only a zero errorcode counts as success; the reply is otherwise ignored
                        // apart from being printed.
                        if (responseObject.getInt("errorcode") == 0) {
                            DAO dao = DAO.getInstance(WordFlashCard.this);
                            dao.changeWordSyncStatus(wordId);
                        }
                    }
                    setSupportProgressBarIndeterminateVisibility(false);
                } catch (JSONException e) {
                    // Each failure path records a tracking event and hides the indeterminate
                    // progress indicator.
                    AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordFlashCard updateWordStatus", System.currentTimeMillis(), e.getMessage(), "JSONEception");
                    e.printStackTrace();
                    setSupportProgressBarIndeterminateVisibility(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordFlashCard updateWordStatus", System.currentTimeMillis(), error.getMessage(), "VolleyError");
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Preferences are reloaded when the request body is built, so the user name is
                // read at send time rather than when the request was created.
                Preferences.getInstance().load(WordFlashCard.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("uId", Preferences.getInstance().userName);
                params.put("vocabId", wordId);
                params.put("type", type);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the form encoding that matches the parameters from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Allows 25 seconds per attempt, with Volley's default retry count and backoff multiplier.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When offline the request is never queued; only an error event is recorded.
        if (Utils.isNetworkAvailable(this)) {
            queue.add(requestObject);
        } else {
            AppUsageTrackAPI.trackErrorEvent("error", "viewPage", "WordFlashCard updateWordStatus", System.currentTimeMillis(), null, "Internet connection not available.");
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Prints a fixed marker to standard output; onResponse calls it first on every reply.
     */
    public void printDebugMessage() {
        System.out.println("aaa");
    }

    /**
     * Called from the home button, Up and back press.
     */
    private void stopAndSaveTimeCounter() {
        // The stored total is a decimal string of milliseconds, and Long.parseLong throws if it is
        // not one; for example a stored "60000" plus 15000 ms on screen is written back as
        // "75000".
        DAO dao = DAO.getInstance(this);
        String totalTime = dao.getTotalTimerVocabBuilder();
        endTimer = System.currentTimeMillis();
        long time = endTimer - startTimer;
        long newTotalTime = Long.parseLong(totalTime) + time;
        dao.updateVocabBuilderTotalTime(Long.toString(newTotalTime));
    }

    @Override
    public void onBackPressed() {
        // Time is saved before the default back handling finishes the activity.
        stopAndSaveTimeCounter();
        super.onBackPressed();
    }

    /**
     * Jumps to any index and sets both arrows from position alone; callers must set counter to
     * lcounter first, since the title views read counter while the card text, id and status read
     * lcounter.
     */
    private void showWord(int lcounter) {
        showWordMeaning.setVisibility(View.VISIBLE);
        // An index outside 0..size-1 leaves the screen as it is and shows a toast.
        if (wordList != null && lcounter <= wordList.size() - 1 && lcounter >= 0) {
            if (lcounter == 0) {
                prev.setVisibility(View.INVISIBLE);
            } else {
                prev.setVisibility(View.VISIBLE);
            }

            if (lcounter == wordList.size() - 1) {
                next.setVisibility(View.INVISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
            }

            wordName.setText(wordList.get(counter).getWord());
            ((TextView) findViewById(R.id.wordCard)).setText(wordList.get(lcounter).getWord());
            ((TextView) findViewById(R.id.wordTitle)).setText(wordList.get(counter).getWord());
            wordId = wordList.get(lcounter).getId();
            status = wordList.get(lcounter).getStatus();
            // Any status other than "U" is shown as checked.
            if (status.equals("U")) {
                wordStatusCheckbox.setChecked(false);
            } else {
                wordStatusCheckbox.setChecked(true);
            }
        } else {
            Utils.showToastOnUI(this, "No words!");
        }
    }

    /**
     * Advances by one while a later word exists; at the last index it only shows a toast, so
     * counter never passes size-1.
     */
    private void showNextWord() {
        showWordMeaning.setVisibility(View.VISIBLE);
        if (wordList != null && counter < wordList.size() - 1) {
            counter = counter + 1;

            // Reaching index 1 is the first point where a previous word exists, so the back arrow
            // appears.
            if (counter == 1) {
                prev.setVisibility(View.VISIBLE);
            }

            // For example, with 3 words, moving from 1 to 2 hides the next arrow; another call
            // then hits the toast.
            if (counter == wordList.size() - 1) {
                next.setVisibility(View.INVISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
            }

            wordName.setText(wordList.get(counter).getWord());
            ((TextView) findViewById(R.id.wordCard)).setText(wordList.get(counter).getWord());
            ((TextView) findViewById(R.id.wordTitle)).setText(wordList.get(counter).getWord());
            wordId = wordList.get(counter).getId();
            status = wordList.get(counter).getStatus();
            if (status.equals("U")) {
                wordStatusCheckbox.setChecked(false);
            } else {
                wordStatusCheckbox.setChecked(true);
            }
        } else {
            Utils.showToastOnUI(this, "No more words left!");
        }
    }

    private void showPreviousWord() {
        showWordMeaning.setVisibility(View.VISIBLE);
        // Moves back only from index 1 or higher; at 0 it only shows a toast, so counter never
        // drops below 0.
        if (wordList != null && counter > 0) {
            counter = counter - 1;

            // Landing on index 0 hides the back arrow; the next arrow is left as it was, since a
            // later word must exist after stepping back.
            if (counter == 0) {
                prev.setVisibility(View.INVISIBLE);
            } else {
                prev.setVisibility(View.VISIBLE);
            }

            wordName.setText(wordList.get(counter).getWord());
            ((TextView) findViewById(R.id.wordCard)).setText(wordList.get(counter).getWord());
            ((TextView) findViewById(R.id.wordTitle)).setText(wordList.get(counter).getWord());
            wordId = wordList.get(counter).getId();
            status = wordList.get(counter).getStatus();
            if (status.equals("U")) {
                wordStatusCheckbox.setChecked(false);
            } else {
                wordStatusCheckbox.setChecked(true);
            }
        } else {
            Utils.showToastOnUI(this, "No more words left!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; everything else goes to the superclass, whose result
        // is returned.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Elapsed time is saved before NavUtils moves to the parent activity declared for
                // this one.
                stopAndSaveTimeCounter();
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The instance hash code pairs each closeScreen event with the openScreen event from
        // onResume.
        AppUsageTrackAPI.trackScreenView("WordFlashCard", "" + hashCode(), System.currentTimeMillis(), "closeScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is set up again on every resume before the screen view is recorded.
        AppUsageTrackAPI.initTracker(this);
        AppUsageTrackAPI.trackScreenView("WordFlashCard", "" + hashCode(), System.currentTimeMillis(), "openScreen");
    }

    /**
     * Feeds the letter strip; each cell shows one index string and jumps to the first word that
     * starts with it.
     */
    class WordIndexAdapter extends RecyclerView.Adapter<WordIndexAdapter.WordIndexViewHolder> {
        List<String> wordIndexList = null;

        public WordIndexAdapter(List<String> wiList) {
            // A null list is replaced with an empty one, so getItemCount returns 0 instead of
            // failing.
            this.wordIndexList = wiList;
            if (wordIndexList == null) {
                wordIndexList = new ArrayList<String>();
            }
        }

        @Override
        public int getItemCount() {
            return wordIndexList.size();
        }

        @Override
        public void onBindViewHolder(WordIndexViewHolder wiViewHolder, int position) {
            TextView tv= wiViewHolder.gettext();
            tv.setText(wordIndexList.get(position));
        }

        @Override
        public WordIndexViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
            // Cells are inflated without attaching to the parent; the RecyclerView adds them
            // itself.
            View v = LayoutInflater.from(WordFlashCard.this).
                    inflate(R.layout.word_index_item, viewGroup, false);

            return new WordIndexAdapter.WordIndexViewHolder(v);
        }

        class WordIndexViewHolder extends RecyclerView.ViewHolder{
            private TextView text;

            /**
             * The click handler is attached once per holder and reads the letter from the clicked
             * view, so it stays correct when the holder is rebound to another position.
             */
            public WordIndexViewHolder(View itemView) {
                super(itemView);
                text= (TextView)itemView.findViewById(R.id.wii_text);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Jump to the first word starting with the selected index letter
                        int pos = -1;
                        // The match uses startsWith and is case-sensitive, so the index strings
                        // must match the case of the words.
                        String selected = ((TextView) v).getText().toString();
                        // pos is incremented before each test, so the loop ends at the first match
                        // or at the last index when nothing matches, which is why the match is
                        // checked again afterwards.
                        for(WordVO s: wordList){
                            pos++;
                            if (s.getWord().startsWith(selected)) {
                                break;
                            }
                        }
                        // For example, with apple, banana, cherry and the letter b, pos stops at 1
                        // and banana is shown; with z, pos ends at 2, cherry fails the recheck and
                        // a toast appears; an empty list leaves pos at -1.
                        if(pos!=-1 && wordList.get(pos).getWord().startsWith(selected)){
                            // counter is set before showWord because that method reads counter for
                            // the title views.
                            counter = pos;
                            findViewById(R.id.wordCard).setAlpha(1);
                            findViewById(R.id.meaningLayout).setAlpha(0);
                            findViewById(R.id.wordCard).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.wordCard)).setTypeface(Typefaces.get(WordFlashCard.this, "Roboto-Bold"));
                            // Flips back to the word face first, as the arrow buttons do, so the
                            // jump always lands on the front.
                            if (isBackVisible) {
                                showWordBack.performClick();
                            }
                            isBackVisible = false;
                            showWord(pos);
                        }else {
                            Utils.showToastOnUI(WordFlashCard.this, "No Words!");
                        }

                        // Logs the letter for every tap, whether or not a word was found.
                        Log.i(TAG, "onClick: view clicked=" + ((TextView) v).getText());
                    }
                });
            }

            /**
             * Lets onBindViewHolder set the letter text on the cached view.
             */
            public TextView gettext() {
                return text;
            }
        }

    }
}

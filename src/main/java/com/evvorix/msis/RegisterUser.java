/*
 * Collects a new user's name, email, mobile number, date of birth and city, validates them when
 * register is tapped, and posts them to the registration service. The city comes from an
 * autocomplete over the cityState array. Its index in the full array, kept in
 * autoCompletePosition, selects the matching cityStateIds entry when the request body is built.
 * registerUser shows a progress dialog that is dismissed on every outcome. On a success response,
 * the returned user id goes into Preferences and the screen closes.
 */
package com.evvorix.msis;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser extends ActionBarActivity {
  
  private EditText firstNameInput, lastNameInput, emailInput, mobileInput;
  private TextView dobInput;
  private AutoCompleteTextView cityStateAutoComplete;
  private Button register;
  /**
   * A value of -1 means no city has been picked from the list. It is set only by the item click
   * handler, and register refuses to proceed while it is negative, which keeps the cityStateIds
   * lookup in getParams in range.
   */
  private int autoCompletePosition = -1;
  private ProgressDialog mprogressdialog;
  private static final String TAG = RegisterUser.class.getSimpleName();
  


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    AppUsageTrackAPI.initTracker(this);
    
    // Keeps the soft keyboard hidden when the screen opens, even though the first field is an
    // EditText.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.activity_register_user);
    
    getSupportActionBar().setTitle("Register User");
    getSupportActionBar().setIcon(R.drawable.top_bar_icon);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

    
    firstNameInput = (EditText) findViewById(R.id.firstNameInput);
    lastNameInput = (EditText) findViewById(R.id.lastNameInput);
    emailInput = (EditText) findViewById(R.id.emailInput);
    mobileInput = (EditText) findViewById(R.id.mobileInput);
    dobInput = (TextView) findViewById(R.id.dobInput);
    cityStateAutoComplete = (AutoCompleteTextView) findViewById(R.id.cityStateAutoComplete);
    register = (Button) findViewById(R.id.registerUser);
    
    
    
    // Suggestions come from the cityState string array; a threshold of 2 means the list appears
    // only after two characters are typed.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,getResources().getStringArray(R.array.cityState));
    cityStateAutoComplete.setThreshold(2);
    cityStateAutoComplete.setAdapter(adapter);
    
    
    //set fonts
    ((TextView)findViewById(R.id.firstNameLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    ((TextView)findViewById(R.id.lastNameLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    ((TextView)findViewById(R.id.mobileLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    ((TextView)findViewById(R.id.emailLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    ((TextView)findViewById(R.id.dobLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    
    firstNameInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
    lastNameInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
    emailInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
    mobileInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
    dobInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
    register.setTypeface(Typefaces.get(this, "Roboto-Regular"));
   
    
    cityStateAutoComplete.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //hide keyboard
        Utils.hideKeyboard(RegisterUser.this);
        
        // position indexes the filtered suggestion list, not the full array. For example, with
        // "Ba" typed, position 0 may be the tenth city overall, so the chosen string is looked up
        // again in the full cityState array to get its real index.
        String selection = (String)parent.getItemAtPosition(position);
        // Reset before the search so that a selection not found in the array leaves the position
        // at -1 and blocks registration.
        autoCompletePosition = -1;
        String[] cityArray = getResources().getStringArray(R.array.cityState);
        for(int i=0; i<cityArray.length;i++) {
          if(cityArray[i].equals(selection)){
            autoCompletePosition =i;
            break;
          }
        }
        
        
      }
    });
    
    dobInput.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        //create calendar for default date
        Date date = new Date(System.currentTimeMillis());
        // The picker opens on today's date as its default.
        Calendar cal = Calendar. getInstance();
        cal.setTime(date);
        
        
        int year = cal.get(Calendar. YEAR);
        int month = cal.get(Calendar. MONTH);
        int day = cal.get(Calendar. DAY_OF_MONTH);

        DatePickerDialog dateDlg = new DatePickerDialog(RegisterUser.this, new OnDateSetListener() {
          
          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //handle the date
            
            Time chosenDate = new Time();
            // DatePicker and Time both use zero-based months, so monthOfYear passes through
            // unchanged. For example, picking 5 March 1995 gives monthOfYear 2 and the text
            // "05/03/1995".
            chosenDate.set(dayOfMonth, monthOfYear, year);
            // toMillis(true) ignores the daylight-saving flag when converting, and only the day,
            // month and year are later formatted.
            long dtDob = chosenDate.toMillis(true);
            
            String d  = DateFormat.format("dd/MM/yyyy", dtDob).toString();
            
            dobInput.setText(d);
            
          }
        }, year, month, day);
        
        dateDlg.setMessage("Pick date of birth ?");
        dateDlg.show();
      }
    });
    
    
    register.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Checks run in order, and only the first failing one shows its toast: blank name, mobile
        // or email; date still showing its "Tap to pick date" placeholder; invalid phone; invalid
        // email; then no city picked from the list.
        if (firstNameInput.getText().toString().equals("") || lastNameInput.getText().toString().equals("")
            || mobileInput.getText().toString().equals("") || emailInput.getText().toString().equals(""))
          Utils.showToastOnUI(RegisterUser.this, "No field can be left blank!");
        
        else if (dobInput.getText().toString().equals("Tap to pick date"))
          Utils.showToastOnUI(RegisterUser.this, "Date of birth needs to be filled!");
        
        else if (!Utils.validatePhoneNumber(mobileInput.getText().toString()))
          Utils.showToastOnUI(RegisterUser.this, "Please enter a valid mobile number!");
        
        else if (!Utils.isValidEmail(emailInput.getText().toString()))
          Utils.showToastOnUI(RegisterUser.this, "Please enter a valid email address!");
        
        else if (autoCompletePosition < 0)
          Utils.showToastOnUI(RegisterUser.this, "Please pick your city from the list!");
         
        
        
        
        else {
          
          // Reached only when every check passed, including autoCompletePosition >= 0, which
          // getParams relies on.
          registerUser();
          
          
        }

        
       
      }
    });
    

    
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        // Unlike a plain finish, this navigates to the parent activity declared for this screen in
        // the manifest.
        NavUtils.navigateUpFromSameTask(this);
        returnValue = true;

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

  
  /**
   * Shows a progress dialog, then queues a POST of the form fields. The response listener, the
   * error listener and the no-network branch each dismiss the dialog and show a toast. Only a
   * success response also stores the returned user id and closes the screen.
   */
  private void registerUser() {
    
    mprogressdialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
    mprogressdialog.setMessage("Completing signup..");
    mprogressdialog.show();
    
    RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

    String url = "https://203.0.113.10:8081/mSISServer/rest/service/registerUser";

    StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        try {
          logDebug();
          // Success requires errorCode to equal "0". Android's JSONObject.getString coerces a
          // numeric 0 to "0", so either a number or a string matches.
          JSONObject responseObject = new JSONObject(response);
          System.out.println(responseObject.toString());
          //keep the user id in preferences and close the screen.
          if (responseObject.has("errorCode") && responseObject.getString("errorCode").equals("0")) {
            
            // Preferences is loaded before userId is assigned, so the other stored values are in
            // place when the id is set on the singleton.
            Preferences.getInstance().load(RegisterUser.this);
            Preferences.getInstance().userId = responseObject.getString("responseObject");
            
            Utils.dismissDialog(RegisterUser.this, mprogressdialog);
            Utils.showToastOnUI(RegisterUser.this, responseObject.getString("errorMessage"));
            
            // Closes the registration screen once the server's success message has been shown.
            finish();
            
            
            //go back.
          }

          else {
            // On a server-reported failure, the server's errorMessage is shown and the screen
            // stays open so the user can correct the fields and retry.
            Utils.dismissDialog(RegisterUser.this, mprogressdialog);
            Utils.showToastOnUI(RegisterUser.this, responseObject.getString("errorMessage"));
          }
        } catch (JSONException e) {
          // Reached when the body is not valid JSON or lacks errorCode/errorMessage as read above;
          // the user sees a generic retry message.
          Utils.dismissDialog(RegisterUser.this, mprogressdialog);
          Utils.showToastOnUI(RegisterUser.this, "Error fetching data, please try after sometime!");
          e.printStackTrace();
        }
      }

    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Utils.dismissDialog(RegisterUser.this, mprogressdialog);
        Utils.showToastOnUI(RegisterUser.this, "Error fetching data, please try after sometime!");
      }

    }) {

      // Volley calls this when it builds the body after queue.add, so the field values are read at
      // send time rather than when the request was created.
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("firstName", firstNameInput.getText().toString());
        params.put("lastName", lastNameInput.getText().toString()); 
        params.put("email", emailInput.getText().toString());
        params.put("mobile", mobileInput.getText().toString());
        // Uses the same index into cityStateIds that was found in cityState, so the two resource
        // arrays are read as parallel lists of equal order.
        params.put("cityId", getResources().getStringArray(R.array.cityStateIds)[autoCompletePosition]);
        params.put("dateOfBirth", dobInput.getText().toString());
        // Profile fields this form does not collect are sent as empty strings, and country,
        // education level and stream are fixed values.
        params.put("stateId","");
        params.put("countryId", "1");
        params.put("educationLevelId", "12");
        params.put("educationYear", "");
        params.put("profession", "");
        params.put("organizationName", "");
        params.put("academicStream", "MBA");

        return params;
      }
    };

    // check if network is connected.
    
    requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    if (Utils.isNetworkAvailable(this))
      queue.add(requestObject);
    else {
      // The progress dialog was shown before the network check, so it must be dismissed here or it
      // would stay on screen.
      Utils.dismissDialog(this, mprogressdialog);
      Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
    }


  }
  
  private void logDebug(){
    System.out.println("abc");
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses the progress dialog if the activity is destroyed while a request is still pending,
    // so its window does not outlive the activity.
    Utils.dismissDialog(this, mprogressdialog);

  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Re-initialized on every resume because onCreate does not run again when the activity returns
    // from the background.
    AppUsageTrackAPI.initTracker(this);
  }

  
}

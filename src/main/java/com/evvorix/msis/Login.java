/*
 * Shows the login form and, once the user submits non-empty credentials, posts them with a
 * userType and a product category to an authorization endpoint through the shared OkHttp client,
 * without blocking. The JSON reply picks one of three outcomes: full login, login with a server
 * message, or an error toast. Both login outcomes copy user data into the Preferences singleton,
 * save it, open Home and finish this screen. A progress spinner held in a field is opened before
 * the request and dismissed by each handled outcome and again in onDestroy. Preferences must be
 * loaded before its values are read.
 */
package com.evvorix.msis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ActionBarActivity {

	private Button login;
	private EditText usernameInput;
	private EditText passwordInput;
	private TextView forgotPasswordLink;
	private TextView registerNewUser;
	private TextView loginTrouble;

	/**
	 * Hold the last submitted credentials; the response callback stores this field, not the method
	 * parameter, as the saved user name.
	 */
	private String username;
	private String password;
	/**
	 * Created anew by each authenticateUser call; kept as a field so the callback and onDestroy
	 * can dismiss it.
	 */
	private ProgressDialog mspinner;
	private AlertDialog dialog;

	private static final String TAG = "Login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.login);
		// Loading here fills the singleton so the saved user name read just below is current.
		Preferences.getInstance().load(this);

		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		getSupportActionBar().setTitle("MBA Exams Guide");
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		usernameInput.requestFocus();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		// An empty stored name leaves the field blank; any other value is shown so a returning
		// user only types the password.
		if (!Preferences.getInstance().userName.equals("")) {
			usernameInput.setText(Preferences.getInstance().userName);
		}

		forgotPasswordLink = (TextView) findViewById(R.id.forgotPasswordLink);
		registerNewUser = (TextView) findViewById(R.id.registerNewUser);
		loginTrouble = (TextView) findViewById(R.id.loginTroubleLink);

		SpannableString content = new SpannableString("Trouble logging in ? Click here");
		// Flags 0 and a range of 0 to length underline the whole label.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		loginTrouble.setText(content);
		
		forgotPasswordLink.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		registerNewUser.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		loginTrouble.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		usernameInput.setTypeface(Typefaces.get(this, "Roboto-Light"));
		passwordInput.setTypeface(Typefaces.get(this, "Roboto-Light"));
		login = (Button) findViewById(R.id.loginButton);
		login.setTypeface(Typefaces.get(this, "Roboto-Light"));

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				username = usernameInput.getText().toString();
				password = passwordInput.getText().toString();

				/**
				 * Display an alert on unsuccessful login. Redirect to home
				 * screen on successful login.
				 */

				if (username.equals("") || password.equals("")) {
					// Input is not trimmed, so a password of only spaces counts as filled and is
					// sent to the server.
					Utils.showToastOnUI(Login.this, "Username/Password field can't be left blank!");
				} else {
					// Every login from this screen is sent as a student.
					authenticateUser(username, password, "STUDENT");
				}
			}
		});

		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.exam-portal.example/ForgetStudentPassword.html"));
				startActivity(browserIntent);
			}
		});

		registerNewUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Login.this, com.evvorix.msis.RegisterUser.class);
				startActivity(intent);
			}
		});
		loginTrouble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@exam-portal.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Login Trouble");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

				// This MIME type makes the chooser offer mail apps rather than every app that
				// accepts plain text.
				emailIntent.setType("message/rfc822");

				Login.this.startActivity(Intent.createChooser(emailIntent, "Write to us with your issue!"));
			}
		});

	}

	/**
	 * Posts the credentials to the authorization service and, on success,
	 * stores the user data and opens the home screen.
	 */
	protected void authenticateUser(String userName, final String password, String userType) {
		// Reloaded so the values saved after a reply are built on the stored state, not on stale
		// memory.
		Preferences.getInstance().load(this);
		String url = "https://www.exam-portal.example/mapp/evvorix/SISAuthorize.jsp";

		// Not cancelable, so the user cannot tap login again while a request is pending.
		mspinner = ProgressDialog.show(this, null, null);
		mspinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mspinner.setMessage("logging in...");
		mspinner.setCancelable(false);
		mspinner.show();

		OkHttpClient client = Okhttp3Singleton.getInstance(this).getClient();
		FormBody fobj = new FormBody.Builder().add("username", userName).add("password", password).add("userType", userType).add("prodCat", "MBA").build();
		Request reqObj = new Request.Builder().addHeader("Content-Type", "applilcation/x-www-form-urlencoded").post(fobj).url(url).build();
		
		// The spinner is already showing, so the offline branch below must dismiss it as well as
		// show its toast.
		if (Utils.isNetworkAvailable(this)) {
			// OkHttp's enqueue runs these callbacks on a background thread, not the main thread.
			client.newCall(reqObj).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, IOException e) {
					// Error
					e.printStackTrace();
					Utils.dismissDialog(Login.this, mspinner);
					Utils.showToastOnUI(Login.this, "Service is presently unavailable, please try after sometime.");
				}

				@Override
				public void onResponse(final Call call, final Response response) throws IOException {
					JSONObject responseObject;
					try {

						if (response != null) {
							printDebugMessage();
							// The body can be read only once; a reply that is not JSON throws
							// JSONException and lands in the catch below.
							responseObject = new JSONObject(response.body().string());
							System.out.println(responseObject.toString());
							// Branch choice, for example: errorcode 0 with isValidAppUser "Y" is a
							// full login, errorcode 0 with "N" is the limited login below, and any
							// other errorcode falls to the error branch. A missing isValidAppUser
							// makes getString throw, so that reply also ends in the catch.
							if (responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0 && responseObject.getString("isValidAppUser").equals("Y")) {
								Utils.dismissDialog(Login.this, mspinner);

								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}

								Utils.showToastOnUI(Login.this, "Authentication succesful!");

								// Add user data to sharedata for easy accessibility
								Preferences.getInstance().load(Login.this);
								Preferences.getInstance().userName = username;
								Preferences.getInstance().userId = responseObject.getString("userid");
								// studentType is "CR" only when isCRStu is "Y"; otherwise it is
								// cleared so a value left by an earlier user is not kept.
								if(responseObject.has("isCRStu") && responseObject.getString("isCRStu").equals("Y")) {
									//User is an existing CL-SIS MBA student
									Preferences.getInstance().studentType = "CR";
									Preferences.getInstance().save(Login.this);
								}
								else {
									Preferences.getInstance().studentType = "";
									Preferences.getInstance().save(Login.this);
								}
								if(responseObject.has("uname")) {
									Preferences.getInstance().name = responseObject.getString("uname");
								}
								Preferences.getInstance().isLoggedIn = true;
								// Only the full-login branch records this timestamp and the
								// profile picture.
								Preferences.getInstance().lastLoginTimestamp = System.currentTimeMillis();
								if (responseObject.has("profileImage")) {
									// The server sends a path relative to the site, so the host is
									// put in front of it.
									Preferences.getInstance().profilePicPath = "http://www.exam-portal.example" + responseObject.getString("profileImage");
								}
								Preferences.getInstance().save(Login.this);
								Intent intent = new Intent(Login.this, Home.class);
								startActivity(intent);
								// Finishing removes Login from the back stack, so Back from Home
								// does not return to the form.
								finish();
							} 
							else if(responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0 && responseObject.getString("isValidAppUser").equals("N")) {
								Utils.dismissDialog(Login.this, mspinner);
								//Add user data to sharedata for easy accessibility
								Preferences.getInstance().load(Login.this);
								// This branch always clears studentType and does not read isCRStu
								// or profileImage.
								Preferences.getInstance().studentType = "";
								Preferences.getInstance().userName = username;
								Preferences.getInstance().userId = responseObject.getString("userid");
								if(responseObject.has("uname")) {
									Preferences.getInstance().name = responseObject.getString("uname");
								}
								Preferences.getInstance().isLoggedIn = true;
								Preferences.getInstance().save(Login.this);
								// The server's message is shown even though the user is let in.
								Utils.showToastOnUI(Login.this, responseObject.getString("errorMessage"));
								Intent intent = new Intent(Login.this, Home.class);
								startActivity(intent);
								finish();
							}
							else {
								//Login unsuccessful
								Utils.showToastOnUI(Login.this, responseObject.getString("errorMessage"));
								// errorMessage must be present here; if it is missing, getString
								// throws and the catch shows the generic message instead.
								Utils.dismissDialog(Login.this, mspinner);
							}
						}

					} catch (JSONException | IOException e) {
						// Covers JSON parse errors, keys missing from the reply, and failures
						// while reading the body.
						Utils.dismissDialog(Login.this, mspinner);
						e.printStackTrace();
						Utils.showToastOnUI(Login.this, "Service is presently unavailable, please try after sometime.");
					}
				}

			});
		} else {
			Utils.showToastOnUI(this, "Unable to fetch data, kindly enable internet settings!");
			Utils.dismissDialog(this, mspinner);
		}
	}

	private void printDebugMessage() {
		System.out.println("aaa");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up again on each resume, as well as in onCreate.
		AppUsageTrackAPI.initTracker(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a pending spinner from outliving the activity if it is destroyed
		// before the reply arrives.
		Utils.dismissDialog(this, mspinner);
	}

}

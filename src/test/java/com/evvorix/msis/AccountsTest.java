/*
 * Checks start-up routing, log-in and sign-up end to end under Robolectric, with each test getting
 * a fresh backend from Harness.start and releasing it in Harness.stop. Screens are driven through
 * their real views and clicks, network replies come from the backend's routes, and results are
 * read back from toasts, started intents, persisted Preferences and the backend's record of calls.
 * Because requests finish off the main thread, tests wait with Harness.idleUntil for a visible
 * outcome before asserting. Checks that must send nothing instead idle the main looper once and
 * assert that the backend received no call.
 */
package com.evvorix.msis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvorix.msis.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import stub.backend.Backend;

/** Start, log in and sign up. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The backend returned by Harness.start for the current test; tests read its recorded calls
	 * and accounts, and replace single routes with their own replies.
	 */
	private Backend backend;

	/**
	 * JUnit runs this after every test, failed ones included, so the next setUp starts from a
	 * stopped harness.
	 */
	@After
	public void tearDown() throws Exception {
		Harness.stop();
	}

	@Before
	public void setUp() throws Exception {
		// A new backend per test, so recorded calls and routes set by route() never leak from one
		// test into another.
		backend = Harness.start();
	}

	@Test
	public void startLoggedOutOpensLogin() {
		Activity home = Harness.home();
		// With no one logged in, Home finishes at once and hands on to Login instead of showing
		// its sections.
		assertTrue(home instanceof Home);
		assertTrue(home.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startLoggedInShowsSectionsAndSetsDownloadFolder() {
		// Logs the user in through the harness, so Home stays open and builds its section list.
		Harness.logIn("asha.rao", "1001");
		Activity home = Harness.home();
		assertFalse(home.isFinishing());
		assertNotNull(home.findViewById(R.id.sections));
		String folder = Preferences.getInstance().downloadDirectoryPath;
		// The download folder is the app's internal files directory with a trailing slash
		// appended.
		assertEquals(home.getFilesDir().getAbsolutePath() + "/", folder);
	}

	/**
	 * setup() takes Login through create, start and resume, so the views exist before the fields
	 * are filled. The request runs in the background, so this returns before any reply and callers
	 * must wait for the outcome themselves.
	 */
	private Login logIn(String username, String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	@Test
	public void loginAcceptedSavesUserAndOpensHome() throws Exception {
		final Login login = logIn("asha.rao", "mba2024");
		// Login finishes only once the server's reply has been handled, so waiting for that also
		// waits for the saved preferences.
		Harness.idleUntil(() -> login.isFinishing());
		assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Authentication succesful!", ShadowToast.getTextOfLatestToast());
		// Reloading the shared Preferences from storage proves that the values were written out
		// and are not just held in memory.
		Preferences saved = Preferences.getInstance();
		saved.load(login);
		assertTrue(saved.isLoggedIn);
		assertEquals("asha.rao", saved.userName);
		assertEquals("1001", saved.userId);
		assertEquals("CR", saved.studentType);
		assertEquals("Asha Rao", saved.name);
		assertEquals("http://www.exam-portal.example/photos/1001.jpg", saved.profilePicPath);
		// The first recorded authorization call must carry userType STUDENT; get(0) is the only
		// call this test makes.
		assertEquals("STUDENT", backend.calls("SISAuthorize.jsp").get(0).param("userType"));
	}

	@Test
	public void loginOfUserWithoutAppAccessShowsMessageAndOpensHome() throws Exception {
		final Login login = logIn("neha.k", "xat2025");
		Harness.idleUntil(() -> login.isFinishing());
		// This account is accepted but has no app access: a message is shown, yet the user is
		// still saved as logged in and sent on.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your account is not enabled"));
		Preferences saved = Preferences.getInstance();
		saved.load(login);
		assertTrue(saved.isLoggedIn);
		// With no app access the stored student type is the empty string, not the value an enabled
		// student gets.
		assertEquals("", saved.studentType);
	}

	@Test
	public void loginWithWrongPasswordShowsServerMessageAndStays() throws Exception {
		final Login login = logIn("asha.rao", "wrong");
		// A failed login never finishes the screen, so the wait is on the server's message
		// appearing as a toast.
		Harness.idleUntil(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		Preferences.getInstance().load(login);
		assertFalse(Preferences.getInstance().isLoggedIn);
	}

	@Test
	public void loginCutOffWhileTheReplyIsReadShowsMessageAndStays() throws Exception {
		// The body would be a valid error reply, but the socket is cut while it is read, so the
		// app must report the service as unavailable instead of showing the body's message.
		backend.route("SISAuthorize.jsp", call -> new MockResponse().setBody("{\"errorcode\":1,\"errorMessage\":\"Invalid username or password.\"}")
				.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
		final Login login = logIn("asha.rao", "mba2024");
		Harness.idleUntil(() -> "Service is presently unavailable, please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog shown during the request must be dismissed on this failure path as
		// well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithBlankFieldSendsNothing() throws Exception {
		logIn("asha.rao", "");
		// Blank fields are checked before any request, so a single idle of the main looper is
		// enough and nothing reaches the backend.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Username/Password field can't be left blank!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.received.isEmpty());
	}

	/**
	 * Fills the form and picks a city by calling the autocomplete's click listener with position 9
	 * over a ListView wrapping its adapter; the registration test expects that row to send cityId
	 * 110.
	 */
	private RegisterUser fillRegistration(String email, String mobile) {
		RegisterUser register = fillRegistrationWithoutCity(email, mobile);
		AutoCompleteTextView city = (AutoCompleteTextView) register.findViewById(R.id.cityStateAutoComplete);
		ListView choices = new ListView(register);
		choices.setAdapter(city.getAdapter());
		city.getOnItemClickListener().onItemClick(choices, null, 9, 9);
		return register;
	}

	/**
	 * Fills names, email and mobile, then sets the date of birth through the real date picker; the
	 * city is left unpicked.
	 */
	private RegisterUser fillRegistrationWithoutCity(String email, String mobile) {
		RegisterUser register = Robolectric.buildActivity(RegisterUser.class).setup().get();
		((EditText) register.findViewById(R.id.firstNameInput)).setText("Ravi");
		((EditText) register.findViewById(R.id.lastNameInput)).setText("Menon");
		((EditText) register.findViewById(R.id.emailInput)).setText(email);
		((EditText) register.findViewById(R.id.mobileInput)).setText(mobile);
		register.findViewById(R.id.dobInput).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May; the request later carries this as
		// "09/05/2001", day first.
		picker.updateDate(2001, 4, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picker's callback write the chosen date into the form before the caller
		// goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return register;
	}

	@Test
	public void registerKeepsUserWhoThenLogsIn() throws Exception {
		final RegisterUser register = fillRegistration("ravi.menon@mail.example", "9123456780");
		register.findViewById(R.id.registerUser).performClick();
		Harness.idleUntil(() -> register.isFinishing());
		// The first and only call to the registration endpoint, checked for its scheme and its
		// date and city parameters.
		Backend.Call sent = backend.calls("registerUser").get(0);
		assertTrue(sent.url.isHttps());
		assertEquals("09/05/2001", sent.param("dateOfBirth"));
		assertEquals("110", sent.param("cityId"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration successful!"));

		// The new account's password is read from the backend's outbox under the registered email,
		// then used for a real login.
		String password = backend.accounts.outbox.get("ravi.menon@mail.example");
		final Login login = logIn("ravi.menon@mail.example", password);
		Harness.idleUntil(() -> login.isFinishing());
		Preferences.getInstance().load(login);
		// A freshly registered user logs in with user id 5001, unlike the seeded student's 1001.
		assertEquals("5001", Preferences.getInstance().userId);
	}

	@Test
	public void registerWithBadEmailSendsNothing() {
		// An address with nothing after the @ is refused on the device, before any request.
		RegisterUser register = fillRegistration("ravi.menon@", "9123456780");
		register.findViewById(R.id.registerUser).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Please enter a valid email address!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.received.isEmpty());
	}

	@Test
	public void registerWithBadMobileSendsNothing() {
		// Five digits are refused locally, while the ten-digit number used elsewhere passes.
		RegisterUser register = fillRegistration("ravi.menon@mail.example", "12345");
		register.findViewById(R.id.registerUser).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Please enter a valid mobile number!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.received.isEmpty());
	}

	@Test
	public void registerWithCityTypedButNotPickedSendsNothing() {
		// Typing a city name without choosing a suggestion leaves no city chosen, so the form is
		// refused even though the text is filled.
		RegisterUser register = fillRegistrationWithoutCity("ravi.menon@mail.example", "9123456780");
		((AutoCompleteTextView) register.findViewById(R.id.cityStateAutoComplete)).setText("Pune");
		register.findViewById(R.id.registerUser).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Please pick your city from the list!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.received.isEmpty());
	}

	@Test
	public void registerAgainShowsServerMessage() throws Exception {
		// The backend already holds this email, so its refusal message is shown verbatim and the
		// screen stays open.
		final RegisterUser register = fillRegistration("asha.rao@mail.example", "9123456780");
		register.findViewById(R.id.registerUser).performClick();
		Harness.idleUntil(() -> "This email or mobile number is already registered.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}
}

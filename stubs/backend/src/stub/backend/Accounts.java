/*
 * Backend stand-in, accounts: log in (SISAuthorize.jsp), sign up (registerUser) and each user's
 * photo (its profileImage, a placeholder picture).
 * The users of data/users.json are there from the start. A new user logs in with the email given
 * at sign-up; the real service mails the password, so this one makes a password and keeps it in
 * its outbox (outbox.get(email)), where tests and the start example read it.
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class Accounts {
	/** Users by username. */
	public final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	/** Passwords mailed to new users, by email. */
	public final Map<String, String> outbox = new ConcurrentHashMap<String, String>();
	private int nextUserId = 5001;

	Accounts(Backend backend) {
		for (JsonElement user : Backend.data("users.json").getAsJsonArray()) {
			users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
			if (user.getAsJsonObject().has("profileImage")) {
				backend.picture(user.getAsJsonObject().get("profileImage").getAsString(), 0x2e86c1);
			}
		}
		backend.route("SISAuthorize.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return authorize(call.param("username"), call.param("password"));
			}
		});
		backend.route("registerUser", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return register(call);
			}
		});
	}

	/** The user with this username or user id, or null. */
	public JsonObject user(String usernameOrId) {
		if (usernameOrId == null) {
			return null;
		}
		for (JsonObject user : users.values()) {
			if (user.get("username").getAsString().equals(usernameOrId) || user.get("userid").getAsString().equals(usernameOrId)) {
				return user;
			}
		}
		return null;
	}

	private MockResponse authorize(String username, String password) {
		JsonObject user = username == null ? null : users.get(username);
		JsonObject answer = new JsonObject();
		if (user == null || !user.get("password").getAsString().equals(password)) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "Invalid username or password.");
			return Backend.json(answer);
		}
		boolean appUser = user.get("appUser").getAsBoolean();
		answer.addProperty("errorcode", 0);
		answer.addProperty("isValidAppUser", appUser ? "Y" : "N");
		answer.addProperty("userid", user.get("userid").getAsString());
		answer.addProperty("isCRStu", user.get("classroomStudent").getAsBoolean() ? "Y" : "N");
		answer.addProperty("uname", user.get("name").getAsString());
		if (user.has("profileImage")) {
			answer.addProperty("profileImage", user.get("profileImage").getAsString());
		}
		answer.addProperty("errorMessage", appUser ? "" : "Your account is not enabled for the app yet; you can use its free sections.");
		return Backend.json(answer);
	}

	private synchronized MockResponse register(Backend.Call call) {
		String email = call.param("email");
		String mobile = call.param("mobile");
		JsonObject answer = new JsonObject();
		for (JsonObject user : users.values()) {
			if (user.get("email").getAsString().equalsIgnoreCase(email) || user.get("mobile").getAsString().equals(mobile)) {
				answer.addProperty("errorCode", "1");
				answer.addProperty("errorMessage", "This email or mobile number is already registered.");
				return Backend.json(answer);
			}
		}
		String userId = String.valueOf(nextUserId++);
		String password = newPassword();
		JsonObject user = new JsonObject();
		user.addProperty("username", email);
		user.addProperty("password", password);
		user.addProperty("userid", userId);
		user.addProperty("name", call.param("firstName") + " " + call.param("lastName"));
		user.addProperty("email", email);
		user.addProperty("mobile", mobile);
		user.addProperty("cityId", call.param("cityId"));
		user.addProperty("dateOfBirth", call.param("dateOfBirth"));
		user.addProperty("appUser", true);
		user.addProperty("classroomStudent", false);
		users.put(email, user);
		outbox.put(email, password);
		answer.addProperty("errorCode", "0");
		answer.addProperty("responseObject", userId);
		answer.addProperty("errorMessage", "Registration successful! Your password has been mailed to " + email + ".");
		return Backend.json(answer);
	}

	private static String newPassword() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append(letters.charAt(random.nextInt(letters.length())));
		}
		return password.toString();
	}
}

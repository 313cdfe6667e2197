/*
 * Backend stand-in, digital ID cards: GetDigitalIDCardDetails.jsp answers a user's card (name and
 * photo from the user's account, the enrolment ids joined with commas, and the first enrolment's
 * centre, product, target year and expiry); GetDigitalIDCardDetailsByEnroll.jsp answers one
 * enrolment. Enrolments are kept per user id in data/idcards.json; a user without one has no card
 * (code 1).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class IdCards {
	private final JsonObject enrolments = Backend.data("idcards.json").getAsJsonObject();
	private final Accounts accounts;

	IdCards(Backend backend) {
		accounts = backend.accounts;
		backend.route("GetDigitalIDCardDetails.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return card(call.param("userid"));
			}
		});
		backend.route("GetDigitalIDCardDetailsByEnroll.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return enrolment(call.param("enrollid"));
			}
		});
	}

	private MockResponse card(String userId) {
		JsonObject user = accounts.user(userId);
		JsonArray own = userId == null ? null : enrolments.getAsJsonArray(userId);
		if (user == null || own == null || own.size() == 0) {
			return Backend.json(refusal("No ID card for this user."));
		}
		StringBuilder ids = new StringBuilder();
		for (JsonElement enrolment : own) {
			ids.append(ids.length() == 0 ? "" : ",").append(enrolment.getAsJsonObject().get("enrollId").getAsString());
		}
		JsonObject answer = details(own.get(0).getAsJsonObject());
		answer.addProperty("name", user.get("name").getAsString());
		answer.addProperty("profileImage", user.has("profileImage") ? user.get("profileImage").getAsString() : "");
		answer.addProperty("enrollmentIDs", ids.toString());
		return Backend.json(answer);
	}

	private MockResponse enrolment(String enrollId) {
		for (Map.Entry<String, JsonElement> user : enrolments.entrySet()) {
			for (JsonElement enrolment : user.getValue().getAsJsonArray()) {
				if (enrolment.getAsJsonObject().get("enrollId").getAsString().equals(enrollId)) {
					return Backend.json(details(enrolment.getAsJsonObject()));
				}
			}
		}
		return Backend.json(refusal("No such enrolment."));
	}

	private static JsonObject details(JsonObject enrolment) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 0);
		answer.addProperty("message", "");
		for (String name : new String[] {"enrollCenter", "enrollProduct", "targetExamYear", "serviceExpiry"}) {
			answer.add(name, enrolment.get(name));
		}
		return answer;
	}

	private static JsonObject refusal(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 1);
		answer.addProperty("message", message);
		return answer;
	}
}

/*
 * Backend stand-in, test attempts: SubmitTestGymApi.jsp keeps each submitted Test Gym or General
 * Awareness attempt per user, as sent.
 */
package stub.backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

public class Attempts {
	/** Every attempt received, in order: the request's parameters. */
	public final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();

	Attempts(Backend backend) {
		backend.route("SubmitTestGymApi.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				JsonObject answer = new JsonObject();
				if (call.param("userId") == null || call.param("qSetId") == null || call.param("quesIds") == null) {
					answer.addProperty("errorcode", 1);
					answer.addProperty("errorMessage", "Incomplete test data, please try again.");
					return Backend.json(answer);
				}
				JsonObject attempt = new JsonObject();
				for (String name : new String[] {"userId", "qSetId", "moduleName", "queslevel", "quesIds", "ansStr", "time"}) {
					attempt.addProperty(name, call.param(name));
				}
				received.add(attempt);
				answer.addProperty("errorcode", 0);
				answer.addProperty("errorMessage", "Your test has been submitted.");
				return Backend.json(answer);
			}
		});
	}

	/** The attempts of one user, in order. */
	public List<JsonObject> of(String userId) {
		List<JsonObject> attempts = new CopyOnWriteArrayList<JsonObject>();
		for (JsonObject attempt : received) {
			if (attempt.get("userId").getAsString().equals(userId)) {
				attempts.add(attempt);
			}
		}
		return attempts;
	}
}

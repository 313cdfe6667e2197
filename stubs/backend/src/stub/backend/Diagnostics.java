/*
 * Backend stand-in, diagnostic tests of classroom students (data/diagnostic.json): the tests each
 * student is given, the faculty code that unlocks each test, its questions, the answers the
 * student submits and the score computed from them (3 marks a correct answer, -1 a wrong one,
 * 0 an unattempted "x"). A submitted test then lists as given, with its score and its attempt.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class Diagnostics {
	private final JsonObject data = Backend.data("diagnostic.json").getAsJsonObject();
	/** Answer strings ("a,c,x") of the given tests, by user id then test id. */
	private final Map<String, Map<String, String>> given = new ConcurrentHashMap<String, Map<String, String>>();
	/** Tests unlocked with their code, by user id. */
	private final Map<String, Set<String>> unlocked = new ConcurrentHashMap<String, Set<String>>();

	Diagnostics(Backend backend) {
		for (JsonElement attempt : data.getAsJsonArray("given")) {
			JsonObject a = attempt.getAsJsonObject();
			answers(a.get("userId").getAsString()).put(a.get("testId").getAsString(), a.get("ansStr").getAsString());
		}
		backend.route("getClZoneAttendanceStudentDiagnosticTestList", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return Backend.json(Catalog.envelope(list(call.param("userId"))));
			}
		});
		backend.route("getClZoneAttendanceStudentValidateDiagnosticTestCode", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return Backend.json(unlock(call.param("userId"), call.param("qsetId"), call.param("code")));
			}
		});
		backend.route("SubmitClassDiagonasticTest.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return Backend.json(submit(call.param("userId"), call.param("qSetId"), call.param("ansStr")));
			}
		});
		backend.route("getClZoneAttendanceStudentQuestionAttempt", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return Backend.json(attempt(call.param("userId"), call.param("qsetId")));
			}
		});
	}

	private Map<String, String> answers(String userId) {
		Map<String, String> answers = given.get(userId);
		if (answers == null) {
			answers = new ConcurrentHashMap<String, String>();
			given.put(userId, answers);
		}
		return answers;
	}

	/** The test with this id if the user is one of its students, else null. */
	private JsonObject test(String userId, String testId) {
		for (JsonElement element : data.getAsJsonArray("tests")) {
			JsonObject test = element.getAsJsonObject();
			if (test.get("testId").getAsString().equals(testId) && test.getAsJsonArray("students").contains(new JsonPrimitive(String.valueOf(userId)))) {
				return test;
			}
		}
		return null;
	}

	private JsonArray list(String userId) {
		JsonArray list = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("tests")) {
			JsonObject test = element.getAsJsonObject();
			if (test(userId, test.get("testId").getAsString()) == null) {
				continue;
			}
			String answered = answers(userId).get(test.get("testId").getAsString());
			JsonObject row = new JsonObject();
			row.addProperty("testId", test.get("testId").getAsString());
			row.addProperty("testName", test.get("testName").getAsString());
			row.addProperty("status", answered == null ? "NOT GIVEN" : "GIVEN");
			row.addProperty("totalScore", answered == null ? "0" : String.valueOf(score(test, answered)));
			row.addProperty("totalQuestions", String.valueOf(test.getAsJsonArray("questions").size()));
			list.add(row);
		}
		return list;
	}

	private static int score(JsonObject test, String ansStr) {
		String[] answers = ansStr.split(",", -1);
		JsonArray questions = test.getAsJsonArray("questions");
		int score = 0;
		for (int i = 0; i < questions.size(); i++) {
			String correct = questions.get(i).getAsJsonObject().get("correctOption").getAsString();
			if (answers[i].equals(correct)) {
				score += 3;
			} else if (!answers[i].equals("x") && !answers[i].equals("")) {
				score -= 1;
			}
		}
		return score;
	}

	private JsonObject unlock(String userId, String testId, String code) {
		JsonObject test = test(userId, testId);
		if (test == null) {
			return Catalog.refusal("No such test in your class.");
		}
		if (answers(userId).containsKey(testId)) {
			return Catalog.refusal("You have already given this test.");
		}
		if (!test.get("code").getAsString().equals(code)) {
			return Catalog.refusal("Invalid code, please check with your faculty.");
		}
		Set<String> tests = unlocked.get(userId);
		if (tests == null) {
			tests = ConcurrentHashMap.newKeySet();
			unlocked.put(userId, tests);
		}
		tests.add(testId);
		JsonArray questions = new JsonArray();
		for (JsonElement question : test.getAsJsonArray("questions")) {
			JsonObject shown = question.getAsJsonObject().deepCopy();
			shown.remove("solution");
			questions.add(shown);
		}
		return Catalog.envelope(questions);
	}

	private JsonObject submit(String userId, String testId, String ansStr) {
		JsonObject answer = new JsonObject();
		JsonObject test = test(userId, testId);
		Set<String> tests = unlocked.get(userId);
		if (test == null || tests == null || !tests.contains(testId) || answers(userId).containsKey(testId)) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "This test is not open for you.");
		} else if (ansStr == null || ansStr.split(",", -1).length != test.getAsJsonArray("questions").size()) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "Incomplete test data, please try again.");
		} else {
			answers(userId).put(testId, ansStr);
			answer.addProperty("errorcode", 0);
			answer.addProperty("errorMessage", "Your test has been submitted.");
		}
		return answer;
	}

	private JsonObject attempt(String userId, String testId) {
		JsonObject test = test(userId, testId);
		String answered = answers(userId).get(testId);
		if (test == null || answered == null) {
			return Catalog.refusal("You have not given this test yet.");
		}
		String[] answers = answered.split(",", -1);
		JsonArray questions = new JsonArray();
		int i = 0;
		for (JsonElement question : test.getAsJsonArray("questions")) {
			JsonObject shown = question.getAsJsonObject().deepCopy();
			shown.addProperty("optionMarked", answers[i++]);
			questions.add(shown);
		}
		return Catalog.envelope(questions);
	}
}

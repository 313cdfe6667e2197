/*
 * Backend stand-in, classes and what goes with them: each student's upcoming and past class
 * sessions (NextSessions.jsp, PrevSessions.jsp) from data/classes.json, the feedback it is sent
 * (SubmitFeedback.jsp, SubmitFeedbackQuestionResponse.jsp), which marks a session's feedback as
 * given, the feedback questions (GetFeedbackQuestions.jsp), the recent classes still to be rated
 * (GetLastClassForFeedback.jsp), the notice board (NoticeBoardApi.jsp, data/notices.json), the
 * devices registered for push (SaveUserDeviceV1.jsp), and the usage records and events the app
 * uploads (InsMappUses.jsp, InsMappUsesv1.jsp).
 * A session's date is its "day" (days from today, India time) turned into dd-MM-yyyy, so the
 * schedule moves with the clock: today and later is upcoming, earlier is past.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class ClassesAndNotices {
	private final Backend backend;
	private final JsonObject classes = Backend.data("classes.json").getAsJsonObject();
	private final JsonArray notices = Backend.data("notices.json").getAsJsonArray();
	/** "userid:sessionId" of every session whose feedback was given. */
	private final Set<String> given = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** Detailed feedback (SubmitFeedback.jsp) and class ratings, as received (user id added). */
	public final List<JsonObject> feedback = new CopyOnWriteArrayList<JsonObject>();
	public final List<JsonObject> ratings = new CopyOnWriteArrayList<JsonObject>();
	/** Push registration ids, by username. */
	public final Map<String, List<String>> devices = new ConcurrentHashMap<String, List<String>>();
	/** Screen usage records (InsMappUses.jsp) and uploaded events (InsMappUsesv1.jsp, user id added). */
	public final List<JsonObject> screenUsage = new CopyOnWriteArrayList<JsonObject>();
	public final List<JsonObject> events = new CopyOnWriteArrayList<JsonObject>();
	/** While true the usage event service is down for maintenance: it answers 503 and keeps nothing. */
	public volatile boolean usageDown;
	/** How many uploads of events were refused while down. */
	public final AtomicInteger refusedUploads = new AtomicInteger();

	ClassesAndNotices(Backend backend) {
		this.backend = backend;
		for (JsonElement done : classes.getAsJsonArray("feedbackGiven")) {
			given.add(done.getAsJsonObject().get("userid").getAsString() + ":" + done.getAsJsonObject().get("sessionId").getAsString());
		}
		backend.route("NextSessions.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return sessions(call.param("username"), true);
			}
		});
		backend.route("PrevSessions.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return sessions(call.param("username"), false);
			}
		});
		backend.route("SubmitFeedback.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return submitFeedback(call);
			}
		});
		backend.route("GetFeedbackQuestions.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				JsonElement questions = classes.getAsJsonObject("questions").get(String.valueOf(call.param("prodCat")));
				return Backend.json(questions == null ? new JsonArray() : questions);
			}
		});
		backend.route("SubmitFeedbackQuestionResponse.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				for (JsonElement rating : JsonParser.parseString(call.param("resp")).getAsJsonArray()) {
					JsonObject entry = rating.getAsJsonObject();
					ratings.add(entry);
					if (entry.has("userID") && entry.has("sessionID")) {
						given.add(entry.get("userID").getAsString() + ":" + entry.get("sessionID").getAsString());
					}
				}
				return Backend.json(reply(0, null));
			}
		});
		backend.route("GetLastClassForFeedback.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return lastClasses(call.param("userID"));
			}
		});
		backend.route("NoticeBoardApi.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return notices(call.param("username"));
			}
		});
		backend.route("SaveUserDeviceV1.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return saveDevice(call.param("username"), call.param("deviceId"));
			}
		});
		backend.route("InsMappUses.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				JsonObject record = new JsonObject();
				for (Map.Entry<String, String> param : call.params.entrySet()) {
					record.addProperty(param.getKey(), param.getValue());
				}
				screenUsage.add(record);
				return Backend.json(reply(0, null));
			}
		});
		backend.route("InsMappUsesv1.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				if (usageDown) {
					refusedUploads.incrementAndGet();
					return new MockResponse().setResponseCode(503).setBody("Service under maintenance");
				}
				JsonArray sent = JsonParser.parseString(call.param("events")).getAsJsonObject().getAsJsonArray("events");
				for (JsonElement event : sent) {
					event.getAsJsonObject().addProperty("userid", call.param("userid"));
					events.add(event.getAsJsonObject());
				}
				JsonObject answer = reply(0, null);
				answer.addProperty("accepted", sent.size());
				return Backend.json(answer);
			}
		});
	}

	private static JsonObject reply(int errorcode, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorcode", errorcode);
		if (message != null) {
			answer.addProperty("errorMessage", message);
		}
		return answer;
	}

	/** The sessions of the user's batches, upcoming (from today, soonest first) or past (latest first). */
	private List<JsonObject> sessionsOf(String userId, boolean upcoming) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement enrolment : classes.getAsJsonArray("enrolments")) {
			if (!enrolment.getAsJsonObject().get("userid").getAsString().equals(userId)) {
				continue;
			}
			for (JsonElement session : classes.getAsJsonArray("sessions")) {
				JsonObject s = session.getAsJsonObject();
				if (s.get("batchId").equals(enrolment.getAsJsonObject().get("batchId")) && (s.get("day").getAsInt() >= 0) == upcoming) {
					found.add(s);
				}
			}
		}
		final int order = upcoming ? 1 : -1;
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return order * Integer.compare(a.get("day").getAsInt(), b.get("day").getAsInt());
			}
		});
		return found;
	}

	private static String date(int day) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
		calendar.add(Calendar.DATE, day);
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	private String userId(String username) {
		JsonObject user = backend.accounts.user(username);
		return user == null ? null : user.get("userid").getAsString();
	}

	private MockResponse sessions(String username, boolean upcoming) {
		String userId = userId(username);
		if (userId == null) {
			return Backend.json(reply(1, "No student found with this username."));
		}
		JsonArray list = new JsonArray();
		for (JsonObject s : sessionsOf(userId, upcoming)) {
			JsonObject row = new JsonObject();
			row.addProperty("description", s.get("description").getAsString());
			row.addProperty("faculty", s.get("faculty").getAsString());
			row.addProperty("date", date(s.get("day").getAsInt()));
			row.addProperty("batchId", s.get("batchId").getAsInt());
			row.addProperty("facultyId", s.get("facultyId").getAsInt());
			row.addProperty("sessionId", s.get("sessionId").getAsInt());
			if (upcoming) {
				row.addProperty("TIME", s.get("time").getAsString());
			} else {
				row.addProperty("feedback_marked", given.contains(userId + ":" + s.get("sessionId").getAsString()) ? "Y" : "N");
			}
			list.add(row);
		}
		JsonObject answer = reply(0, null);
		answer.add(upcoming ? "UpcomingSession" : "PastSession", list);
		return Backend.json(answer);
	}

	private MockResponse submitFeedback(Backend.Call call) {
		String userId = userId(call.param("username"));
		if (userId == null) {
			return Backend.json(reply(1, "No student found with this username."));
		}
		JsonObject session = null;
		for (JsonObject s : sessionsOf(userId, false)) {
			if (s.get("sessionId").getAsString().equals(call.param("sessionPlanId"))) {
				session = s;
			}
		}
		if (session == null) {
			return Backend.json(reply(1, "This class is not among your past classes."));
		}
		JsonObject received = new JsonObject();
		received.addProperty("userid", userId);
		for (String name : new String[] {"sessionPlanId", "facId", "batchId", "stDate", "ques_1", "ques_2", "ques_3", "ques_4"}) {
			String value = call.param(name);
			if (value == null || (name.startsWith("ques_") && !value.matches("[1-6]"))) {
				return Backend.json(reply(1, "Please answer every question."));
			}
			received.addProperty(name, value);
		}
		if (!given.add(userId + ":" + session.get("sessionId").getAsString())) {
			return Backend.json(reply(1, "Feedback for this class has already been submitted."));
		}
		feedback.add(received);
		return Backend.json(reply(0, null));
	}

	/** The user's classes of the last seven days still without feedback, latest first. */
	private MockResponse lastClasses(String userId) {
		JsonArray list = new JsonArray();
		for (JsonObject s : sessionsOf(userId, false)) {
			if (s.get("day").getAsInt() >= -7 && !given.contains(userId + ":" + s.get("sessionId").getAsString())) {
				JsonObject row = new JsonObject();
				row.addProperty("sessionID", s.get("sessionId").getAsInt());
				row.addProperty("sessionDesc", s.get("description").getAsString());
				row.addProperty("endDate", date(s.get("day").getAsInt()));
				row.addProperty("batchID", s.get("batchId").getAsInt());
				row.addProperty("facultyID", s.get("facultyId").getAsInt());
				for (JsonElement enrolment : classes.getAsJsonArray("enrolments")) {
					if (enrolment.getAsJsonObject().get("userid").getAsString().equals(userId)
							&& enrolment.getAsJsonObject().get("batchId").equals(s.get("batchId"))) {
						row.addProperty("enrollID", enrolment.getAsJsonObject().get("enrollId").getAsInt());
					}
				}
				list.add(row);
			}
		}
		return Backend.json(list);
	}

	/** Notices for every student, and those of the user's batches. */
	private MockResponse notices(String username) {
		String userId = userId(username);
		if (userId == null) {
			return Backend.json(reply(1, "No student found with this username."));
		}
		List<String> batches = new ArrayList<String>();
		for (JsonElement enrolment : classes.getAsJsonArray("enrolments")) {
			if (enrolment.getAsJsonObject().get("userid").getAsString().equals(userId)) {
				batches.add(enrolment.getAsJsonObject().get("batchId").getAsString());
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement notice : notices) {
			JsonObject n = notice.getAsJsonObject();
			if (!n.has("batchId") || batches.contains(n.get("batchId").getAsString())) {
				JsonObject row = new JsonObject();
				row.addProperty("noticeTitle", n.get("noticeTitle").getAsString());
				row.addProperty("noticeContent", n.get("noticeContent").getAsString());
				list.add(row);
			}
		}
		JsonObject answer = reply(0, null);
		answer.add("Notices", list);
		return Backend.json(answer);
	}

	private MockResponse saveDevice(String username, String deviceId) {
		String userId = userId(username);
		if (userId == null) {
			return Backend.json(reply(1, "No student found with this username."));
		}
		if (deviceId == null || deviceId.isEmpty()) {
			return Backend.json(reply(1, "No device id was sent."));
		}
		List<String> ids = devices.get(username);
		if (ids == null) {
			ids = new CopyOnWriteArrayList<String>();
			devices.put(username, ids);
		}
		if (!ids.contains(deviceId)) {
			ids.add(deviceId);
		}
		JsonObject answer = reply(0, null);
		answer.addProperty("userId", userId);
		return Backend.json(answer);
	}
}

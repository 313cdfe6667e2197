/*
 * Backend stand-in, vocabulary and daily content: the word of the day (Wod.jsp) and the GK of the
 * day (HistoryOfDay.jsp) from data/daily.json, by date with previous/next by date (the latest item
 * up to today first); likes and dislikes (LikeObject.jsp) kept per item and user, the count shown
 * being the item's base count in the data plus every user's like (1) or dislike (-1); and the
 * mastered/unmastered status of each vocabulary word received per user (UpdUserVocab.jsp).
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class Vocab {
	/** Dates as the items carry them, and the GK like id (e.g. 05-MAR-16). */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	private static final DateTimeFormatter GK_LIKE_ID = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd-MMM-yy").toFormatter(Locale.ENGLISH);

	private final Backend backend;
	private final JsonObject daily = Backend.data("daily.json").getAsJsonObject();
	/** Like states (1 liked, -1 disliked) by section/date, then by user id. */
	private final Map<String, Map<String, Integer>> likes = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** Word statuses ("M"/"U") by user name, then by word id. */
	private final Map<String, Map<String, String>> statuses = new ConcurrentHashMap<String, Map<String, String>>();

	Vocab(Backend backend) {
		this.backend = backend;
		backend.route("Wod.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return day(call, "wordOfDay", "wodDate");
			}
		});
		backend.route("HistoryOfDay.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return day(call, "gkOfDay", "hisDate");
			}
		});
		backend.route("LikeObject.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return like(call);
			}
		});
		backend.route("UpdUserVocab.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return updateStatus(call.param("uId"), call.param("vocabId"), call.param("type"));
			}
		});
	}

	/** The status last received for a word from a user, or null. */
	public String status(String userName, String wordId) {
		Map<String, String> words = statuses.get(userName);
		return words == null ? null : words.get(wordId);
	}

	/** The section's items dated up to today, oldest first. */
	private List<JsonObject> items(String section) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement item : daily.getAsJsonArray(section)) {
			if (!date(item.getAsJsonObject()).isAfter(LocalDate.now())) {
				items.add(item.getAsJsonObject());
			}
		}
		items.sort(Comparator.comparing(Vocab::date));
		return items;
	}

	private static LocalDate date(JsonObject item) {
		return LocalDate.parse(item.get("date").getAsString(), DAY);
	}

	/** type "Y": the latest item; "NEXT"/"BACK": the next or previous item from currentWodDate. */
	private MockResponse day(Backend.Call call, String section, String dateName) {
		List<JsonObject> items = items(section);
		String type = call.param("type");
		int index = -1;
		if ("Y".equals(type)) {
			index = items.size() - 1;
		} else if ("NEXT".equals(type) || "BACK".equals(type)) {
			LocalDate current = LocalDate.parse(call.param("currentWodDate"), DAY);
			for (int i = 0; i < items.size(); i++) {
				LocalDate d = date(items.get(i));
				if ("NEXT".equals(type) ? d.isAfter(current) && index == -1 : d.isBefore(current)) {
					index = i;
				}
			}
		}
		JsonObject answer = new JsonObject();
		if (index < 0) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "Nothing for that day.");
			return Backend.json(answer);
		}
		JsonObject item = items.get(index);
		answer.addProperty("errorcode", 0);
		for (Map.Entry<String, JsonElement> field : item.entrySet()) {
			if (!field.getKey().equals("date") && !field.getKey().equals("likes")) {
				answer.add(field.getKey(), field.getValue());
			}
		}
		answer.addProperty(dateName, item.get("date").getAsString());
		answer.addProperty("previousDate", index > 0 ? 1 : 0);
		answer.addProperty("nextDate", index < items.size() - 1 ? 1 : 0);
		Map<String, Integer> states = states(section, date(item));
		Integer state = states.get(String.valueOf(call.param("userId")));
		answer.addProperty("likedstatus", state == null ? 0 : state);
		answer.addProperty("likenum", count(item, states));
		return Backend.json(answer);
	}

	private Map<String, Integer> states(String section, LocalDate date) {
		String key = section + "/" + date;
		Map<String, Integer> states = likes.get(key);
		if (states == null) {
			states = new ConcurrentHashMap<String, Integer>();
			likes.put(key, states);
		}
		return states;
	}

	private static int count(JsonObject item, Map<String, Integer> states) {
		int count = item.get("likes").getAsInt();
		for (int state : states.values()) {
			count += state;
		}
		return count;
	}

	/** likeNum is the button tapped: the same button again takes the user's like or dislike back. */
	private MockResponse like(Backend.Call call) {
		String section = call.param("section");
		String id = call.param("id");
		String user = call.param("userid");
		String button = call.param("likeNum");
		JsonObject item = null;
		if (("wordOfDay".equals(section) || "gkOfDay".equals(section)) && id != null && user != null
				&& ("1".equals(button) || "-1".equals(button))) {
			LocalDate date = LocalDate.parse(id, "gkOfDay".equals(section) ? GK_LIKE_ID : DAY);
			for (JsonObject candidate : items(section)) {
				if (date(candidate).equals(date)) {
					item = candidate;
				}
			}
		}
		JsonObject answer = new JsonObject();
		if (item == null) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "No such item.");
			return Backend.json(answer);
		}
		Map<String, Integer> states = states(section, date(item));
		int tapped = Integer.parseInt(button);
		Integer before = states.get(user);
		if (before != null && before == tapped) {
			states.remove(user);
		} else {
			states.put(user, tapped);
		}
		answer.addProperty("errorcode", 0);
		answer.addProperty("likenum", count(item, states));
		return Backend.json(answer);
	}

	private MockResponse updateStatus(String userName, String wordId, String type) {
		JsonObject answer = new JsonObject();
		if (userName == null || !backend.accounts.users.containsKey(userName) || wordId == null || wordId.isEmpty()
				|| !("M".equals(type) || "U".equals(type))) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "Unknown user or word status.");
			return Backend.json(answer);
		}
		Map<String, String> words = statuses.get(userName);
		if (words == null) {
			words = new ConcurrentHashMap<String, String>();
			statuses.put(userName, words);
		}
		words.put(wordId, type);
		answer.addProperty("errorcode", 0);
		return Backend.json(answer);
	}
}

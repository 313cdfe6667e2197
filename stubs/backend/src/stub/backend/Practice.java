/*
 * Backend stand-in, Test Gym practice: the module list (getModules), the topic tests of a module
 * (getQuestionsInModule: the paid ones; the free ones ship with the app), the image zip of a
 * product (<productId>.zip, built from the question images of its tests, placeholder pictures
 * under <productId>/), bookmarks per user (AddTGymBookmarkNoComment.jsp, GetTgymQuestionsV1.jsp),
 * a user's attempts of a module with each answer judged against the questions
 * (QsetAttemptData.jsp, from the attempts kept by Attempts), and content updates
 * (CheckForQsetUpdates.jsp). Content is in data/testgym.json; a topic test with "revision": 2
 * appears only once publish(module) has released the module's next revision.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class Practice {
	/**
	 * Picture links in downloaded questions. They are relative to the product's unpacked image zip:
	 * the download and the sync ask the same url, and each strips a different host.
	 */
	private static final Pattern IMAGE = Pattern.compile("src=\"([^\"]+)\"");

	private final JsonObject content = Backend.data("testgym.json").getAsJsonObject();
	private final Backend backend;
	/** Released content revision by module (1 unless published since). */
	private final Map<String, Integer> revisions = new ConcurrentHashMap<String, Integer>();
	/** Revision of each module that a user has been told of, by "userId/module". */
	private final Map<String, Integer> known = new ConcurrentHashMap<String, Integer>();
	/** Bookmarked question ids by user id. */
	public final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<String, Set<String>>();

	Practice(final Backend backend) {
		this.backend = backend;
		backend.route("getModules", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				if (!"MBA".equals(call.param("categoryName"))) {
					return Backend.json(Catalog.refusal("Unknown category."));
				}
				JsonArray modules = new JsonArray();
				for (JsonElement name : content.getAsJsonArray("modules")) {
					JsonObject module = new JsonObject();
					module.add("moduleName", name);
					modules.add(module);
				}
				return Backend.json(Catalog.envelope(modules));
			}
		});
		backend.route("getQuestionsInModule", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return questionsInModule(call.param("moduleName"), call.param("difficultyLevel"));
			}
		});
		for (JsonElement product : backend.catalog.products) {
			final String productId = product.getAsJsonObject().get("productId").getAsString();
			backend.route(productId + ".zip", new Backend.Route() {
				@Override
				public MockResponse answer(Backend.Call call) throws IOException {
					return imageZip(productId);
				}
			});
		}
		backend.route("AddTGymBookmarkNoComment.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return bookmark(call.param("userid"), call.param("questionId"), call.param("setunset"));
			}
		});
		backend.route("GetTgymQuestionsV1.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return bookmarked(call.param("tgymuid"), call.param("tgymmodule"), call.param("tgymdiff"));
			}
		});
		backend.route("QsetAttemptData.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return attemptData(call.param("userid"), call.param("moduleName"));
			}
		});
		backend.route("CheckForQsetUpdates.jsp", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				JsonObject answer = new JsonObject();
				String module = call.param("modName");
				if (call.param("userid") == null || module == null) {
					answer.addProperty("errorcode", 1);
					return Backend.json(answer);
				}
				int released = revision(module);
				Integer told = known.put(call.param("userid") + "/" + module, released);
				answer.addProperty("errorcode", 0);
				answer.addProperty("changed", released > (told == null ? 1 : told) ? "Y" : "N");
				return Backend.json(answer);
			}
		});
	}

	/** Releases the module's next revision: its topic tests marked with that revision appear. */
	public void publish(String module) {
		revisions.put(module, revision(module) + 1);
	}

	private int revision(String module) {
		Integer revision = revisions.get(module);
		return revision == null ? 1 : revision;
	}

	/** The topic tests the app downloads for a module and difficulty ("ALL": every difficulty). */
	private JsonArray paidQsets(String module, String difficulty) {
		JsonArray found = new JsonArray();
		for (JsonElement element : content.getAsJsonArray("qsets")) {
			JsonObject qset = element.getAsJsonObject();
			if (qset.has("free") || !qset.get("moduleName").getAsString().equals(module)
					|| !("ALL".equals(difficulty) || qset.get("difficultyLevel").getAsString().equals(difficulty))
					|| (qset.has("revision") && qset.get("revision").getAsInt() > revision(module))) {
				continue;
			}
			found.add(qset);
		}
		return found;
	}

	private MockResponse questionsInModule(String module, String difficulty) {
		JsonArray qsets = new JsonArray();
		for (JsonElement element : paidQsets(module, difficulty)) {
			JsonObject qset = new JsonObject();
			for (String name : new String[] {"qsetId", "difficultyLevel", "moduleName"}) {
				qset.add(name, element.getAsJsonObject().get(name));
			}
			JsonArray questions = new JsonArray();
			for (JsonElement question : element.getAsJsonObject().getAsJsonArray("questions")) {
				JsonObject sent = question.getAsJsonObject().deepCopy();
				sent.add("qsetId", qset.get("qsetId"));
				questions.add(sent);
			}
			qset.add("questions", questions);
			qsets.add(qset);
		}
		if (qsets.size() == 0) {
			return Backend.json(Catalog.refusal("No tests are available for " + module + " (" + difficulty + ") yet."));
		}
		return Backend.json(Catalog.envelope(qsets));
	}

	/** A zip of the product's question images, as <productId>/<path in the question html>. */
	private MockResponse imageZip(String productId) throws IOException {
		JsonObject product = backend.catalog.product(productId);
		Set<String> paths = new LinkedHashSet<String>();
		for (JsonElement qset : paidQsets(product.get("moduleName").getAsString(), product.get("diffcultyLevel").getAsString())) {
			for (JsonElement question : qset.getAsJsonObject().getAsJsonArray("questions")) {
				for (Map.Entry<String, JsonElement> field : question.getAsJsonObject().entrySet()) {
					Matcher image = IMAGE.matcher(field.getValue().getAsString());
					while (image.find()) {
						paths.add(image.group(1));
					}
				}
			}
		}
		byte[] png = Backend.png(0x8e44ad);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(productId + "/"));
		for (String path : paths) {
			zip.putNextEntry(new ZipEntry(productId + "/" + path));
			zip.write(png);
		}
		zip.close();
		return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(bytes.toByteArray()));
	}

	/** The question with this id, from any topic test, or null. */
	private JsonObject question(String questionId, String[] qsetOut) {
		for (JsonElement qset : content.getAsJsonArray("qsets")) {
			for (JsonElement question : qset.getAsJsonObject().getAsJsonArray("questions")) {
				if (question.getAsJsonObject().get("questionId").getAsString().equals(questionId)) {
					if (qsetOut != null) {
						qsetOut[0] = qset.getAsJsonObject().get("moduleName").getAsString();
						qsetOut[1] = qset.getAsJsonObject().get("difficultyLevel").getAsString();
					}
					return question.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private MockResponse bookmark(String userId, String questionId, String setunset) {
		JsonObject answer = new JsonObject();
		if (backend.accounts.user(userId) == null || question(questionId, null) == null || !("1".equals(setunset) || "0".equals(setunset))) {
			answer.addProperty("errorcode", 1);
			answer.addProperty("errorMessage", "Unknown user or question.");
			return Backend.json(answer);
		}
		Set<String> ids = bookmarks.get(userId);
		if (ids == null) {
			ids = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
			bookmarks.put(userId, ids);
		}
		if ("1".equals(setunset)) {
			ids.add(questionId);
		} else {
			ids.remove(questionId);
		}
		answer.addProperty("errorcode", 0);
		return Backend.json(answer);
	}

	private MockResponse bookmarked(String userId, String module, String difficulty) {
		JsonObject answer = new JsonObject();
		if (backend.accounts.user(userId) == null || module == null) {
			answer.addProperty("code", 1);
			answer.addProperty("message", "Unknown user.");
			return Backend.json(answer);
		}
		JsonArray ids = new JsonArray();
		Set<String> own = bookmarks.get(userId);
		if (own != null) {
			for (String id : own) {
				String[] where = new String[2];
				question(id, where);
				if (where[0].equals(module) && (difficulty == null || where[1].equals(difficulty))) {
					ids.add(id);
				}
			}
		}
		answer.addProperty("code", 0);
		answer.addProperty("message", ids.size() + " bookmarked questions");
		answer.add("respObj", ids);
		return Backend.json(answer);
	}

	/** Whether a marked answer ("1".."5" or "a".."e") is the correct option (either form). */
	private static boolean same(String marked, String correct) {
		return marked.equalsIgnoreCase(correct) || (marked.length() == 1 && correct.length() == 1
				&& (Character.toLowerCase(marked.charAt(0)) - 'a' == correct.charAt(0) - '1'
				|| marked.charAt(0) - '1' == Character.toLowerCase(correct.charAt(0)) - 'a'));
	}

	/** The user's latest attempt of each topic test of the module, each answer judged. */
	private MockResponse attemptData(String userId, String module) {
		Map<String, JsonObject> latest = new java.util.LinkedHashMap<String, JsonObject>();
		if (userId != null) {
			for (JsonObject attempt : backend.attempts.of(userId)) {
				if (attempt.get("moduleName").isJsonPrimitive() && attempt.get("moduleName").getAsString().equals(module)) {
					latest.put(attempt.get("qSetId").getAsString(), attempt);
				}
			}
		}
		JsonArray answer = new JsonArray();
		for (JsonObject attempt : latest.values()) {
			String[] ids = attempt.get("quesIds").getAsString().split(",", -1);
			String[] marked = text(attempt, "ansStr").split(",", -1);
			String[] times = text(attempt, "time").split(",", -1);
			StringBuilder quesIds = new StringBuilder();
			StringBuilder ansMarked = new StringBuilder();
			StringBuilder time = new StringBuilder();
			StringBuilder correct = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].isEmpty()) {
					continue;
				}
				String mark = i < marked.length ? marked[i] : "";
				boolean answered = !(mark.isEmpty() || mark.equals("NA") || mark.equals("N") || mark.equals("null"));
				JsonObject question = question(ids[i], null);
				String judged = !answered ? "null"
						: question != null && same(mark, question.get("correctOption").getAsString()) ? "Y" : "N";
				String separator = quesIds.length() == 0 ? "" : ",";
				quesIds.append(separator).append(ids[i]);
				ansMarked.append(separator).append(answered ? mark : "NA");
				time.append(separator).append(i < times.length && !times[i].isEmpty() ? times[i] : "0");
				correct.append(separator).append(judged);
			}
			JsonObject row = new JsonObject();
			row.addProperty("questionLevel", text(attempt, "queslevel"));
			row.addProperty("ansMarked", ansMarked.toString());
			row.addProperty("questionIds", quesIds.toString());
			row.addProperty("timePerQuestion", time.toString());
			row.addProperty("qSetId", attempt.get("qSetId").getAsString());
			row.addProperty("moduleName", module);
			row.addProperty("correctAns", correct.toString());
			answer.add(row);
		}
		return Backend.json(answer);
	}

	private static String text(JsonObject attempt, String name) {
		JsonElement value = attempt.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}

/*
 * Backend stand-in, products: the product catalogue (data/products.json), which user owns which
 * product, and the ads shown on result and list screens (data/ads.json) with their pictures
 * (placeholders).
 * A user owns a product only once an order for it is settled (settle); the payment endpoints
 * settle orders, and nothing else does.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class Catalog {
	public final JsonArray products = Backend.data("products.json").getAsJsonArray();
	private final JsonObject ads = Backend.data("ads.json").getAsJsonObject();
	/** Product ids owned, by user id. */
	private final Map<String, Set<String>> owned = new ConcurrentHashMap<String, Set<String>>();

	Catalog(Backend backend) {
		for (Map.Entry<String, JsonElement> screen : ads.entrySet()) {
			for (JsonElement ad : screen.getValue().getAsJsonArray()) {
				backend.picture(ad.getAsJsonObject().get("adURL").getAsString(), 0xe67e22);
			}
		}
		backend.route("getMBAProductsInModuleWithDifficulty", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return products(call.param("userId"), call.param("moduleName"), call.param("difficultyLevel"));
			}
		});
		backend.route("getAds", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				JsonElement screenAds = ads.get(call.param("appScreen"));
				return Backend.json(envelope(screenAds == null ? new JsonArray() : screenAds));
			}
		});
	}

	/** The mSIS server's answer: errorCode 0 and the result under responseObject. */
	public static JsonObject envelope(JsonElement responseObject) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", 0);
		answer.add("responseObject", responseObject);
		return answer;
	}

	/** The mSIS server's refusal. */
	public static JsonObject refusal(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", 1);
		answer.addProperty("errorMessage", message);
		return answer;
	}

	public JsonObject product(String productId) {
		for (JsonElement product : products) {
			if (product.getAsJsonObject().get("productId").getAsString().equals(productId)) {
				return product.getAsJsonObject();
			}
		}
		return null;
	}

	public void settle(String userId, String productId) {
		Set<String> ids = owned.get(userId);
		if (ids == null) {
			ids = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
			owned.put(userId, ids);
		}
		ids.add(productId);
	}

	public boolean owns(String userId, String productId) {
		Set<String> ids = owned.get(userId);
		return ids != null && ids.contains(productId);
	}

	private MockResponse products(String userId, String module, String difficulty) {
		JsonArray testGym = new JsonArray();
		JsonArray eLearning = new JsonArray();
		for (JsonElement element : products) {
			JsonObject product = element.getAsJsonObject();
			if (!matches(module, product.get("moduleName").getAsString())
					|| !matches(difficulty, product.get("diffcultyLevel").getAsString())) {
				continue;
			}
			JsonObject shown = product.deepCopy();
			shown.addProperty("isPurchased", owns(userId, product.get("productId").getAsString()) ? "1" : "0");
			(product.get("productType").getAsString().equalsIgnoreCase("testgym") ? testGym : eLearning).add(shown);
		}
		JsonObject lists = new JsonObject();
		lists.add("testGymProductList", testGym);
		lists.add("eLearningProductList", eLearning);
		return Backend.json(envelope(lists));
	}

	private static boolean matches(String asked, String value) {
		return asked == null || asked.equals("ALL") || asked.equals(value);
	}
}

/*
 * Backend stand-in, orders: initiatePayment opens an order for a user and a product at its price
 * in the catalogue (data/products.json) or, for an e-book, in data/ebooks.json, and refuses a
 * product in neither and one the user already owns; submitPayment settles the order
 * (catalog.settle) once the gateway's answer says paid (RESPCODE "01"), and refuses it otherwise.
 * No money moves: the gateway is the Paytm stand-in, which answers unpaid unless a test switches it.
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class Orders {
	/** Every order opened, by order id: user, product, price, enrollment and status (OPEN, PAID, FAILED). */
	public final Map<String, JsonObject> orders = new ConcurrentHashMap<String, JsonObject>();
	private final AtomicInteger next = new AtomicInteger(70001);
	private final Backend backend;

	Orders(Backend backend) {
		this.backend = backend;
		backend.route("initiatePayment", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return initiate(call);
			}
		});
		backend.route("submitPayment", new Backend.Route() {
			@Override
			public MockResponse answer(Backend.Call call) {
				return submit(call);
			}
		});
	}

	private MockResponse initiate(Backend.Call call) {
		String userId = call.param("userId");
		String productId = call.param("productId");
		JsonObject product = backend.catalog.product(productId);
		for (JsonElement book : backend.ebooks.books) {
			if (product == null && book.getAsJsonObject().get("productId").getAsString().equals(productId)) {
				product = book.getAsJsonObject();
			}
		}
		if (backend.accounts.user(userId) == null || product == null) {
			return Backend.json(Catalog.refusal("Unknown user or product."));
		}
		if (backend.catalog.owns(userId, productId)) {
			return Backend.json(Catalog.refusal("You have already bought this product."));
		}
		int number = next.getAndIncrement();
		JsonObject order = new JsonObject();
		order.addProperty("orderId", String.valueOf(number));
		order.addProperty("enrollmentId", "ENR" + number);
		order.addProperty("userId", userId);
		order.addProperty("productId", productId);
		order.addProperty("price", product.get("productPrice").getAsString());
		order.addProperty("gateway", call.param("gateway"));
		order.addProperty("status", "OPEN");
		orders.put(String.valueOf(number), order);
		JsonObject answer = new JsonObject();
		answer.addProperty("paymentInitiationStatus", "SUCCESS");
		answer.addProperty("orderId", String.valueOf(number));
		answer.addProperty("enrollmentId", "ENR" + number);
		return Backend.json(Catalog.envelope(answer));
	}

	private MockResponse submit(Backend.Call call) {
		JsonObject order = call.param("orderId") == null ? null : orders.get(call.param("orderId"));
		if (order == null || !order.get("enrollmentId").getAsString().equals(call.param("enrollmentId"))
				|| !order.get("status").getAsString().equals("OPEN")) {
			return Backend.json(Catalog.refusal("Unknown order."));
		}
		if (!"01".equals(call.param("response"))) {
			order.addProperty("status", "FAILED");
			return Backend.json(Catalog.refusal("Payment not received: " + call.param("remark")));
		}
		order.addProperty("status", "PAID");
		backend.catalog.settle(order.get("userId").getAsString(), order.get("productId").getAsString());
		JsonObject answer = new JsonObject();
		answer.addProperty("orderId", order.get("orderId").getAsString());
		answer.addProperty("status", "PAID");
		return Backend.json(Catalog.envelope(answer));
	}
}

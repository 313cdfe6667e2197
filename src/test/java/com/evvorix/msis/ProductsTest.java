/*
 * Drives buying and downloading through the app's own activities and checks the outcome on four
 * sides: the calls and the order and catalog state recorded by the backend, rows in the app's
 * mba.db and appusage.db, toasts, and files under the download directory. Each test resets backend
 * and app state through Harness and sets the payment SDK's test class to unpaid with no remembered
 * order. The helpers chain screens in the order a user would go: a module's buy box, then product,
 * summary and payment, or a row of the home list. Screen-opening and query helpers come from
 * TestGymTest.
 */
package com.evvorix.msis;

import static com.evvorix.msis.TestGymTest.module;
import static com.evvorix.msis.TestGymTest.qset;
import static com.evvorix.msis.TestGymTest.query;
import static com.evvorix.msis.TestGymTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvorix.msis.utils.Preferences;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.ProductsTestPaytm;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Products, orders, payment and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	/**
	 * Fresh per test; tests seed it (settle, route, publish) before acting, then read its recorded
	 * calls and state.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Harness.start();
		// Both reset so that lastOrder stays null unless a payment in this test reached the SDK,
		// as orderOfAProductAlreadyOwnedIsRefused requires.
		ProductsTestPaytm.paid(false);
		ProductsTestPaytm.forget();
	}

	@After
	public void tearDown() throws Exception {
		// Reset again after the test as well, because the paid flag is set through a static call.
		ProductsTestPaytm.paid(false);
		Harness.stop();
	}

	private static File downloaded(String path) {
		// The directory path is concatenated as it is, with MBA_Guide/ and then the product id's
		// folder after it.
		return new File(Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/" + path);
	}

	/** Percentages' module page (its own sync or download taken off) → its buy box. */
	private static Activity productOfModule(String user, String userId) throws Exception {
		Activity module = module(user, userId, 0);
		// Harness.next takes the next started intent, so without this it would return the page's
		// own sync or download instead of the buy box.
		shadowOf(module).getNextStartedActivity();
		module.findViewById(R.id.buyTestGymProductLayout).performClick();
		return Harness.next(module);
	}

	/** The product page's Buy → order summary → Buy → the payment, run until it has finished. */
	private static Activity pay(Activity product) throws Exception {
		// Buy is clicked twice, on the product page and again on its summary, and each screen is
		// fetched with Harness.next.
		product.findViewById(R.id.buyProduct).performClick();
		Activity summary = Harness.next(product);
		summary.findViewById(R.id.buyProduct).performClick();
		final Activity payment = Harness.next(summary);
		// The payment's result comes back asynchronously; the flow is over only when the payment
		// activity finishes itself.
		Harness.idleUntil(() -> payment.isFinishing());
		return payment;
	}

	/** Home → the section at position. */
	private static Activity section(int position) {
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, position, position);
		// Positions follow HomeTest's list: 1 is General Awareness and 6 is MBA Compendium.
		return Harness.next(home);
	}

	@Test
	public void orderSummaryShowsTheProductAndBuyOpensThePayment() throws Exception {
		// Module 0 is Percentages, and its buy box leads to product 2861, priced at 499.
		Activity product = productOfModule("vikram.s", "1002");
		product.findViewById(R.id.buyProduct).performClick();
		Activity summary = Harness.next(product);
		assertEquals("Name of Product: Percentages - All Levels", text(summary, R.id.productName));
		assertEquals("Price : Rs. 499", text(summary, R.id.productPrice));
		summary.findViewById(R.id.buyProduct).performClick();
		Intent payment = shadowOf(summary).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		// PRODUCT_TYPE is empty for a module's product; each extra is compared in one list so that
		// a mismatch shows every value together.
		assertEquals(Arrays.asList("Percentages", "ALL", "2861", "Percentages - All Levels", "499", "31-12-2027", ""),
				Arrays.asList(payment.getStringExtra("MODULE_NAME"), payment.getStringExtra("DIFFICULTY_LEVEL"),
						payment.getStringExtra("PRODUCT_ID"), payment.getStringExtra("PRODUCT_NAME"),
						payment.getStringExtra("PRODUCT_PRICE"), payment.getStringExtra("PRODUCT_EXPIRY"),
						payment.getStringExtra("PRODUCT_TYPE")));
		// goBack closes the summary without starting anything.
		summary.findViewById(R.id.goBack).performClick();
		assertTrue(summary.isFinishing());
	}

	@Test
	public void unpaidPaymentKeepsTheOrderAndUnlocksNothing() throws Exception {
		// The usage tracker keeps its events on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pay(productOfModule("vikram.s", "1002"));
		// Exactly one initiatePayment is expected; it carries the user, the product and the price
		// that the payment SDK also receives.
		Backend.Call initiated = backend.calls("initiatePayment").get(0);
		assertEquals("1002", initiated.param("userId"));
		assertEquals("2861", initiated.param("productId"));
		assertEquals("499", initiated.param("productPrice"));
		// The backend was reset in setUp, so its single order is the one just initiated.
		String orderId = backend.orders.orders.keySet().iterator().next();
		Map<String, String> paytm = ProductsTestPaytm.lastOrder();
		assertEquals(orderId, paytm.get("ORDER_ID"));
		assertEquals("499", paytm.get("TXN_AMOUNT"));
		// The local payment row stays at init after an unpaid result: it is kept, not deleted or
		// marked purchased.
		assertEquals(Arrays.asList(orderId + ",2861,init,PAYTM"),
				query("mba.db", "select order_id||','||product_id||','||status||','||gateway from payment_status"));
		assertTrue(backend.calls("submitPayment").isEmpty());
		assertFalse(backend.catalog.owns("1002", "2861"));
		assertTrue(query("mba.db", "select product_id from products").isEmpty());
		// Nothing was started from the application either, so no download began.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		String failed = "select eci_itemid from events where eci_eventId = 'itemPurchaseFailed'";
		// The usage events are written off the main thread, so the test waits for the failure
		// event before reading it.
		Harness.idleUntil(() -> query("appusage.db", failed).size() == 1);
		assertEquals("2861", query("appusage.db", failed).get(0));
		assertEquals(Arrays.asList("PaymentActivity transactionFailure"),
				query("appusage.db", "select se_label from events where se_action = 'productPurchase'"));
	}

	@Test
	public void paidPaymentSettlesTheOrderAndStartsTheDownload() throws Exception {
		// Set before pay, so the SDK's test class reports success for this payment.
		ProductsTestPaytm.paid(true);
		Activity payment = pay(productOfModule("vikram.s", "1002"));
		Backend.Call submitted = backend.calls("submitPayment").get(0);
		String orderId = submitted.param("orderId");
		assertEquals("01", submitted.param("response"));
		// The server settles the order, marks the product owned, and the local payment row turns
		// to purchased.
		assertEquals("PAID", backend.orders.orders.get(orderId).get("status").getAsString());
		assertTrue(backend.catalog.owns("1002", "2861"));
		assertEquals(Arrays.asList("purchased"), query("mba.db", "select status from payment_status where order_id = ?", orderId));
		assertEquals("Downloading product...", ShadowToast.getTextOfLatestToast());
		// A settled module product is followed by its download, with the module and level from the
		// order.
		Intent download = shadowOf(payment).getNextStartedActivity();
		assertEquals(GetTestsInProduct.class.getName(), download.getComponent().getClassName());
		assertEquals("Percentages", download.getStringExtra("MODULE_NAME"));
		assertEquals("ALL", download.getStringExtra("DIFFICULTY_LEVEL"));
		assertEquals("2861", download.getStringExtra("PRODUCT_ID"));
	}

	@Test
	public void paidPaymentOfOtherKindsOfProduct() throws Exception {
		// A single paid setting covers all three purchases below.
		ProductsTestPaytm.paid(true);
		// The bundle of every module, from its Test Gym promo card: a message only.
		Activity testGym = TestGymTest.testGym("asha.rao", "1001");
		ViewPager pager = (ViewPager) testGym.findViewById(R.id.pager);
		((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.buyProductLayout).performClick();
		Activity card = Harness.next(testGym);
		assertEquals("MBA Test Gym - All Modules", text(card, R.id.productName));
		assertEquals("Rs. 1499", text(card, R.id.productPrice));
		Activity bundle = pay(card);
		assertEquals("Product purchased successfully!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bundle).peekNextStartedActivity());
		assertTrue(backend.catalog.owns("1001", "1627"));

		// The GA tests, from the General Awareness screen's buy panel: a flag in the preferences.
		final Activity ga = section(1);
		// The price is filled in only after the server replies, so the test waits before opening
		// the buy panel.
		Harness.idleUntil(() -> text(ga, R.id.productPrice).length() > 0);
		ga.findViewById(R.id.buyGATestsProductLayout).performClick();
		Activity gaProduct = Harness.next(ga);
		assertEquals("Rs. 99", text(gaProduct, R.id.productPrice));
		// pay returns the finished payment activity, used here as the context to reload the
		// preferences from storage, since the purchase flag was saved there.
		Preferences.getInstance().load(pay(gaProduct));
		// The order the SDK last received is found in the backend by its ORDER_ID, to check its
		// price of 99.
		assertEquals("99", backend.orders.orders.get(ProductsTestPaytm.lastOrder().get("ORDER_ID")).get("price").getAsString());
		assertTrue(Preferences.getInstance().isXATSNAP_GAPurchased);
		assertTrue(backend.catalog.owns("1001", "3462"));

		// A paid e-book, from its row in MBA Compendium: its download follows.
		Activity compendium = section(6);
		final ListView books = (ListView) compendium.findViewById(R.id.ebookList);
		// Waits until every row is laid out, so that getChildAt(2) returns a row.
		Harness.idleUntil(() -> books.getAdapter() != null && books.getChildCount() == books.getAdapter().getCount());
		// The third row is a paid e-book; its action image goes straight to the payment, without a
		// product page or summary.
		books.getChildAt(2).findViewById(R.id.actionImage).performClick();
		final Activity ebookPayment = Harness.next(compendium);
		Harness.idleUntil(() -> ebookPayment.isFinishing());
		// A settled e-book starts GetEbookProduct with the book's id and URL.
		Intent book = shadowOf(ebookPayment).getNextStartedActivity();
		assertEquals(GetEbookProduct.class.getName(), book.getComponent().getClassName());
		assertEquals("4103", book.getStringExtra("PRODUCT_ID"));
		assertEquals("http://www.bookstore.example/mapp/vendor/ebooks/current-affairs-digest.epub", book.getStringExtra("PRODUCT_URL"));
		assertTrue(backend.catalog.owns("1001", "4103"));
	}

	@Test
	public void orderOfAProductAlreadyOwnedIsRefused() throws Exception {
		// Bought on another device; this one has not downloaded it yet.
		backend.catalog.settle("1002", "2861");
		Activity product = productOfModule("vikram.s", "1002");
		product.findViewById(R.id.buyProduct).performClick();
		Activity summary = Harness.next(product);
		summary.findViewById(R.id.buyProduct).performClick();
		Activity payment = Harness.next(summary);
		// The toast is the only thing shown, so the test waits for it; afterwards no order exists
		// anywhere and the payment screen stays open.
		Harness.idleUntil(() -> "Error initiating payment! Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(query("mba.db", "select order_id from payment_status").isEmpty());
		assertNull(ProductsTestPaytm.lastOrder());
		assertTrue(backend.orders.orders.isEmpty());
		assertFalse(payment.isFinishing());
	}

	@Test
	public void downloadingABoughtProductStoresItsTestsImagesAndAttempts() throws Exception {
		// The Basic tests were bought on another device, and one of them taken there.
		backend.catalog.settle("1002", "2862");
		// Records a server-side attempt at qset 5103, with its question ids, answers and times,
		// for the download to bring back.
		TestGymTest.attemptElsewhere(backend, "1002", "5103", "510301,510302", "b,c", "20,35");
		Activity page = module("vikram.s", "1002", 0);
		shadowOf(page).getNextStartedActivity();
		Activity topics = TestGymTest.topics(page, 0);
		// The topic list finds the product bought but not on the device, and downloads it.
		final Activity download = Harness.next(topics);
		assertTrue(download instanceof GetTestsInProduct);
		Harness.idleUntil(() -> download.isFinishing());
		Backend.Call asked = backend.calls("getQuestionsInModule").get(0);
		assertEquals("Percentages", asked.param("moduleName"));
		assertEquals("Basic", asked.param("difficultyLevel"));
		assertTrue(asked.url.isHttps());
		// Both Paid qsets of product 2862 are stored, with its title and level in products and its
		// pictures unpacked into the product's folder.
		assertEquals(Arrays.asList("5102,2862,Paid", "5103,2862,Paid"),
				query("mba.db", "select qsetid||','||productid||','||type from qsets where productid = 2862 and type = 'Paid' order by qsetid"));
		assertEquals(Arrays.asList("Percentages - Basic,Basic"), query("mba.db", "select product_title||','||difficulty from products where product_id = '2862'"));
		assertTrue(downloaded("2862/qsImg/5102/1.png").isFile());
		assertTrue(backend.calls("2862.zip").get(0).url.isHttps());
		// Compare with moduleSyncSendsUnsyncedAttemptsAndAppliesAnUpdate: an attempt taken offline
		// ends in N there, one brought from the server ends in Y.
		assertEquals("Y,2,0,0,Y", qset("5103"));

		// Back on the topic list, a paid test shows its pictures from the product's folder.
		Activity quiz = TestGymTest.open(TestGymTest.topics(page, 0), 1);
		WebView question = (WebView) ((LinearLayout) quiz.findViewById(R.id.questionContainer)).getChildAt(1);
		String base = shadowOf(question).getLastLoadDataWithBaseURL().baseUrl;
		// With the product's folder as base URL, the relative src qsImg/5102/1.png resolves to the
		// downloaded file.
		assertEquals("file://" + downloaded("2862/").getPath() + "/", base);
		assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("<img src=\"qsImg/5102/1.png\"/>"));
	}

	@Test
	public void failedImageDownloadIsReportedAndSyncsNoAttempts() throws Exception {
		backend.catalog.settle("1002", "2862");
		// Only the zip fails; the question data is still served.
		backend.route("2862.zip", call -> new MockResponse().setResponseCode(503));
		Activity page = module("vikram.s", "1002", 0);
		shadowOf(page).getNextStartedActivity();
		assertTrue(Harness.next(TestGymTest.topics(page, 0)) instanceof GetTestsInProduct);
		Harness.idleUntil(() -> "Error downloading images! Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		// After the image failure no attempt data is fetched.
		assertTrue(backend.calls("QsetAttemptData.jsp").isEmpty());
	}

	@Test
	public void downloadTheServerRefusesStoresNothing() throws Exception {
		// Bought, but the server has no Advanced Geometry tests to give yet.
		backend.catalog.settle("1002", "2884");
		// Module 1 is Geometry; its Advanced product 2884 is settled but has no tests on the
		// server.
		Activity page = module("vikram.s", "1002", 1);
		shadowOf(page).getNextStartedActivity();
		Activity topics = TestGymTest.topics(page, 1);
		final Activity download = Harness.next(topics);
		assertTrue(download instanceof GetTestsInProduct);
		Harness.idleUntil(() -> "No tests are available for Geometry (Advanced) yet.".equals(ShadowToast.getTextOfLatestToast()));
		// and it closes instead of staying blocked under its progress dialog
		Harness.idleUntil(() -> download.isFinishing());
		assertTrue(query("mba.db", "select product_id from products").isEmpty());
		// Geometry Advanced keeps just the one qset row it already had, and no zip was asked for.
		assertEquals(Arrays.asList("5401"), query("mba.db", "select qsetid from qsets where section = 'Geometry' and difficulty_level = 'Advanced'"));
		assertTrue(backend.calls("2884.zip").isEmpty());

		// The network drops as the download starts: it says so and closes.
		final Activity again = TestGymTest.topics(page, 1);
		// Waits until the topic list has started its download, so that the network is cut before
		// that download is created.
		Harness.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		// network(null) returns the previous network, which is put back afterwards.
		NetworkInfo wifi = TestGymTest.network(null);
		final Activity offline = Harness.next(again);
		Harness.idleUntil(() -> offline.isFinishing());
		assertEquals("Error fetching data, please try after sometime!", ShadowToast.getTextOfLatestToast());
		TestGymTest.network(wifi);

		// The server fails: the download closes too.
		backend.route("getQuestionsInModule", call -> new MockResponse().setResponseCode(500));
		final Activity failed = Harness.next(TestGymTest.topics(page, 1));
		Harness.idleUntil(() -> failed.isFinishing());
	}

	@Test
	public void downloadStartedWithoutItsProductReturnsToTestGym() throws Exception {
		// No extras, so the download has no product to fetch.
		Activity download = Harness.start(new Intent(RuntimeEnvironment.getApplication(), GetTestsInProduct.class));
		assertTrue(download.isFinishing());
		assertEquals(TestGym.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
		assertTrue(backend.calls("getQuestionsInModule").isEmpty());
	}

	@Test
	public void moduleSyncSendsUnsyncedAttemptsAndAppliesAnUpdate() throws Exception {
		// Bought on another device: the module page downloads it.
		backend.catalog.settle("1002", "2861");
		Activity page = module("vikram.s", "1002", 0);
		// A product owned but not on the device makes the module page itself start the download.
		final Activity download = Harness.next(page);
		Harness.idleUntil(() -> download.isFinishing());
		// A paid topic test, taken offline.
		Activity quiz = TestGymTest.open(TestGymTest.topics(page, 0), 1);
		// Offline, the answer cannot be sent, so the qset ends in N until a sync.
		NetworkInfo wifi = TestGymTest.network(null);
		TestGymTest.answer(quiz, 2, 2);
		assertTrue(Harness.next(quiz) instanceof QuizResult);
		TestGymTest.network(wifi);
		assertEquals("Y,2,0,0,N", qset("5102"));
		// Publishes an update for Percentages; the next module page starts a sync.
		backend.practice.publish("Percentages");

		Activity again = module("vikram.s", "1002", 0);
		final Activity sync = Harness.next(again);
		assertTrue(sync instanceof SyncProductWithServer);
		Harness.idleUntil(() -> sync.isFinishing());
		// The attempt sent by the sync is read back from the backend: qset 5102, its two question
		// ids and both answers 2.
		JsonObject sent = backend.attempts.of("1002").get(0);
		assertEquals("5102", sent.get("qSetId").getAsString());
		assertEquals("510201,510202", sent.get("quesIds").getAsString());
		assertEquals("2,2", sent.get("ansStr").getAsString());
		// The update brought a new test, and the attempt came back from the server.
		assertEquals(Arrays.asList("2861"), query("mba.db", "select productid from qsets where qsetid = 5104"));
		assertEquals("Y,2,0,0,Y", qset("5102"));
		assertTrue(downloaded("2861/qsImg/5202/1.png").isFile());
		// Applying the update leaves no 2861_bak folder behind.
		assertFalse(downloaded("2861_bak").exists());
		assertEquals("Synced test attempts from server.", ShadowToast.getTextOfLatestToast());
		// The updated test's review shows its picture from the device.
		Activity review = TestGymTest.open(TestGymTest.topics(again, 0), 1);
		WebView question = (WebView) ((LinearLayout) review.findViewById(R.id.questionResultContainer)).getChildAt(1);
		assertEquals("file://" + downloaded("2861/").getPath() + "/", shadowOf(question).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("<img src=\"qsImg/5102/1.png\"/>"));
	}

	@Test
	public void anUpdateWhosePicturesCannotBeHadIsNotApplied() throws Exception {
		backend.catalog.settle("1002", "2861");
		Activity page = module("vikram.s", "1002", 0);
		final Activity download = Harness.next(page);
		Harness.idleUntil(() -> download.isFinishing());
		backend.practice.publish("Percentages");
		// The update's zip fails, so its new test must not be applied.
		backend.route("2861.zip", call -> new MockResponse().setResponseCode(404));

		final Activity sync = Harness.next(module("vikram.s", "1002", 0));
		Harness.idleUntil(() -> sync.isFinishing());
		assertTrue(ShadowToast.showedToast("Update Unsuccessful."));
		// The tests and the pictures already on the device stay.
		assertTrue(query("mba.db", "select productid from qsets where qsetid = 5104").isEmpty());
		assertTrue(downloaded("2861/qsImg/5202/1.png").isFile());
	}

	@Test
	public void refreshImagesDownloadsTheModulesPictures() throws Exception {
		Activity page = module("vikram.s", "1002", 0);
		shadowOf(page).getNextStartedActivity();
		shadowOf(page).clickMenuItem(R.id.refreshImages);
		Harness.idleUntil(() -> "Images updated successfully. Download completed!".equals(ShadowToast.getTextOfLatestToast()));
		// The module's product that the database names last: here the Advanced one.
		Backend.Call zip = backend.calls("2863.zip").get(0);
		// The URL keeps the host as written; the JVM proxy settings made by Harness route it to
		// the backend.
		assertEquals("downloads.example", zip.url.host());
		assertTrue(zip.url.isHttps());
		assertTrue(downloaded("2863/qsImg/5202/1.png").isFile());

		// The server can't be reached: the failure is reported, not a success.
		backend.route("2863.zip", call -> new MockResponse().setResponseCode(503));
		shadowOf(page).clickMenuItem(R.id.refreshImages);
		Harness.idleUntil(() -> "Error updating images! Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
	}
}

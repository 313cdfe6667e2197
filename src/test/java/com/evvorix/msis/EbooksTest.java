/*
 * Robolectric tests that go from the Home screen's section list into the e-book compendium, the
 * info pages and the digital ID card. They check what the screens show, which activities they
 * start, what reaches the Backend server, and what lands in the app's files and database. Each
 * test gets a fresh Backend from Harness.start and is logged in as user 1001 before it runs. The
 * helpers open, compendium and idCard click a section and then wait on the main looper until its
 * data has arrived. tapBook also waits out a download, so a later tap finds the book on the
 * device.
 */
package com.evvorix.msis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import stub.backend.Backend;

/** E-books (MBA Compendium, download, contents, sections), the info pages and the digital ID card. */
@RunWith(RobolectricTestRunner.class)
public class EbooksTest {
	/**
	 * Positions of the sections in Home's list. open passes each value as both the position and
	 * the id of the item click.
	 */
	private static final int COMPENDIUM = 6, ID_CARD = 9, ABOUT = 10, PRODUCTS = 11;
	/**
	 * Toast text shown when an e-book download completes. The download test compares the latest
	 * toast with it.
	 */
	private static final String DONE = "Images downloaded successfully. Download completed!";
	private Backend backend;

	@After
	public void tearDown() throws Exception {
		// Runs after every test, whether it passed or failed.
		Harness.stop();
	}

	@Before
	public void setUp() throws Exception {
		// A fresh Backend for each test, then a login as user 1001, so every test starts at Home
		// as that user. ID card tests that need another user log in again.
		backend = Harness.start();
		Harness.logIn("asha.rao", "1001");
	}

	private static Activity open(int section) {
		// Clicks a section of Home's list as a user would and returns the activity that click
		// started, through Harness.next.
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, section, section);
		return Harness.next(home);
	}

	/** MBA Compendium, once its list has come from the stand-in. */
	private CompendiumMenu compendium() throws Exception {
		final CompendiumMenu menu = (CompendiumMenu) open(COMPENDIUM);
		final ListView list = (ListView) menu.findViewById(R.id.ebookList);
		// Waits until the adapter exists and every row has a child view. row() reads children by
		// index, and getChildAt gives null for a row that has not been laid out.
		Harness.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return menu;
	}

	private static View row(Activity menu, int i) {
		// The index counts the list's current child views, not adapter positions. It matches a
		// book's position only while the list is scrolled to the top.
		return ((ListView) menu.findViewById(R.id.ebookList)).getChildAt(i);
	}

	private static int icon(Activity menu, int i) {
		// Gives the resource id that the row's action icon was created from, through its
		// Robolectric shadow, so a test can tell the open icon from the buy icon.
		return shadowOf(((ImageView) row(menu, i).findViewById(R.id.actionImage)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a book's title and returns the screen it opens, started; a download is waited for. */
	private static Activity tapBook(Activity menu, int i) throws Exception {
		// The toast count taken before the tap lets the wait below tell a new toast from an old
		// one. For example, with 3 shown before the tap, it waits for a fourth.
		final int toasts = ShadowToast.shownToastCount();
		row(menu, i).findViewById(R.id.ebookTitle).performClick();
		final Activity next = Harness.next(menu);
		// Only the download screen is waited on, because it finishes itself and toasts when done.
		// The contents screen is returned as soon as it starts.
		if (next instanceof GetEbookProduct) {
			Harness.idleUntil(() -> next.isFinishing() && ShadowToast.shownToastCount() > toasts);
		}
		return next;
	}

	private static String title(AppCompatActivity screen) {
		// The screen title is held in the custom view of the support action bar, not in the bar's
		// own title.
		return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle)).getText().toString();
	}

	@Test
	public void compendiumListsFreePaidAndOwnedBooksWithFooterAd() throws Exception {
		// Marks product 4104 as owned by user 1001 on the Backend, so the fourth book is listed as
		// owned.
		backend.catalog.settle("1001", "4104");
		final CompendiumMenu menu = compendium();
		ListView list = (ListView) menu.findViewById(R.id.ebookList);
		assertEquals(4, list.getCount());
		assertEquals("Static GK Capsule", ((TextView) row(menu, 0).findViewById(R.id.ebookTitle)).getText().toString());
		assertEquals("A year of national and international news in review.",
				((TextView) row(menu, 2).findViewById(R.id.ebookDescription)).getText().toString());
		// free and owned books open, the paid one is bought
		assertEquals(R.drawable.ic_action_next_item, icon(menu, 0));
		assertEquals(R.drawable.ic_action_next_item, icon(menu, 1));
		// The third book is the only paid one here, so its action shows the buy icon.
		assertEquals(R.drawable.date_icon, icon(menu, 2));
		assertEquals(R.drawable.ic_action_next_item, icon(menu, 3));
		// The first getEpubList request must go over HTTPS and carry both the user id and the
		// module name.
		Backend.Call asked = backend.calls("getEpubList").get(0);
		assertTrue(asked.url.isHttps());
		assertEquals("1001", asked.param("userId"));
		assertEquals("MBA General Awareness eBooks", asked.param("moduleName"));

		final ImageView footer = (ImageView) menu.findViewById(R.id.compendiumFooter);
		// Both images are fetched asynchronously, so they are waited for before the footer's
		// visibility is checked.
		Harness.idleUntilFetched(footer);
		Harness.idleUntilFetched((ImageView) row(menu, 0).findViewById(R.id.ebookThumbnail));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer ad is requested with the screen name GKDAY.
		assertEquals("GKDAY", backend.calls("getAds").get(0).param("appScreen"));
		assertTrue(backend.calls("getAds").get(0).url.isHttps());
	}

	@Test
	public void paidBookOpensPaymentWithItsProduct() throws Exception {
		CompendiumMenu menu = compendium();
		// Clicks the buy icon of the paid third row, not its title. Every extra of the started
		// PaymentActivity comes from that book's catalogue entry.
		row(menu, 2).findViewById(R.id.actionImage).performClick();
		Intent payment = shadowOf(menu).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("4103", payment.getStringExtra("PRODUCT_ID"));
		assertEquals("Current Affairs Digest", payment.getStringExtra("PRODUCT_NAME"));
		assertEquals("149", payment.getStringExtra("PRODUCT_PRICE"));
		assertEquals("31-12-2026", payment.getStringExtra("PRODUCT_EXPIRY"));
		assertEquals("http://www.bookstore.example/mapp/vendor/ebooks/current-affairs-digest.epub", payment.getStringExtra("PRODUCT_URL"));
		assertEquals("Ebook", payment.getStringExtra("PRODUCT_TYPE"));
		assertEquals("MBA General Awareness eBooks", payment.getStringExtra("MODULE_NAME"));
		// A book has no difficulty level, so this extra is the empty string rather than null.
		assertEquals("", payment.getStringExtra("DIFFICULTY_LEVEL"));
	}

	@Test
	public void freeBookRowScrolledBackToBuysNoOtherBook() throws Exception {
		// a longer list than the screen holds: more paid books after the four
		for (int i = 1; i <= 6; i++) {
			// Copies the paid third book six times, with ids 4105 to 4110 and numbered titles, to
			// make ten books, more than fit on screen. For i = 1 the id is "410" + 5, which is
			// 4105.
			JsonObject book = backend.ebooks.books.get(2).getAsJsonObject().deepCopy();
			book.addProperty("productId", "410" + (i + 4));
			book.addProperty("productTitle", "Current Affairs Digest " + i);
			backend.ebooks.books.add(book);
		}
		CompendiumMenu menu = (CompendiumMenu) open(COMPENDIUM);
		final ListView list = (ListView) menu.findViewById(R.id.ebookList);
		// Waits until all ten books are in the adapter and at least one row is drawn. Only visible
		// rows have views.
		Harness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		// down to the last book and back up: the rows' views are used again for other books
		while (list.getLastVisiblePosition() < 9) {
			// Scrolls half a screen at a time until position 9, the last book, is visible. This
			// forces the list to reuse row views for other books.
			list.scrollListBy(list.getHeight() / 2);
		}
		// Scrolls back until the first child is position 0 and its top is not cut off, so
		// row(menu, 0) is the first book again.
		while (list.getFirstVisiblePosition() > 0 || row(menu, 0).getTop() < 0) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		assertEquals("Static GK Capsule", ((TextView) row(menu, 0).findViewById(R.id.ebookTitle)).getText().toString());
		// Both of the first two rows are free books. The test passes only if no activity starts,
		// so a row view reused from a paid book must not buy that book.
		row(menu, 0).findViewById(R.id.actionImage).performClick();
		row(menu, 1).findViewById(R.id.actionImage).performClick();
		assertNull(shadowOf(menu).peekNextStartedActivity());
	}

	@Test
	public void downloadStoresAndUnpacksTheBook() throws Exception {
		CompendiumMenu menu = compendium();
		// Tapping the title of the first, free book starts GetEbookProduct. tapBook waits until
		// that screen has finished and shown its toast.
		Activity download = tapBook(menu, 0);
		assertTrue(download instanceof GetEbookProduct);
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		// The download records product 4101 as purchased in the app's database.
		assertTrue(DAO.getInstance(menu).checkIfProductPurchased("4101"));
		// The .epub file is kept under files/epub and is also unpacked into a folder of the same
		// name. The contents screens later load their pages from that folder.
		File books = new File(menu.getFilesDir(), "epub");
		assertTrue(new File(books, "static-gk-capsule.epub").isFile());
		assertTrue(new File(books, "static-gk-capsule/OEBPS/chapter2.xhtml").isFile());
	}

	@Test
	public void downloadedBookOpensContentsAndSection() throws Exception {
		backend.catalog.settle("1001", "4104");
		CompendiumMenu menu = compendium();
		// The first tap downloads the owned fourth book. The second tap, with the book now on the
		// device, opens its contents screen, Index.
		tapBook(menu, 3);
		Index index = (Index) tapBook(menu, 3);
		assertEquals("Who's Who in Business", title(index));
		ListView contents = (ListView) index.findViewById(R.id.list);
		assertEquals(4, contents.getCount());
		// populateItems makes the ListView create its child views so that getChildAt can read
		// them.
		shadowOf(contents).populateItems();
		assertEquals("Founders", ((TextView) contents.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// A nested contents entry is shown indented with a tab.
		assertEquals("\tStart-ups", ((TextView) contents.getChildAt(1).findViewById(R.id.title)).getText().toString());

		// Clicking entry 3 opens ContentViewActivity at that entry's anchor, toc_marker-4.
		assertTrue(shadowOf(contents).performItemClick(3));
		ContentViewActivity section = (ContentViewActivity) Harness.next(index);
		assertEquals("Who's Who in Business", title(section));
		assertEquals("A market regulator protects the interests of investors.", shown(section, "toc_marker-4"));
	}

	/** The text after the anchor that the section's WebView shows. */
	private static String shown(Activity section, String anchor) throws Exception {
		String url = shadowOf((WebView) section.findViewById(R.id.contentWebView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("#" + anchor));
		String page = new String(Files.readAllBytes(Paths.get(url.substring(7, url.indexOf('#')))), StandardCharsets.UTF_8);
		// Cuts the page at the element with that id and returns the text between the next <p> and
		// </p>. Any markup inside that paragraph would be returned along with the text.
		String after = page.substring(page.indexOf("id=\"" + anchor + "\""));
		return after.substring(after.indexOf("<p>") + 3, after.indexOf("</p>"));
	}

	@Test
	public void eachBookKeepsItsOwnContents() throws Exception {
		CompendiumMenu menu = compendium();
		// Downloads books 0 and 1, then opens book 0 again. Its contents must come from its own
		// folder, not from the book unpacked last.
		tapBook(menu, 0);
		tapBook(menu, 1);
		Index index = (Index) tapBook(menu, 0);
		ListView contents = (ListView) index.findViewById(R.id.list);
		// The first book has six contents entries, against the fourth book's four.
		assertEquals(6, contents.getCount());
		shadowOf(contents).performItemClick(1);
		assertEquals("The Mauryan empire was founded by Chandragupta Maurya around 321 BCE.", shown(Harness.next(index), "toc_marker-2"));
	}

	@Test
	public void failedDownloadIsNotReportedDoneAndIsOfferedAgain() throws Exception {
		CompendiumMenu menu = compendium();
		backend.ebooks.books.remove(1); // withdrawn from sale after the list came: its file is gone
		// The tap still starts a download. It fails because the Backend no longer has the book's
		// file.
		tapBook(menu, 1);
		assertEquals("Error downloading ebook! Please try after sometime.", ShadowToast.getTextOfLatestToast());
		// Nothing was unpacked for the failed book.
		assertFalse(new File(menu.getFilesDir(), "epub/business-awareness-primer/OEBPS").exists());
		// another book on the device does not make this one count as downloaded
		tapBook(menu, 0);
		// Tapping the failed book again starts another download, carrying IS_EBOOK_PRODUCT_ADDED
		// "Y", rather than opening contents.
		row(menu, 1).findViewById(R.id.ebookTitle).performClick();
		Intent again = shadowOf(menu).getNextStartedActivity();
		assertEquals(GetEbookProduct.class.getName(), again.getComponent().getClassName());
		assertEquals("Y", again.getStringExtra("IS_EBOOK_PRODUCT_ADDED"));
	}

	@Test
	public void contentsAndDownloadStartedWithoutABookReturnToCompendium() throws Exception {
		for (Class<?> screen : new Class<?>[] {Index.class, GetEbookProduct.class}) {
			// Each screen is started with no extras, as if restored or opened directly. Both
			// finish and start CompendiumMenu.
			Activity started = Harness.start(new Intent(RuntimeEnvironment.getApplication(), screen));
			assertTrue(started.isFinishing());
			assertEquals(CompendiumMenu.class.getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());
		}
		// No product row was written along the way. TestGymTest.query reads the app's mba.db.
		assertTrue(TestGymTest.query("mba.db", "select product_id from products").isEmpty());
	}

	@Test
	public void offlineCompendiumShowsTheLastList() throws Exception {
		// A first visit while online loads the list. The screen is then closed and the network
		// dropped.
		compendium().finish();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the app.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		CompendiumMenu offline = (CompendiumMenu) open(COMPENDIUM);
		ListView list = (ListView) offline.findViewById(R.id.ebookList);
		assertEquals(4, list.getCount());
		assertEquals("Unable to fetch data, kindly enable internet settings!", ShadowToast.getTextOfLatestToast());
		// There is still only one getEpubList call, so the offline visit showed the earlier list
		// without making a request.
		assertEquals(1, backend.calls("getEpubList").size());
		// The progress bar ends up hidden even though nothing was fetched.
		assertEquals(View.INVISIBLE, offline.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void aboutMbaExamsLinkOpensItsPage() {
		Activity about = open(ABOUT);
		// The XAT link opens WebViewActivity titled XAT at that exam's page.
		about.findViewById(R.id.xatLink).performClick();
		WebViewActivity page = (WebViewActivity) Harness.next(about);
		assertEquals("XAT", title(page));
		assertEquals("http://www.mbaprep.example/xat/index.jsp", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void ourMbaProductsLinksOpenTheirPages() {
		Activity products = open(PRODUCTS);
		products.findViewById(R.id.ppTesGymT).performClick();
		WebViewActivity page = (WebViewActivity) Harness.next(products);
		assertEquals("Test Gym", title(page));
		assertEquals("http://www.exam-portal.example/cat-mba/practise", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// the address in "For More Info: ..." is the link
		TextView more = (TextView) products.findViewById(R.id.mbaLink);
		Spannable text = (Spannable) more.getText();
		// The first ClickableSpan covers only the address. Calling its onClick directly stands for
		// a tap on the link.
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("www.exam-portal.example/cat-mba", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(more);
		page = (WebViewActivity) Harness.next(products);
		assertEquals("MBA Products", title(page));
		assertEquals("http://www.exam-portal.example/cat-mba", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** The digital ID card, once its details have come from the stand-in. */
	private DigitaldCard idCard() throws Exception {
		final DigitaldCard card = (DigitaldCard) open(ID_CARD);
		final TextView name = (TextView) card.findViewById(R.id.digid_name);
		// The name field stays empty until the card details arrive, so a non-empty name shows that
		// the load has finished.
		Harness.idleUntil(() -> name.getText().length() > 0);
		return card;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String qr(Activity card) throws Exception {
		// Reads the QR image's pixels as ARGB ints, binarises them and decodes them with ZXing,
		// returning the encoded text. Decoding throws if the bitmap holds no readable code.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.dgid_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}

	@Test
	public void idCardShowsTheUsersCardAndQrCode() throws Exception {
		// Logs in again as user 1002, who has a single enrolment.
		Harness.logIn("vikram.s", "1002");
		DigitaldCard card = idCard();
		assertEquals("Vikram Singh", text(card, R.id.digid_name));
		assertEquals("#E25233", text(card, R.id.digid_enrollid));
		assertEquals("Delhi - Laxmi Nagar", text(card, R.id.digid_ecenter));
		assertEquals("CAT Weekend Batch", text(card, R.id.digid_eproduct));
		assertEquals("Target Exam Year: 2025", text(card, R.id.digid_tey));
		assertEquals("Valid Upto: 30-11-2025", text(card, R.id.digid_service_expiry));
		// Details are requested over HTTPS by the user id.
		assertEquals("1002", backend.calls("GetDigitalIDCardDetails.jsp").get(0).param("userid"));
		assertTrue(backend.calls("GetDigitalIDCardDetails.jsp").get(0).url.isHttps());
		// The QR code encodes the owner and the user id.
		assertEquals("owner=exampleedu&userid=1002", qr(card));
		// one enrolment: nothing to choose
		assertEquals(View.GONE, card.findViewById(R.id.digid_enroll_link).getVisibility());
	}

	@Test
	public void idCardOfUserWithSeveralEnrolmentsShowsTheChosenOne() throws Exception {
		// User 1001 has two enrolments, and the card opens on E24017.
		final DigitaldCard card = idCard();
		assertEquals("#E24017", text(card, R.id.digid_enrollid));
		card.findViewById(R.id.digid_enroll_link).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, picker.getListView().getCount());
		// Choosing the second enrolment fetches its details by enrolment id and redraws the card.
		// The name stays that of the logged-in user.
		shadowOf(picker).clickOnItem(1);
		Harness.idleUntil(() -> text(card, R.id.digid_eproduct).equals("XAT Test Series"));
		assertEquals("E25102", backend.calls("GetDigitalIDCardDetailsByEnroll.jsp").get(0).param("enrollid"));
		assertEquals("#E25102", text(card, R.id.digid_enrollid));
		assertEquals("Online", text(card, R.id.digid_ecenter));
		assertEquals("Target Exam Year: 2026", text(card, R.id.digid_tey));
		assertEquals("Valid Upto: 31-01-2026", text(card, R.id.digid_service_expiry));
		assertEquals("Asha Rao", text(card, R.id.digid_name));
		// Her photo, on the card and in the dialog that tapping it opens.
		Harness.idleUntilFetched((ImageView) card.findViewById(R.id.dgid_profile_pic));
		card.findViewById(R.id.dgid_profile_pic).performClick();
		// The dialog's view is an ImageView. It is waited on until its picture has been fetched.
		Harness.idleUntilFetched((ImageView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView());
	}

	@Test
	public void idCardOfUserWithoutOneShowsError() throws Exception {
		// User 1003 has no card. The error toast appears and the name stays empty.
		Harness.logIn("neha.k", "1003");
		final DigitaldCard card = (DigitaldCard) open(ID_CARD);
		Harness.idleUntil(() -> "Error fetching Digital ID Card. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(card, R.id.digid_name));
	}

	@Test
	public void idCardServerErrorShowsError() throws Exception {
		// Every details request gets HTTP 503, and the screen reports it with the same toast as a
		// missing card.
		backend.route("GetDigitalIDCardDetails.jsp", call -> new MockResponse().setResponseCode(503));
		final DigitaldCard card = (DigitaldCard) open(ID_CARD);
		Harness.idleUntil(() -> "Error fetching Digital ID Card. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(card, R.id.digid_name));
	}

	@Test
	public void pullToRefreshRedrawsQrCode() throws Exception {
		DigitaldCard card = idCard();
		ImageView image = (ImageView) card.findViewById(R.id.dgid_qr_image);
		// The old bitmap is compared by identity, so the refresh must create a new bitmap.
		Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		pull(card.findViewById(R.id.root_act_digiidcard));
		assertEquals("QRCode refreshed.", ShadowToast.getTextOfLatestToast());
		assertFalse(before == ((BitmapDrawable) image.getDrawable()).getBitmap());
		// The redrawn code still encodes user 1001.
		assertEquals("owner=exampleedu&userid=1001", qr(card));
	}

	/** A pull on the card: the finger's drag starts the spinner, whose listener runs once it is in place. */
	private static void pull(View layout) throws Exception {
		// Drags straight down at mid-width from y 10 to 400 in 20-pixel steps. That is far enough
		// for SwipeRefreshLayout to be refreshing when the finger lifts.
		float x = layout.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 20; y <= 400; y += 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
		assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
		// Robolectric draws no frames, so the spinner's animation never ends by itself.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// Refreshing has been switched off by the time the looper is idle.
		assertFalse(((SwipeRefreshLayout) layout).isRefreshing());
	}

	@Test
	public void savesCardAsPictureOnceAllowed() throws Exception {
		// With external storage reported as mounted, the save has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DigitaldCard card = idCard();
		// The download menu item first asks for WRITE_EXTERNAL_STORAGE.
		shadowOf(card).clickMenuItem(R.id.menu_digi_idcard_download);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The permission grant and the result callback are both supplied by hand, then the looper
		// is drained so the save runs.
		card.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("Downloading to "));
		// The text after the prefix is the saved file's path. That file must be non-empty and
		// under MBAExamsGuide/DigitalIDCard.
		File saved = new File(toast.substring("Downloading to ".length()));
		assertTrue(saved.getPath(), saved.getPath().contains("MBAExamsGuide/DigitalIDCard/id") && saved.length() > 0);
	}
}

/*
 * Shows a confirmation screen for one product whose details arrive as intent extras. When the buy
 * button is pressed, it hands the same details on to PaymentActivity. onCreate styles the action
 * bar, reads the extras into string fields, fills the name and price labels, and wires the buy
 * button and the underlined back link. The back link and the home button both just finish this
 * activity. Open and close screen events are logged on resume and pause.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

public class OrderSummary extends ActionBarActivity {

	private Button buyProduct;;
	private TextView goBack, productPrice, productTitle;
	/**
	 * tgproductprice and tgprodprice are both read from PRODUCT_PRICE, and tgproductname and
	 * tgprodname both from PRODUCT_NAME, so each pair holds the same value. The first of each pair
	 * fills the labels, and the second is forwarded on purchase.
	 */
	private String tgproductprice, tgproductname, tgmodulename, tgproddifflev,
			tgprodid, tgprodname, tgprodprice, tgprodexpiry, tgprodurl,
			tgprodtype;

	private final static String TAG = "OrderSummary";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_order_summary);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View customView = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) customView.findViewById(R.id.actionBarTitle))
				.setText("Order Summary");
		((TextView) customView.findViewById(R.id.actionBarTitle))
				.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		customView
				.findViewById(R.id.actionBarBackground)
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#34495e")));

		productPrice = (TextView) findViewById(R.id.productPrice);
		productTitle = (TextView) findViewById(R.id.productName);

		buyProduct = (Button) findViewById(R.id.buyProduct);
		goBack = (TextView) findViewById(R.id.goBack);

		goBack.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		productPrice.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		buyProduct.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		productTitle.setTypeface(Typefaces.get(this, "Roboto-Bold"));

		// OR-ing the underline flag into the current paint flags keeps the other flags while
		// underlining the back text.
		goBack.setPaintFlags(goBack.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// Every product value comes from these extras; a key that is not present yields null from
		// getString.
		if (getIntent() != null && getIntent().getExtras() != null) {

			tgproductprice = getIntent().getExtras().getString("PRODUCT_PRICE");
			tgproductname = getIntent().getExtras().getString("PRODUCT_NAME");
			tgmodulename = getIntent().getExtras().getString("MODULE_NAME");
			tgproddifflev = getIntent().getExtras().getString(
					"DIFFICULTY_LEVEL");
			tgprodid = getIntent().getExtras().getString("PRODUCT_ID");
			tgprodname = getIntent().getExtras().getString("PRODUCT_NAME");
			tgprodprice = getIntent().getExtras().getString("PRODUCT_PRICE");
			tgprodexpiry = getIntent().getExtras().getString("PRODUCT_EXPIRY");
			tgprodurl = getIntent().getExtras().getString("PRODUCT_URL");
			tgprodtype = getIntent().getExtras().getString("PRODUCT_TYPE");

		} else {
			// Without extras, Home is started, and onCreate then carries on with the product
			// fields left null.
			Intent i = new Intent(getApplicationContext(), Home.class);
			startActivity(i);
		}

		// The label joins the R.string.Rs resource and the price text: a PRODUCT_PRICE of 499
		// shows as "Price : ", then that resource, a space and 499.
		productPrice.setText("Price : "
				+ getResources().getString(R.string.Rs) + " "
				+ tgproductprice);
		productTitle.setText("Name of Product: " + tgproductname);

		buyProduct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eight extras are passed on under the same keys they were read from, so
				// PaymentActivity receives exactly the values this screen was given.
				Intent intent = new Intent(OrderSummary.this,
						PaymentActivity.class);
				intent.putExtra("MODULE_NAME", tgmodulename);
				intent.putExtra("DIFFICULTY_LEVEL", tgproddifflev);
				intent.putExtra("PRODUCT_ID", tgprodid);
				intent.putExtra("PRODUCT_NAME", tgprodname);
				intent.putExtra("PRODUCT_PRICE", tgprodprice);
				intent.putExtra("PRODUCT_EXPIRY", tgprodexpiry);
				intent.putExtra("PRODUCT_URL", tgprodurl);
				intent.putExtra("PRODUCT_TYPE", tgprodtype);
				startActivity(intent);
			}
		});

		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one.
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates this screen's menu resource; returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.order_summary, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button, enabled in onCreate, closes this screen instead of navigating to a
		// declared parent activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// hashCode serves as the instance id that pairs this close event with the open event
		// logged in onResume.
		AppUsageTrackAPI
				.trackScreenView("OrderSummary", "" + hashCode(),
						System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI
				.trackScreenView("OrderSummary", "" + hashCode(),
						System.currentTimeMillis(), "openScreen");
	}

}

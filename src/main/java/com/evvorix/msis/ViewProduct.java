/*
 * Shows a product's name, description and price from the starting intent's extras and hands the
 * product details on to OrderSummary when the buy button is tapped. onCreate binds and styles the
 * views, reads nine string extras or starts Home when there are none, and fills the views. It then
 * styles the action bar and sets the buy listener. The home item in the options menu finishes the
 * activity, and onResume and onPause log screen open and close events.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

public class ViewProduct extends ActionBarActivity {

    private static final String TAG ="ViewProduct";
    private TextView productTitle, productDescription, productPrice;
    private Button buyProduct;
    /**
     * Product details from the intent extras; all but the description are forwarded to
     * OrderSummary on purchase.
     */
    private String tgproddesc, tgprodprice, tgprodname, tgmodname,tgproddifflev, tgprodid, tgprodexpiry, tgprodurl, tgprodtype ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Tracking Call for Analytics
        AppUsageTrackAPI.initTracker(this);
        //end

        setContentView(R.layout.activity_view_product);

        productDescription = (TextView) findViewById(R.id.productDescription);
        productPrice = (TextView) findViewById(R.id.productPrice);
        productTitle = (TextView) findViewById(R.id.productName);
        buyProduct = (Button) findViewById(R.id.buyProduct);
        //Initializing Custom Fonts for views
        productDescription.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        productPrice.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        buyProduct.setTypeface(Typefaces.get(this, "Roboto-Regular"));
        productTitle.setTypeface(Typefaces.get(this, "Roboto-Bold"));
        //end

        //Checking for Extras bundled with Starter Intent

        if (getIntent() != null && getIntent().getExtras() != null) {

            //Bundled Extras Received
            tgproddesc = getIntent().getExtras().getString("PRODUCT_DESCRIPTION");
            tgprodprice = getIntent().getExtras().getString("PRODUCT_PRICE");
            tgprodname = getIntent().getExtras().getString("PRODUCT_NAME");
            tgmodname = getIntent().getExtras().getString("MODULE_NAME");
            tgproddifflev = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
            tgprodid = getIntent().getExtras().getString("PRODUCT_ID");
            tgprodexpiry = getIntent().getExtras().getString("PRODUCT_EXPIRY");
            tgprodurl = getIntent().getExtras().getString("PRODUCT_URL");
            tgprodtype = getIntent().getExtras().getString("PRODUCT_TYPE");
            //end
        }else{
            //Invalid Call to Activity, Redirected to Home Activity

            Intent i =new Intent(getApplicationContext(), Home.class);
            // onCreate goes on after this, so the views below are filled with null fields.
            startActivity(i);
            //end
        }

        //Set Views

        productDescription.setText(tgproddesc);
        // The price is shown after the Rs string resource and a space; a missing price extra
        // appears as the word null after that prefix.
        productPrice.setText(getResources().getString(R.string.Rs) + " " + tgprodprice);
        productTitle.setText(tgprodname);

        //end

        /**
         * Customize Action Bar
         */

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View custom_view = inflator.inflate(R.layout.action_bar_layout, null);
        ((TextView) custom_view.findViewById(R.id.actionBarTitle)).setText("Product Detail");
        ((TextView) custom_view.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        // The same color is set on the custom view and on the bar itself.
        custom_view.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
        getSupportActionBar().setCustomView(custom_view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));

        //end

        /**
         *Click Event for Buy Button
         */
        buyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Eight fields are forwarded, each under the same key it was read from; the
                // description is not sent.
                Intent intent = new Intent(ViewProduct.this, OrderSummary.class);
                intent.putExtra("MODULE_NAME", tgmodname);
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
        //end

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes this screen, returning to whatever started it, and the item is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Tracking Screen Closed Event
        AppUsageTrackAPI.trackScreenView("ViewProduct", "" + hashCode(),
                System.currentTimeMillis(), "closeScreen");
        //end
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Tracking Screen Opened Event
        AppUsageTrackAPI.initTracker(this);
        // The hash code pairs this open event with the close event logged in onPause by the same
        // instance.
        AppUsageTrackAPI.trackScreenView("ViewProduct", "" + hashCode(),
                System.currentTimeMillis(), "openScreen");
        //end
    }

}

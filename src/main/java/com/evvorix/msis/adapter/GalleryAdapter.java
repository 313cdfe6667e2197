/*
 * Shows each product object in a JSON array as one swipeable page inflated from
 * buy_product_layout, with title, description and price. Each page has two click targets that send
 * the same product extras, one to ViewProduct and one to OrderSummary. Each page's key object is
 * its inflated view, which instantiateItem adds to the container and destroyItem removes. While a
 * page is being built, remove may replace the array with a shorter one, so getCount always reads
 * the array currently held.
 */
package com.evvorix.msis.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.msis.OrderSummary;
import com.evvorix.msis.R;
import com.evvorix.msis.ViewProduct;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryAdapter extends PagerAdapter {

	private Activity _activity;
	/**
	 * Replaced by a new array, not edited in place, when remove drops an entry.
	 */
	private JSONArray adArray;
	private LayoutInflater inflater;

	public GalleryAdapter(Activity activity,	JSONArray ads) {
		this._activity = activity;
		this.adArray = ads;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return this.adArray.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is enough here.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view instantiateItem returned; the cast throws ClassCastException
		// unless that view is a LinearLayout.
		container.removeView((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewLayout = null;
		// A missing key in any getString below throws JSONException, which skips the rest,
		// including addView, and still returns the inflated view.
		try {
			viewLayout = inflater.inflate(R.layout.buy_product_layout,
					container, false);
			// Declared final so the two click listeners below can capture these values.
			final String productName=adArray.getJSONObject(position).getString("productTitle");
			final String productPrice=adArray.getJSONObject(position).getString("productPrice");
			final String description=adArray.getJSONObject(position).getString("description");
			adArray.getJSONObject(position).getString("diffcultyLevel");
			final String productId=adArray.getJSONObject(position).getString("productId");
			final String productExpiry=adArray.getJSONObject(position).getString("productServiceExpiry");
			
			String type=adArray.getJSONObject(position).getString("productType");
			((TextView) viewLayout.findViewById(R.id.productTitle)).setText(productName);
			((TextView) viewLayout.findViewById(R.id.productDesc)).setText(description);
			((TextView) viewLayout.findViewById(R.id.productPrice)).setText(_activity.getResources().getString(R.string.Rs)+" "+productPrice);
			// Opening the card passes the product fields to ViewProduct, with MODULE_NAME and
			// DIFFICULTY_LEVEL fixed to ALL and an empty PRODUCT_URL.
			viewLayout.findViewById(R.id.buyProductLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent buyIntent=new Intent(_activity,ViewProduct.class);
					buyIntent.putExtra("MODULE_NAME", "ALL");
					buyIntent.putExtra("DIFFICULTY_LEVEL", "ALL");
					buyIntent.putExtra("PRODUCT_ID", productId);
					buyIntent.putExtra("PRODUCT_NAME", productName);
					buyIntent.putExtra("PRODUCT_PRICE", productPrice);
					buyIntent.putExtra("PRODUCT_EXPIRY", productExpiry);
					buyIntent.putExtra("PRODUCT_URL", "");
					buyIntent.putExtra("PRODUCT_DESCRIPTION", description);
					// PRODUCT_TYPE is empty only for product id 1627 and EXTRA for every other id;
					// the directBuy listener below applies the same rule.
					if(productId.equals("1627")){
						buyIntent.putExtra("PRODUCT_TYPE","");
					}else{
						buyIntent.putExtra("PRODUCT_TYPE","EXTRA");
					}
					_activity.startActivity(buyIntent);
					
				}
			});
			
			// Sends the same extras as the card click, but straight to OrderSummary.
			viewLayout.findViewById(R.id.directBuy).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent buyIntent=new Intent(_activity,OrderSummary.class);
					buyIntent.putExtra("MODULE_NAME", "ALL");
					buyIntent.putExtra("DIFFICULTY_LEVEL", "ALL");
					buyIntent.putExtra("PRODUCT_ID", productId);
					buyIntent.putExtra("PRODUCT_NAME", productName);
					buyIntent.putExtra("PRODUCT_PRICE", productPrice);
					buyIntent.putExtra("PRODUCT_EXPIRY", productExpiry);
					buyIntent.putExtra("PRODUCT_URL", "");
					buyIntent.putExtra("PRODUCT_DESCRIPTION", description);
					if(productId.equals("1627")){
						buyIntent.putExtra("PRODUCT_TYPE","");
					}else{
						buyIntent.putExtra("PRODUCT_TYPE","EXTRA");
					}
					_activity.startActivity(buyIntent);
				}
			});
			// A testgym entry is dropped from the array when every product is already purchased or
			// the student type contains CR. notifyDataSetChanged makes the pager recount, and the
			// card of the entry that moves up into this position is made instead.
			if(type.equalsIgnoreCase("testgym")){
				DAO dao=DAO.getInstance(_activity);
				if(dao.checkIfAllProductPurchased()||Preferences.getInstance().studentType.contains("CR")){
					adArray=remove(adArray, position);
					notifyDataSetChanged();
					// After the removal the next entry sits at the same index, so the retry builds
					// that entry instead; if it is also a hidden testgym entry, the removal
					// repeats. The view inflated in this call is dropped without being added.
					return instantiateItem(container, position);
				}
			}
		// Reached only when the entry is kept, so only shown pages are attached.
		container.addView(viewLayout);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return viewLayout;
	}
	/**
	 * Copies every element except the one at index into a new array, e.g. [a,b,c] with index 1
	 * gives [a,c]; an index outside the array gives a full copy. The input array is not changed.
	 */
	public  JSONArray remove(JSONArray input, int index) {
		JSONArray output=new JSONArray();
	      int len=input.length();
	      for (int i = 0; i < len; i++) 
	      {
	        if (i != index)
				try {
					output.put(input.get(i));
				} catch (JSONException e) {
					// Any JSONException while copying is rethrown unchecked, so the caller gets no
					// partial array.
					throw new RuntimeException(e);
				}
	      }
	      return output;
	  
	}
}

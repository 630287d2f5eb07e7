/*
 * Searches Taobaoke items through the TOP Android client and returns parsed TaoBaoKeItem objects,
 * with the total match count, through OnGetItemsListener. getItems registers the client with the
 * activity's app key and secret on every call. It then sends taobao.taobaoke.items.get with the
 * keyword and paging values and parses the JSON in the asynchronous listener. A failed call
 * reports null and 0, while a successful call with no matches reports an empty list and 0.
 */
package com.calvafen.taobaoke;

import com.calvafen.activity.BaseActivity;
import com.calvafen.entity.TaoBaoKeItem;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoKeUtils {

	/**
	 * These are keys of the response JSON: a response object holds total_results and an items
	 * object, and the items object holds the item array.
	 */
	public final String tag_taobaoke_items_get_response = "taobaoke_items_get_response";
	public final String tag_taobaoke_items = "taobaoke_items";
	public final String tag_taobaoke_item = "taobaoke_item";
	public final String tag_total_results = "total_results";

	public static interface OnGetItemsListener {
		/**
		 * 搜索结果
		 * 
		 * @param items
		 * @param count
		 *            总记录数
		 */
		public void onResult(List<TaoBaoKeItem> items, int count);
	}

	public void getItems(final BaseActivity activity, String keyword, int page, int rows,
			final OnGetItemsListener listener) {
		TopAndroidClient.registerAndroidClient(activity, activity.getTaoBaoAppKey(), activity.getTaoBaoAppSec(),
				"callBack://");
		TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey(activity.getTaoBaoAppKey());
		TopParameters parameters = new TopParameters();
		parameters.setMethod("taobao.taobaoke.items.get");
		// fields lists the item attributes requested; only some of them are copied into
		// TaoBaoKeItem below.
		parameters.addParam("fields",
				"num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");
		parameters.addParam("keyword", keyword);
		// page and rows are sent unchanged as decimal strings.
		parameters.addParam("page_no", String.valueOf(page));
		parameters.addParam("page_size", String.valueOf(rows));
		client.api(parameters, null, new TopApiListener() {

			@Override
			public void onException(Exception exception) {
				listener.onResult(null, 0);
			}

			@Override
			public void onError(ApiError apiError) {
				listener.onResult(null, 0);
			}

			@Override
			public void onComplete(JSONObject result) {
				JSONObject temp;
				JSONArray array;
				List<TaoBaoKeItem> items = new ArrayList<TaoBaoKeItem>();
				int count = 0;
				try {
					if (result.has(tag_taobaoke_items_get_response)) {
						temp = result.getJSONObject(tag_taobaoke_items_get_response);
						if (temp.has(tag_total_results)) {
							// count is the total reported across all pages, not the size of this
							// page. It stays 0 when the key is absent, which skips item parsing
							// entirely.
							count = temp.getInt(tag_total_results);
						}
						if (count > 0) {
							if (temp.has(tag_taobaoke_items)) {
								temp = temp.getJSONObject(tag_taobaoke_items);
								if (temp.has(tag_taobaoke_item)) {
									array = temp.getJSONArray(tag_taobaoke_item);
									for (int i = 0; i < array.length(); i++) {
										temp = array.getJSONObject(i);
										TaoBaoKeItem item = new TaoBaoKeItem();
										if (temp.has("click_url")) {
											// Both click URLs get &ttid= plus the activity's ttid
											// appended; a missing field leaves that setter
											// uncalled.
											item.setClickUrl(temp.getString("click_url") + "&ttid="
													+ activity.getTaoBaoTtid());
										}
										if (temp.has("nick")) {
											item.setNick(temp.getString("nick"));
										}
										if (temp.has("num_iid")) {
											item.setNumIid(temp.getString("num_iid"));
										}
										if (temp.has("pic_url")) {
											item.setPicUrl(temp.getString("pic_url"));
										}
										if (temp.has("price")) {
											item.setPrice(temp.getString("price"));
										}
										if (temp.has("shop_click_url")) {
											item.setShopClickUrl(temp.getString("shop_click_url") + "&ttid="
													+ activity.getTaoBaoTtid());
										}
										if (temp.has("title")) {
											item.setTitle(temp.getString("title"));
										}
										items.add(item);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					// A JSON error stops parsing but still reports the items built so far, so
					// count can exceed the list size.
					e.printStackTrace();
				}
				// Reached on every successful response, including ones that lack the expected
				// keys.
				listener.onResult(items, count);
			}
		}, true);
	}
}

/*
 * Lists saved search keywords as plain strings, relying on the inherited ArrayAdapter.getView to
 * show each item.
 */
package com.calvafen.cookie.adapter;

import android.content.Context;

import java.util.List;

/**
 * 保存的搜索关键字列表适配器，每行是布局key_adapter中的一个TextView
 */
public class SearchKeyAdapter extends OwnListAdapter<String> {

	public SearchKeyAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}
}

package com.calvafen.cookie.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键字列表适配器
 * 每行一个保存过的关键字，行布局本身就是一个TextView
 */
public class SearchKeyAdapter extends ArrayAdapter<String> {
	private List<String> objects;

	public SearchKeyAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects == null ? new ArrayList<String>() : objects;
	}

	@Override
	public void add(String object) {
		this.objects.add(object);
	}

	@Override
	public void remove(String object) {
		this.objects.remove(object);
	}

	@Override
	public void clear() {
		this.objects.clear();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public String getItem(int position) {
		return objects.get(position);
	}
}

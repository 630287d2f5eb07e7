/*
 * Base for the app's list adapters. It keeps its own reference to the backing list and routes add,
 * remove, clear, count and item lookup through it, while inflater and textViewResourceId serve the
 * subclasses' getView.
 */
package com.calvafen.cookie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用自己列表的适配器，add、remove、clear、getCount、getItem都经过该列表
 */
abstract class OwnListAdapter<T> extends ArrayAdapter<T> {
	final int textViewResourceId;
	private List<T> objects;
	final LayoutInflater inflater;

	OwnListAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		// A null list becomes an empty ArrayList, so the overridden methods never see null.
		this.objects = objects == null ? new ArrayList<T>() : objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(T object) {
		// Nothing here calls notifyDataSetChanged, so the caller must call it after changing the
		// list.
		this.objects.add(object);
	}

	@Override
	public void remove(T object) {
		this.objects.remove(object);
	}

	/** 只清空列表，图片仍被缓存和其它列表使用，不回收 */
	@Override
	public void clear() {
		this.objects.clear();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}
}

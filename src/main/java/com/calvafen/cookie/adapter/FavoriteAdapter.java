/*
 * Shows Favorite items with the same row layout and binding as cookie rows, by passing each
 * favorite's photo, title, kw and nd to CookieAdapter.showRow.
 */
package com.calvafen.cookie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.cookie.entity.Favorite;

import java.util.List;

/**
 * 收藏列表适配器
 * 图片由图片加载线程设置到收藏上
 */
public class FavoriteAdapter extends OwnListAdapter<Favorite> {

	public FavoriteAdapter(Context context, int textViewResourceId,
			List<Favorite> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Favorite favorite = getItem(position);
		// Reuses convertView when given, and otherwise inflates the layout id passed to the
		// constructor.
		return CookieAdapter.showRow(convertView != null ? convertView : inflater.inflate(
				textViewResourceId, null), favorite.getPhoto(), favorite.getTitle(),
				favorite.getKw(), favorite.getNd());
	}
}

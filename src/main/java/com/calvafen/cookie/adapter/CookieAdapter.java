/*
 * Binds Cookie items to list rows through showRow. FavoriteAdapter reuses showRow, so both lists
 * share one row layout and binding.
 */
package com.calvafen.cookie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.cookie.entity.Cookie;

import java.util.List;

/**
 * 菜谱列表适配器
 * 图片由图片加载线程设置到菜谱上
 */
public class CookieAdapter extends OwnListAdapter<Cookie> {

	public CookieAdapter(Context context, int textViewResourceId,
			List<Cookie> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list offers one and inflates the row layout otherwise. The
		// photo may still be null if no image thread has set it yet.
		Cookie cookie = getItem(position);
		return showRow(convertView != null ? convertView : inflater.inflate(
				textViewResourceId, null), cookie.getPhoto(), cookie.getTitle(),
				cookie.getKw(), cookie.getNd());
	}

	/** 填充一行：图片、标题、口味与难度 */
	static View showRow(View view, Bitmap photo, String title, String kw, String nd) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView_Photo);
		// A null photo clears the image, so a recycled row does not keep an earlier row's picture.
		imageView.setImageBitmap(photo);
		TextView txt = (TextView) view.findViewById(R.txt.title);
		txt.setText(title);
		txt = (TextView) view.findViewById(R.txt.kw);
		// A null kw or nd leaves the field empty instead of showing a bare label.
		txt.setText(kw == null ? "" : "口味：" + kw);
		txt = (TextView) view.findViewById(R.txt.nd);
		txt.setText(nd == null ? "" : "难度：" + nd);
		return view;
	}
}

package com.calvafen.cookie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.cookie.entity.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜谱列表适配器
 * 使用自己的列表，图片由图片加载线程设置到菜谱上
 */
public class CookieAdapter extends ArrayAdapter<Cookie> {
	private int textViewResourceId;
	private List<Cookie> objects;
	private LayoutInflater inflater;

	public CookieAdapter(Context context, int textViewResourceId,
			List<Cookie> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.objects = objects == null ? new ArrayList<Cookie>() : objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(Cookie object) {
		this.objects.add(object);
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
	public Cookie getItem(int position) {
		return objects.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(
				textViewResourceId, null);
		Cookie cookie = getItem(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView_Photo);
		imageView.setImageBitmap(cookie.getPhoto());
		TextView txt = (TextView) view.findViewById(R.txt.title);
		txt.setText(cookie.getTitle());
		txt = (TextView) view.findViewById(R.txt.kw);
		txt.setText(cookie.getKw() == null ? "" : "口味：" + cookie.getKw());
		txt = (TextView) view.findViewById(R.txt.nd);
		txt.setText(cookie.getNd() == null ? "" : "难度：" + cookie.getNd());
		return view;
	}
}

package com.calvafen.cookie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.cookie.entity.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表适配器
 * 使用自己的列表，图片由图片加载线程设置到收藏上
 */
public class FavoriteAdapter extends ArrayAdapter<Favorite> {
	private int textViewResourceId;
	private List<Favorite> objects;
	private LayoutInflater inflater;

	public FavoriteAdapter(Context context, int textViewResourceId,
			List<Favorite> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.objects = objects == null ? new ArrayList<Favorite>() : objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(Favorite object) {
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
	public Favorite getItem(int position) {
		return objects.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(
				textViewResourceId, null);
		Favorite favorite = getItem(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView_Photo);
		imageView.setImageBitmap(favorite.getPhoto());
		TextView txt = (TextView) view.findViewById(R.txt.title);
		txt.setText(favorite.getTitle());
		txt = (TextView) view.findViewById(R.txt.kw);
		txt.setText(favorite.getKw() == null ? "" : "口味：" + favorite.getKw());
		txt = (TextView) view.findViewById(R.txt.nd);
		txt.setText(favorite.getNd() == null ? "" : "难度：" + favorite.getNd());
		return view;
	}
}

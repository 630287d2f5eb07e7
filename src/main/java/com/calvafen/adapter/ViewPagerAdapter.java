/*
 * Serves a fixed list of prepared views as pager pages. Each page object is the view itself, added
 * to the container on instantiate and removed on destroy, so isViewFromObject reduces to an
 * identity check.
 */
package com.calvafen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分页视图适配器，每页是列表中的一个视图
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// position must lie within the list, or List.get throws.
		View view = views.get(position);
		((ViewGroup) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}
}

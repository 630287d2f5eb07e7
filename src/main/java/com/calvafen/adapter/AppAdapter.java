/*
 * Backs a list of App entries with its own List rather than the ArrayAdapter's storage. add,
 * clear, getCount and getItem all work on that list, and clear recycles each entry's picture
 * before emptying it. getView fills in the name, version and picture and tags each row with its
 * progress bar and report views.
 */
package com.calvafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.function.app.App;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends ArrayAdapter<App> {
	private int textViewResourceId;
	private List<App> objects;
	private LayoutInflater inflater;

	public AppAdapter(Context context, int textViewResourceId,
			List<App> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		// A non-null list is kept by reference, so later changes the caller makes to it show up
		// here.
		this.objects = objects == null ? new ArrayList<App>() : objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(App object) {
		this.objects.add(object);
	}

	@Override
	public void clear() {
		for (App app : objects) {
			if (app.getPic() != null) {
				app.getPic().recycle();
			}
		}
		this.objects.clear();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public App getItem(int position) {
		return objects.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(textViewResourceId, null);
		}
		App app = getItem(position);
		TextView txt = (TextView) view.findViewById(R.id.name);
		txt.setText(app.getName());
		txt = (TextView) view.findViewById(R.id.version);
		txt.setText(app.getVersion());
		// A reused row may still show another app's picture, so the image is cleared when this app
		// has none.
		if (app.getPic() != null) {
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			imageView.setImageBitmap(app.getPic());
		} else {
			((ImageView) view.findViewById(R.id.pic)).setImageDrawable(null);
		}
		// Callers can reach the row's progress bar and report view through these tag keys without
		// searching the layout.
		view.setTag(R.id.tag_first, view.findViewById(R.id.progressBar));
		view.setTag(R.id.tag_second, view.findViewById(R.id.report));
		System.out.println(view);
		return view;
	}
}

/*
 * Adapter for TaoBaoKeItem rows kept in its own list, as in AppAdapter; clear recycles each item's
 * picture before emptying the list. Each row shows the picture, the title rendered from HTML, the
 * price split into whole and fractional parts, and the seller nick, which opens the shop link when
 * tapped.
 */
package com.calvafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.entity.TaoBaoKeItem;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends ArrayAdapter<TaoBaoKeItem> {
	private int textViewResourceId;
	private List<TaoBaoKeItem> objects;
	private LayoutInflater inflater;

	public MarketAdapter(Context context, int textViewResourceId,
			List<TaoBaoKeItem> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.objects = objects == null ? new ArrayList<TaoBaoKeItem>()
				: objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(TaoBaoKeItem object) {
		this.objects.add(object);
	}

	@Override
	public void clear() {
		for (TaoBaoKeItem item : objects) {
			if (item.getPic() != null) {
				item.getPic().recycle();
			}
		}
		this.objects.clear();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public TaoBaoKeItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no earlier row's
		// picture or text can carry over.
		View view = inflater.inflate(textViewResourceId, null);
		TaoBaoKeItem item = getItem(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.pic);
		if(item.getPic()!=null){
			imageView.setImageBitmap(item.getPic());
		}
		TextView txt = (TextView) view.findViewById(R.id.title);
		txt.setText(Html.fromHtml(item.getTitle()));
		// The price is split at the dot. "12.50" puts "12" in price and "50" in x1, while "12"
		// yields one part and x1 keeps its layout text.
		String[] priceStr = item.getPrice().split("\\.");
		txt = (TextView) view.findViewById(R.id.price);
		txt.setText(priceStr[0]);
		if (priceStr.length == 2) {
			txt = (TextView) view.findViewById(R.id.x1);
			txt.setText(priceStr[1]);
		}
		txt = (TextView) view.findViewById(R.id.nick);
		txt.setText(item.getNick());
		// The item rides on the view's tag, so the click handler opens the shop URL of this row's
		// item.
		txt.setTag(item);
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaoBaoKeItem item = (TaoBaoKeItem) v.getTag();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(item.getShopClickUrl()));
				getContext().startActivity(intent);
			}
		});
		return view;
	}
}

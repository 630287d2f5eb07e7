/*
 * Replaces the views in the owner thread's layout with a freshly received list of apps and saves
 * each entry through AppDbHandler along the way. Each entry is built with the factory's
 * buildAppView. Its icon comes from the file under iconPath when that exists; otherwise an
 * IconLoadThread is started for that icon value. An empty list leaves the existing cached views
 * untouched.
 */
package com.calvafen.function.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.calvafen.cookie.R;
import com.calvafen.database.AppDbHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

class AppListRunnable implements Runnable{
	
	final AppPullListener owner;
	private final List<App> apps;
	
	AppListRunnable(AppPullListener owner,List<App> list){
		this.owner=owner;
		apps=list;
	}
	@Override
	public void run() {
		if(!apps.isEmpty()){
			owner.thread.layout.removeAllViews();
			AppDbHandler handler=new AppDbHandler(owner.thread.factory.activity);
			for(App app:apps){
				// Upserted by name, so the next pullApp reads the refreshed rows; entries the
				// server no longer sends are not removed.
				handler.insert(app);
				View v=owner.thread.factory.buildAppView(app);
				ImageView icon=(ImageView) v.findViewById(R.id.icon);
				File path=new File(owner.thread.factory.iconPath);
				if(!path.exists())path.mkdirs();
				// Keeps the text from the last slash on; a File built from a path with a trailing
				// slash prints without it, so this kept slash joins the two.
				String name=app.getIcon().substring(app.getIcon().lastIndexOf("/"), app.getIcon().length());
				File file=new File(path+name);
				if(file.exists()){
					try {
						FileInputStream fis=new FileInputStream(file);
						Bitmap bitmap=BitmapFactory.decodeStream(fis);
						icon.setImageBitmap(bitmap);
						fis.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				}else{
					new IconLoadThread(this).startThread(icon, app.getIcon());
				}
				owner.thread.layout.addView(v);
			}
			handler.close();
		}
	}
	
	
}

/*
 * Resolves the manifest's launcher activity through the package manager and builds it with
 * StubServer running. It waits in two stages: first for the splash to go and rows to arrive, then
 * for every row's photo. The decor view is then measured and laid out at a fixed pixel size before
 * it is drawn. Row positions are read with the list's header views skipped throughout.
 */
package com.calvafen.cookie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.calvafen.cookie.entity.Cookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/**
 * Starts the app as the launcher does, against the stand-in server: the launcher activity of the
 * manifest, past its splash until the new list has arrived. Saves a picture of the window as
 * target/start.png and prints the rows. Run it with
 * {@code mvn -B -q test -Dtest=Start -Dmaven.test.redirectTestOutputToFile=false} (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class Start {

	/**
	 * Pixel size of the saved picture; with the hdpi qualifier, at density 1.5, this is 320 by
	 * about 533 dp, matching the configured screen.
	 */
	static final int WIDTH = 480, HEIGHT = 800;

	@Test
	public void start() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Restricting the intent to the app's own package makes resolveActivity return this
		// manifest's launcher entry and no other package's.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		// The package restriction is dropped and the explicit component is set instead, so the
		// intent names the resolved activity directly.
		launch.setPackage(null).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The class is loaded by name from the resolved entry, so the test follows whichever
		// activity the manifest marks as launcher.
		Activity activity = Robolectric
				.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.newCookieListView);
		View splash = activity.findViewById(R.id.firstLayout);
		// Both parts are needed: a hidden splash alone does not mean rows have arrived. getCount
		// includes header views, so data rows exist only when it exceeds getHeaderViewsCount.
		Waits.until(() -> splash.getVisibility() == View.GONE && list.getCount() > list.getHeaderViewsCount());
		// The photos load on threads of their own; the picture waits for them
		Waits.until(() -> {
			for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
				if (((Cookie) list.getItemAtPosition(i)).getPhoto() == null) {
					return false;
				}
			}
			return true;
		});

		View window = activity.getWindow().getDecorView();
		// EXACTLY specs force the window to the picture size, independent of the screen size from
		// the qualifier.
		window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, WIDTH, HEIGHT);
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target", "start.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		int rows = list.getCount() - list.getHeaderViewsCount();
		// The visible count clamps the first visible position to at least 1, so the header at
		// position 0 is left out; for example, first 0 and last 5 gives 5 rows.
		System.out.println(activity.getString(R.string.app_name) + " (" + launcher.activityInfo.name + ")，最新菜谱 "
				+ rows + " 条，画面上 " + (list.getLastVisiblePosition() + 1 - Math.max(1, list.getFirstVisiblePosition()))
				+ " 条：");
		// i counts rows from 1, so the item position is i plus the header count minus 1; with one
		// header, row 1 is position 1.
		for (int i = 1; i <= rows; i++) {
			Cookie c = (Cookie) list.getItemAtPosition(i + list.getHeaderViewsCount() - 1);
			System.out.println(i + ". " + c.getTitle() + "  口味：" + c.getKw() + "  难度：" + c.getNd());
		}
		System.out.println("画面：" + file.getAbsolutePath());
	}
}

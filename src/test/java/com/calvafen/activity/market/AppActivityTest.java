package com.calvafen.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.cookie.TtmsActivity;
import com.calvafen.cookie.Waits;
import com.calvafen.database.AppDbHandler;
import com.calvafen.function.app.App;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The our-apps screen as the main screen's menu opens it, against the stand-in app centre. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row and, when a dialog opens, its download button */
	private static void download(ListView list, View row, int position) {
		list.performItemClick(row, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(((App) list.getAdapter().getItem(position)).getContent(),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsDownloadsAndInstallsApps() throws Exception {
		TtmsActivity main = Robolectric.buildActivity(TtmsActivity.class).setup().get();
		main.findViewById(R.btn.app).performClick();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		Waits.until(() -> list.getCount() == 3 && ((ImageView) activity.adapter.getView(0, null, list)
				.findViewById(R.id.pic)).getDrawable() != null);
		View row = activity.adapter.getView(0, null, list);
		assertEquals("天天美食", text(row, R.id.name));
		assertEquals("1.2", text(row, R.id.version));
		AppDbHandler db = new AppDbHandler(activity);
		assertEquals("随手记账", db.getAppByPackage("com.calvafen.note").getName());
		db.close();
		// The app list is kept in the app's own storage
		assertTrue(activity.getDatabasePath("apps.db").isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.calvafen/database/apps.db").exists());

		// A row shown again for an app whose icon has not come shows no other app's icon
		Waits.until(() -> activity.adapter.getItem(2).getPic() != null);
		activity.adapter.getItem(2).setPic(null);
		assertNull(((ImageView) activity.adapter.getView(2, activity.adapter.getView(0, null, list), list)
				.findViewById(R.id.pic)).getDrawable());

		// Download: progress, the file under the cache folder, the install request
		download(list, row, 0);
		TextView report = (TextView) row.findViewById(R.id.report);
		Intent[] install = new Intent[1];
		Waits.until(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("8.19Kb/8.19Kb", report.getText().toString());
		File apk = new File(Environment.getExternalStorageDirectory(),
				"com.calvafen.base/app/catch/download/cookie.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		assertEquals(8 * 1024, apk.length());

		// A tap on the row while it downloads stops it
		View slow = activity.adapter.getView(1, null, list);
		TextView slowReport = (TextView) slow.findViewById(R.id.report);
		download(list, slow, 1);
		Waits.until(() -> slowReport.getText().toString().endsWith("/409.60Kb"));
		ShadowToast.reset();
		list.performItemClick(slow, 1, 1);
		Waits.until(() -> "已取消下载！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载", slowReport.getText().toString());

		// Refresh lists the apps again
		App before = activity.adapter.getItem(0);
		activity.findViewById(R.btn.refresh).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Waits.until(() -> !progress.isShowing() && list.getCount() == 3 && activity.adapter.getItem(0) != before);
		assertEquals("天天美食", activity.adapter.getItem(0).getName());
	}
}

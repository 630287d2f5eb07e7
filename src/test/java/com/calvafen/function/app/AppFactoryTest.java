/*
 * Tests AppFactory and CheckVersionFunction against StubServer, which every test starts and which
 * start leaves alone when it is already running. Answers arrive on other threads, so tests wait on
 * blocking queues polled for up to 15 seconds, or on Waits.until. A poll that times out returns
 * null and fails its assertEquals. Saved apps and icons live in AppDbHandler and under
 * factory.iconPath, so each test shows a different path: the server's answer, the saved copy, or
 * both in turn.
 */
package com.calvafen.function.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.cookie.Waits;
import com.calvafen.database.AppDbHandler;
import com.calvafen.function.version.CheckVersionFunction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import stub.StubServer;

/** The app centre's functions as a screen uses them, against the stand-in app centre. */
@RunWith(RobolectricTestRunner.class)
public class AppFactoryTest {

	private Activity activity;
	private AppFactory factory;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// A plain Robolectric Activity is enough as the host, since the factory only needs a
		// context for dialogs, views and storage.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		factory = new AppFactory(activity);
	}

	/** The texts shown under a view */
	private static List<String> texts(View view, List<String> into) {
		// Collects every TextView's text depth-first into the given list and returns that same
		// list.
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/**
	 * True only when the bar has children and every child's R.id.icon ImageView holds a drawable.
	 * An empty bar gives false.
	 */
	private static boolean iconsShown(LinearLayout bar) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((ImageView) bar.getChildAt(i).findViewById(R.id.icon)).getDrawable() == null) {
				return false;
			}
		}
		return bar.getChildCount() > 0;
	}

	@Test
	public void adsAndDownloadsFollowTheServer() throws Exception {
		BlockingQueue<Boolean> shown = new LinkedBlockingQueue<>();
		// App 1 gets no promotion and app 2 does. After that yes, app 1 also answers true without
		// the server deciding again.
		factory.checkShowAd("1", shown::add);
		assertEquals(false, shown.poll(15, TimeUnit.SECONDS));
		factory.checkShowAd("2", shown::add);
		assertEquals(true, shown.poll(15, TimeUnit.SECONDS));
		// A yes is remembered: app 1 is not asked again
		factory.checkShowAd("1", shown::add);
		assertEquals(true, shown.poll(15, TimeUnit.SECONDS));

		// Reads the count first so the check is relative to downloads counted by earlier tests on
		// the shared server.
		int count = StubServer.downloads("3");
		factory.updateDownloads("3");
		Waits.until(() -> StubServer.downloads("3") == count + 1);
	}

	@Test
	public void dialogListsSavedAppsThenTheServers() throws Exception {
		App old = new App();
		old.setId("9");
		old.setName("旧应用");
		old.setIcon("/app/icon/9.png");
		// Saves an app, id 9, that the server's list does not contain.
		AppDbHandler db = new AppDbHandler(activity);
		db.insert(old);
		db.close();
		// Its saved icon is cut short and can't be read
		new File(factory.iconPath).mkdirs();
		Files.write(new File(factory.iconPath, "9.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// With invalid image data disallowed, Robolectric's bitmap decoding rejects these four
		// bytes, so the dialog must cope with an icon it cannot decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		AlertDialog dialog = factory.buildAppDialog();
		dialog.show();
		View content = dialog.getWindow().getDecorView();
		// The saved app shows at once. Once the server's list arrives it replaces the saved one,
		// leaving four stored rows and no 旧应用 on screen.
		assertTrue(texts(content, new ArrayList<>()).contains("旧应用"));
		Waits.until(() -> texts(content, new ArrayList<>()).contains("天天美食"));
		List<String> shown = texts(content, new ArrayList<>());
		assertTrue(shown.contains("晴雨天气") && shown.contains("随手记账") && !shown.contains("旧应用"));
		db = new AppDbHandler(activity);
		assertEquals(4, db.list().size());
		db.close();
	}

	@Test
	public void buttonBarFetchesIconsOnce() throws Exception {
		LinearLayout bar = new LinearLayout(activity);
		// The first bar fills asynchronously, so the test waits for three children with icons. The
		// icon of app 2 is then on disk as 2.png.
		factory.pullApp(bar, AppFactory.HORIZONTAL);
		Waits.until(() -> bar.getChildCount() == 3 && iconsShown(bar));
		assertEquals("天天美食", ((TextView) bar.getChildAt(0).findViewById(R.txt.name)).getText().toString());
		assertTrue(new File(factory.iconPath, "2.png").length() > 0);

		// Later bars show the saved apps with the saved icons, with no server to ask
		StubServer.stop();
		LinearLayout again = new LinearLayout(activity);
		factory.pullApp(again, AppFactory.HORIZONTAL);
		// Asserted without waiting: the second bar is built straight from the saved apps and
		// icons.
		assertEquals(3, again.getChildCount());
		assertTrue(iconsShown(again));
	}

	@Test
	public void checkVersionHandsOnTheServersAnswer() throws Exception {
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		// Each callback pushes one distinct string, so the test can tell which one fired.
		CheckVersionFunction.OnCheckVersionListener listener = new CheckVersionFunction.OnCheckVersionListener() {
			@Override
			public void onResult(String version, String desc, String url) {
				got.add(version + "|" + desc + "|" + url);
			}

			@Override
			public void onTimeOut() {
				got.add("timeout");
			}

			@Override
			public void onException(Exception e) {
				got.add("exception");
			}

			@Override
			public void onError(int code, String message) {
				got.add("error");
			}
		};
		new CheckVersionFunction(listener).doCheck("1");
		assertEquals("1.2|新增收藏夹搜索，修正图片加载。|http://www.apps.example/app/apk/cookie.apk",
				got.poll(15, TimeUnit.SECONDS));
		// An unknown app gets the server's error page, not the JSON answer
		new CheckVersionFunction(listener).doCheck("99");
		// An unknown id makes the server answer its XML error instead of JSON, which reaches the
		// listener as onException rather than onError.
		assertEquals("exception", got.poll(15, TimeUnit.SECONDS));
	}
}

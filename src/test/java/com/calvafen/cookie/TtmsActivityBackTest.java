/*
 * Drives TtmsActivity_Back, with StubServer started before each test, through its side menu, arrow
 * panel and row taps. It checks what the screen shows, what it caches and which activities it
 * starts. The helpers share the controller and activity fields set by open(), so open() must run
 * before any helper that reads activity. The main looper only runs posted work when the
 * Robolectric looper is idled. Rows and dialog state therefore change only inside Waits.until or
 * rows(), which idle it. Cache checks read the database through a separate DBHandler.
 */
package com.calvafen.cookie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvafen.activity.market.AppActivity;
import com.calvafen.activity.market.MarketActivity;
import com.calvafen.cookie.animation.TVOffAnimation;
import com.calvafen.cookie.animation.TVOnAnimation;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.favorite.ListFavoriteActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** TtmsActivity_Back, the main screen with the side menu and the panel under the arrow, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TtmsActivityBackTest {

	/**
	 * Kept so that a test can take one instance through pause, stop and destroy and then open a
	 * second one.
	 */
	private ActivityController<TtmsActivity_Back> controller;

	private TtmsActivity_Back activity;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private TtmsActivity_Back open() {
		controller = Robolectric.buildActivity(TtmsActivity_Back.class,
				new Intent(RuntimeEnvironment.getApplication(), TtmsActivity_Back.class)).setup();
		return activity = controller.get();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Titles of the rows the list shows on screen, its header left out. */
	private static List<String> rows(ListView list) {
		// Idling first lets posted layout passes attach row views before getChildCount is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		List<String> titles = new ArrayList<String>();
		// A hidden list yields no titles. Only attached children are counted, so off-screen rows
		// are absent, and children without a title view, such as the header, are skipped by the
		// null check.
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.txt.title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private static int count(ListView list) {
		// getCount includes header rows; subtracting them leaves only data rows.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Waits for the list to show rows and for the fetch dialog to close. */
	private static void loaded(final ListView list) throws Exception {
		// The latest dialog is taken to be the fetch dialog, so both conditions must hold before
		// the wait ends.
		Waits.until(() -> !rows(list).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Reads the rows cached for a list type through its own DBHandler, which is closed before the
	 * size is returned.
	 */
	private int cached(int type) {
		DBHandler db = new DBHandler(activity);
		int size = db.queryCache(type).size();
		db.close();
		return size;
	}

	private static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	private int sideMenuMargin() {
		return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.mainLayout).getLayoutParams()).leftMargin;
	}

	/** Taps a side menu entry the way a person does: the menu button first, then the entry. */
	private void side(int button) {
		activity.findViewById(R.btn.menu).performClick();
		activity.findViewById(button).performClick();
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so successive calls check started
	 * screens in the order they were started.
	 */
	private Intent started(Class<? extends Activity> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void back() {
		// A down and an up event are both sent, so the back handling sees a complete key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void emptyCacheLoadsTheNewListBehindItsDialog() throws Exception {
		open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("正在读取，请稍候...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		ListView list = list(R.id.newCookieListView);
		loaded(list);
		assertFalse(dialog.isShowing());
		assertEquals(12, count(list));
		assertEquals("青椒炒肉丝", rows(list).get(0));
		assertEquals("西红柿炒鸡蛋", rows(list).get(1));
		// After loading, 12 rows are cached under type 1, matching the 12 rows shown.
		assertEquals(12, cached(1));
	}

	@Test
	public void filledCacheShowsCachedRowsAndAsksNothing() throws Exception {
		open();
		loaded(list(R.id.newCookieListView));
		// The first instance is fully destroyed and the server stopped, so the second open can
		// only show rows read from the cache.
		controller.pause().stop().destroy();
		StubServer.stop();
		int shown = dialogs();
		open();
		// An unchanged dialog count shows that no fetch was started.
		assertEquals(shown, dialogs());
		ListView list = list(R.id.newCookieListView);
		assertEquals(12, count(list));
		assertEquals("青椒炒肉丝", rows(list).get(0));
	}

	@Test
	public void serverGoneClosesTheDialogAndTheListIsAskedAgain() throws Exception {
		StubServer.stop();
		open();
		// With no server the fetch fails; the test waits only for the dialog to close, then
		// expects a toast and an empty list.
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(list(R.id.newCookieListView)));
		StubServer.start();
		// Choosing the new-recipe entry again starts another fetch now that StubServer is back.
		side(R.btn.newCookie);
		loaded(list(R.id.newCookieListView));
		assertEquals(12, count(list(R.id.newCookieListView)));
	}

	@Test
	public void sideMenuSwitchesListsOnceAndOpensTheOtherScreens() throws Exception {
		open();
		loaded(list(R.id.newCookieListView));
		activity.findViewById(R.btn.menu).performClick();
		// Opening the menu shifts mainLayout left by exactly menuLayout's measured width; the next
		// check rules out a width of 0.
		assertEquals(-activity.findViewById(R.id.menuLayout).getMeasuredWidth(), sideMenuMargin());
		assertTrue(sideMenuMargin() < 0);
		activity.findViewById(R.btn.recommendCookie).performClick();
		// Tapping an entry closes the menu, so the margin returns to 0.
		assertEquals(0, sideMenuMargin());
		ListView recommend = list(R.id.recommendCookieListView);
		loaded(recommend);
		assertFalse(list(R.id.newCookieListView).isShown());
		assertEquals(5, count(recommend));
		assertEquals("红烧肉", rows(recommend).get(0));
		int shown = dialogs();
		side(R.btn.hotCookie);
		loaded(list(R.id.hotCookieListView));
		assertEquals(4, count(list(R.id.hotCookieListView)));
		assertFalse(recommend.isShown());
		side(R.btn.recommendCookie);
		// Only the hot list's fetch added a dialog; returning to the recommend list reuses its
		// rows without fetching again.
		assertEquals(shown + 1, dialogs());
		assertTrue(recommend.isShown());
		assertEquals("红烧肉", rows(recommend).get(0));

		side(R.btn.searchCookie);
		// Search opens with type 1, and market receives the TaoBao keys taken from the activity's
		// getters.
		assertEquals(1, started(SearchListActivity.class).getIntExtra("type", 0));
		side(R.btn.market);
		Intent market = started(MarketActivity.class);
		assertEquals("美食商城", market.getStringExtra("title"));
		assertEquals("美食", market.getStringExtra("key"));
		assertEquals(activity.getTaoBaoAppKey(), market.getStringExtra("appKey"));
		assertEquals(activity.getTaoBaoAppSec(), market.getStringExtra("appSec"));
		assertEquals(activity.getTaoBaoTtid(), market.getStringExtra("ttid"));
		side(R.btn.app);
		started(AppActivity.class);
		side(R.btn.favorite);
		started(ListFavoriteActivity.class);
		// Each entry tap closes the menu again, so after the last one the margin is back at 0.
		assertEquals(0, sideMenuMargin());
	}

	@Test
	public void backClosesTheSideMenuFirst() {
		open();
		activity.findViewById(R.btn.menu).performClick();
		// The first back only closes the open menu; the second finishes the activity.
		back();
		assertEquals(0, sideMenuMargin());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void arrowOpensAndClosesThePanel() throws Exception {
		open();
		final View arrow = activity.findViewById(R.menu.menu);
		View panel = activity.findViewById(R.menu.listLayout);
		arrow.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(panel.getAnimation() instanceof TVOnAnimation);
		assertNotNull(arrow.getAnimation());
		// The arrow is not clickable while its animation runs; the loop below advances the looper
		// clock by 100 ms per round until the arrow is clickable again.
		assertFalse(arrow.isClickable());
		Waits.until(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return arrow.isClickable();
		});
		arrow.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(panel.getAnimation() instanceof TVOffAnimation);
	}

	@Test
	public void panelRefreshFetchesTheShownListAgainAndMoreOpensItsFullList() throws Exception {
		open();
		loaded(list(R.id.newCookieListView));
		side(R.btn.recommendCookie);
		ListView recommend = list(R.id.recommendCookieListView);
		loaded(recommend);
		DBHandler db = new DBHandler(activity);
		// Emptying the type 5 cache lets the wait below see the refresh fill it again with 5 rows.
		db.deleteCache(5);
		db.close();
		int shown = dialogs();
		activity.findViewById(R.menu.menu).performClick();
		activity.findViewById(R.menu.refresh).performClick();
		// Refresh hides the panel and shows exactly one new fetch dialog.
		assertEquals(View.GONE, activity.findViewById(R.menu.listLayout).getVisibility());
		assertEquals(shown + 1, dialogs());
		Waits.until(() -> cached(5) == 5);
		assertEquals(5, count(recommend));

		activity.findViewById(R.menu.more).performClick();
		// More starts ListCookieActivity with the shown list's type, 5 for the recommend list.
		assertEquals(5, started(ListCookieActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void tappingARowOpensThatRecipe() throws Exception {
		open();
		ListView list = list(R.id.newCookieListView);
		loaded(list);
		// The header is at position 0, so position 2 is the second data row; its id 102 leads to
		// the title checked on the detail screen.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent intent = started(DetailCookieActivity.class);
		assertEquals("102", intent.getStringExtra("id"));
		assertEquals(1, intent.getIntExtra("type", 0));
		Activity detail = Robolectric.buildActivity(DetailCookieActivity.class, intent).setup().get();
		assertEquals("西红柿炒鸡蛋", ((TextView) detail.findViewById(R.txt.title)).getText().toString());

		side(R.btn.hotCookie);
		ListView hot = list(R.id.hotCookieListView);
		loaded(hot);
		// A row from the hot list opens the detail screen with type 3 and that row's title.
		hot.performItemClick(hot.getChildAt(1), 1, hot.getItemIdAtPosition(1));
		intent = started(DetailCookieActivity.class);
		assertEquals("酸菜鱼", intent.getStringExtra("title"));
		assertEquals(3, intent.getIntExtra("type", 0));
	}
}

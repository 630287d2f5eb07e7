/*
 * Tests the favorites list, search and detail screens under Robolectric, over rows that save
 * writes straight into the app database. Each test seeds n favorites whose ids, titles, tips and
 * creation times follow fixed rules. It then drives the activities with clicks, flings, key events
 * and dialog buttons, and runs the main looper after each action so that posted work and toasts
 * have landed before it asserts. Toasts are read and cleared through toast(), so each check sees
 * only the toasts raised since the previous one. Database state is always read through a freshly
 * opened DBHandler that is closed again straight away.
 */
package com.calvafen.cookie.favorite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.cookie.CookieUtils;
import com.calvafen.cookie.R;
import com.calvafen.cookie.Waits;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The favorites screens over favorites saved as the recipe screen saves them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Saves favorites 1..n as DetailCookieActivity does, from a recipe document like the recipe
	 * server's; every fourth is a soup, the others hold "肉"; odd ones have tips; newer ids are newer.
	 */
	private static void save(int n) {
		// Opens its own handler on the application context and closes it once all rows are in, so
		// the screens built later read these rows through their own handlers.
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		for (int id = 1; id <= n; id++) {
			// Worked values: id 4 gives title 蛋汤4, hits 40 and no cpts element, while id 5 gives
			// 肉丝5, hits 50 and tip 贴士5. Titles for ids divisible by 4 hold no 肉, and the search
			// tests count on that.
			String doc = "<cookie><id>" + id + "</id><title>" + (id % 4 == 0 ? "蛋汤" : "肉丝") + id
					+ "</title><hits>" + id * 10 + "</hits><kw>咸鲜</kw><nd>简单</nd><photo>cms/ttms/upload/" + id
					+ ".jpg</photo><zl><item><name>猪肉" + id + "</name><value>200克</value><img>" + id
					+ "_zl1.png</img></item></zl><content><zzff><line c=\"str\">第" + id + "步</line>"
					+ (id % 2 == 1 ? "<cpts><line c=\"str\">贴士" + id + "</line></cpts>" : "")
					+ "</zzff></content></cookie>";
			// The stored columns come from the parsed cookie rather than from literals, so the
			// list row and the detail screen, which parses the saved content, show the same
			// values.
			Cookie cookie = CookieUtils.parserCookie(doc);
			Favorite favorite = new Favorite();
			favorite.setContent(doc);
			// 1000 + id makes a higher id a newer favorite, which is why every list below expects
			// ids in descending order.
			favorite.setCreatetime(1000 + id);
			// The tid is parsed back from the document's own id string, so the row's tid and the
			// id inside its content always agree.
			favorite.setTid(Integer.parseInt(cookie.getId()));
			favorite.setTitle(cookie.getTitle());
			favorite.setKw(cookie.getKw());
			favorite.setNd(cookie.getNd());
			favorite.setPhotoFile(cookie.getPhotoFile());
			db.insertFavorite(favorite);
		}
		db.close();
	}

	/**
	 * Opens a fresh handler on each call so the answer reflects whatever the screens have written
	 * or deleted since.
	 */
	private static boolean stored(int tid) {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		boolean has = db.hasFavorite(tid);
		db.close();
		return has;
	}

	/** The latest toast since the last call */
	private static String toast() {
		// Without idling, a toast posted by a click or callback would not exist yet. The reset
		// afterwards makes the next call return null when no new toast is raised, and the
		// long-press check relies on that.
		shadowOf(getMainLooper()).idle();
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	private static String msg(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the click so that work the click handler posted to the main looper has run
		// before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	/** A horizontal drag on the screen's own gesture callback; left means to the next page */
	private static void fling(GestureActivity a, boolean left) {
		// Builds a down event and an up event 300 px apart on the x axis. Going left runs from x
		// 400 to 100 at velocity -900, going right runs from 100 to 400 at +900. The screen's
		// onFling is called directly, so no gesture detector is involved.
		a.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left ? 400 : 100, 100, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, left ? 100 : 400, 100, 0), left ? -900 : 900, 0);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Lets fling take a::onFling from either list screen, since the two screens share no type that
	 * declares onFling.
	 */
	private interface GestureActivity {
		boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy);
	}

	/** Titles of the rows the list shows */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Passing a null convertView builds a fresh row for every position, so the helper
			// reads all of the adapter's items, including rows that are not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			View title = row.findViewById(R.txt.title);
			// Uses the row's R.txt.title child when it has one. Otherwise the row itself must be a
			// TextView, as in the search-key list. Titles are joined with commas and no leading
			// comma.
			sb.append(sb.length() == 0 ? "" : ",").append(((TextView) (title == null ? row : title)).getText());
		}
		return sb.toString();
	}

	private static String texts(View v) {
		// Walks the tree depth-first and appends each TextView's text followed by ";". Views that
		// are neither TextViews nor groups add nothing. For example, the ingredient table of
		// favorite 5 gives "猪肉5;200克;".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + ";";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static boolean shown(Activity a, int id) {
		// True only for VISIBLE, so GONE and INVISIBLE both count as not shown. Only the view's
		// own flag is read, not its ancestors'.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listWithoutFavoritesShowsEmptyLayout() {
		// With an empty database the screen swaps to the no-favorite layout instead of showing an
		// empty list.
		ListFavoriteActivity a = Robolectric.buildActivity(ListFavoriteActivity.class).setup().get();
		assertTrue(shown(a, R.id.noFavoriteLayout));
		assertFalse(shown(a, R.id.cookieLayout));
	}

	@Test
	public void listPagesNewestFirstAndOpensDetail() {
		// Pages hold 12 rows, so 18 favorites give page 1 with ids 18 down to 7 and page 2 with
		// ids 6 down to 1.
		save(18);
		ActivityController<ListFavoriteActivity> screen = Robolectric.buildActivity(ListFavoriteActivity.class).setup();
		ListFavoriteActivity a = screen.get();
		ListView list = a.findViewById(R.id.listView);
		assertTrue(shown(a, R.id.cookieLayout));
		assertEquals("肉丝18,肉丝17,蛋汤16,肉丝15,肉丝14,肉丝13,蛋汤12,肉丝11,肉丝10,肉丝9,蛋汤8,肉丝7", rows(list));
		// A fling to the right on page 1 leaves the rows unchanged and only raises the first-page
		// toast.
		fling(a::onFling, false);
		assertEquals(msg(R.string.err_is_first_page), toast());
		fling(a::onFling, true);
		assertEquals("肉丝6,肉丝5,蛋汤4,肉丝3,肉丝2,肉丝1", rows(list));
		// A fling to the left on the last page raises the last-page toast instead of paging on.
		fling(a::onFling, true);
		assertEquals(msg(R.string.err_is_last_page), toast());
		// Home jumps back to page 1. A second press while already on page 1 gives the first-page
		// toast.
		click(a, R.btn.home);
		assertEquals("肉丝18", rows(list).split(",")[0]);
		click(a, R.btn.home);
		assertEquals(msg(R.string.err_is_first_page), toast());

		// The page picker tags its buttons with Integer page numbers, so findViewWithTag(2)
		// matches by equals. Only two pages exist, which is why tag 3 is absent.
		click(a, R.btn.gotoBtn);
		assertTrue(shown(a, R.id.pageLayout));
		View page2 = a.findViewById(R.id.pageLayout).findViewWithTag(2);
		assertNull(a.findViewById(R.id.pageLayout).findViewWithTag(3));
		// Choosing a page hides the picker and loads that page.
		page2.performClick();
		assertFalse(shown(a, R.id.pageLayout));
		assertEquals("肉丝6", rows(list).split(",")[0]);

		// Position 2 on page 2 is favorite 4 (the page holds 6, 5, 4, ...). The started intent
		// carries the id as the string extra "id".
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailFavoriteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("4", intent.getStringExtra("id"));
		// Builds the detail screen from that same intent to prove it finds and shows favorite 4.
		Activity detail = Robolectric.buildActivity(DetailFavoriteActivity.class, intent).setup().get();
		assertEquals("蛋汤4", ((TextView) detail.findViewById(R.txt.title)).getText().toString());

		// The shown page loses all its favorites elsewhere: back on the list, the last page left shows
		screen.pause();
		// While the list is paused, deletes ids 1 to 6, which empties page 2, the page on screen.
		DBHandler db = new DBHandler(a);
		for (int id = 1; id <= 6; id++) {
			db.deleteFavorite(id);
		}
		db.close();
		// On resume the list reloads. Since the page it was on is now empty, it falls back to page
		// 1, which still holds rows, and stays on the cookie layout.
		screen.resume();
		assertTrue(shown(a, R.id.cookieLayout));
		assertEquals("肉丝18", rows(list).split(",")[0]);
	}

	@Test
	public void deleteAllAsksFirst() {
		save(3);
		ListFavoriteActivity a = Robolectric.buildActivity(ListFavoriteActivity.class).setup().get();
		// Delete asks through a dialog first. The negative button dismisses it and leaves every
		// row stored.
		click(a, R.btn.delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(msg(R.string.delete_all_favorite), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(stored(1) && stored(3));
		assertTrue(shown(a, R.id.cookieLayout));

		click(a, R.btn.delete);
		// The positive button deletes all three favorites, and the screen then switches to the
		// no-favorite layout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(stored(1) || stored(2) || stored(3));
		assertTrue(shown(a, R.id.noFavoriteLayout));
		assertFalse(shown(a, R.id.cookieLayout));
	}

	@Test
	public void searchByKeyPagesSavesAndReusesKeys() {
		// Of 18 favorites, 14 hold 肉 (the ids not divisible by 4) and 4 are soups.
		save(18);
		SearchFavoriteListActivity a = Robolectric.buildActivity(SearchFavoriteListActivity.class).setup().get();
		EditText key = a.findViewById(R.txt.key);
		ListView list = a.findViewById(R.id.listView);
		ListView keys = a.findViewById(R.id.searchKeylistView);
		// An empty key gives the empty-key toast, and the result list stays hidden.
		click(a, R.btn.search);
		assertEquals(msg(R.string.err_search_key_is_empty), toast());
		assertFalse(list.isShown());

		key.setText("肉");
		click(a, R.btn.search);
		// Each search toasts page/pages: 14 hits at 12 per page give "1/2", and page 2 then holds
		// ids 2 and 1.
		assertEquals("1/2", toast());
		assertTrue(list.isShown());
		assertEquals("肉丝18,肉丝17,肉丝15,肉丝14,肉丝13,肉丝11,肉丝10,肉丝9,肉丝7,肉丝6,肉丝5,肉丝3", rows(list));
		fling(a::onFling, true);
		assertEquals("2/2", toast());
		assertEquals("肉丝2,肉丝1", rows(list));
		fling(a::onFling, true);
		assertEquals(msg(R.string.err_is_last_page), toast());

		// 蛋 matches only the four soups, on one page, newest first.
		key.setText("蛋");
		click(a, R.btn.search);
		assertEquals("蛋汤16,蛋汤12,蛋汤8,蛋汤4", rows(list));
		// Back while results are shown returns to the saved-key list instead of leaving. The
		// newest key comes first, both on screen and from listSearchKey.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(keys.isShown());
		assertEquals("蛋,肉", rows(keys));
		DBHandler db = new DBHandler(a);
		assertEquals(Arrays.asList("蛋", "肉"), db.listSearchKey());
		db.close();

		// Tapping row 1 (肉) puts the key in the field and runs the search again, raising its page
		// toast.
		keys.performItemClick(keys.getAdapter().getView(1, null, keys), 1, 1);
		assertEquals("肉", key.getText().toString());
		assertEquals("1/2", toast());
		assertEquals("肉丝18", rows(list).split(",")[0]);

		// A long press deletes the key and searches nothing
		toast();
		// The bare toast() call just above cleared the leftover toasts, so the assertNull below
		// sees only what the long press raised.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A long press on row 0 (蛋) removes that key from the list and from the database without
		// searching.
		Waits.longPress(keys, 0);
		assertNull(toast());
		assertEquals("肉", rows(keys));
		db = new DBHandler(a);
		assertEquals(Arrays.asList("肉"), db.listSearchKey());
		db.close();

		// A key with no hits gives the empty-result toast.
		key.setText("鱼");
		click(a, R.btn.search);
		assertEquals(msg(R.string.err_search_result_is_null), toast());
	}

	/**
	 * Builds a detail screen for the given id with a fixed title. A null key walks all favorites,
	 * while a given key walks only the favorites matching it.
	 */
	private static DetailFavoriteActivity detail(String id, String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailFavoriteActivity.class)
				.putExtra("id", id).putExtra("title", "t").putExtra("key", key);
		return Robolectric.buildActivity(DetailFavoriteActivity.class, intent).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.txt.title)).getText().toString();
	}

	@Test
	public void detailShowsSectionsAndWalksTheList() {
		// Five favorites. Starting from 5, the newest, there is no prev, and next steps to older
		// ids: 4, then 3.
		save(5);
		DetailFavoriteActivity a = detail("5", null);
		assertEquals("肉丝5", title(a));
		assertEquals("50", ((TextView) a.findViewById(R.txt.hits)).getText().toString());
		assertEquals("咸鲜", ((TextView) a.findViewById(R.txt.kw)).getText().toString());
		assertEquals("猪肉5;200克;", texts(a.findViewById(R.id.tableLayout_Zl_List)));
		// Each step line is shown with two full-width spaces in front.
		assertEquals("　　第5步;", texts(a.findViewById(R.id.linearLayout_Zzff_List)));
		assertEquals("　　贴士5;", texts(a.findViewById(R.id.linearLayout_Cpts_List)));
		// The saved document has no fl element, so LinearLayout_Fl stays hidden.
		assertFalse(shown(a, R.id.LinearLayout_Fl));
		click(a, R.btn.prev);
		assertEquals(msg(R.string.err_not_has_prev_id), toast());

		click(a, R.btn.next);
		assertEquals("蛋汤4", title(a));
		assertEquals("　　第4步;", texts(a.findViewById(R.id.linearLayout_Zzff_List)));
		// Favorite 4 has an even id and so has no cpts in its document, which hides the tips
		// section. Favorite 3 shows it again.
		assertFalse(shown(a, R.id.LinearLayout_Cpts));
		click(a, R.btn.next);
		assertEquals("肉丝3", title(a));
		assertTrue(shown(a, R.id.LinearLayout_Cpts));
		assertEquals("　　贴士3;", texts(a.findViewById(R.id.linearLayout_Cpts_List)));

		// With key 肉, next from 5 skips 蛋汤4 and lands on 3, and prev returns to 5.
		a = detail("5", "肉");
		click(a, R.btn.next);
		assertEquals("肉丝3", title(a));
		click(a, R.btn.prev);
		assertEquals("肉丝5", title(a));
		// Favorite 1 is the oldest, so next has nothing. With key 肉, prev reaches 2.
		a = detail("1", "肉");
		click(a, R.btn.next);
		assertEquals(msg(R.string.err_not_has_next_id), toast());
		click(a, R.btn.prev);
		assertEquals("肉丝2", title(a));
	}

	@Test
	public void detailFavoriteButtonTogglesAndMissingFavoriteCloses() {
		save(3);
		// Opens favorite 3 and steps to 2, so the button acts on the favorite now shown, not the
		// one the screen was opened with.
		DetailFavoriteActivity a = detail("3", null);
		click(a, R.btn.next);
		// The first press removes favorite 2. The second saves it again from the document on
		// screen, with content and title both restored.
		click(a, R.btn.favorite);
		assertEquals(msg(R.string.success_del_favorite), toast());
		assertFalse(stored(2));
		click(a, R.btn.favorite);
		assertEquals(msg(R.string.success_add_favorite), toast());
		DBHandler db = new DBHandler(a);
		Favorite again = db.queryFavorite(2);
		db.close();
		assertEquals("肉丝2", CookieUtils.parserCookie(again.getContent()).getTitle());
		assertEquals("肉丝2", again.getTitle());

		// A third press deletes it again. Refresh then finds no favorite, toasts and finishes the
		// activity.
		click(a, R.btn.favorite);
		click(a, R.btn.refresh);
		assertEquals(msg(R.string.err_not_has_favorite), toast());
		assertTrue(a.isFinishing());
	}
}

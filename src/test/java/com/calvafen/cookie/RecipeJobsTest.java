package com.calvafen.cookie;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The recipe screens against the stand-in recipe server (stubs/data/cookies.txt). */
@RunWith(RobolectricTestRunner.class)
public class RecipeJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The launcher screen past its splash, with the new list shown. */
	static TtmsActivity main() throws Exception {
		TtmsActivity a = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		Waits.until(() -> vis(a, R.id.firstLayout) == GONE
				&& titles(a.newListView).size() == 12);
		return a;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			titles.add(((Cookie) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** The note under the pull-to-refresh header */
	static String note(ListView list) {
		View head = list.getAdapter().getView(0, null, list);
		return ((TextView) head.findViewById(R.id.head_lastUpdatedTextView)).getText().toString();
	}

	/** Drags the list down from its top in steps and lets go */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 25; y <= 600; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** Picks an entry of the side menu, opening it first as a person does. */
	static void pick(TtmsActivity a, int entry) {
		a.findViewById(R.btn.menu).performClick();
		a.findViewById(entry).performClick();
	}

	static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitToast(String text) throws Exception {
		Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean loading() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** A leftward fling (next page) when left, else rightward */
	static void fling(GestureDetector.OnGestureListener screen, boolean left) {
		screen.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left ? 400 : 50, 100, 0),
				MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, left ? 50 : 400, 100, 0), left ? -2000 : 2000, 0);
	}

	/** The texts of a section's text lines, without their indent */
	static List<String> lines(Activity a, int id) {
		List<String> lines = new ArrayList<>();
		ViewGroup list = (ViewGroup) a.findViewById(id);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView) {
				lines.add(((TextView) list.getChildAt(i)).getText().toString().strip());
			}
		}
		return lines;
	}

	/** One ingredient of a table: its name and amount */
	static String cell(Activity a, int table, int row, int col) {
		View c = ((ViewGroup) ((ViewGroup) a.findViewById(table)).getChildAt(row)).getChildAt(col);
		return ((TextView) c.findViewById(R.id.textView_Name)).getText() + " "
				+ ((TextView) c.findViewById(R.id.textView_Value)).getText();
	}

	@Test
	public void firstStartLoadsTheNewListAndCachesIt() throws Exception {
		TtmsActivity a = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(VISIBLE, vis(a, R.id.firstLayout));
		assertEquals(GONE, vis(a, R.id.mainLayout));
		assertTrue(titles(a.newListView).isEmpty());
		Waits.until(() -> titles(a.newListView).size() == 12);
		assertEquals(GONE, vis(a, R.id.firstLayout));
		assertEquals(VISIBLE, vis(a, R.id.mainLayout));
		List<String> shown = titles(a.newListView);
		assertEquals(Arrays.asList("青椒炒肉丝", "西红柿炒鸡蛋"), shown.subList(0, 2));
		assertEquals("回锅肉", shown.get(11));
		Waits.until(() -> note(a.newListView).startsWith("最近更新："));

		// The next start shows the cached rows at once, before any answer
		TtmsActivity next = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(shown, titles(next.newListView));
		Waits.until(() -> vis(next, R.id.firstLayout) == GONE);
	}

	@Test
	public void sideMenuSwitchesListsFetchingEachOnceAndPullRefetches() throws Exception {
		TtmsActivity a = main();
		pick(a, R.btn.recommendCookie);
		assertEquals(VISIBLE, vis(a, R.id.recommendCookieLayout));
		assertEquals(GONE, vis(a, R.id.newCookieLayout));
		Waits.until(() -> titles(a.recommendListView).size() == 5 && note(a.recommendListView).startsWith("最近更新"));
		assertEquals("红烧肉", titles(a.recommendListView).get(0));

		pick(a, R.btn.hotCookie);
		assertEquals(GONE, vis(a, R.id.recommendCookieLayout));
		Waits.until(() -> titles(a.hotListView).size() == 4);
		assertEquals(Arrays.asList("酸菜鱼", "东坡肉", "小鸡炖蘑菇", "梅菜扣肉"), titles(a.hotListView));

		// Chosen again: the rows already read, with the cache message, and no fetch
		pick(a, R.btn.recommendCookie);
		assertEquals(VISIBLE, vis(a, R.id.recommendCookieLayout));
		Waits.until(() -> note(a.recommendListView).equals("正在使用缓存浏览！"));
		assertEquals(5, titles(a.recommendListView).size());

		pull(a.recommendListView);
		Waits.until(() -> note(a.recommendListView).startsWith("最近更新"));
		assertEquals(5, titles(a.recommendListView).size());
	}

	@Test
	public void serverGoneTheListReportsTheFailureAndKeepsItsRows() throws Exception {
		TtmsActivity a = main();
		List<String> shown = titles(a.newListView);
		StubServer.stop();
		try {
			pull(a.newListView);
			Waits.until(() -> note(a.newListView).equals("刷新时发生了异常！"));
			assertEquals(shown, titles(a.newListView));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void serverErrorIsShownOnTheListAsked() throws Exception {
		TtmsActivity a = main();
		StubServer.failing(true);
		try {
			pick(a, R.btn.hotCookie);
			Waits.until(() -> note(a.hotListView).equals("服务器错误"));
			assertTrue(note(a.newListView).startsWith("最近更新"));
		} finally {
			StubServer.failing(false);
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		TtmsActivity a = main();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出天天美食吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(a::isFinishing);
	}

	@Test
	public void morePagesTheShownListByFlingAndPagePicker() throws Exception {
		TtmsActivity a = main();
		pick(a, R.btn.hotCookie);
		Waits.until(() -> titles(a.hotListView).size() == 4);
		a.findViewById(R.menu.more).performClick();
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
		pick(a, R.btn.newCookie);
		a.findViewById(R.menu.more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(ListCookieActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(1, more.getIntExtra("type", 0));

		ListCookieActivity list = open(ListCookieActivity.class, more);
		waitToast("1/3");
		Waits.until(() -> !loading());
		fling(list, false);
		waitToast("已经是第一页了！");

		fling(list, true);
		Waits.until(() -> titles(list.listView).get(0).equals("韭菜炒鸡蛋"));
		assertEquals(12, titles(list.listView).size());
		assertEquals("2/3", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.btn.gotoBtn).performClick();
		assertEquals(VISIBLE, vis(list, R.id.pageLayout));
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.page);
		pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		pager.findViewWithTag(3).performClick();
		assertEquals(GONE, vis(list, R.id.pageLayout));
		Waits.until(() -> titles(list.listView).equals(Arrays.asList("莴笋炒肉片", "木耳炒山药")));
		assertEquals("3/3", ShadowToast.getTextOfLatestToast());
		Waits.until(() -> !loading());
		fling(list, true);
		waitToast("已经是最后一页了！");
	}

	@Test
	public void aRowOpensTheWholeRecipeAndNextPrevWalkTheList() throws Exception {
		TtmsActivity a = main();
		a.newListView.performItemClick(null, 1, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailCookieActivity.class.getName(), intent.getComponent().getClassName());
		DetailCookieActivity d = open(DetailCookieActivity.class, intent);
		assertEquals("青椒炒肉丝", text(d, R.txt.title));
		Waits.until(() -> !loading() && !lines(d, R.id.linearLayout_Zzff_List).isEmpty());
		assertEquals("咸鲜", text(d, R.txt.kw));
		assertEquals("猪里脊 200克", cell(d, R.id.tableLayout_Zl_List, 0, 0));
		assertEquals("姜 1块", cell(d, R.id.tableLayout_Fl_List, 0, 1));
		assertEquals("盐 少许", cell(d, R.id.tableLayout_Tl_List, 1, 0));
		assertEquals(Arrays.asList("里脊切丝，加生抽和淀粉抓匀腌10分钟。", "青椒去籽切丝，姜切末。", "锅中油热后下肉丝滑散，盛出。",
				"留底油炒青椒丝，倒回肉丝，加盐炒匀即可。"), lines(d, R.id.linearLayout_Zzff_List));
		assertEquals(Arrays.asList("肉丝顺着纹理切，炒出来不易碎。"), lines(d, R.id.linearLayout_Cpts_List));
		assertEquals(GONE, vis(d, R.id.LinearLayout_Prjq));

		d.findViewById(R.btn.prev).performClick();
		waitToast("没有上一个菜谱了！");

		// The next recipe has the cooking tips the first lacks: they show
		d.findViewById(R.btn.next).performClick();
		Waits.until(() -> !loading() && text(d, R.txt.title).equals("西红柿炒鸡蛋"));
		assertEquals("鸡蛋打散，加少许盐。", lines(d, R.id.linearLayout_Zzff_List).get(0));
		assertEquals(VISIBLE, vis(d, R.id.LinearLayout_Prjq));
		assertEquals(Arrays.asList("西红柿先用开水烫一下，容易去皮。"), lines(d, R.id.linearLayout_Prjq_List));
		assertEquals(GONE, vis(d, R.id.LinearLayout_Cpts));

		d.findViewById(R.btn.prev).performClick();
		Waits.until(() -> !loading() && text(d, R.txt.title).equals("青椒炒肉丝"));
		assertEquals(VISIBLE, vis(d, R.id.LinearLayout_Cpts));

		// The last recipe of the list has no next one
		DetailCookieActivity last = open(DetailCookieActivity.class, new Intent().putExtra("id", "126").putExtra("type", 1));
		Waits.until(() -> !loading() && !lines(last, R.id.linearLayout_Zzff_List).isEmpty());
		last.findViewById(R.btn.next).performClick();
		waitToast("没有下一个菜谱了！");
	}

	@Test
	public void favoriteIsRefusedBeforeLoadThenSavedAndRemoved() throws Exception {
		Intent intent = new Intent().putExtra("id", "101").putExtra("title", "青椒炒肉丝").putExtra("type", 1);
		DetailCookieActivity d;
		StubServer.stop();
		try {
			d = open(DetailCookieActivity.class, intent);
			Waits.until(() -> !loading());
			d.findViewById(R.btn.favorite).performClick();
			waitToast("菜谱还没有读取完成，请稍候！");
		} finally {
			StubServer.start();
		}
		d.findViewById(R.btn.refresh).performClick();
		Waits.until(() -> !loading() && !lines(d, R.id.linearLayout_Zzff_List).isEmpty());

		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		try {
			d.findViewById(R.btn.favorite).performClick();
			waitToast("收藏成功！");
			Favorite saved = db.queryFavorite(101);
			assertEquals("青椒炒肉丝", saved.getTitle());
			assertTrue(saved.getContent().contains("里脊切丝，加生抽和淀粉抓匀腌10分钟。"));

			d.findViewById(R.btn.favorite).performClick();
			waitToast("已取消收藏！");
			assertFalse(db.hasFavorite(101));
		} finally {
			db.close();
		}
	}

	@Test
	public void searchPagesResultsAndKeepsItsKeys() throws Exception {
		TtmsActivity a = main();
		pick(a, R.btn.searchCookie);
		SearchListActivity s = open(SearchListActivity.class, shadowOf(a).getNextStartedActivity());
		ListView keys = (ListView) s.findViewById(R.id.searchKeylistView);
		EditText key = (EditText) s.findViewById(R.txt.key);

		s.findViewById(R.btn.search).performClick();
		waitToast("请输入搜索关键字！");

		key.setText("炒");
		s.findViewById(R.btn.search).performClick();
		Waits.until(() -> titles(s.listView).size() == 12);
		waitToast("1/2");
		for (String title : titles(s.listView)) {
			assertTrue(title, title.contains("炒"));
		}
		Waits.until(() -> !loading());
		fling(s, true);
		Waits.until(() -> titles(s.listView).equals(Arrays.asList("莴笋炒肉片", "木耳炒山药")));
		waitToast("2/2");
		Waits.until(() -> !loading());
		fling(s, true);
		waitToast("已经是最后一页了！");

		key.setText("鸡");
		s.findViewById(R.btn.search).performClick();
		Waits.until(() -> titles(s.listView).equals(Arrays.asList("西红柿炒鸡蛋", "宫保鸡丁", "韭菜炒鸡蛋")));
		assertEquals(Arrays.asList("鸡", "炒"), Arrays.asList(keys.getItemAtPosition(0), keys.getItemAtPosition(1)));

		keys.performItemClick(null, 1, 1);
		assertEquals("炒", key.getText().toString());
		Waits.until(() -> titles(s.listView).size() == 12);

		// A long press deletes the key and searches nothing
		Waits.until(() -> !loading());
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog last = ShadowDialog.getLatestDialog();
		Waits.longPress(keys, 0);
		assertEquals(Arrays.asList("炒"), Arrays.asList(keys.getItemAtPosition(0)));
		assertEquals(1, keys.getCount());
		assertSame(last, ShadowDialog.getLatestDialog());
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("炒"), db.listSearchKey());
		db.close();
	}
}

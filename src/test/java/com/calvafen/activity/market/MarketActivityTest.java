package com.calvafen.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.cookie.TtmsActivity;
import com.calvafen.cookie.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The shop screen as the main screen's menu opens it, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

	private MarketActivity market;
	private ListView list;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/** Runs the action and waits for the toast it should end in. */
	private void expect(String toast, Runnable action) throws Exception {
		ShadowToast.reset();
		action.run();
		Waits.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A swipe from x1 to x2 through the screen's own gesture callback */
	private Runnable fling(float x1, float x2) {
		return () -> market.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, 300, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, 300, 0), 1000, 0);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesThroughTheItemsOfTheKeyword() throws Exception {
		TtmsActivity main = Robolectric.buildActivity(TtmsActivity.class).setup().get();
		main.findViewById(R.btn.market).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ShadowToast.reset();
		market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
		list = (ListView) market.findViewById(R.id.listView);
		Waits.until(() -> "1/3".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("美食商城", ((TextView) market.findViewById(R.txt.title)).getText().toString());
		assertEquals(20, list.getCount());
		View first = row(0);
		assertEquals("四川麻辣火锅底料 家乡美食", text(first, R.id.title));
		assertEquals("87", text(first, R.id.price));
		assertEquals("50", text(first, R.id.x1));
		Waits.until(() -> ((ImageView) row(0).findViewById(R.id.pic)).getDrawable() != null
				&& ((ImageView) row(19).findViewById(R.id.pic)).getDrawable() != null);

		expect("已经是第一页了！", fling(100, 400));
		expect("2/3", fling(400, 100));
		assertEquals("贵州老干妈（美食礼盒）", text(row(0), R.id.title));
		expect("3/3", fling(400, 100));
		assertEquals(5, list.getCount());
		expect("已经是最后一页了！", fling(400, 100));
		expect("2/3", fling(100, 400));

		// A keyword without items keeps the page shown
		market.key = "无此商品";
		expect("抱歉，还没有商品哦！", () -> market.findViewById(R.btn.refresh).performClick());
		assertEquals(2, market.currentPage);
		assertEquals("贵州老干妈（美食礼盒）", text(row(0), R.id.title));
		market.key = "美食";
		expect("1/3", () -> market.findViewById(R.btn.refresh).performClick());
		first = row(0);
		assertEquals("四川麻辣火锅底料 家乡美食", text(first, R.id.title));

		list.performItemClick(first, 0, 0);
		assertEquals("http://s.click.example/t?e=1001&ttid=ttms",
				shadowOf(market).getNextStartedActivity().getDataString());
		first.findViewById(R.id.nick).performClick();
		Intent shop = shadowOf(market).getNextStartedActivity();
		assertNotNull(shop);
		assertEquals("http://shop.click.example/t?nick=%E5%8E%A8%E6%88%BF%E5%A5%BD%E7%89%A9&ttid=ttms",
				shop.getDataString());
	}
}

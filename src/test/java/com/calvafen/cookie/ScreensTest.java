/*
 * Opens each activity directly with the extras its callers put in the intent. Each screen is then
 * checked either to stay open or to show the expected text in its R.txt.title view. open binds the
 * intent to the class before building the activity, and title reads that view back.
 */
package com.calvafen.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvafen.activity.market.AppActivity;
import com.calvafen.activity.market.MarketActivity;
import com.calvafen.cookie.favorite.DetailFavoriteActivity;
import com.calvafen.cookie.favorite.ListFavoriteActivity;
import com.calvafen.cookie.favorite.SearchFavoriteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen of the manifest opens from the intent its caller builds and shows its title. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Activity open(Class<? extends Activity> screen, Intent intent) {
		// setClass fills in the component, so the built activity receives this same intent, extras
		// included.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// setup runs create, start and resume and the first layout, so findViewById works on the
		// returned activity.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private String title(Activity activity) {
		// The cast means every screen checked this way must have a TextView under R.txt.title; if
		// the view is missing, getText is called on null and throws.
		return ((TextView) activity.findViewById(R.txt.title)).getText().toString();
	}

	@Test
	public void everyScreenOpensAndShowsItsTitle() {
		// These three screens are only checked to stay open; no title text is compared for them.
		assertFalse(open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN)).isFinishing());
		assertFalse(open(TtmsActivity_Back.class, new Intent()).isFinishing());
		assertFalse(open(ListCookieActivity.class, new Intent().putExtra("type", 5)).isFinishing());
		assertEquals("美食搜一搜", title(open(SearchListActivity.class, new Intent().putExtra("type", 1))));
		assertEquals("我的收藏夹", title(open(ListFavoriteActivity.class, new Intent())));
		assertEquals("美食搜一搜", title(open(SearchFavoriteListActivity.class, new Intent())));
		// The title expected here is the one passed in the title extra, sent together with the id
		// and type extras.
		assertEquals("红烧肉", title(open(DetailCookieActivity.class,
				new Intent().putExtra("id", "7").putExtra("title", "红烧肉").putExtra("type", 1))));
		assertEquals("美食商城", title(open(MarketActivity.class, new Intent().putExtra("title", "美食商城")
				.putExtra("key", "美食").putExtra("appKey", "k").putExtra("appSec", "s").putExtra("ttid", "t"))));
		assertEquals("我们的应用", title(open(AppActivity.class, new Intent())));
	}
}

package com.calvafen.cookie;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Favorite;
import com.calvafen.cookie.favorite.DetailFavoriteActivity;
import com.calvafen.cookie.favorite.ListFavoriteActivity;
import com.calvafen.cookie.favorite.SearchFavoriteListActivity;
import com.calvafen.pay.appwall.PayHandler;
import com.calvafen.utils.AdUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The ad banner, the clear-ads entry and paying to remove them, with the payment check in force. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	private static final String OFFER = "消除《天天美食》应用广告条，支付1.5元";

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The ad layout of each screen that has one, each opened as its caller opens it. */
	private List<LinearLayout> adLayouts() {
		Favorite favorite = new Favorite();
		favorite.setTid(7);
		favorite.setTitle("红烧肉");
		favorite.setContent("<cookie><id>7</id><title>红烧肉</title><hits>5</hits></cookie>");
		favorite.setCreatetime(System.currentTimeMillis());
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.insertFavorite(favorite);
		db.close();

		Intent detail = new Intent().putExtra("id", "7").putExtra("title", "红烧肉").putExtra("type", 1);
		Activity[] screens = {
				open(ListCookieActivity.class, new Intent().putExtra("type", 5)),
				open(SearchListActivity.class, new Intent().putExtra("type", 1)),
				open(DetailCookieActivity.class, new Intent(detail)),
				open(ListFavoriteActivity.class, new Intent()),
				open(SearchFavoriteListActivity.class, new Intent()),
				open(DetailFavoriteActivity.class, new Intent(detail)) };
		List<LinearLayout> layouts = new ArrayList<LinearLayout>();
		for (Activity screen : screens) {
			assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
			layouts.add((LinearLayout) screen.findViewById(R.id.ad));
		}
		return layouts;
	}

	private void assertBannerShown(LinearLayout ad) {
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0).isShown());
		assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
	}

	private String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Taps the clear-ads entry and pays in the offer dialog; runs the main looper only until the
	 * payment's answer is queued and answers the PayHandler it is queued for.
	 */
	private PayHandler pay(TtmsActivity main) throws Exception {
		main.findViewById(R.btn.clearad).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals(OFFER, latestDialogMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		for (int i = 0; i < 20; i++) {
			for (Message m = (Message) head.get(getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
				if (m.getTarget() instanceof PayHandler) {
					return (PayHandler) m.getTarget();
				}
			}
			shadowOf(getMainLooper()).runOneTask();
		}
		throw new AssertionError("the payment did not answer");
	}

	@Test
	public void unpaidScreensShowTheBannerAndTheMenuTheClearAdsEntry() throws Exception {
		for (LinearLayout ad : adLayouts()) {
			assertBannerShown(ad);
		}
		final TtmsActivity main = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		Waits.until(() -> main.findViewById(R.id.menuLayout).getVisibility() == View.VISIBLE);
		main.findViewById(R.btn.menu).performClick();
		assertTrue(main.findViewById(R.btn.clearad).isShown());
	}

	@Test
	public void payingAnswersUnpaidAndTheAdsStay() throws Exception {
		TtmsActivity main = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		pay(main);
		shadowOf(getMainLooper()).idle();

		assertTrue(ShadowLog.getLogsForTag("MobilePay").get(0).msg.contains(OFFER + " 1.5"));
		assertEquals("支付失败。用户中途取消支付操作", latestDialogMessage());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		assertFalse(AdUtils.hasPayMoney(main));
		assertEquals(View.VISIBLE, main.findViewById(R.btn.clearad).getVisibility());
		assertBannerShown(adLayouts().get(0));
		assertEquals(View.VISIBLE, open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN))
				.findViewById(R.btn.clearad).getVisibility());
	}

	@Test
	public void payHandlerRunsTheCallbackOnSuccessAndShowsWhatItCannotRead() throws Exception {
		TtmsActivity main = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		PayHandler handler = pay(main);
		shadowOf(getMainLooper()).idle();

		handler.obtainMessage(1, "resultStatus={9000};memo={交易成功};result={}").sendToTarget();
		shadowOf(getMainLooper()).idle();
		assertEquals("支付成功。交易成功", latestDialogMessage());
		assertEquals(View.GONE, main.findViewById(R.btn.clearad).getVisibility());
		assertTrue(AdUtils.hasPayMoney(main));

		handler.obtainMessage(1, "服务暂不可用").sendToTarget();
		shadowOf(getMainLooper()).idle();
		assertEquals("服务暂不可用", latestDialogMessage());
	}

	@Test
	public void oncePaidANewStartShowsNoBannerAndNoClearAdsEntry() {
		AdUtils.setPayMoeny(RuntimeEnvironment.getApplication());
		for (LinearLayout ad : adLayouts()) {
			assertEquals(0, ad.getChildCount());
		}
		TtmsActivity main = open(TtmsActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(View.GONE, main.findViewById(R.btn.clearad).getVisibility());
		assertTrue(AdUtils.hasPayMoney(main));
	}
}

package com.calvafen.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvafen.cookie.entity.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {

	@Test
	public void readsAWholeRecipeDocument() {
		Cookie cookie = CookieUtils.parserCookie("<cookie><id>7</id><title>红烧肉</title>"
				+ "<pubtime>2012-3-4 10:30</pubtime><kw>咸鲜</kw><nd>初级</nd>"
				+ "<zl><item><name>五花肉</name><value>500克</value><img>7_zl1.png</img></item></zl>"
				+ "<fl><item><name>葱</name></item><item><name>姜</name></item></fl>"
				+ "<content><zzff><line c=\"str\">切块</line><line c=\"img\">7_1.jpg</line>"
				+ "<prjq><line c=\"str\">小火</line></prjq><cpts><line c=\"str\">趁热</line></cpts></zzff></content>"
				+ "</cookie>");
		assertEquals("7", cookie.getId());
		assertEquals("红烧肉", cookie.getTitle());
		assertEquals("2012-3-4", cookie.getPubtime());
		assertEquals("咸鲜", cookie.getKw());
		assertEquals("500克", cookie.getZl().get(0).getValue());
		assertEquals("7_zl1.png", cookie.getZl().get(0).getPhotoFile());
		assertEquals(2, cookie.getFl().size());
		assertNull(cookie.getTl());
		assertEquals(2, cookie.getZzff().size());
		assertEquals(1, cookie.getZzff().get(0).getType());
		assertEquals(2, cookie.getZzff().get(1).getType());
		assertEquals("7_1.jpg", cookie.getZzff().get(1).getObj());
		assertEquals("小火", cookie.getPrjq().get(0).getObj());
		assertEquals("趁热", cookie.getCpts().get(0).getObj());
	}

	@Test
	public void aBrokenDocumentGivesNull() {
		assertNull(CookieUtils.parserCookie("<cookie><id>7</id><title>红烧肉"));
		assertNull(CookieUtils.parserCookie("<cookie><content><zzff><line c=\"str\"/></zzff></content></cookie>"));
	}
}

/*
 * Checks DBHandler's cache, favorite and search-key tables on the Robolectric application, with
 * one handler opened before each test and closed after it. page copies a favorite query's callback
 * result into the pageCount and tids fields. The assertions read those fields right after each
 * page call.
 */
package com.calvafen.cookie.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	private DBHandler db;
	private int pageCount;
	private List<Integer> tids;

	@Before
	public void open() {
		db = new DBHandler(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Title and photo file are derived from the id, so a row read back can be matched to the one
	 * inserted.
	 */
	private static Cookie cookie(String id) {
		Cookie cookie = new Cookie();
		cookie.setId(id);
		cookie.setTitle("菜" + id);
		cookie.setPhotoFile(id + ".jpg");
		return cookie;
	}

	private List<String> cachedIds(int type) {
		List<String> ids = new ArrayList<String>();
		for (Cookie cookie : db.queryCache(type)) {
			ids.add(cookie.getId());
		}
		return ids;
	}

	private void page(String key, int page, int rows) {
		// The assertions read pageCount and tids straight after this call, so the test relies on
		// onResult having run by the time queryFavorite returns.
		db.queryFavorite(key, page, rows, new DBHandler.OnFavoriteQueryListener() {
			@Override
			public void onResult(int count, List<Favorite> list) {
				pageCount = count;
				tids = new ArrayList<Integer>();
				for (Favorite favorite : list) {
					tids.add(favorite.getTid());
				}
			}
		});
	}

	@Test
	public void cacheIsKeptPerListTypeInOrderAndReplaced() {
		db.insertCache(cookie("3"), 1);
		db.insertCache(cookie("1"), 1);
		db.insertCache(cookie("2"), 5);
		// Rows come back in insertion order, not id order, and only for the type asked.
		assertEquals(Arrays.asList("3", "1"), cachedIds(1));
		assertEquals("菜3", db.queryCache(1).get(0).getTitle());
		assertEquals("3.jpg", db.queryCache(1).get(0).getPhotoFile());
		assertTrue(db.queryCache(3).isEmpty());

		// Deleting type 1 leaves the type 5 rows untouched, as the last assertion shows.
		db.deleteCache(1);
		db.insertCache(cookie("4"), 1);
		assertEquals(Arrays.asList("4"), cachedIds(1));
		assertEquals(Arrays.asList("2"), cachedIds(5));
	}

	@Test
	public void favoritesArePagedNewestFirstSearchedByKeyAndWalkedInThatOrder() {
		for (int tid = 1; tid <= 5; tid++) {
			Favorite favorite = new Favorite();
			favorite.setTid(tid);
			favorite.setTitle(tid % 2 == 0 ? "鸡" + tid : "鱼" + tid);
			// createtime grows with tid, so newest-first order is tid descending.
			favorite.setCreatetime(1000 + tid);
			db.insertFavorite(favorite);
		}
		page(null, 1, 2);
		// Five favorites at two per page give 3 pages, newest first, so page 3 holds only tid 1.
		assertEquals(3, pageCount);
		assertEquals(Arrays.asList(5, 4), tids);
		page(null, 3, 2);
		assertEquals(Arrays.asList(1), tids);
		// Only even tids got this key in their titles, so the search matches just 4 and 2, still
		// newest first, on one page.
		page("鸡", 1, 12);
		assertEquals(1, pageCount);
		assertEquals(Arrays.asList(4, 2), tids);

		// Results are the previous and next ids in newest-first order, with an empty string at
		// either end. A null or empty key walks all favorites; a key walks only its matches, so 4
		// has no previous entry there.
		assertArrayEquals(new String[] { "", "4" }, db.getFavoritePrevId("5", null));
		assertArrayEquals(new String[] { "4", "2" }, db.getFavoritePrevId("3", ""));
		assertArrayEquals(new String[] { "2", "" }, db.getFavoritePrevId("1", null));
		assertArrayEquals(new String[] { "", "2" }, db.getFavoritePrevId("4", "鸡"));
		assertArrayEquals(new String[] { "4", "" }, db.getFavoritePrevId("2", "鸡"));

		assertEquals("鱼3", db.queryFavorite(3).getTitle());
		// After deleting 3, hasFavorite reports false and queryFavorite returns null for it, while
		// other favorites remain.
		db.deleteFavorite(3);
		assertFalse(db.hasFavorite(3));
		assertNull(db.queryFavorite(3));
		assertTrue(db.hasFavorite(4));
		db.clearFavorite();
		page(null, 1, 12);
		// With no favorites left, the count is 0 and the callback still delivers an empty list.
		assertEquals(0, pageCount);
		assertTrue(tids.isEmpty());
	}

	@Test
	public void searchKeysAreKeptOnceNewestFirstAndDeleted() {
		db.addSearchKey("鸡");
		db.addSearchKey("鱼");
		// Re-adding an existing key moves it to the front instead of storing it twice.
		db.addSearchKey("鸡");
		assertEquals(Arrays.asList("鱼", "鸡"), db.listSearchKey());
		db.deleteSearchKey("鱼");
		assertEquals(Arrays.asList("鸡"), db.listSearchKey());
	}
}

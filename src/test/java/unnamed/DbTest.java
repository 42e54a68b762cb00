/*
 * Runs the local SQLite layer under Robolectric against real in-process databases. DAOs are built
 * over a DatabaseHelper on the test application, and each check reads rows back through a
 * different query path. sellerSavedIsFoundAgainAtStart stores a seller before WelcomeActivity
 * starts and reads it from AppManager afterwards. In daoRules each step's counts assume the rows
 * left by the steps before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belleno.sqlite.dbclass.DatabaseHelper;
import com.belleno.sqlite.dbclass.WebCacheDao;
import com.belleno.sqlite.dbclass.WebCachePojo;
import com.lz.activity.WelcomeActivity;
import com.lz.application.AppManager;
import com.lz.sqlite.pojo.SellerPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local database: tables from the start's scan, SellerDao, WebCacheDao, the DAO rules, TableManager. */
@RunWith(RobolectricTestRunner.class)
public class DbTest {

	/**
	 * Every seller gets the same mobile number, so reading it back after startup shows the whole
	 * row was loaded.
	 */
	private static SellerPojo seller(String id, String name, String sellerClass) {
		SellerPojo s = new SellerPojo();
		s.setSeller_id(id);
		s.setSeller_name(name);
		s.setSeller_class(sellerClass);
		s.setSeller_mobile("13800000000");
		return s;
	}

	/**
	 * Url and params together are what the cache matches on; data is passed as an empty string for
	 * lookups.
	 */
	private static WebCachePojo cache(String url, String params, String data) {
		WebCachePojo p = new WebCachePojo();
		p.setUrl(url);
		p.setParams(params);
		p.setData(data);
		return p;
	}

	@Test
	public void sellerSavedIsFoundAgainAtStart() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppManager);
		assertTrue(BaseDBHelper.entityClasses.contains(SellerPojo.class));
		assertTrue(BaseDBHelper.entityClasses.contains(WebCachePojo.class));

		SellerDao dao = new SellerDao(new DatabaseHelper(app));
		dao.insert(seller("s1", "Ann", "shop"));

		// setup() creates, starts and resumes the activity; the test expects that startup to load
		// the stored seller into AppManager.currentSeller.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		SellerPojo found = ((AppManager) app).currentSeller;
		assertEquals("s1", found.getSeller_id());
		assertEquals("Ann", found.getSeller_name());
		assertEquals("13800000000", found.getSeller_mobile());
	}

	@Test
	public void webCacheKeepsOneRowPerUrlAndParams() {
		WebCacheDao dao = new WebCacheDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		// insertOrUpdate returns the row id: new (url, params) pairs get 1 and 2, and repeating
		// the first pair returns 1 again, overwriting v1 with v2 instead of adding a row, so
		// findAll counts 2.
		assertEquals(1, dao.insertOrUpdate(cache("/TTService", "{\"a\":1}", "v1")));
		assertEquals(2, dao.insertOrUpdate(cache("/TTService", "{\"a\":2}", "w1")));
		assertEquals(1, dao.insertOrUpdate(cache("/TTService", "{\"a\":1}", "v2")));

		// Lookups ignore data; the same params under another url find nothing and give null.
		assertEquals("v2", dao.findWebCache(cache("/TTService", "{\"a\":1}", "")));
		assertEquals("w1", dao.findWebCache(cache("/TTService", "{\"a\":2}", "")));
		assertNull(dao.findWebCache(cache("/other", "{\"a\":1}", "")));
		assertEquals(2, dao.findAll().size());
	}

	@Test
	public void daoRules() {
		Application app = RuntimeEnvironment.getApplication();
		WebCacheDao caches = new WebCacheDao(new DatabaseHelper(app));
		// auto-increment key: the entity's id is not written, and ids are not reused
		assertEquals(1, caches.insert(cache("u1", "", "d1")));
		assertEquals(2, caches.insert(cache("u2", "", "d2")));
		// delete by id returns the rows removed: after ids 1 and 2, deleting 2 and inserting gives
		// 3.
		assertEquals(1, caches.delete(2));
		assertEquals(3, caches.insert(cache("u3", "", "d3")));
		assertEquals("u3", caches.get(3).getUrl());
		assertNull(caches.get(2));

		// plain key: written with the row; update and insertOrUpdate go by it
		SellerDao sellers = new SellerDao(new DatabaseHelper(app));
		// Classes split as x: a, b; y: c; z: d (and e below), which fixes the grouping counts.
		sellers.insert(seller("a", "A", "x"));
		sellers.insert(seller("b", "B", "x"));
		sellers.insert(seller("c", "C", "y"));
		sellers.insert(seller("d", "D", "z"));
		assertEquals(1, sellers.update(seller("a", "A2", "x")));
		// b already exists, so this updates it and returns 1; e is new, making five rows.
		assertEquals(1, sellers.insertOrUpdate(seller("b", "B2", "x")));
		sellers.insertOrUpdate(seller("e", "E", "z"));
		assertEquals("A2", sellers.get("a").getSeller_name());
		assertEquals("B2", sellers.get("b").getSeller_name());
		assertEquals(5, sellers.findAll().size());

		// find: selected columns only, selection, order, limit, grouping
		ArrayList<SellerPojo> found = sellers.find(new String[] { "seller_id" }, "seller_class = ?", new String[] { "x" },
				null, null, "seller_id DESC", "1");
		assertEquals(1, found.size());
		assertEquals("b", found.get(0).getSeller_id());
		assertEquals("", found.get(0).getSeller_name());
		// Grouping by class gives three rows; the having clause keeps x (a, b) and z (d, e) but
		// drops y, which holds only c.
		assertEquals(3, sellers.find(new String[] { "seller_class" }, null, null, "seller_class", null, null, null).size());
		assertEquals(2, sellers.find(null, null, null, "seller_class", "count(*) > 1", null, null).size());

		// raw queries, statements and maps
		assertEquals("C", sellers.rawQuery("select * from UserJSONPojo where seller_class = ?", new String[] { "y" }).get(0).getSeller_name());
		assertTrue(sellers.isExist("select 1 from UserJSONPojo where seller_id = ?", new String[] { "c" }));
		assertFalse(sellers.isExist("select 1 from UserJSONPojo where seller_id = ?", new String[] { "q" }));
		// The value is bound rather than pasted into the SQL, so its quote is stored and read back
		// unchanged.
		sellers.execSql("update UserJSONPojo set seller_remark = ? where seller_id = ?", new Object[] { "r'1", "c" });
		List<java.util.Map<String, String>> maps = sellers.query2MapList(
				"select seller_id, seller_remark from UserJSONPojo where seller_id = ?", new String[] { "c" });
		assertEquals("c", maps.get(0).get("seller_id"));
		assertEquals("r'1", maps.get(0).get("seller_remark"));

		// delete forms
		assertEquals(0, sellers.delete());
		assertEquals(2, sellers.delete("a", "b"));
		assertEquals(1, sellers.delete("seller_class = ?", new Object[] { "y" }));
		assertEquals(1, sellers.delete((Object) "d"));
		assertEquals(1, sellers.deleteAll());
		assertTrue(sellers.findAll().isEmpty());

		// an upgrade drops and remakes the tables
		caches.insert(cache("u4", "", "d4"));
		assertEquals(0, new WebCacheDao(new DatabaseHelper(app, "bs_lib.db", 2)).findAll().size());
	}

	@Test
	public void helperByDeviceNumberCloses() {
		new DatabaseHelper(RuntimeEnvironment.getApplication(), "42").close();
	}

	@Table(tableName = "Typed")
	static class Typed {
		@Column(columnName = "code", primaryKey = true, length = 8)
		String code;
		@Column(columnName = "n", defaultValue = "7")
		int n;
		@Column(columnName = "big")
		Long big;
		@Column(columnName = "flag")
		boolean flag;
		@Column(columnName = "price")
		double price;
		@Column(columnName = "rate")
		Float rate;
		@Column(columnName = "image")
		byte[] image;
		@Column(columnName = "note", defaultValue = "it's")
		String note;
		String notAColumn;
	}

	@Test
	public void tableManagerTypes() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		List<Class<?>> classes = Collections.<Class<?>>singletonList(Typed.class);
		TableManager.createTables(db, classes);
		StringBuilder columns = new StringBuilder();
		// table_info rows hold the name at 1, type at 2, default at 4 and primary-key flag at 5.
		Cursor c = db.rawQuery("PRAGMA table_info(Typed)", null);
		while (c.moveToNext()) {
			columns.append(c.getString(1)).append(' ').append(c.getString(2)).append(' ').append(c.getInt(5))
					.append(' ').append(c.getString(4)).append(';');
		}
		c.close();
		// Expected mapping: String to TEXT, with length 8 giving TEXT(8); int, Long and boolean to
		// INTEGER; double and Float to REAL; byte[] to BLOB. Defaults become quoted SQL literals,
		// so it's turns into 'it''s', and only code has the key flag.
		assertEquals("code TEXT(8) 1 null;n INTEGER 0 '7';big INTEGER 0 null;flag INTEGER 0 null;price REAL 0 null;"
				+ "rate REAL 0 null;image BLOB 0 null;note TEXT 0 'it''s';", columns.toString());

		TableManager.dropTables(db, classes);
		c = db.rawQuery("select name from sqlite_master where name = 'Typed'", null);
		assertEquals(0, c.getCount());
		c.close();
	}
}

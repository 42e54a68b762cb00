/*
 * Drives the base library's static helpers and pins their exact outputs: date arithmetic and
 * Chinese date and duration text, pinyin initials, bean-JSON conversion, preferences, MD5, status
 * messages and two thread pools. Item and Order are plain beans whose get/set pairs the converters
 * use. printed captures stdout for the printing methods, and dateUtilsCases changes the default
 * time zone only inside a finally-guarded block.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import com.belleno.util.md5.MD5;
import com.belleno.util.md5.Md5Digest;
import com.belleno.util.md5.Md5Util;
import com.lz.util.ErrorMessages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base library's utilities, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	/**
	 * System.out is restored in finally even if r throws; carriage returns are removed so expected
	 * text uses \n alone.
	 */
	private static String printed(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return out.toString().replace("\r", "");
	}

	private static Calendar ago(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, -amount);
		return c;
	}

	@Test
	public void dateUtilsCases() throws Exception {
		// 485 minutes are 8 h 5 min, giving 08:05; 1500 minutes give 25:00, so hours do not wrap
		// at 24.
		assertEquals("08:05", DateUtils.formatMinutesAsTime(485));
		assertEquals("25:00", DateUtils.formatMinutesAsTime(1500));
		assertEquals(3, DateUtils.daysBetween("2000-01-01", "2000-01-03"));
		// a day shortened by the clock going forward still counts whole
		TimeZone zone = TimeZone.getDefault();
		// That New York day is 23 hours long because the clocks moved forward, yet the pair still
		// counts 2 like any two days.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(2, DateUtils.daysBetween("2000-04-02", "2000-04-03"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// A date-only string reads as midnight and the same instant gives 1, so the count is one
		// above the difference; 2500 ms give 2501 below.
		assertEquals(1, DateUtils.millisBetween("2000-01-01", "2000-01-01 00:00:00"));
		Calendar from = DateUtils.parseCalendar("2000-01-05 10:00:00"), to = (Calendar) from.clone();
		to.add(Calendar.MILLISECOND, 2500);
		// 2.5 seconds give 3: a part second counts as a whole one.
		assertEquals(3, DateUtils.secondsBetween(from, to));
		assertEquals(2501, DateUtils.millisBetweenCalendars(from, to));
		assertEquals("2000-01-05 10:00:00", DateUtils.formatDateTime(from));
		assertEquals("2000-01-05", DateUtils.formatDate(DateUtils.parseCalendar("2000-01-05")));
		try {
			DateUtils.parseCalendar("2000/01/05 10:00:00");
			fail();
		} catch (java.text.ParseException e) {
		}
		// From 10 Feb 2000: (-2, 0) gives 29 Feb, the month's last day in a leap year; (2, -1)
		// gives 31 Jan; (3, 5) adds five days and keeps 08:30:00.
		assertEquals("2000-02-29", DateUtils.formatDate(DateUtils.getShiftedCalendar("2000-02-10", -2, 0)));
		assertEquals("2000-01-31", DateUtils.formatDate(DateUtils.getShiftedCalendar("2000-02-10", 2, -1)));
		assertEquals("2000-02-15 08:30:00", DateUtils.formatDateTime(DateUtils.getShiftedCalendar("2000-02-10 08:30:00", 3, 5)));
		// month is the yyyy-MM- prefix of today; (2, 0) starts with the 1st of this month, (-3, 0)
		// with 31 December of this year.
		String month = DateUtils.formatDate(Calendar.getInstance()).substring(0, 8);
		assertTrue(DateUtils.getRelativeDate(2, 0).startsWith(month + "01 "));
		assertTrue(DateUtils.getRelativeDate(-3, 0).startsWith(month.substring(0, 5) + "12-31 "));
		assertEquals(17, DateUtils.getCurrentDateTimeCompact().length());

		// Units roll over only above a whole unit: 60 stays 60秒 and 3600 stays 60分钟, and a zero
		// minute part, as in 3605, is written 零.
		assertEquals("60秒", DateUtils.formatDuration(60));
		assertEquals("1分钟1秒", DateUtils.formatDuration(61));
		assertEquals("60分钟", DateUtils.formatDuration(3600));
		assertEquals("1小时2分钟5秒", DateUtils.formatDuration(3725));
		assertEquals("1小时零5秒", DateUtils.formatDuration(3605));
		assertEquals("1小时2分钟5秒", DateUtils.formatDurationWithDays(3725, false));
		// Zero hours still show once there are days; false drops the seconds only when days
		// appear, since 3725 keeps them.
		assertEquals("1天0小时", DateUtils.formatDurationWithDays(86400, true));
		assertEquals("1天1小时1分钟1秒", DateUtils.formatDurationWithDays(90061, true));
		assertEquals("1天1小时1分钟", DateUtils.formatDurationWithDays(90061, false));

		// 19 January is still Capricorn, the 20th Aquarius, 22 December Capricorn again; month 13
		// gives an empty string.
		assertEquals("摩羯座", DateUtils.getZodiacSign(1, 19));
		assertEquals("水瓶座", DateUtils.getZodiacSign(1, 20));
		assertEquals("摩羯座", DateUtils.getZodiacSign(12, 22));
		assertEquals("", DateUtils.getZodiacSign(13, 1));
		// Exactly ten years ago gives 10; one day later the birthday is still ahead, giving 9;
		// unparseable text gives 0.
		Calendar born = ago(Calendar.YEAR, 10);
		assertEquals(10, DateUtils.getAge(DateUtils.formatDate(born)));
		born.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(9, DateUtils.getAge(DateUtils.formatDate(born)));
		assertEquals(0, DateUtils.getAge("someday"));

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 9);
		today.set(Calendar.MINUTE, 5);
		assertEquals("09:05", DateUtils.formatSmartDateTimeOf(today));
		// Day 1, or day 2 when today is the 1st, always differs from today in the same month and
		// year, adding MM月dd日; another year adds yyyy年.
		today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		assertEquals(String.format("%02d月%02d日09:05", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
				DateUtils.formatSmartDateTimeOf(today));
		assertEquals("1999年01月02日03:04", DateUtils.formatSmartDateTime("1999-01-02 03:04:00"));
		Calendar lastYear = ago(Calendar.YEAR, 1);
		assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日HH:mm").format(lastYear.getTime()),
				DateUtils.formatSmartDateTimeOf(lastYear));
		// Buckets truncate: 630 s reads as 10分钟前, 301 min as 5小时前, 49 h as 2天前, 40 days as 1个月前;
		// one minute is still 刚刚.
		assertEquals("刚刚", DateUtils.formatTimeAgoOf(ago(Calendar.MINUTE, 1)));
		assertEquals("10分钟前", DateUtils.formatTimeAgoOf(ago(Calendar.SECOND, 630)));
		assertEquals("5小时前", DateUtils.formatTimeAgoOf(ago(Calendar.MINUTE, 301)));
		assertEquals("2天前", DateUtils.formatTimeAgoOf(ago(Calendar.HOUR, 49)));
		assertEquals("1个月前", DateUtils.formatTimeAgoOf(ago(Calendar.DAY_OF_MONTH, 40)));
		assertEquals("半年前", DateUtils.formatTimeAgoOf(ago(Calendar.DAY_OF_MONTH, 200)));
		int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// The sums fit the months ending at the given month and wrapping over the year end: (2, 3)
		// is December to February, 31 + 31 + 28 = 90; (3, 6) is October to March, 182.
		assertEquals(90, DateUtils.sumMonthDays(days, 2, 3));
		assertEquals(182, DateUtils.sumMonthDays(days, 3, 6));
	}

	@Test
	public void pinyinInitialsCases() {
		// With an empty argument array printSamples still prints two lines of initials.
		assertEquals("WXM\nTKFS\n", printed(() -> PinyinInitials.printSamples(new String[0])));
		// Surrounding spaces are dropped and each Han character gives its uppercase initial.
		assertEquals("ZSHB", PinyinInitials.getInitials(" 张三汇报 "));
		// ASCII letters are uppercased, the digit 1 becomes 0, as does é, and 重 gives C.
		assertEquals("AB0CX", PinyinInitials.getInitials("ab1重鑫"));
		assertEquals("HJLT", PinyinInitials.getInitials("哈击垃他"));
		assertEquals("0", PinyinInitials.getInitials("é"));
		// getFirstLetters keeps only the first initial after leading spaces; null gives an empty
		// string from both methods.
		assertEquals("L", PinyinInitials.getFirstLetters("  李四"));
		assertEquals("", PinyinInitials.getFirstLetters(null));
		assertEquals("", PinyinInitials.getInitials(null));
	}

	public static class Item {
		private String name;
		private int qty;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
	}

	/**
	 * One property per type branch; note starts as keep so a JSON null can be seen to leave it,
	 * and rate, weight and size have only setters, so their fields are read directly.
	 */
	public static class Order {
		private int count;
		private long total;
		private double price;
		private Boolean paid;
		private boolean onSale;
		private String note = "keep";
		private Calendar day;
		private Date at;
		private Item item;
		private ArrayList<Item> items;
		private ArrayList<String> tags;
		private Double rate;
		private float weight;
		private Float size;
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public long getTotal() { return total; }
		public void setTotal(long total) { this.total = total; }
		public double getPrice() { return price; }
		public void setPrice(double price) { this.price = price; }
		public Boolean getPaid() { return paid; }
		public void setPaid(Boolean paid) { this.paid = paid; }
		public boolean getOnSale() { return onSale; }
		public void setOnSale(boolean onSale) { this.onSale = onSale; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
		public Calendar getDay() { return day; }
		public void setDay(Calendar day) { this.day = day; }
		public Date getAt() { return at; }
		public void setAt(Date at) { this.at = at; }
		public Item getItem() { return item; }
		public void setItem(Item item) { this.item = item; }
		public ArrayList<Item> getItems() { return items; }
		public void setItems(ArrayList<Item> items) { this.items = items; }
		public ArrayList<String> getTags() { return tags; }
		public void setTags(ArrayList<String> tags) { this.tags = tags; }
		public void setRate(Double rate) { this.rate = rate; }
		public void setWeight(float weight) { this.weight = weight; }
		public void setSize(Float size) { this.size = size; }
	}

	@Test
	public void beanJsonConverterTypeRules() throws Exception {
		JSONObject in = new JSONObject("{count:3,total:5,price:2.5,paid:'true',note:null,day:'2000-01-02',"
				+ "at:'2000-01-02 03:04:05',item:{name:'a',qty:'2'},items:[{name:'b',qty:1},5],tags:['x',1,'y']}");
		Order o = BeanJsonConverter.fillFromJsonObject(in, new Order());
		assertEquals(3, o.getCount());
		assertEquals(5L, o.getTotal());
		assertEquals(2.5, o.getPrice(), 0);
		// The string 'true' becomes Boolean.TRUE, a null leaves note as keep, a date-only string
		// becomes midnight and qty '2' becomes 2.
		assertEquals(Boolean.TRUE, o.getPaid());
		assertEquals("keep", o.getNote());
		assertEquals("2000-01-02 00:00:00", DateUtils.formatDateTime(o.getDay()));
		assertEquals(DateUtils.parseCalendar("2000-01-02 03:04:05").getTime(), o.getAt());
		assertEquals(2, o.getItem().getQty());
		// Elements that do not fit are dropped: 5 is not an object in items and 1 is not a string
		// in tags.
		assertEquals(1, o.getItems().size());
		assertEquals("b", o.getItems().get(0).getName());
		assertEquals(Arrays.asList("x", "y"), o.getTags());
		// a bad string leaves the value; prefixes and maps read the same way
		BeanJsonConverter.fillFromJsonObject(new JSONObject("{count:'many',total:'7'}"), o);
		// 'many' does not parse, so count stays 3, while '7' becomes 7.
		assertEquals(3, o.getCount());
		assertEquals(7L, o.getTotal());
		BeanJsonConverter.fillFromJsonObjectWithPrefix(new JSONObject("{o_count:8,count:9}"), o, "o_");
		// Only the prefixed key is read: o_count gives 8 and count 9 is ignored.
		assertEquals(8, o.getCount());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("total", 11);
		map.put("note", "n");
		BeanJsonConverter.fillFromMap(map, o);
		assertEquals(11L, o.getTotal());
		assertEquals("n", o.getNote());
		ArrayList<Item> list = BeanJsonConverter.fillFromJsonArray(new JSONArray("[{name:'p'},{name:'q',qty:4}]"), Item.class);
		assertEquals(4, list.get(1).getQty());

		Order empty = new Order();
		JSONObject out = BeanJsonConverter.beanToJsonObject(empty);
		// A null list is left out, a null bean property becomes an empty object and getClass
		// yields no class key.
		assertFalse(out.has("items"));
		assertEquals(0, out.getJSONObject("item").length());
		assertEquals("keep", out.getString("note"));
		assertFalse(out.has("class"));
		o.getTags().clear();
		out = BeanJsonConverter.beanToJsonObject(o);
		// An empty list, unlike a null one, is written as an empty array.
		assertEquals(0, out.getJSONArray("tags").length());
		assertEquals("b", out.getJSONArray("items").getJSONObject(0).getString("name"));
		assertEquals(8, out.getInt("count"));
		assertEquals(0, BeanJsonConverter.beanToJsonObject(null).length());
		// a JSON boolean and a whole number reach primitive setters: a written bean comes back
		o.setPrice(4);
		o.setOnSale(true);
		Order back = BeanJsonConverter.fillFromJsonObject(new JSONObject(BeanJsonConverter.beanToJsonObject(o).toString()), new Order());
		assertTrue(back.getOnSale());
		assertEquals(4.0, back.getPrice(), 0);
		// JSON numbers reach Double, float and Float setters
		back = BeanJsonConverter.fillFromJsonObject(new JSONObject("{rate:3,weight:2.5,size:7}"), new Order());
		assertEquals(Double.valueOf(3), back.rate);
		assertEquals(2.5f, back.weight, 0);
		assertEquals(Float.valueOf(7), back.size);
	}

	@Test
	public void jsonUtilsAndPreferences() throws Exception {
		Item i = JsonUtils.parseJson("{\"name\":\"a\",\"qty\":2}", Item.class);
		assertEquals(2, i.getQty());
		JSONObject obj = JsonUtils.toJsonObject(i);
		assertEquals("a", obj.getString("name"));
		Item copy = JsonUtils.parseJsonObjectInstance(obj, new Item());
		assertEquals("a", copy.getName());
		assertEquals(2, JsonUtils.parseJsonArray(new JSONArray("[{qty:1},{qty:2}]"), Item.class).get(1).getQty());

		Context ctx = RuntimeEnvironment.getApplication();
		// Missing keys give null for strings, -1 for numbers and false for booleans.
		assertNull(PreferencesUtils.getString(ctx, "k"));
		assertEquals(-1, PreferencesUtils.getInt(ctx, "k"));
		assertEquals(-1L, PreferencesUtils.getLong(ctx, "k"));
		assertEquals(-1f, PreferencesUtils.getFloat(ctx, "k"), 0);
		assertFalse(PreferencesUtils.getBoolean(ctx, "k"));
		// Each put returns a boolean; with && a false skips the puts after it.
		assertTrue(PreferencesUtils.putString(ctx, "s", "v") && PreferencesUtils.putInt(ctx, "i", 3)
				&& PreferencesUtils.putLong(ctx, "l", 4L) && PreferencesUtils.putFloat(ctx, "f", 1.5f)
				&& PreferencesUtils.putBoolean(ctx, "b", true));
		assertEquals("v", PreferencesUtils.getString(ctx, "s"));
		assertEquals(3, PreferencesUtils.getInt(ctx, "i"));
		assertEquals(4L, PreferencesUtils.getLong(ctx, "l"));
		assertEquals(1.5f, PreferencesUtils.getFloat(ctx, "f"), 0);
		assertTrue(PreferencesUtils.getBoolean(ctx, "b"));
		// Values live in the private preferences file named PreferencesUtils, so code reading that
		// file directly sees them.
		assertEquals("v", ctx.getSharedPreferences("PreferencesUtils", Context.MODE_PRIVATE).getString("s", null));
	}

	@Test
	public void md5AgainstKnownDigests() {
		// Md5Util gives uppercase hex; Md5Digest.toString below gives lowercase hex after an MD5:
		// prefix.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.md5Hex(""));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5Hex("abc"));
		assertEquals("A7BAC2239FCDCB3A067903D8077C4A07", Md5Util.md5Hex("中文"));
		MD5 md = new MD5();
		md.update("The quick brown fox jumps over the lazy dog");
		Md5Digest d = new Md5Digest(md);
		assertEquals("MD5:9e107d9d372bb6826bd81d3542a419d6", d.toString());
		assertEquals(16, d.hashLength());
		// A digest rebuilt from the hash bytes is equal with the same hashCode; a 15-byte hash is
		// rejected, as 16 bytes are needed.
		Md5Digest same = new Md5Digest(d.getHash());
		assertEquals(d, same);
		assertEquals(d.hashCode(), same.hashCode());
		try {
			new Md5Digest(new byte[15]);
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void errorMessagesAndThreadPools() throws Exception {
		// Known codes map to fixed messages; an unknown code such as 999 falls back to 其他错误.
		assertEquals("成功", ErrorMessages.getStatusMessage(0));
		assertEquals("该手机号已被注册", ErrorMessages.getStatusMessage(18));
		assertEquals("其他错误", ErrorMessages.getStatusMessage(999));
		assertEquals("未知状态：150\n", printed(() -> ErrorMessages.main(new String[0])));

		final String[] names = new String[2];
		// Tasks write thread names into the array; await returning true makes those writes visible
		// to the asserts, and its timeout fails a stuck pool instead of hanging.
		final CountDownLatch done = new CountDownLatch(2);
		NetworkThreadPool.execute(() -> {
			names[0] = Thread.currentThread().getName();
			done.countDown();
		});
		WorkerThreadPool.execute(() -> {
			names[1] = Thread.currentThread().getName();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(names[0].startsWith("myThreadPool thread:"));
		assertTrue(names[1].startsWith("myThreadPool thread:"));
	}
}

/*
 * Static helpers that turn the current time, or a "yyyy-MM-dd" string with an optional "HH:mm:ss"
 * part, into Calendar values. They shift those values to week, month or year boundaries, measure
 * the gap between two instants, and render times, durations, ages and zodiac names as text. Every
 * method that takes a string goes through parseCalendar, so all of them share its
 * default-time-zone, lenient parsing and its exceptions. Each method reads the clock anew through
 * Calendar.getInstance and no state is shared between calls, so "today" follows the JVM's default
 * time zone and locale. Most formatters build their text by hand with two-digit padding.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 日期操作类
 */
public class DateUtils {
    

	/**
	 * 按过滤类型取相对日期 型如：yyyy-MM-dd hh:mm:ss <br />
	 * 过滤类型：1 本周周日，2 本月第一天，3 本年第一天，-1 本周周六，-2 本月最后一天，-3 本年最后一天<br />
	 * 日期偏移：+n 表示n天后，-n 表示n天前，0 表示日期当天
	 * 
	 * @param filterType
	 *            过滤类型
	 * @param amount
	 *            偏移量
	 * @return 返回过滤日期，类型：yyyy-MM-dd hh:mm:ss
	 * @throws Exception
	 */
	public static String getRelativeDate(int filterType,int amount) throws Exception {
		// Starts from now, so the returned string keeps the current time of day and only the date
		// fields move.
		Calendar iTime = Calendar.getInstance();

        // Setting DAY_OF_WEEK stays inside the current week, and which Sunday or Saturday that is
        // follows the Calendar's locale-dependent first day of week. Any filterType other than the
        // six listed leaves today unchanged.
        if (filterType == 1) {
            iTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		} else if (filterType == 2) {
			iTime.set(Calendar.DAY_OF_MONTH, 1);
		} else if (filterType == 3) {
			iTime.set(Calendar.DAY_OF_YEAR, 1);
		} else if (filterType == -1) {
			iTime.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		} else if (filterType == -2) {
			// Last day of the month: step into next month, go to its first day, then back one day,
			// so month length and leap years come from Calendar. From a 31st the month add clamps
			// to the next month's last day, and setting day 1 afterwards makes that harmless.
			iTime.add(Calendar.MONTH, 1);
			iTime.set(Calendar.DAY_OF_MONTH, 1);
			iTime.add(Calendar.DAY_OF_MONTH, -1);
		} else if (filterType == -3) {
			// December always has 31 days, so setting both fields directly lands on the year's
			// last day.
			iTime.set(Calendar.MONTH, Calendar.DECEMBER);
			iTime.set(Calendar.DATE, 31);
		}
		// The offset is applied after the boundary, so filterType 2 with amount -1 gives the last
		// day of the previous month.
		if (amount != 0) {
			iTime.add(Calendar.DAY_OF_MONTH, amount);
		}

        // MONTH is zero-based, hence the +1, and HOUR_OF_DAY gives a 24-hour clock.
        return iTime.get(Calendar.YEAR) + "-"
                + String.format("%02d", (iTime.get(Calendar.MONTH) + 1)) + "-"
                + String.format("%02d", iTime.get(Calendar.DATE)) + " "
                + String.format("%02d", iTime.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", iTime.get(Calendar.MINUTE)) + ":" + String.format("%02d", iTime.get(Calendar.SECOND));
	}

	/**
	 * 把一整数（分钟数）格式化为时间，时间型如：08:08
	 * 
	 * @param inTime
	 * @return
	 */
	public static String formatMinutesAsTime(int inTime) {
		// Splits the count into a quotient and a remainder by 60, and the hours do not wrap at 24:
		// 485 gives "08:05" and 1500 gives "25:00". Only a one-digit part is left-padded with a
		// zero.
		StringBuffer showTime = new StringBuffer();
		String min = new String(inTime % 60 + "");
		String hour = new String(inTime / 60 + "");
		if (Pattern.matches("\\d{1}", min))
			min = "0" + min;
		if (Pattern.matches("\\d{1}", hour))
			hour = "0" + hour;
		showTime.append(hour);
		showTime.append(":");
		showTime.append(min);
		return showTime.toString();
	}

	/**
	 * 获取偏移日期 型如：yyyy-MM-dd hh:mm:ss <br />
	 * 过滤类型：1 本周周日，2 本月第一天，-1 本周周六，-2 本月最后一天<br />
	 * 日期偏移：+n 表示n天后，-n 表示n天前，0 表示日期当天
	 * 
	 * @param inTime
	 *            原时间
	 * @param filterType
	 *            过滤类型
	 * @param amount
	 *            偏移量
	 * @return 返回Calendar 类型的日期
	 * @throws Exception
	 */
    public static Calendar getShiftedCalendar(String inTime,int filterType,int amount) throws Exception {
        // Same boundary and offset steps as getRelativeDate, but applied to the parsed input
        // instead of now. Filter types 3 and -3 are not handled here, so only the offset changes
        // the parsed date.
        Calendar iTime = parseCalendar(inTime);
        if (filterType == 1) {
            iTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        } else if (filterType == 2) {
            iTime.set(Calendar.DAY_OF_MONTH, 1);
        } else if (filterType == -1) {
            iTime.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        } else if (filterType == -2) {
            iTime.add(Calendar.MONTH, 1);
            iTime.set(Calendar.DAY_OF_MONTH, 1);
            iTime.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (amount != 0) {
            iTime.add(Calendar.DAY_OF_MONTH, amount);
        }

        return iTime;
    }

	/**
	 * 计算差天数
	 * 
	 * @param fdate
	 *            开始日期
	 * @param tdate
	 *            结束日期
	 * @return 返回日期差值
	 * @throws Exception
	 */
    public static long daysBetween(String fdate, String tdate) throws Exception {
        Calendar fDate = parseCalendar(fdate);
        Calendar tDate = parseCalendar(tdate);

        // Integer division drops any partial day before one is added, so the count includes both
        // ends: 2000-01-01 to 2000-01-03 gives 2 + 1 = 3. The zone and daylight-saving offsets
        // are added, so a day shortened by a clock change still counts whole.
        long dateCount = (tDate.getTimeInMillis() + tDate.get(Calendar.ZONE_OFFSET) + tDate.get(Calendar.DST_OFFSET)
                - fDate.getTimeInMillis() - fDate.get(Calendar.ZONE_OFFSET) - fDate.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60 * 24);

		return dateCount + 1;
	}

    /**
     * Signed millisecond gap between the two parsed strings plus one, so equal inputs give 1 and a
     * tdate one millisecond earlier gives 0.
     */
    public static long millisBetween(String fdate, String tdate) throws Exception {
        Calendar fDate = parseCalendar(fdate);
        Calendar tDate = parseCalendar(tdate);

        long dateCount = (tDate.getTimeInMillis() - fDate.getTimeInMillis());

        return dateCount + 1;
    }

    /**
     * 计算差秒数
     *
     * @param fDate
     *            开始日期
     * @param tDate
     *            结束日期
     * @return 返回日期差值
     * @throws Exception
     */
    public static long secondsBetween(Calendar fDate, Calendar tDate) throws Exception {
        // Division truncates toward zero before one is added: a 1500 ms gap gives 1 + 1 = 2, and
        // any gap under one second gives 1.
        long dateCount = (tDate.getTimeInMillis() - fDate.getTimeInMillis()) / (1000);

        return dateCount + 1;
    }

    /**
     * 计算相差毫秒数
     *
     * @param fDate
     *            开始日期
     * @param tDate
     *            结束日期
     * @return 返回日期差值
     * @throws Exception
     */
    public static long millisBetweenCalendars(Calendar fDate, Calendar tDate) throws Exception {
        // Raw millisecond gap plus one, like millisBetween but on Calendars the caller has already
        // built.
        long dateCount = tDate.getTimeInMillis() - fDate.getTimeInMillis();

        return dateCount + 1;
    }

	/**
	 * 将输入时间串转换成Calendar类型对象
	 * 
	 * @param inTime
	 *            日期变量，以“-”分隔，如：2000-01-01
	 * @return 返回改日期的Calendar对象
	 * @throws Exception
	 */
    public static Calendar parseCalendar(String inTime) throws Exception {
        Calendar iTime = Calendar.getInstance();
        String dateTime = inTime;
        // Inputs of up to 10 characters get midnight appended so one pattern parses both forms.
        // Longer inputs must carry the full time part, or parse throws ParseException; a null
        // input throws NullPointerException here.
        if (inTime.length() <= 10) {
            dateTime = inTime + " 00:00:00";
        }
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared.
        // It is lenient by default, so month 13 rolls into the next year instead of failing.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        iTime.setTime(sDateFormat.parse(dateTime));

        return iTime;
	}

	/**
	 * 格式化日期，返回格式为：2000-01-01
	 * 
	 * @param date
	 *            要转换的日期对象
	 * @return 返回一字符串时间
	 * @throws Exception
	 */
    public static String formatDate(Calendar date) throws Exception {
        // The year is printed unpadded, and only the month and day are fixed at two digits.
        String strDate = "";
        strDate += String.valueOf(date.get(Calendar.YEAR)) + "-";
        strDate += String.format("%02d", (date.get(Calendar.MONTH) + 1)) + "-";
        strDate += String.format("%02d", date.get(Calendar.DAY_OF_MONTH));

        return strDate;
    }

	/**
	 * 格式化日期时间，返回格式为：2000-01-01 10:00:00
	 * 
	 * @param date
	 *            要转换的日期对象
	 * @return 返回一字符串时间
	 * @throws Exception
	 */
    public static String formatDateTime(Calendar date) throws Exception {
        // Same date layout as formatDate, followed by a 24-hour time with zero-padded fields.
        String strDate = "";
        strDate += String.valueOf(date.get(Calendar.YEAR)) + "-";
        strDate += String.format("%02d", (date.get(Calendar.MONTH) + 1)) + "-";
        strDate += String.format("%02d", date.get(Calendar.DAY_OF_MONTH)) + " ";
        strDate += String.format("%02d", date.get(Calendar.HOUR_OF_DAY)) + ":";
        strDate += String.format("%02d", date.get(Calendar.MINUTE)) + ":";
        strDate += String.format("%02d", date.get(Calendar.SECOND));

        return strDate;
	}

	/**
	 * 获取当前时分，格式为：10:15
	 * 
	 * @return String
	 */
	public static String getCurrentHourMinute() {
		// Uses a 24-hour clock, so a quarter past ten at night gives 22:15.
		Calendar nTime = Calendar.getInstance();
        return String.format("%02d", nTime.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", nTime.get(Calendar.MINUTE));
	}

	/**
	 * 获取当前时间，格式为：2000-01-01 10:00:00
	 * 
	 * @return String
	 */
	public static String getCurrentDateTime() {
		// Gives the same text as getRelativeDate(0, 0), built from a fresh clock reading.
		Calendar nTime = Calendar.getInstance();

        return nTime.get(Calendar.YEAR) + "-"
                + String.format("%02d", (nTime.get(Calendar.MONTH) + 1)) + "-"
                + String.format("%02d", nTime.get(Calendar.DATE)) + " "
                + String.format("%02d", nTime.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", nTime.get(Calendar.MINUTE)) + ":"
                + String.format("%02d", nTime.get(Calendar.SECOND));
	}

	/**
	 * 获取当前带毫秒的日期时间,格式如下：yyyy-MM-DD hh:mm:ss.sss
	 * 
	 * @return 当前时间
	 */
	public static String getCurrentDateTimeMillis() {
		// No field is padded here, so the length varies: a time of 09:05:03.007 prints as 9:5:3.7.
		Calendar nTime = Calendar.getInstance();
        return nTime.get(Calendar.YEAR) +
                "-" + (nTime.get(Calendar.MONTH) + 1) +
                "-" + nTime.get(Calendar.DATE) + " " +
                nTime.get(Calendar.HOUR_OF_DAY) +
                ":" + nTime.get(Calendar.MINUTE) +
                ":" + nTime.get(Calendar.SECOND) +
                "." + nTime.get(Calendar.MILLISECOND);
	}

	/**
	 * 获取当前时间，格式17位如：20120228143345152
	 * 
	 * @return String
	 */
	public static String getCurrentDateTimeCompact() {
		// Every field after the year is zero-padded, with milliseconds to three digits. For
		// four-digit years the result is therefore 17 digits, and comparing the strings as text
		// matches time order.
		String strDate = "";
		Calendar date = Calendar.getInstance();
        strDate += String.valueOf(date.get(Calendar.YEAR));
        strDate += String.format("%02d", (date.get(Calendar.MONTH) + 1));
        strDate += String.format("%02d", date.get(Calendar.DAY_OF_MONTH));
        strDate += String.format("%02d", date.get(Calendar.HOUR_OF_DAY));
        strDate += String.format("%02d", date.get(Calendar.MINUTE));
        strDate += String.format("%02d", date.get(Calendar.SECOND));
        strDate += String.format("%03d", date.get(Calendar.MILLISECOND));

        return strDate;
	}

	/**
	 * 根据生日日期获取星座
	 * 
	 * @param month
	 *            出生生日的月份
	 * @param day
	 *            出生生日的天数
	 * @return 星座
	 */
	public static String getZodiacSign(int month, int day) {
		// Each month is split at one cut-off day: days up to it get the first sign and later days
		// the next. The day is not range-checked, and a month outside 1-12 falls through the
		// switch and returns the empty string.
		String constellatory = "";
		switch (month) {
		case 1:
			constellatory = (day <= 19) ? "摩羯座" : "水瓶座";
			break;
		case 2:
			constellatory = (day <= 18) ? "水瓶座" : "双鱼座";
			break;
		case 3:
			constellatory = (day <= 20) ? "双鱼座" : "白羊座";
			break;
		case 4:
			constellatory = (day <= 19) ? "白羊座" : "金牛座";
			break;
		case 5:
			constellatory = (day <= 20) ? "金牛座" : "双子座";
			break;
		case 6:
			constellatory = (day <= 21) ? "双子座" : "巨蟹座";
			break;
		case 7:
			constellatory = (day <= 22) ? "巨蟹座" : "狮子座";
			break;
		case 8:
			constellatory = (day <= 22) ? "狮子座" : "处女座";
			break;
		case 9:
			constellatory = (day <= 22) ? "处女座" : "天枰座";
			break;
		case 10:
			constellatory = (day <= 23) ? "天枰座" : "天蝎座";
			break;
		case 11:
			constellatory = (day <= 22) ? "天蝎座" : "射手座";
			break;
		case 12:
			constellatory = (day <= 21) ? "射手座" : "摩羯座";
			break;
		}
		return constellatory;
	}

	/**
	 * 根据出生日期获取年龄
	 * 
	 * @param birthday
	 *            yyyy-MM-DD
	 * @return 返回整数
	 */
	public static int getAge(String birthday) {
		// Any parse failure, including a null birthday, is swallowed and reported as age 0, the
		// same value as a real age of zero.
		int age = 0;
		try {
			Calendar calendar = parseCalendar(birthday);
			age = calculateAge(calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {}// 暂时在此不处理异常
		return age;
	}

    /**
     * 根据生日日期获取年龄
     *
     * @param myyear
     *            生日年
     * @param mymonth
     *            生日月
     * @param myday
     *            生日日
     */
    public static int calculateAge(int myyear, int mymonth, int myday) {
        int age;
        // Age is the year difference, minus one while this year's birthday is still ahead: a later
        // birth month, or the same month with a later birth day. On the birthday itself the full
        // difference is returned. For example, birth month 5 and day 20, checked on month 5 day
        // 19, gives one less than the year gap.
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        if (month - mymonth == 0) {// 同月
            if (day - myday == 0) {
                age = year - myyear;
            } else if (day - myday > 0) {
                age = year - myyear;
            } else {
                age = year - myyear - 1;
            }
        } else if (month - mymonth > 0) {
            age = year - myyear;
        } else {
            age = year - myyear - 1;
        }
        return age;
    }

	/**
	 * 拼装发布时间。 规则：<br/>
	 * 如果是同一天，返回 hh:mm<br />
	 * 如果是同年，返回 MM月dd日hh:mm<br />
	 * 如果是不同年，返回 yyyy年MM月dd日hh:mm
	 * 
	 * @param dateStr
	 *            日期变量，以“-”分隔，如：2000-01-01
	 * @return
	 * @throws Exception
	 */
    public static String formatSmartDateTime(String dateStr) throws Exception {
        // Because parseCalendar is used, a date-only string counts as midnight and shows 00:00
        // when that date is today.
        Calendar inDate = parseCalendar(dateStr);
        return formatSmartDateTimeOf(inDate);
    }

	/**
	 * 拼装发布时间。 规则：<br/>
	 * 如果是同一天，返回 hh:mm<br />
	 * 如果是同年，返回 MM月dd日hh:mm<br />
	 * 如果是不同年，返回 yyyy年MM月dd日hh:mm
	 * 
	 * @param inDate
	 *            日期变量
	 * @return
	 * @throws Exception
	 */
    public static String formatSmartDateTimeOf (Calendar inDate)throws Exception{
        // The current date and the input are both reduced to a year string and an "MM月dd日" string,
        // so plain string equality decides which form is used.
        String outDate="";
        // 当前时间的年、月、日
        Calendar today = Calendar.getInstance();
		String year1 = String.valueOf(today.get(Calendar.YEAR));
        String dateStr1 = String.format("%02d", (today.get(Calendar.MONTH) + 1)) + "月" +
                String.format("%02d", today.get(Calendar.DAY_OF_MONTH)) + "日";

		// 评论时间的年、月、日
        String year2 = String.valueOf(inDate.get(Calendar.YEAR));
        String dateStr2 = String.format("%02d", (inDate.get(Calendar.MONTH) + 1)) + "月" +
                String.format("%02d", inDate.get(Calendar.DAY_OF_MONTH)) + "日";

        // A different year prints the year, the date and the time. The same year on another day
        // prints the date and the time. Only the same calendar date prints the time alone. The
        // second test also fires when the years differ, so the date is never dropped once the year
        // is shown.
        if( ! year1.equals(year2)){
			// 如果是不同年，加上 yyyy年
            outDate += (year2 + "年");
        }
        if( ! year1.equals(year2) || ! dateStr1.equals(dateStr2)){
            // 如果不是同年同月同日，加上 MM月dd日
            outDate +=dateStr2;
        }

        return outDate + String.format("%02d", inDate.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", inDate.get(Calendar.MINUTE));
    }

	/**
	 * 拼装“发布时间”，包括：刚刚、几分钟、几个小时、几天、几个月、半年前
	 * 
	 * @param dateStr
	 *            日期变量，以“-”分隔，如：2000-01-01
	 * @return
	 * @throws Exception
	 */
    public static String formatTimeAgo (String dateStr) throws Exception {
        // Parses first, so a date-only string counts from midnight of that day.
        Calendar inDate = DateUtils.parseCalendar(dateStr);
        return formatTimeAgoOf(inDate);
    }

    /**
     * 格式化持续时间-秒
     * 秒转换为{x小时}{x分钟}{x秒}
     * @param second
     * @return
     */
    public static String formatDuration(long second){
        String str = "";
        // Up to 60 seconds stays in seconds, so 60 prints as 60秒. Up to 3600 gives minutes plus
        // any nonzero remainder: 125 gives 2分钟5秒 and 3600 gives 60分钟. Negative input takes the
        // first branch.
        if (second <= 60) {
            str += second + "秒";
        } else if (second <= 3600) {
            str += second / 60 + "分钟";
            long minute = second % 60;
            if (minute != 0)
                str += minute % 60 + "秒";
        } else {
            // The variable hour first holds whole minutes. For 3725 seconds that is 62, which
            // writes 1小时; 62 % 60 = 2 adds 2分钟, and the 5 remaining seconds give 1小时2分钟5秒.
            long hour = second / 60;

            str += hour / 60 + "小时";

            hour = hour % 60;
            if (hour != 0)
                str += hour + "分钟";

            long minute = second % 60;
            if (minute != 0) {
                // When the minute part was zero, 零 fills the gap, so 3605 gives 1小时零5秒, while 7200
                // gives just 2小时.
                if(str.indexOf("分钟") == -1) {
                    //如果没有填充过分则填充"零"
                    str += "零";
                }
                str += minute % 60 + "秒";
            }
        }
        return str;
    }

    /**
     * 格式化持续时间-秒,数据可进入天
     * 秒转换为{x天}{x小时}{x分钟}{x秒}
     * @param second
     * @return
     */
    public static String formatDurationWithDays(long second, boolean secondFlag) {
        String str = "";
        // Below one day this follows formatDuration branch for branch, so those inputs give the
        // same text.
        if (second <= 60) {
            str += second + "秒";
        } else if (second <= 3600) {
            str += second / 60 + "分钟";
            long minute = second % 60;
            if (minute != 0)
                str += minute % 60 + "秒";
        } else if (second < 24 * 3600) {
            long hour = second / 60;

            str += hour / 60 + "小时";

            hour = hour % 60;
            if (hour != 0)
                str += hour + "分钟";

            long minute = second % 60;
            if (minute != 0) {
                if (str.indexOf("分钟") == -1) {
                    //如果没有填充过分则填充"零"
                    str += "零";
                }
                str += minute % 60 + "秒";
            }
        } else {
            // From one day up, days and hours are always written, even when the hour count is 0.
            // Minutes are written whenever anything remains past the hour. For 90061: 25 hours
            // gives 1天1小时, the remainder 61 gives 1分钟, and 1秒 is added only with secondFlag. 86430
            // gives 1天0小时0分钟, plus 30秒 with secondFlag.
            long hour = second / 3600;

            str += hour / 24 + "天";

            str += hour % 24 + "小时";

            long minute = second % 3600;
            if (minute != 0)
                str += minute / 60 + "分钟";

            if (secondFlag && second % 60 != 0)
                str += second % 60 + "秒";
        }
        return str;
    }

	/**
	 * 拼装“发布时间”，包括：刚刚、几分钟、几个小时、几天、几个月、半年前
	 * 
	 * @param inDate
	 *            日期变量
	 * @return
	 * @throws Exception
	 */
    public static String formatTimeAgoOf (Calendar inDate) throws Exception {
        // 当前时间的年、月、日
        Calendar today = Calendar.getInstance();
        // Milliseconds are integer-divided to whole seconds before the floating division, so
        // minutes keeps fractions of a minute. A future inDate gives a negative value and lands in
        // 刚刚.
        double minutes = (today.getTimeInMillis() - inDate.getTimeInMillis()) / 1000 / 60.0;
        String outDate = "";

        // Counts are truncated by cutting the decimal text at the dot, so 45.9 minutes shows 45分钟前
        // and 23.99 hours shows 23小时前.
        if (minutes < 3) {
            // 3分钟内
            outDate = "刚刚";
        } else if (minutes < 60) {
            // 1-60分钟
            outDate = String.valueOf(minutes).split("\\.")[0] + "分钟前";
        } else {
            double hours = minutes / 60;
            if (hours < 24) {
                // 1-24小时
                outDate = String.valueOf(hours).split("\\.")[0] + "小时前";
            } else {
                // 求this_m月份的天数
                int in_year = inDate.get(Calendar.YEAR);
                // Month lengths for the bands are counted backwards from the current month.
                // February gets 29 days when the input's year is divisible by 4.
                int this_m = today.get(Calendar.MONTH) + 1;
                int[] mday = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
                        30, 31 };
                if (in_year % 4 == 0) {
                    mday[1] = 29;
                }
                double days = hours / 24;
                // Each band compares days with the total length of the current month and the
                // months before it. In March of a non-leap year, 30.5 days shows 30天前, under 59
                // (31 + 28) shows 1个月前, and from 182, the six-month total, it shows 半年前.
                if (days < sumMonthDays(mday, this_m, 1)) {
                    // this_m天内
                    outDate = String.valueOf(days).split("\\.")[0] + "天前";
                } else if (days < sumMonthDays(mday, this_m, 2)) { // 当前月2个月范围内
                    outDate = "1个月前";
                } else if (days < sumMonthDays(mday, this_m, 3)) { // 当前月3个月范围内
                    outDate = "2个月前";
                } else if (days < sumMonthDays(mday, this_m, 4)) { // 当前月4个月范围内
                    outDate = "3个月前";
                } else if (days < sumMonthDays(mday, this_m, 5)) { // 当前月5个月范围内
                    outDate = "4个月前";
                } else if (days < sumMonthDays(mday, this_m, 6)) { // 当前月6个月范围内
                    outDate = "5个月前";
                } else {
                    outDate = "半年前";
                }
            }

        }

        return outDate;
    }

	/**
	 * 求此月之前已经过的天数
	 * 
	 * @param mday
	 *            一年12个月月的天数数组
	 * @param this_m
	 *            当前月份
	 * @param num
	 *            从当前月起向前走n个月
	 * @return
	 */
	public static int sumMonthDays(int[] mday, int this_m, int num) {
		// Walks back from this_m through num months, wrapping from January to December, and adds
		// each length from mday at index month - 1. With this_m 2 and num 3 it sums February,
		// January and December: 28 + 31 + 31 = 90. A num of 0 or less gives 0, and a this_m
		// outside 1-12 indexes past the array and throws.
		int count = 0;
		// 求此月之前已经过的天数
		int now_m = this_m;
		for (int i = 0; i < num; i++) {
			count += mday[now_m - 1];
			now_m--;
			if (now_m == 0) {
				now_m = 12;
			}
		}
		return count;
	}

}

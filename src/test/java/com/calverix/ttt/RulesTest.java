/*
 * Pins down app rules that need no backend, using Robolectric's application. It checks how the
 * stored user keeps or replaces its call credentials, how dates move between local time and UTC
 * text, how text length becomes a message fee, and which stored messages count as unfinished. The
 * date test changes the JVM's default time zone and restores it in a finally block, so other tests
 * keep their own zone.
 */
package com.calverix.ttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calverix.ttt.model.Message;
import com.calverix.ttt.model.User;
import com.calverix.ttt.sqlite.MessageProvider;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.PrefUtils;
import com.calverix.ttt.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final App app = (App) RuntimeEnvironment.getApplication();

	/**
	 * Builds a user for account 7 in the server's JSON shape; only the balance and the two
	 * credential fields vary between calls.
	 */
	private static User user(double balance, String qavId, String qavSig) throws Exception {
		return new User(new JSONObject().put("id", 7).put("tel", "13900000007").put("balance", balance)
				.put("token", "t7").put("qav_id", qavId).put("qav_sig", qavSig));
	}

	@Test
	public void storedUserKeepsQavCredentials() throws Exception {
		assertNull(app.readUser());
		app.writeUser(user(5000, "u_7", "sig7"));
		User stored = new PrefUtils(app).readUser();
		assertEquals(7, stored.getId());
		assertEquals("13900000007", stored.getTel());
		assertEquals("t7", stored.getToken());
		assertEquals("sig7", stored.getQav_sig());

		// Empty credentials leave the stored pair untouched, while the balance still updates from
		// 5000 to 4000.
		app.writeUser(user(4000, "", ""));
		stored = new PrefUtils(app).readUser();
		assertEquals(4000, stored.getBalance(), 0);
		assertEquals("u_7", stored.getQav_id());
		assertEquals("sig7", stored.getQav_sig());
		// A new id with an empty signature is not taken either: the pair is replaced only when
		// both parts are non-empty, as the next write shows.
		app.writeUser(user(3000, "u_8", ""));
		assertEquals("u_7", new PrefUtils(app).readUser().getQav_id());
		app.writeUser(user(3000, "u_9", "sig9"));
		assertEquals("sig9", new PrefUtils(app).readUser().getQav_sig());

		// Removing the user clears both the app's copy and what PrefUtils reads.
		app.removeUser();
		assertNull(app.readUser());
		assertNull(new PrefUtils(app).readUser());
	}

	@Test
	public void dateConversions() {
		TimeZone saved = TimeZone.getDefault();
		// Tokyo is nine hours ahead of UTC with no daylight saving, so 09:30 local is 00:30 UTC
		// and the offset below is 9 × 60 = 540 minutes.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			String df = DateCommonUtils.DF_yyyyMMddHHmmss;
			// Parsing accepts the text with or without milliseconds, and gives null rather than
			// throwing for text it cannot read.
			Date local = DateCommonUtils.parseToDateFromString("2020-01-01 09:30:00");
			assertEquals(local, DateCommonUtils.parseToDateFromString("2020-01-01 09:30:00.000"));
			assertNull(DateCommonUtils.parseToDateFromString("yesterday"));
			assertEquals("2020-01-01 00:30:00", DateCommonUtils.getUtcDate(local, df));
			assertEquals("2020-01-01 09:30:00", DateCommonUtils.convUtcDateString("2020-01-01 00:30:00", df));
			assertEquals(1577838600000L, DateCommonUtils.getUtcTimeMillis("2020-01-01 00:30:00"));
			assertEquals(540, DateCommonUtils.getTimezoneMinuteOffset());

			// list times: today only the local time, another year the full date
			Calendar now = Calendar.getInstance();
			// The minute is fixed at 5 so the expected list time is predictable; the hour is the
			// current one, written without a leading zero after two spaces.
			now.set(Calendar.MINUTE, 5);
			String utcNow = DateCommonUtils.getUtcDate(now.getTime(), df);
			assertEquals("  " + now.get(Calendar.HOUR_OF_DAY) + ":05",
					DateCommonUtils.formatConvUtcDateString(app, utcNow));
			// For another day the full local date is shown: 04:05 UTC plus nine hours is 13:05,
			// and the seconds are dropped.
			assertEquals(" 2001-02-03 13:05",
					DateCommonUtils.formatConvUtcDateString(app, "2001-02-03 04:05:06"));

			// in daylight saving time
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			// Berlin in summer is two hours ahead, so 09:30 local is 07:30 UTC; the conversions
			// must use that date's offset, not the standard one hour.
			Date summer = DateCommonUtils.parseToDateFromString("2020-07-01 09:30:00");
			assertEquals("2020-07-01 07:30:00", DateCommonUtils.getUtcDate(summer, df));
			assertEquals("2020-07-01 09:30:00", DateCommonUtils.convUtcDateString("2020-07-01 07:30:00", df));
			assertEquals(summer.getTime(), DateCommonUtils.getUtcTimeMillis("2020-07-01 07:30:00"));
			// 04:05 UTC in summer becomes 6:05 local, again with no leading zero on the hour.
			assertEquals(" 2001-07-03 6:05", DateCommonUtils.formatConvUtcDateString(app, "2001-07-03 04:05:06"));

			// Seconds are rounded up to whole minutes: 61 seconds give 2, exactly 60 give 1.
			assertEquals(2, DateCommonUtils.changeMinute(61));
			assertEquals(1, DateCommonUtils.changeMinute(60));
			// 125 seconds are 2 min 5 s, written mm:ss; 3725 seconds are 1 h 2 min 5 s, so an hour
			// field appears.
			assertEquals("02:05", DateCommonUtils.changeSecond(125));
			assertEquals("01:02:05", DateCommonUtils.changeSecond(3725));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void textLengthAndFee() {
		// Null counts as zero length.
		assertEquals(0, Utils.textLength(null));
		assertEquals(1, Utils.textLength("a"));
		// A Latin letter counts as half a unit, rounded up (3 letters give 2), while each Chinese
		// character counts as one, so 2 characters plus 1 letter give 3.
		assertEquals(2, Utils.textLength("abc"));
		assertEquals(2, Utils.textLength("你好"));
		assertEquals(3, Utils.textLength("你好a"));
		// As pinned here, text costs 2 per length unit (3 units give 6), voice 10 per unit (7 give
		// 70), and a photo a flat 300 whatever length is passed.
		assertEquals(6, Utils.calMessageFee("zh", "en", "text", Utils.textLength("你好a")), 0);
		assertEquals(70, Utils.calMessageFee("zh", "en", "voice", 7), 0);
		assertEquals(300, Utils.calMessageFee("zh", "ja", "photo", 0), 0);
	}

	@Test
	public void noResultMessagesAreTheUnfinishedOnes() {
		// With no messages the id list is the empty string, not null.
		assertEquals("", app.messageDAO.fetchNoResultMessages());
		// Ids 100 to 108 get these statuses in order, so each id is 100 plus the status's index.
		int[] statuses = { -1, 0, 1, 2, 3, 6, 7, 8, 9 };
		for (int i = 0; i < statuses.length; i++) {
			Message m = new Message();
			m.setId(100 + i);
			m.setMessage_status(statuses[i]);
			MessageProvider.insertMessage(app.getContentResolver(), m);
		}
		// Only statuses 0, 1, 2, 7 and 9 count as unfinished; their ids come back in ascending
		// order, joined by commas without spaces.
		assertEquals("101,102,103,106,108", app.messageDAO.fetchNoResultMessages());
	}
}

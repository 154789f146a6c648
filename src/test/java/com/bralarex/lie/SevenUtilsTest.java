package com.bralarex.lie;

import android.app.Application;

import com.yyes.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the rules that decide when the ad and analytics stand-ins are called. */
@RunWith(RobolectricTestRunner.class)
public class SevenUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void adsComeOnFromTheSecondDayOfUse() {
		// First day: counted once, ads off.
		assertFalse(SevenUtils.isBaiduAdShow(app));
		assertEquals(SevenUtils.hindAd, SevenUtils.isload(app));
		assertFalse(SevenUtils.isBaiduAdShow(app));

		// A day later the count reaches two.
		long now = System.currentTimeMillis() / 1000;
		SPUtils.setHuaweiTime(app, (now - 86401) + "");
		assertTrue(SevenUtils.isBaiduAdShow(app));
		assertEquals(SevenUtils.showAd, SevenUtils.isload(app));
		// With no remote ad config, CSJ is the ad type.
		assertEquals(SevenUtils.TYPE_CSJ, SevenUtils.isShowAdType(app, SevenUtils.isShowAdType2));
	}

	@Test
	public void endDayIsEndTimePlusItsDays() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		long day = 24 * 3600 * 1000L;
		long now = System.currentTimeMillis();
		String saved = CommonData.endTime;
		try {
			CommonData.endTime = format.format(new Date(now - (SevenUtils.endDay + 1) * day));
			assertTrue(SevenUtils.isEndDay(app));
			CommonData.endTime = format.format(new Date(now - (SevenUtils.endDay - 1) * day));
			assertFalse(SevenUtils.isEndDay(app));
		} finally {
			CommonData.endTime = saved;
		}
	}
}

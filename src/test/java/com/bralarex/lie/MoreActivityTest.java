/*
 * Robolectric tests of the More screen. With ads on, tapping a locked entry starts nothing and
 * shows an offer dialog. Accepting it when no video loads sets the stored unlock flag, hides the
 * lock and lets the entries open their asset pages. With ads off, the lock and the tools row are
 * hidden and entries open at once. The helpers build an activity through setup with its main
 * looper drained, and follow a tap to the WebActivity it starts to read the address that page
 * loaded.
 */
package com.bralarex.lie;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.yyes.MyBackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: the More screen's entries, their locks, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Drains work posted to the main thread, such as ad callbacks, so assertions see its
		// effects.
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/** Taps an entry and opens the page it starts; returns the address the page loads. */
	private String pageOf(MoreActivity more, int entry) {
		more.findViewById(entry).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		WebActivity page = open(WebActivity.class, next);
		// Assumes the page sets its WebView directly as the content view; any wrapping layout
		// would break this cast.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void lockedEntryUnlocksWhenNoVideoCanBeHad() {
		com.yyes.utils.SPUtils.saveXieyi(app, true);
		MainActivityTest.adsOn(app);
		MoreActivity more = MainActivityTest.openFromHome(app, R.id.btnMore, MoreActivity.class).get();
		shadowOf(more.getMainLooper()).idle();

		assertEquals(View.VISIBLE, more.findViewById(R.id.imgLockLike).getVisibility());
		more.findViewById(R.id.btnLike).performClick();
		// A locked entry starts no activity; it shows the offer dialog instead.
		assertTrue(shadowOf(more).getNextStartedActivity() == null);
		MyBackDialog offer = (MyBackDialog) ShadowDialog.getLatestDialog();
		offer.mTvOK.performClick();
		// The unlock only happens once the posted ad-load result has run.
		shadowOf(more.getMainLooper()).idle();

		assertTrue(SPUtils.getSuo2(app));
		assertEquals(View.GONE, more.findViewById(R.id.imgLockLike).getVisibility());
		assertEquals("file:///android_asset/web/like.html", pageOf(more, R.id.btnLike));
		assertEquals("file:///android_asset/web/magic.html", pageOf(more, R.id.btnMagic));

		// This entry starts the siren module's activity, not a WebActivity.
		more.findViewById(R.id.btnPolice).performClick();
		assertEquals(com.funxl.policesiren.MainActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAdsOffEveryEntryOpensUnlocked() {
		MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
		assertEquals(View.GONE, more.findViewById(R.id.imgLockOld).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.llTools).getVisibility());
		assertEquals("file:///android_asset/web/love.html", pageOf(more, R.id.btnLove));
		// Opening an entry with ads off never sets the first lock flag.
		assertFalse(SPUtils.getSuo1(app));
	}
}

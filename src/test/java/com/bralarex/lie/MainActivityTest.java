/*
 * Tests the home screen as the launcher opens it, and provides helpers the other screen tests use.
 * `start` builds `MainActivity` from the package's launcher intent and runs pending main-looper
 * work. `openFromHome` taps a home button and builds whichever activity that tap started. `adsOn`
 * writes two `SPUtils` values before a start so that the home screen shows its returning-user
 * behaviour. The tests cover the button targets, the "more" row, the consent dialog, the cookie
 * notice chosen by SIM country, the about menu and the Back key with and without that state.
 */
package com.bralarex.lie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.yyes.MyBackDialog;
import com.yyes.MyXieyiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 4, 13 and 14: the home screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the home screen from the launcher intent, as Android does. */
	static MainActivity start(Context context) {
		// The launcher intent comes from the package manager, so the start follows the manifest's
		// launcher entry.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Idling runs work posted during creation, such as the dialogs the tests look for
		// afterwards.
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/** Taps a home button and opens the screen it starts, as Android does. */
	static <T extends Activity> ActivityController<T> openFromHome(Context context, int button, Class<T> screen) {
		// Each call builds a new home screen, so state from an earlier start does not affect the
		// button tap.
		MainActivity home = start(context);
		home.findViewById(button).performClick();
		// `getNextStartedActivity` takes the intent the tap produced; `setup` then runs the new
		// screen through create, start and resume.
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** The ad rules' state of a returning user: counted on two days, the last one today. */
	static void adsOn(Context context) {
		// Stores a count of 2 and the current time in seconds as a string, for example 12345678 ms
		// becomes "12345".
		SPUtils.setHuaweiNum(context, 2);
		SPUtils.setHuaweiTime(context, System.currentTimeMillis() / 1000 + "");
	}

	private Class<?> openedBy(MainActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// Takes the intent started by the click; if the button starts nothing this is null and the
		// next line fails.
		Intent next = shadowOf(activity).getNextStartedActivity();
		try {
			return Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Turns an unknown class name into a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		MainActivity home = start(app);
		TextView title = home.findViewById(R.id.mainTitle1);
		assertEquals(View.VISIBLE, title.getVisibility());
		// The title's typeface differs from the default a plain `TextView` gets, so the title was
		// given its own font.
		assertNotEquals(new TextView(home).getTypeface(), title.getTypeface());
		assertEquals(MicTestActivity.class, openedBy(home, R.id.button_mic_test));
		assertEquals(HeartTestActivity.class, openedBy(home, R.id.button_heart_test));
		assertEquals(CameraTestActivity.class, openedBy(home, R.id.button_camera_test));
		assertEquals(FingerTestActivity.class, openedBy(home, R.id.button_finger_test));
		assertEquals(SettingsActivity.class, openedBy(home, R.id.button_settings));
		assertEquals(com.shanren.star.MainActivity.class, openedBy(home, R.id.button_app_list));
		assertEquals(AbouteActivity.class, openedBy(home, R.id.feed));
		// A first start is no returning user: no "more" row.
		assertEquals(View.GONE, home.findViewById(R.id.btnMore).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreRowShowsForAReturningUser() {
		// The counters are written before `start`, because the home screen reads them as it opens.
		adsOn(app);
		MainActivity home = start(app);
		assertEquals(View.VISIBLE, home.findViewById(R.id.viewMore).getVisibility());
		// Drawn as the start draws, the "more" row and both links fit the portrait window.
		int windowHeight = home.getWindow().getDecorView().getHeight();
		for (int link : new int[] {R.id.btnMore, R.id.feed, R.id.prite}) {
			View view = home.findViewById(link);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= windowHeight);
		}
		assertEquals(MoreActivity.class, openedBy(home, R.id.btnMore));
	}

	@Test
	public void agreementStoresConsentAndRunsInit2() {
		adsOn(app);
		// The flag is cleared first so the assertion after the tap shows the tap itself set it.
		SevenUtils.isInit2 = false;
		MainActivity home = start(app);
		// With no consent stored, the latest dialog must be the agreement dialog and it must be
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyXieyiDialog && dialog.isShowing());

		((MyXieyiDialog) dialog).mTvOK.performClick();
		// This is the `com.yyes` `SPUtils`, separate from the `SPUtils` used in `adsOn`.
		assertTrue(com.yyes.utils.SPUtils.getXieyi(app));
		assertTrue(SevenUtils.isInit2);
		assertFalse(dialog.isShowing());

		// The privacy link clears consent and asks again.
		home.findViewById(R.id.prite).performClick();
		// The privacy link stores consent as false and shows the agreement dialog again.
		assertFalse(com.yyes.utils.SPUtils.getXieyi(app));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyXieyiDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void consentStoredMeansNoAgreement() {
		// Consent saved before the start means no dialog of any kind shows, so the latest dialog
		// stays null.
		com.yyes.utils.SPUtils.saveXieyi(app, true);
		start(app);
		assertNull(ShadowDialog.getLatestDialog());
	}

	private void simCountry(String iso) {
		// Sets the SIM country the home screen reads to decide whether to show the cookie notice.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
	}

	@Test
	public void cookieNoticeForEuUntilClosed() {
		// "de" gets the notice; `noCookieNoticeOutsideTheList` uses "us", which gets none.
		simCountry("de");
		start(app);
		AlertDialog cookies = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.cookies_default_message), shadowOf(cookies).getMessage().toString());
		cookies.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs the work the button click posted before the preference is read.
		shadowOf(cookies.getContext().getMainLooper()).idle();
		// The default is true, so a missing key fails this check just as an unchanged value would.
		assertFalse(app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

		// Resetting means the second start passes only if it shows no new alert dialog.
		ShadowAlertDialog.reset();
		start(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noCookieNoticeOutsideTheList() {
		simCountry("us");
		start(app);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutMenuShowsTheAboutText() {
		MainActivity home = start(app);
		for (int open = 0; open < 2; open++) {
			home.openOptionsMenu();
			shadowOf(home.getMainLooper()).idle();
			home.closeOptionsMenu();
		}
		Menu menu = shadowOf(home).getOptionsMenu();
		// The menu holds exactly one item, the about entry.
		assertEquals(1, menu.size());
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.about), shadowOf(about).getTitle().toString());
		// Only part of the message is checked: it must contain "prank".
		assertTrue(shadowOf(about).getMessage().toString().contains("prank"));
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertFalse(about.isShowing());
	}

	@Test
	public void backLeavesWhenAdsAreOff() {
		// Consent is saved so no agreement dialog opens; `adsOn` is not called, so a single Back
		// finishes the screen.
		com.yyes.utils.SPUtils.saveXieyi(app, true);
		MainActivity home = start(app);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksFirstWhenAdsAreOn() {
		com.yyes.utils.SPUtils.saveXieyi(app, true);
		adsOn(app);
		MainActivity home = start(app);
		home.onBackPressed();
		MyBackDialog dialog = (MyBackDialog) ShadowDialog.getLatestDialog();
		assertFalse(home.isFinishing());
		// The close button only dismisses the dialog; the screen stays open.
		dialog.mBtnClose.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		// A second Back shows the dialog again, and its OK button finishes the screen.
		home.onBackPressed();
		((MyBackDialog) ShadowDialog.getLatestDialog()).mTvOK.performClick();
		assertTrue(home.isFinishing());
	}
}

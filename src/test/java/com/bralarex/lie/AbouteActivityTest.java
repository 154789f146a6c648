/*
 * Robolectric test that opens the About screen from the home screen's feedback link and clicks
 * each row in turn. It checks the version label, and that the feedback row starts an mqqopensdkapi
 * intent and shows the expected toast. It also checks that the SDK and privacy rows open their
 * dialogs, the privacy row clearing the agreement flag, that the store row starts nothing without
 * a store and the app's market page with one, and that back finishes the screen.
 */
package com.bralarex.lie;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.yyes.MyWebDialog;
import com.yyes.MyXieyiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the About screen, opened by the home screen's feedback link. */
@RunWith(RobolectricTestRunner.class)
public class AbouteActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rowsDoTheirJobs() throws Exception {
		// The agreement flag is set true first, so the later assertFalse proves that the privacy
		// row cleared it.
		com.yyes.utils.SPUtils.saveXieyi(app, true);
		AbouteActivity about = MainActivityTest.openFromHome(app, R.id.feed, AbouteActivity.class).get();

		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_vername)).getText().toString());

		about.findViewById(R.id.scroe).performClick();
		Intent qq = shadowOf(about).getNextStartedActivity();
		assertEquals("mqqopensdkapi", qq.getData().getScheme());
		assertTrue(qq.getData().toString().endsWith("YOUR_QQ_GROUP_KEY"));
		assertEquals("用户反馈请加入Q群", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.sdkView).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyWebDialog);

		about.findViewById(R.id.privateview).performClick();
		assertFalse(com.yyes.utils.SPUtils.getXieyi(app));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyXieyiDialog);

		// The store row opens nothing where no store is installed (Android would throw), else the
		// app's page.
		shadowOf(app).checkActivities(true);
		about.findViewById(R.id.commentview).performClick();
		// null shows the first click started nothing.
		assertNull(shadowOf(about).getNextStartedActivity());
		// Registers a store activity with a filter for VIEW intents on market: URIs, so the second
		// click resolves.
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
		about.findViewById(R.id.commentview).performClick();
		assertEquals("market://details?id=com.bralarex.lie",
				shadowOf(about).getNextStartedActivity().getData().toString());

		// The back row must finish the screen.
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}
}

package com.bralarex.lie;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.EnumSet;
import java.util.Set;

import evsania.tpg.com.evsania.utils.DetectionOutcome.DetectionOutcomeEnum;
import evsania.tpg.com.evsania.utils.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: preset answers, used in order when the mode is on, else random verdicts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	static final int[] ANSWERS = {R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5};

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Opens Settings with the home screen's settings button. */
	static ActivityController<SettingsActivity> open(Context context) {
		return MainActivityTest.openFromHome(context, R.id.button_settings, SettingsActivity.class);
	}

	/** Turns the mode on, clicks the answer switches to the given answers (true: truth) and leaves. */
	static void preset(Context context, boolean... truths) {
		ActivityController<SettingsActivity> settings = open(context);
		Switch mode = settings.get().findViewById(R.id.switch1);
		if (!mode.isChecked()) {
			mode.performClick();
		}
		for (int i = 0; i < truths.length; i++) {
			Switch answer = settings.get().findViewById(ANSWERS[i]);
			assertTrue(answer.isEnabled());
			if (answer.isChecked() != truths[i]) {
				answer.performClick();
			}
		}
		settings.pause();
	}

	private static DetectionOutcomeEnum verdict(boolean truth) {
		return truth ? DetectionOutcomeEnum.Truth : DetectionOutcomeEnum.Lie;
	}

	@Test
	public void presetAnswersComeInOrderAndShowRotated() {
		boolean[] answers = {true, false, false, true};
		preset(app, answers);
		// Five verdicts: the four answers in order, then the first again; the index ends at 1.
		for (int n = 0; n < 5; n++) {
			assertEquals(verdict(answers[n % 4]), Helpers.getNextOutcome(prefs).getOutcome());
			Helpers.shiftOutcomes(prefs);
		}

		// Reopened, the mode is still on and the next answer shows first.
		SettingsActivity settings = open(app).get();
		Switch mode = settings.findViewById(R.id.switch1);
		assertTrue(mode.isChecked());
		assertEquals(app.getString(R.string.preset), mode.getTextOn().toString());
		for (int p = 0; p < 4; p++) {
			Switch answer = settings.findViewById(ANSWERS[p]);
			assertTrue(answer.isEnabled());
			assertEquals(answers[(p + 1) % 4], answer.isChecked());
		}
		// A click on the first shown switch changes that (second) answer.
		((Switch) settings.findViewById(R.id.switch2)).performClick();
		assertEquals(DetectionOutcomeEnum.Truth, Helpers.getNextOutcome(prefs).getOutcome());
	}

	@Test
	public void modeOffGivesRandomVerdicts() {
		preset(app, true, true, true, true);
		SettingsActivity settings = open(app).get();
		((Switch) settings.findViewById(R.id.switch1)).performClick();
		assertFalse(settings.findViewById(R.id.switch2).isEnabled());

		Set<DetectionOutcomeEnum> seen = EnumSet.noneOf(DetectionOutcomeEnum.class);
		for (int n = 0; n < 50; n++) {
			seen.add(Helpers.getNextOutcome(prefs).getOutcome());
		}
		assertEquals(EnumSet.of(DetectionOutcomeEnum.Truth, DetectionOutcomeEnum.Lie), seen);
	}
}

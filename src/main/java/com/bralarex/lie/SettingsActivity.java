/*
 * Shows four answer switches and a mode switch, loading their states from the app's default
 * SharedPreferences and writing them back as they change. Answer states are stored as 0 or 1 under
 * the keys pref_outcome_0 to pref_outcome_3. The views those states land on are rotated by the
 * stored pref_outcome_index, so the same saved values can appear in shifted positions. Each answer
 * switch carries its key number as its view tag, which both the change listener and onPause use to
 * pick the key to write. The mode switch enables or disables the four answer switches and saves
 * its own state under prefMode.
 */
package com.bralarex.lie;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import evsania.tpg.com.evsania.utils.DetectionOutcome;
import evsania.tpg.com.evsania.utils.Helpers;

public class SettingsActivity extends Activity {

    /**
     * the maximum number of characters to allow on a switch
     */
    private static final int MAX_TEXT_LENGTH = 10;

    /**
     * Boolean key for the mode switch; reads as false when never saved.
     */
    public static final String PREF_MODE = "prefMode";
    /**
     * Read only in onCreate as the rotation offset; when absent it defaults to 0, which leaves
     * every key on its own view.
     */
    public static final String PREF_KEY_OUTCOME_INDEX = "pref_outcome_index";

    /**
     * Number of outcome keys, equal to the length of switchesResources; the modulo by it in the
     * key and index arithmetic keeps values within 0 to 3.
     */
    public static final int PREF_KEY_COUNT = 4;
    public static final String PREF_KEY_OUTCOME = "pref_outcome_";

    /**
     * The order of these ids defines view positions 0 to 3 for the rotation in onCreate.
     */
    private int[] switchesResources = {R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5};
    /**
     * Filled in key order, not view order: entry i is the switch tagged i, whichever view that is
     * after rotation.
     */
    private List<Switch> switchesList = null;

    private SharedPreferences prefs = null;

    /**
     * saves the state of a switch under the outcome key given by its tag
     */
    private OnCheckedChangeListener switchCheckListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {

            // The tag is an Integer set in onCreate before this listener is attached, so the
            // unboxing cast finds a value; tags run from 0 to 3, so the modulo leaves them
            // unchanged.
            int switchIndex = (int) button.getTag();

            //save the switch state
            int checkedInt = (button.isChecked()) ? 1 : 0;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit()
                    .putInt(PREF_KEY_OUTCOME + String.valueOf(switchIndex % PREF_KEY_COUNT),
                            checkedInt)
                    .apply();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //hides the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //set the app font on the labels
        Helpers.setFont(this,
                new int[]{
                        R.id.settingsTitle,
                        R.id.switch1Label,
                        R.id.switch2Label,
                        R.id.switch3Label,
                        R.id.switch4Label,
                        R.id.switch5Label,
                        R.id.answersListLabel,
                        R.id.answersModeLabel
                },
                getString(R.string.app_font)
        );

        //get user preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        switchesList = new ArrayList<>();
        Random r = new Random();

        //get the current shift state
        int currentOutcomeIndex = prefs.getInt(PREF_KEY_OUTCOME_INDEX, 0);

        //User answers options switches
        View switchView = null;
        Switch switch_;
        int savedValue;
        for (int i = 0; i < switchesResources.length; i++) {

            //get the saved state for the key
            savedValue = prefs.getInt(PREF_KEY_OUTCOME + String.valueOf(i),
                    DetectionOutcome.decideOutcome(DetectionOutcome.DetectionOutcomeEnum.Random)
                            .toInt());

            //shift the switch position by the current outcome index
            int index = (PREF_KEY_COUNT + i - (currentOutcomeIndex % PREF_KEY_COUNT)) %
                    PREF_KEY_COUNT;
            // With currentOutcomeIndex 1, i 0 gives (4+0-1)%4 = 3, so key 0 drives switch5, and i
            // 1 gives 0, so key 1 drives switch2. Adding PREF_KEY_COUNT keeps the left operand
            // non-negative, since Java's % keeps the sign of the dividend.
            switchView =
                    findViewById(switchesResources[index]);
            switch_ = (Switch) switchView;

            // 0 and 1 are the stored forms; any other value, whether stored or the decideOutcome
            // default, gets a random state from r.
            if (savedValue == 0) {
                switch_.setChecked(false);
            } else if (savedValue == 1) {
                switch_.setChecked(true);
            } else {
                switch_.setChecked(r.nextBoolean());
            }

            // The tag and listener are set only after setChecked, so the initial state change
            // writes nothing through the listener. The write that follows stores the resolved 0 or
            // 1, so a random pick is kept for later launches.
            switchView.setTag(i);
            switch_.setOnCheckedChangeListener(switchCheckListener);

            //add the switch to the switches list
            switchesList.add(switch_);

            //store the state of the switch
            prefs.edit()
                    .putInt(PREF_KEY_OUTCOME + String.valueOf(i), (switch_.isChecked()) ? 1 : 0)
                    .apply();

            //fit text to switch
            switch_.setTextOn(fitText(switch_.getTextOn().toString()));
            switch_.setTextOff(fitText(switch_.getTextOff().toString()));
        }

        Switch mode_switch = (Switch) findViewById(R.id.switch1);
        // The listener is attached before the setChecked below, so restoring the saved mode can
        // run it. CompoundButton notifies only on an actual change, so if the layout's initial
        // state already equals the saved value, the four switches keep their layout enabled state.
        mode_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enables by view position; all four follow the mode, so the rotation does not
                // matter here.
                for (int i = 0; i < switchesResources.length; i++) {
                    findViewById(switchesResources[i]).setEnabled(isChecked);
                }

                //save the switch choice state
                prefs.edit()
                        .putBoolean(PREF_MODE, isChecked)
                        .apply();
            }
        });
        mode_switch.setChecked(prefs.getBoolean(PREF_MODE, false));

        //fit text to switch
        mode_switch.setTextOn(fitText(mode_switch.getTextOn().toString()));
        mode_switch.setTextOff(fitText(mode_switch.getTextOff().toString()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        //store the switches positions
        Switch sw;
        int viewTag, val;
        String prefsKey;
        // Writes each switch's state again under its tag key, the same key the listener uses, so
        // the stored values match the switches when the activity pauses.
        for (int i = 0; i < switchesList.size(); i++) {
            sw = switchesList.get(i);
            viewTag = (int) sw.getTag();
            val = (sw.isChecked()) ? 1 : 0;

            prefsKey = PREF_KEY_OUTCOME + String.valueOf(viewTag % PREF_KEY_COUNT);

            prefs.edit().putInt(prefsKey, val).apply();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * currently just returns the same text
     *
     * @param text the original text
     * @return the original text
     */
    private String fitText(String text) {
        return text;
    }
}

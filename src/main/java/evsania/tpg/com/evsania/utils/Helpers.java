/*
 * Static helpers shared by the screens: choosing the verdict of the next test, revealing it, and
 * small font, sound, resource, bitmap, shuffle, unit and view-teardown utilities. The only state
 * they share lives in the SharedPreferences the caller passes. In manual mode getNextOutcome reads
 * the preset answer at the stored index, and shiftOutcomes moves that index on. A caller therefore
 * reads the verdict first and shifts afterwards, or the test would skip a preset answer. The other
 * helpers are independent and keep nothing between calls.
 */
package evsania.tpg.com.evsania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarex.lie.SettingsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import evsania.tpg.com.evsania.R;

public class Helpers {

    /**
     * Chooses the part of the bitmap that filterBitmap keeps; TopLeft falls to the default branch
     * and keeps the origin at 0,0.
     */
    public enum BitmapSliceEnum {Centered, TopLeft, TopRight, BottomLeft, BottomRight}

    /**
     * Duration of the fade, applied to each of the three result views.
     */
    private static final long RESULT_ANIMATION_MS = 600;

    /**
     * The verdict for the next test: the preset answer in manual mode, else random.
     */
    public static DetectionOutcome getNextOutcome(SharedPreferences prefs) {
        // Starts as Random, so auto mode, a missing key (default -1) or any stored value other
        // than Truth's or Lie's ends in a random verdict.
        DetectionOutcome.DetectionOutcomeEnum outcome = DetectionOutcome.DetectionOutcomeEnum.Random;
        if (prefs.getBoolean(SettingsActivity.PREF_MODE, false)) {
            int index = prefs.getInt(SettingsActivity.PREF_KEY_OUTCOME_INDEX, 0);
            // The modulo keeps the key suffix inside the preset range; with a count of 5, a stored
            // index of 7 reads the key suffix 2.
            int value = prefs.getInt(SettingsActivity.PREF_KEY_OUTCOME + (index % SettingsActivity.PREF_KEY_COUNT), -1);
            if (value == DetectionOutcome.DetectionOutcomeEnum.Truth.toInt()) {
                outcome = DetectionOutcome.DetectionOutcomeEnum.Truth;
            } else if (value == DetectionOutcome.DetectionOutcomeEnum.Lie.toInt()) {
                outcome = DetectionOutcome.DetectionOutcomeEnum.Lie;
            }
        }
        // decideOutcome turns the remaining Random into Truth or Lie, so the returned object
        // always holds Truth or Lie, which getNextOutcome's flipping relies on.
        return new DetectionOutcome(DetectionOutcome.decideOutcome(outcome));
    }

    /**
     * Moves the preset answers index on by one, so the next test uses the next answer.
     */
    public static void shiftOutcomes(SharedPreferences prefs) {
        int index = prefs.getInt(SettingsActivity.PREF_KEY_OUTCOME_INDEX, 0);
        // The index wraps to 0 after the last preset answer, and commit writes synchronously, so a
        // getNextOutcome straight after sees the new index.
        prefs.edit()
                .putInt(SettingsActivity.PREF_KEY_OUTCOME_INDEX, (index + 1) % SettingsActivity.PREF_KEY_COUNT)
                .commit();
    }

    /**
     * Shows the verdict image, background and text (found by their tags) with a fade-in.
     */
    public static void animateResult(Activity activity, DetectionOutcome.DetectionOutcomeEnum outcome) {
        // Every value other than Truth, NonConclusive included, shows the lie result.
        boolean truth = outcome == DetectionOutcome.DetectionOutcomeEnum.Truth;
        // The views are looked up by tag in the window's decor view, so any layout carrying these
        // three tags works.
        View root = activity.getWindow().getDecorView();
        ImageView image = (ImageView) root.findViewWithTag("result_image");
        View bck = root.findViewWithTag("result_bck");
        TextView text = (TextView) root.findViewWithTag("result_text");
        image.setImageResource(truth ? R.drawable.result_truth : R.drawable.result_lie);
        bck.setBackgroundColor(activity.getResources().getColor(truth ? R.color.result_truth_bck : R.color.result_lie_bck));
        text.setText(truth ? R.string.truth : R.string.lie);
        // Each view is made visible before its own 0 to 1 alpha fade starts, so it appears from
        // transparent rather than at full strength.
        for (View v : new View[]{bck, image, text}) {
            v.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(RESULT_ANIMATION_MS);
            v.startAnimation(anim);
        }
    }

    public static void setFont(Activity activity, int[] ids, String fontName) {
        // One typeface is loaded from the asset path and shared by every listed TextView.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontName);
        for (int id : ids) {
            ((TextView) activity.findViewById(id)).setTypeface(typeface);
        }
    }

    public static void playSound(Context context, int rawId) {
        // create returns null when the resource cannot be prepared; the sound is then skipped.
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        // The player releases itself when playback ends, so callers keep no reference to it.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * The text of a raw resource, lines joined with '\n'; null if it cannot be read.
     */
    public static String readRawTextFile(Context context, int rawId) {
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the reader on the normal path and on the exception path; the
        // reader decodes with the platform default charset.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(rawId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The newline goes only between lines, so there is no trailing newline, and an
                // empty resource gives an empty string.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } catch (IOException e) {
            // null marks a read failure, apart from an empty resource.
            return null;
        }
        return text.toString();
    }

    /**
     * A slice of the drawable (its middle half, or a quarter) drawn under a colour filter.
     */
    public static Bitmap filterBitmap(Context context, int drawableId, int colour, PorterDuff.Mode mode, BitmapSliceEnum slice) {
        // decodeResource returns null for drawables that are not bitmaps, such as shapes; these
        // are then rasterised at their intrinsic size, at least 1 pixel per side, because such
        // drawables may report -1.
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (src == null) {
            Drawable d = context.getResources().getDrawable(drawableId);
            src = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, src.getWidth(), src.getHeight());
            d.draw(new Canvas(src));
        }
        int w = src.getWidth(), h = src.getHeight();
        int left = 0, top = 0;
        // Picks the slice origin: Centered starts a quarter in on both axes, so it keeps the
        // middle half of each side.
        switch (slice) {
            case Centered:
                left = w / 4;
                top = h / 4;
                break;
            case TopRight:
                left = w / 2;
                break;
            case BottomLeft:
                top = h / 2;
                break;
            case BottomRight:
                left = w / 2;
                top = h / 2;
                break;
            default:
                break;
        }
        // The slice is always half of each side, at least 1 pixel; for a 100x60 source, Centered
        // copies x 25..75 and y 15..45 into a 50x30 bitmap.
        int sw = Math.max(1, w / 2), sh = Math.max(1, h / 2);
        Bitmap out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(colour, mode));
        // The slice is copied 1:1, and the PorterDuff filter combines each pixel with the colour
        // by the given mode.
        new Canvas(out).drawBitmap(src, new Rect(left, top, left + sw, top + sh), new Rect(0, 0, sw, sh), paint);
        return out;
    }

    /**
     * In-place Fisher-Yates shuffle.
     */
    public static void shuffleArray(int[] array) {
        Random rand = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            // j ranges over 0..i inclusive, so an element may stay in place, which keeps every
            // permutation equally likely; arrays of 0 or 1 items are left as they are.
            int j = rand.nextInt(i + 1);
            int t = array[j];
            array[j] = array[i];
            array[i] = t;
        }
    }

    public static float dipToPixels(Context context, float dip) {
        // Scales by the screen density, for example 3 dip at density 2.0 gives 6 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Drops background callbacks and removes the child views, so the view tree can be freed.
     */
    public static void unbindDrawables(View view) {
        // Clearing the callback stops the background drawable referring back to this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because it does not support removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            // Children are unbound recursively before removal, since getChildAt can no longer
            // reach them afterwards.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}

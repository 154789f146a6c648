/*
 * Persists a handful of integers, boolean flags and one string in a single private
 * SharedPreferences file named pintu. The integers are first, second, a score and a counter. The
 * flags are Guide, share, PinFen, three share variants and eight suo flags, and the string is a
 * time value. Each getter and its matching setter use the same key string, so renaming a key in
 * only one of them makes the getter fall back to its default. Every method opens the file by name
 * and no fields are kept, so calls need no set-up order.
 */
package com.bralarex.lie;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no state. A get after a save in the same process returns the new value, because commit
 * updates the in-memory map before writing the file.
 */
public class SPUtils {
    /**
     * Returns 0 when the key was never saved, so callers cannot tell an unset value from a stored
     * 0.
     */
    public static int getFirst(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getInt("first",0);
    }
    /**
     * Same default of 0 as getFirst, under its own key, second.
     */
    public static int getSecond(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getInt("second",0);
    }
    /**
     * Unlike the other integers, the default here is 10: on a fresh install getScore returns 10,
     * and after saveScore(context, 3) it returns 3.
     */
    public static int getScore(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getInt("score",10);
    }
    /**
     * Writes the key first, the same key getFirst reads.
     */
    public static void saveFist(Context context,int first){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("first",first);
        // commit writes the file synchronously on the calling thread before returning, where apply
        // would return at once and write in the background.
        editor.commit();
    }
    public static void saveSecond(Context context,int second){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("second",second);
        editor.commit();
    }
    /**
     * Stores the value as given with no range check, so a stored 0 or negative score is returned
     * as is instead of the default 10.
     */
    public static void saveScore(Context context,int score){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("score",score);
        editor.commit();
    }
    public static void saveGuide(Context context,boolean guide){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keys are case-sensitive, so getGuide must keep this capital-G spelling to read the same
        // entry.
        editor.putBoolean("Guide",guide);
        editor.commit();
    }
    /**
     * Returns false until saveGuide has stored a value.
     */
    public static boolean getGuide(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("Guide",false);
    }
    public static void saveShare(Context context,boolean share){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("share",share);
        editor.commit();
    }
    public static boolean getShare(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("share",false);
    }

    /**
     * The flag arrives in a parameter named share but is kept under PinFen, separate from the
     * share key.
     */
    public static void savePinFen(Context context,boolean share){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PinFen",share);
        editor.commit();
    }
    public static boolean getPinFen(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("PinFen",false);
    }



    /**
     * share_crash, share_hongbao and share_gun are three separate flags, each with its own save
     * and get pair and each false until saved.
     */
    public static void saveShareCrash(Context context,boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("share_crash", share_crash);
        editor.commit();
    }
    public static boolean getShareCrash(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("share_crash",false);
    }

    public static void saveShareHongbao(Context context,boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("share_hongbao", share_crash);
        editor.commit();
    }
    public static boolean getShareHongbao(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("share_hongbao",false);
    }

    public static void saveShareGun(Context context,boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("share_gun", share_crash);
        editor.commit();
    }
    public static boolean getShareGun(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("share_gun",false);
    }
    /**
     * getSuo through getSuo7 read eight independent flags, suo and suo1 to suo7, all false until
     * saved; no method here links one flag to another.
     */
    public static boolean getSuo(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo",false);
    }
    /**
     * The parameter is a boxed Boolean while putBoolean takes a primitive, so passing null throws
     * NullPointerException during unboxing; the same holds for saveSuo1 to saveSuo7.
     */
    public static void saveSuo(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo", share_crash);
        editor.commit();
    }
    public static boolean getSuo1(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo1",false);
    }
    public static void saveSuo1(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo1", share_crash);
        editor.commit();
    }
    public static boolean getSuo2(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo2",false);
    }
    public static void saveSuo2(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo2", share_crash);
        editor.commit();
    }
    public static boolean getSuo3(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo3",false);
    }
    public static void saveSuo3(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo3", share_crash);
        editor.commit();
    }
    public static boolean getSuo4(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo4",false);
    }
    public static void saveSuo4(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo4", share_crash);
        editor.commit();
    }
    public static boolean getSuo5(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo5",false);
    }
    public static void saveSuo5(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo5", share_crash);
        editor.commit();
    }
    public static boolean getSuo6(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo6",false);
    }
    public static void saveSuo6(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo6", share_crash);
        editor.commit();
    }

    public static boolean getSuo7(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getBoolean("suo7",false);
    }
    public static void saveSuo7(Context context,Boolean share_crash){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("suo7", share_crash);
        editor.commit();
    }
    /**
     * The only string entry here; it returns null when unset, so callers must check for null
     * before parsing or comparing it.
     */
    public static String getHuaweiTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getString("getHuaweiTime",null);
    }
    /**
     * Under the SharedPreferences contract, putting a null string removes the key, so a later get
     * returns null again.
     */
    public static void setHuaweiTime(Context context,String p){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("getHuaweiTime", p);
        editor.commit();
    }

    /**
     * Counter kept beside the time string, 0 when unset.
     */
    public static int getHuaweiNum(Context context){
        SharedPreferences sp = context.getSharedPreferences("pintu",Context.MODE_PRIVATE);
        return sp.getInt("getHuaweiNum",0);
    }
    /**
     * Stores the number as given; any counting is left to the caller, which reads, changes and
     * writes the value back.
     */
    public static void setHuaweiNum(Context context,int p){
        SharedPreferences sp = context.getSharedPreferences("pintu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("getHuaweiNum", p);
        editor.commit();
    }
}

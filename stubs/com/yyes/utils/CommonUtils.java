package com.yyes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yyes.MyBackDialog;
import com.yyes.MyXieyiDialog;

/** Stand-in for the maker's ad library helpers: manifest meta-data and the agreement and back dialogs. */
public class CommonUtils {

    /** Application meta-data as text (a numeric "360" too), "" when absent. */
    public static String getMetaDataFromAppication(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Shows the agreement dialog; showAd offers its ad container. type is the app type id. */
    public static MyXieyiDialog getMyXieyiDialog(Activity activity, String type, boolean showAd) {
        MyXieyiDialog dialog = new MyXieyiDialog(activity, showAd);
        dialog.show();
        return dialog;
    }

    /** Shows the back dialog; showAd offers its ad container. */
    public static MyBackDialog getMyBackDialog(Activity activity, String type, boolean showAd) {
        MyBackDialog dialog = new MyBackDialog(activity, showAd);
        dialog.show();
        return dialog;
    }

    /** The back dialog is built when shown; nothing to preload. */
    public static void initMyBackDialog(Context context, String type) {
    }
}

/*
 * Runs SevenUtils.init at every start and init2 only when the stored agreement flag is true; the
 * static fields hold shared colours and switches.
 */
package com.bralarex.lie;

import android.app.Application;

public class App extends Application {

	public static int electricColor = 0xffffffff;
	public static boolean isOpenSound = true;
	public static boolean isOpenBack = true;
	public static int ghostLightColor = 0xff69DF0F;


	@Override
	public void onCreate() {
		super.onCreate();
		SevenUtils.init(this);
		if (com.yyes.utils.SPUtils.getXieyi(this)){
			SevenUtils.init2(this);
		}

	}
}

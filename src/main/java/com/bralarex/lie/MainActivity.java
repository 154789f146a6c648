/*
 * Home screen of the app: it wires six image buttons to their activities, manages a stored
 * agreement flag, and places banner and interstitial ads through SevenUtils helpers. onCreate
 * builds the views and creates the interstitial only when SevenUtils reports the end-day or
 * isBaiduAdShow condition. onResume may then show it, and its close callback reloads it for the
 * next showing. onStart may show a one-time cookies dialog, chosen from the device country and a
 * string resource, with the seen state kept in SharedPreferences.
 */
package com.bralarex.lie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.AnalyticsConfig;
import com.yyes.MyXieyiDialog;
import com.yyes.utils.SPUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import evsania.tpg.com.evsania.utils.Helpers;

public class MainActivity extends Activity {
	/**
	 * Counts onResume calls for the life of this instance; onResume shows the interstitial only
	 * when admun % 3 == 1.
	 */
	int admun = 0;
	/**
	 * Stays null unless onCreate's ad condition held, so every later use checks it for null first.
	 */
	UnifiedInterstitialAD mUnifiedInterstitialAD;

	private ImageButton buttonMicTest = null;
	private ImageButton buttonHeartTest = null;
	private ImageButton buttonCameraTest = null;
	private ImageButton buttonFingerTest = null;
	private ImageButton buttonSettings = null;
	private ImageButton buttonAppList = null;

	ImageButton btnMore;
	LinearLayout viewMore;
	TextView tvFeed;
	/**
	 * Used both as the menu item id added in onCreateOptionsMenu and as the id matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_ABOUT_ITEM_ID = 0;

	/**
	 * Returns a lowercase two-letter code from the SIM, else from the network on non-CDMA phones.
	 * Otherwise it returns null for phones of type NONE or SIP, or the string "none" for other
	 * types. For example, a SIM code "DE" returns "de".
	 */
	public static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// Only an exact length of 2 is accepted, so an empty or malformed SIM code falls
			// through to the network check.
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
					|| tm.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP)
				return null;
			else
				return "none";
		}
		catch (Exception e) {
			// Any failure, such as the service call throwing, is reported the same as a phone with
			// no radio: null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * startActivity throws ActivityNotFoundException if no app can open the market URI; nothing
	 * here catches it.
	 */
	private void startMarketWithPackage(String packagename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packagename));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lie_activity_main);
		btnMore = (ImageButton) findViewById(R.id.btnMore);
		viewMore = (LinearLayout) findViewById(R.id.viewMore);
		tvFeed =(TextView) findViewById(R.id.feed);



		// Applies the font named by the app_font string resource to the two title views.
		Helpers.setFont(this, new int[]{R.id.mainTitle1, R.id.mainTitle2}, getString(R.string.app_font));


		this.buttonMicTest = (ImageButton) findViewById(R.id.button_mic_test);
		this.buttonMicTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helpers.playSound(MainActivity.this, R.raw.tap);
				startActivity(new Intent(MainActivity.this, MicTestActivity.class));
			}
		});
		// The system click sound is turned off because the listener plays its own tap sound
		// instead.
		this.buttonMicTest.setSoundEffectsEnabled(false);

		this.buttonHeartTest = (ImageButton) findViewById(R.id.button_heart_test);
		this.buttonHeartTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, HeartTestActivity.class));
			}
		});
		// This listener plays no tap sound, and with the system sound also off this button clicks
		// silently.
		this.buttonHeartTest.setSoundEffectsEnabled(false);

		this.buttonCameraTest = (ImageButton) findViewById(R.id.button_camera_test);
		this.buttonCameraTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helpers.playSound(MainActivity.this, R.raw.tap);
				startActivity(new Intent(MainActivity.this, CameraTestActivity.class));
			}
		});
		this.buttonCameraTest.setSoundEffectsEnabled(false);

		this.buttonFingerTest = (ImageButton) findViewById(R.id.button_finger_test);
		this.buttonFingerTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helpers.playSound(MainActivity.this, R.raw.tap);
				startActivity(new Intent(MainActivity.this, FingerTestActivity.class));
			}
		});
		this.buttonFingerTest.setSoundEffectsEnabled(false);

		this.buttonSettings = (ImageButton) findViewById(R.id.button_settings);
		this.buttonSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helpers.playSound(MainActivity.this, R.raw.tap);
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
		this.buttonSettings.setSoundEffectsEnabled(false);

		this.buttonAppList = (ImageButton) findViewById(R.id.button_app_list);
		this.buttonAppList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helpers.playSound(MainActivity.this, R.raw.tap);
				startActivity(new Intent(MainActivity.this, com.shanren.star.MainActivity.class));
			}
		});

		this.buttonAppList.setSoundEffectsEnabled(false);

		this.buttonHeartTest.setVisibility(View.VISIBLE);
		this.buttonMicTest.setVisibility(View.VISIBLE);

		// The banner is requested before the agreement check below, and requested again once the
		// user accepts.
		SevenUtils.showBannerByHome(this, (ViewGroup)findViewById(R.id.viewAd));
		boolean xieyi = SPUtils.getXieyi(this);
		// When no acceptance is stored, the dialog is shown. Accepting saves the flag, runs init2,
		// closes the dialog and reloads the banner, so init2 runs only after acceptance in this
		// path.
		if (!xieyi) {
			final MyXieyiDialog xieyiDialog = SevenUtils.showXieyi(this);
			xieyiDialog.mTvOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SPUtils.saveXieyi(MainActivity.this, true);
					SevenUtils.init2(MainActivity.this);

					xieyiDialog.dismiss();
					SevenUtils.showBannerByHome(MainActivity.this, (ViewGroup)findViewById(R.id.viewAd));
				}
			});
		}
		// The interstitial is created only here; if neither condition holds,
		// mUnifiedInterstitialAD stays null and onResume never shows an ad.
		if (SevenUtils.isEndDay(this)||SevenUtils.isBaiduAdShow(this)){
			mUnifiedInterstitialAD = SevenUtils.showInerstitialByHome2(this, new UnifiedInterstitialADListener(){

				@Override
				public void onADReceive() {

				}

				@Override
				public void onVideoCached() {

				}

				@Override
				public void onNoAD(AdError adError) {

				}

				@Override
				public void onADOpened() {

				}

				@Override
				public void onADExposure() {

				}

				@Override
				public void onADClicked() {

				}

				@Override
				public void onADLeftApplication() {

				}

				@Override
				public void onADClosed() {
					// Reloads after each close so the next qualifying onResume has a fresh ad to
					// show.
					mUnifiedInterstitialAD.loadAD();
				}

				@Override
				public void onRenderSuccess() {

				}

				@Override
				public void onRenderFail() {

				}
			} );
			// The first load happens only when isload matches showAd, the same test onResume
			// applies before showing.
			if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)){
				if (null != mUnifiedInterstitialAD) {
					//加载广告
					mUnifiedInterstitialAD.loadAD();
				}
			}
		}
		// Clears the stored acceptance and reopens the agreement dialog.
		findViewById(R.id.prite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtils.saveXieyi(MainActivity.this, false);
				SevenUtils.showXieyi(MainActivity.this);
			}
		});


		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,MoreActivity.class));
			}
		});

		// The more button and its container are visible only when isBaiduAdShow is true, and gone
		// otherwise.
		if (SevenUtils.isBaiduAdShow(this)){
			btnMore.setVisibility(View.VISIBLE);
			viewMore.setVisibility(View.VISIBLE);
		}else {
			btnMore.setVisibility(View.GONE);
			viewMore.setVisibility(View.GONE);
		}

		tvFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,AbouteActivity.class));
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// Only the item added in onCreateOptionsMenu opens the dialog; the text comes from a raw
		// resource, and other items go straight to the superclass.
		if(itemId == MainActivity.MENU_ABOUT_ITEM_ID)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.about);
			builder.setMessage(Helpers.readRawTextFile(this, R.raw.about));
			builder.setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which == AlertDialog.BUTTON_POSITIVE)
					{
						dialog.dismiss();
					}
				}
			});

			builder.show();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are both forwarded to SevenUtils so that its own tracking sees each
		// lifecycle change.
		SevenUtils.onPause(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MainActivity.MENU_ABOUT_ITEM_ID, 0, "About");

		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Incremented before the checks, so the first resume gives admun 1 and may show the ad,
		// and the 4th, 7th and so on may too.
		admun = admun + 1;
		SevenUtils.onResume(this);
		if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)){
			if (null != mUnifiedInterstitialAD &&(admun%3==1) ) {
				//加载广告
				if (SevenUtils.isEndDay(this)){
					// For the named channel the ad also needs isBaiduAdShow; every other channel
					// shows it once the end-day check passes.
					if (com.umeng.analytics.AnalyticsConfig.getChannel(MainActivity.this).equalsIgnoreCase("huawei")){
						if (SevenUtils.isBaiduAdShow(this)){
							mUnifiedInterstitialAD.show();

						}
					}else {
						mUnifiedInterstitialAD.show();
					}

				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		// When the ad mode is on, SevenUtils.showBack takes over and super is not called, so the
		// activity is not finished here.
		if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)) {
			SevenUtils.showBack(this);
		}else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		// Fixed list of uppercase two-letter codes; getUserCountry returns lowercase, so the
		// lookup below uppercases it first.
		List<String> countryList = new ArrayList<String>();
		countryList.add("BE");
		countryList.add("BG");
		countryList.add("CZ");
		countryList.add("DK");
		countryList.add("DE");
		countryList.add("EE");
		countryList.add("IE");
		countryList.add("EL");
		countryList.add("GR");
		countryList.add("ES");
		countryList.add("FR");
		countryList.add("HR");
		countryList.add("IT");
		countryList.add("CY");
		countryList.add("LV");
		countryList.add("LT");
		countryList.add("LU");
		countryList.add("HU");
		countryList.add("MT");
		countryList.add("NL");
		countryList.add("AT");
		countryList.add("PL");
		countryList.add("PT");
		countryList.add("RO");
		countryList.add("SI");
		countryList.add("SK");
		countryList.add("FI");
		countryList.add("SE");
		countryList.add("UK");
		countryList.add("GB");

		String userCountry = MainActivity.getUserCountry(MainActivity.this);
		int cookiesMessageResource = R.string.cookies_message;
		String cookiesMessage = MainActivity.this.getString(cookiesMessageResource);
		Calendar endDate = Calendar.getInstance();
		endDate.set(2015, 8, 29); //月份从0开始计数, 8--> 9月

		// The country decides only when the cookies_message string is empty. Then a known country
		// not in the list, such as "us", gives -1 and no dialog. A listed country such as "de", or
		// a null country, gives the default message.
		if(null == cookiesMessage || cookiesMessage.length() <= 0)
		{
			if(null != userCountry && !countryList.contains(userCountry.toUpperCase()))
			{
				cookiesMessageResource = -1;
			}
			else
			{
				cookiesMessageResource = R.string.cookies_default_message;
			}
		}
		
		// The dialog also needs the current time to be after the fixed endDate set above.
		if(cookiesMessageResource != -1 && System.currentTimeMillis() > endDate.getTimeInMillis())
		{
			SharedPreferences shared = MainActivity.this.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
			// Defaults to true, so the dialog keeps showing on every start until the user presses
			// the close button.
			boolean isFirstRun = shared.getBoolean("isFirstRun", true);

			if(isFirstRun)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Cookies");
				builder.setMessage(cookiesMessageResource);
				builder.setNeutralButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is stored before the next
						// onStart reads it; dismissing by other means leaves it true.
						shared.edit().putBoolean("isFirstRun", false).commit();
					} });

				builder.show();
			}
		}
		super.onStart();
	}

	/**
	 * Shows the toast before launching, returns true if startActivity succeeds, and returns false
	 * with a second toast if it throws.
	 */
	private boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		// NEW_TASK lets the target app open in its own task instead of this activity's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 此flag可根据具体产品需要自定义
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		Toast.makeText(this, "用户反馈请加入Q群", Toast.LENGTH_SHORT).show();
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			Toast.makeText(this, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

}

/*
 * Shows a menu of entry buttons that open WebActivity pages, a face-detection screen or a siren
 * screen, and gates seven of them behind a reward video. A tap on a gated entry stores its number
 * in suoNum; if the SPUtils flag for that number is false, control goes to initReVideo. The reward
 * video listener then saves the flag on completion or on error, and initLockImage hides the
 * matching lock icon. When SevenUtils.isload matches showAd, the reward video is preloaded in
 * onCreate. onResume counts visits and shows an interstitial or full-screen video on every fifth
 * resume.
 */
package com.bralarex.lie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.example.detectfacelibrary2.DetectFaceActivity;
import com.example.detectfacelibrary2.baiduutil.AuthService;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.yyes.Header;
import com.yyes.MyBackDialog;
import com.yyes.gdt.YYUtils;

import java.util.Map;

public class MoreActivity extends Activity {

	Header mHeader;

	/**
	 * Set when the reward video finishes caching and cleared on a load error or once it shows.
	 */
	private boolean videoCached;

	private RewardVideoAD rewardVideoAD;

	/**
	 * True only between a user-confirmed loadAD in initReVideo and the next exposure.
	 * onVideoCached reads it to show the video as soon as it is ready. The preload in onCreate
	 * keeps it false, so a background cache is not shown unasked.
	 */
	private boolean videoIsNewLoad = false;

	ImageButton btnLove, btnLike, btnMagic, btnYushi, btnZhuxiang, btnZhangweng, btnChenggu, btnDreamland, btnYuce,
			btnCeshuan, btnOld,btnIQ,btnPolice;

	/**
	 * Lock overlays for the seven gated entries. initLockImage only ever hides them, so once an
	 * overlay is hidden it stays hidden for the life of this activity.
	 */
	ImageView imgLockLove, imgLockLike, imgLockYushi, imgLockZhuxiang, imgLockZhangweng, imgLockDreamland,imgLockOld;

	/**
	 * Number (1 to 7) of the gated entry tapped most recently, or 0 until one is tapped. The
	 * reward video callbacks and the fallback branch of initReVideo read it to know which entry to
	 * unlock or open, so each gated listener sets it before calling initReVideo.
	 */
	private int suoNum = 0;

	/**
	 * Built only when SevenUtils.isBaiduAdShow is true and stays null otherwise, which is why
	 * onResume checks it before calling show.
	 */
	UnifiedInterstitialAD mUnifiedInterstitialAD;

	/**
	 * mTTAdNative and adSlot are created only inside the isBaiduAdShow branch of onCreate, and
	 * onResume uses them only under the same check.
	 */
	private TTAdNative mTTAdNative;
	private TTFullScreenVideoAd mttFullVideoAd;
	AdSlot adSlot;

	/**
	 * These rows are hidden for the huawei channel. llTools is hidden when isload matches hindAd.
	 */
	LinearLayout llZhangweng, llYushi,llFengshui;
	private LinearLayout llTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_more2);
		llYushi = (LinearLayout) findViewById(R.id.llYushi);
		llFengshui = (LinearLayout) findViewById(R.id.llFengshui);

		mHeader = (Header) findViewById(R.id.header);
		llTools = (LinearLayout)findViewById(R.id.llTools);
		mHeader.mTvTitle.setText("更多好玩");
		mHeader.mBtnLeft.setVisibility(View.VISIBLE);
		mHeader.mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnLove = (ImageButton) findViewById(R.id.btnLove);
		btnLike = (ImageButton) findViewById(R.id.btnLike);
		btnMagic = (ImageButton) findViewById(R.id.btnMagic);
		btnYushi = (ImageButton) findViewById(R.id.btnYushi);
		btnZhuxiang = (ImageButton) findViewById(R.id.btnZhuxiang);
		btnZhangweng = (ImageButton) findViewById(R.id.btnZhangweng);
		btnChenggu = (ImageButton) findViewById(R.id.btnChenggu);
		btnDreamland = (ImageButton) findViewById(R.id.btnDreamland);
		btnYuce = (ImageButton) findViewById(R.id.btnYuce);
		btnCeshuan = (ImageButton) findViewById(R.id.btnCeshuan);
		btnOld = (ImageButton) findViewById(R.id.btnOld);
		btnPolice =(ImageButton)findViewById(R.id.btnPolice) ;
		btnIQ = (ImageButton)findViewById(R.id.btnIQ);

		imgLockLove = (ImageView) findViewById(R.id.imgLockLove);
		imgLockLike = (ImageView) findViewById(R.id.imgLockLike);
		imgLockYushi = (ImageView) findViewById(R.id.imgLockYushi);
		imgLockZhuxiang = (ImageView) findViewById(R.id.imgLockZhuxiang);
		imgLockZhangweng = (ImageView) findViewById(R.id.imgLockZhangweng);
		imgLockDreamland = (ImageView) findViewById(R.id.imgLockDreamland);
		imgLockOld = (ImageView)findViewById(R.id.imgLockOld);

		llZhangweng = (LinearLayout) findViewById(R.id.llZhangweng);
		//华为渠道隐藏部分入口
		if(AnalyticsConfig.getChannel(this).equalsIgnoreCase("huawei")){
			llZhangweng.setVisibility(View.GONE);
			llYushi.setVisibility(View.GONE);
			llFengshui.setVisibility(View.GONE);
		}

		// Gated entry 1 opens directly once its SPUtils flag is set and otherwise goes through the
		// reward video flow. The analytics event fires in both cases, and entries 2 to 7 below
		// follow the same pattern.
		btnLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suoNum = 1;
				if (SPUtils.getSuo1(MoreActivity.this)) {
					startWeb(WebActivity.LOVE);
				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_love");
			}
		});

		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suoNum = 2;
				if (SPUtils.getSuo2(MoreActivity.this)) {
					startWeb(WebActivity.LIKE);

				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_like");
			}
		});

		// Magic, Chenggu, IQ, Yuce and Ceshuan set no suoNum and check no flag, so their taps go
		// straight to startWeb.
		btnMagic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startWeb(WebActivity.MAGIC);
				MobclickAgent.onEvent(MoreActivity.this, "more_magic");
			}
		});

		btnYushi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suoNum = 3;
				if (SPUtils.getSuo3(MoreActivity.this)) {
					startWeb(WebActivity.YUSHI);

				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_yushi");
			}
		});

		btnZhuxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suoNum = 4;
				if (SPUtils.getSuo4(MoreActivity.this)) {
					startWeb(WebActivity.ZHIXIANG);

				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_zhuxiang");
			}
		});

		btnZhangweng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suoNum = 5;
				if (SPUtils.getSuo5(MoreActivity.this)) {
					startWeb(WebActivity.ZHANGWENG);

				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_zhangweng");
			}
		});

		btnChenggu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWeb(WebActivity.CHENGGU);

				MobclickAgent.onEvent(MoreActivity.this, "more_chenggu");
			}
		});
		btnIQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWeb(WebActivity.IQ);
				MobclickAgent.onEvent(MoreActivity.this, "more_iq");
			}
		});


		btnDreamland.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suoNum = 6;
				if (SPUtils.getSuo6(MoreActivity.this)) {
					startWeb(WebActivity.DREAM);
				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_dreamland");
			}
		});
		btnPolice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the siren screen with no gate and no analytics event.
				startActivity(new Intent(MoreActivity.this,com.funxl.policesiren.MainActivity.class));
			}
		});

		btnOld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entry 7 bypasses startWeb. Once its flag is set it calls AuthService.init and
				// then starts DetectFaceActivity, the same two steps initReVideo repeats in its
				// fallback branch.
				suoNum = 7;
				if (SPUtils.getSuo7(MoreActivity.this)) {
					AuthService.init("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");
					startActivity(new Intent(MoreActivity.this, DetectFaceActivity.class));
				} else {
					initReVideo();
				}

				MobclickAgent.onEvent(MoreActivity.this, "more_old");
			}
		});

		btnYuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWeb(WebActivity.YUCE);

				MobclickAgent.onEvent(MoreActivity.this, "more_yuce");
			}
		});

		btnCeshuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWeb(WebActivity.CE_SHUAN);

				MobclickAgent.onEvent(MoreActivity.this, "more_ceshuan");
			}
		});

// 加载视频的回调广告
		rewardVideoAD = new RewardVideoAD(this, YYUtils.RewardVideo, new RewardVideoADListener() {

			@Override
			public void onVideoCached() {

				// Lets a later confirm tap in initReVideo call showAD at once instead of starting
				// another load.
				videoCached = true;

				// 用户已确认观看，缓存完成后直接播放
				if (videoIsNewLoad) {
					rewardVideoAD.showAD();
				}
			}

			@Override
			public void onReward(Map<String, Object> map) {

			}

			@Override
			public void onADShow() {
				// A shown video is used up; the next locked entry loads a new one.
				videoCached = false;
			}

			@Override
			public void onADLoad() {

			}

			@Override
			public void onError(AdError arg0) {
				// Clearing the flag makes the next confirm tap call loadAD rather than showAD. The
				// unlock below keys on suoNum, so an error from the onCreate preload, before any
				// gated tap, finds suoNum at 0 and saves nothing.
				videoCached = false;
				// 失败的也要解锁
				if (suoNum == 1) {
					SPUtils.saveSuo1(MoreActivity.this, true);
				} else if (suoNum == 2) {
					SPUtils.saveSuo2(MoreActivity.this, true);
				} else if (suoNum == 3) {
					SPUtils.saveSuo3(MoreActivity.this, true);
				} else if (suoNum == 4) {
					SPUtils.saveSuo4(MoreActivity.this, true);
				} else if (suoNum == 5) {
					SPUtils.saveSuo5(MoreActivity.this, true);
				} else if (suoNum == 6) {
					SPUtils.saveSuo6(MoreActivity.this, true);
				}else if (suoNum == 7) {
					SPUtils.saveSuo7(MoreActivity.this, true);
				}
				// Refreshes the overlays so the entry just unlocked loses its lock icon without
				// reopening the screen.
				initLockImage();
			}

			@Override
			public void onVideoComplete() {
				// 播放完成解锁
				if (suoNum == 1) {
					SPUtils.saveSuo1(MoreActivity.this, true);
				} else if (suoNum == 2) {
					SPUtils.saveSuo2(MoreActivity.this, true);
				} else if (suoNum == 3) {
					SPUtils.saveSuo3(MoreActivity.this, true);
				} else if (suoNum == 4) {
					SPUtils.saveSuo4(MoreActivity.this, true);
				} else if (suoNum == 5) {
					SPUtils.saveSuo5(MoreActivity.this, true);
				} else if (suoNum == 6) {
					SPUtils.saveSuo6(MoreActivity.this, true);
				}else if (suoNum == 7) {
					SPUtils.saveSuo7(MoreActivity.this, true);
				}
				// Same unlock as onError, run when the video plays to the end, followed by the
				// overlay refresh.
				initLockImage();
			}

			@Override
			public void onADExpose() {
				// Clearing the flag here means the onADClose reload below only runs when the ad
				// closes without having been exposed.
				videoIsNewLoad = false;
			}

			@Override
			public void onADClose() {
				if (videoIsNewLoad) {
					rewardVideoAD.loadAD();
				}
			}

			@Override
			public void onADClick() {
			}
		});
		// Preloads with videoIsNewLoad false, so onVideoCached only sets videoCached and the video
		// waits for the user's confirm tap.
		if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)) {
			videoIsNewLoad = false;
			rewardVideoAD.loadAD();
		}
		// Hides the lock overlays of entries already unlocked in earlier sessions.
		initLockImage();

		SevenUtils.showPicOrWorld(this, (ViewGroup) findViewById(R.id.adView));
		SevenUtils.showPic(this, (ViewGroup) findViewById(R.id.adView2));


		if(SevenUtils.isBaiduAdShow(this)) {
			mUnifiedInterstitialAD = SevenUtils.showInerstitialByHome2(MoreActivity.this, new UnifiedInterstitialADListener() {

				@Override
				public void onNoAD(AdError adError) {

				}

				@Override
				public void onADReceive() {

				}

				@Override
				public void onADExposure() {

				}

				@Override
				public void onADClicked() {

				}

				@Override
				public void onADClosed() {
					// Reloads after each close so the next fifth-resume show in onResume has a
					// fresh ad.
					mUnifiedInterstitialAD.loadAD();
				}

				@Override
				public void onADLeftApplication() {

				}

				@Override
				public void onADOpened() {

				}

				@Override
				public void onRenderSuccess() {

				}

				@Override
				public void onRenderFail() {

				}

				@Override
				public void onVideoCached() {

				}
			});
			// The interstitial is only loaded in showAd mode. In other modes onResume never
			// reaches show, because it checks the same condition.
			if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)) {
				if (mUnifiedInterstitialAD != null) {
					mUnifiedInterstitialAD.loadAD();
				}
			}


			mTTAdNative = TTAdSdk.getAdManager().createAdNative(MoreActivity.this);
			// Slot used by onResume to request a vertical full-screen video from TTAdSdk.
			adSlot = new AdSlot.Builder()
					// 广告代码位Id
					.setCodeId(com.yyes.csj.YYUtils.InterteristalPosID2)
					.setExpressViewAcceptedSize(500, 500)
					.setSupportDeepLink(true)
					.setOrientation(TTAdConstant.VERTICAL).build();
		}


		if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.hindAd)) {
			llTools.setVisibility(View.GONE);
		}
	}
	/**
	 * Counts resumes of this activity instance. The check in onResume runs before the increment,
	 * so the first onResume, right after onCreate, sees 0.
	 */
	private int num = 0;
	@Override
	protected void onResume() {
		super.onResume();
		// 每五次回到本页展示一次插屏或全屏视频广告
		if(SevenUtils.isBaiduAdShow(this)) {
			// Example: successive resumes see num 0, 1, 2, 3, 4, so the fifth resume (num 4) shows
			// an ad. The tenth resume (num 9) shows the next one, since 4 % 5 and 9 % 5 are both
			// 4.
			if (num % 5 == 4) {
				if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)) {
					// When the configured type is TYPE_CSJ, a new full-screen video is requested
					// on each qualifying resume and shown from onFullScreenVideoCached. Any other
					// type shows the interstitial that was loaded in onCreate or reloaded after
					// its last close.
					if (SevenUtils.isShowAdType(this, SevenUtils.isShowAdType3) == SevenUtils.TYPE_CSJ) {
						mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

							@Override
							public void onError(int code, String message) {

							}

							@Override
							public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
								mttFullVideoAd = ad;
								mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
									@Override
									public void onAdShow() {
									}

									@Override
									public void onAdVideoBarClick() {
									}

									@Override
									public void onAdClose() {
									}

									@Override
									public void onVideoComplete() {
									}

									@Override
									public void onSkippedVideo() {
									}
								});
							}

							@Override
							public void onFullScreenVideoCached() {
							}

							@Override
							public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
								// The video is shown from this overload, once the ad object is
								// cached. The no-argument overload above does nothing.
								ad.showFullScreenVideoAd(MoreActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
							}
						});
					} else {
						if (mUnifiedInterstitialAD != null) {
							mUnifiedInterstitialAD.show();
						}
					}
				}
			}
		}
		num++;
	}

	/**
	 * Hides the overlay for each entry whose SPUtils flag is true. It hides all seven when
	 * SevenUtils.isload matches hindAd. It never makes an overlay visible again, so a flag cleared
	 * elsewhere has no effect here until the layout is recreated.
	 */
	public void initLockImage() {
		if (SPUtils.getSuo1(this)) {
			imgLockLove.setVisibility(View.GONE);
		}
		if (SPUtils.getSuo2(this)) {
			imgLockLike.setVisibility(View.GONE);
		}
		if (SPUtils.getSuo3(this)) {
			imgLockYushi.setVisibility(View.GONE);
		}
		if (SPUtils.getSuo4(this)) {
			imgLockZhuxiang.setVisibility(View.GONE);
		}
		if (SPUtils.getSuo5(this)) {
			imgLockZhangweng.setVisibility(View.GONE);
		}
		if (SPUtils.getSuo6(this)) {
			imgLockDreamland.setVisibility(View.GONE);
		}

		if (SPUtils.getSuo7(this)) {
			imgLockOld.setVisibility(View.GONE);
		}
		if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.hindAd)) {
			imgLockLove.setVisibility(View.GONE);
			imgLockLike.setVisibility(View.GONE);
			imgLockYushi.setVisibility(View.GONE);
			imgLockZhuxiang.setVisibility(View.GONE);
			imgLockZhangweng.setVisibility(View.GONE);
			imgLockDreamland.setVisibility(View.GONE);
			imgLockOld.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached only for a gated entry whose flag is false. When isload matches showAd, it shows the
	 * SevenUtils.showSuo dialog and waits for its OK button. Otherwise it opens the entry for
	 * suoNum at once without saving the flag, so the next tap on that entry comes back here.
	 */
	public void initReVideo() {
		if (SevenUtils.isload(this).equalsIgnoreCase(SevenUtils.showAd)) {
			final MyBackDialog myBackDialog = SevenUtils.showSuo(this);
			myBackDialog.mTvOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MoreActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A cached video plays at once. Otherwise a load starts, and
							// videoIsNewLoad makes onVideoCached show it when ready. Either way
							// the dialog closes now, and the unlock happens later in
							// onVideoComplete or onError.
							if (videoCached) {
								rewardVideoAD.showAD();
							} else {
								rewardVideoAD.loadAD();
								videoIsNewLoad = true;
							}
							myBackDialog.dismiss();
						}
					});
				}
			});

		} else {
			if (suoNum == 1) {
				startWeb(WebActivity.LOVE);
			} else if (suoNum == 2) {
				startWeb(WebActivity.LIKE);
			} else if (suoNum == 3) {
				startWeb(WebActivity.YUSHI);
			} else if (suoNum == 4) {
				startWeb(WebActivity.ZHIXIANG);
			} else if (suoNum == 5) {
				startWeb(WebActivity.ZHANGWENG);
			} else if (suoNum == 6) {
				startWeb(WebActivity.DREAM);
			} else if (suoNum == 7) {
				AuthService.init("YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");
				startActivity(new Intent(MoreActivity.this, DetectFaceActivity.class));
			}
		}
	}

	/**
	 * Single route into WebActivity, which picks its page from the int under
	 * WebActivity.ACTION_TYPE; for example, entry 1 passes WebActivity.LOVE.
	 */
	private void startWeb(int type) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(WebActivity.ACTION_TYPE, type);
		startActivity(intent);
	}
}

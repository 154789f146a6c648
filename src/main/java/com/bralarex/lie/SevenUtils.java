package com.bralarex.lie;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yyes.CommonData;
import com.yyes.MyAppActivity;
import com.yyes.MyBackDialog;
import com.yyes.MyXieyiDialog;
import com.yyes.ParamManager;
import com.yyes.csj.TTCustomController;
import com.yyes.gdt.YYUtils;
import com.yyes.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SevenUtils {

    public static String hindAd = "2";
    public static String showAd = "1";
    public static String showAdNoInt = "3";
    public static int endDay = 30;
    public static String TYPE_AD = "257";

    public static int TYPE_CSJ = 8;
    public static int TYPE_GDT = 4;

    public static int TYPE_WJ = 1;
    public static int TYPE_SSP = 5;

    public static int TYPE_AI = 2;
    public static int TYPE_APPX = 3;



    public static String isShowAdType = "pj_splash";
    public static String isShowAdType2 = "pj_banner";
    public static String isShowAdType3 = "pj_int";
    public static String isShowAdType4 = "pj_pic";
    public static String isShowAdType5 = "pj_pic_or_world";
    public static String isShowAdType6 = "pj_banner2";
    /**
     * 当前时间是否已超过截止时间 endTime 再加 endDay 天
     */
    public static boolean isEndDay(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        String endTime = CommonData.endTime;
        int time = getTime(endTime);
        long time2 = time + 24 * 3600 * endDay;
        long result = currentTimeMillis / 1000 - time2;
        return result > 0;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }

    public static int getTime(String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = "";
        String re_time = null;
        try {
            time = String.valueOf(sdf.parse(endTime).getTime());
            //毫秒时间戳取前10位得到秒
            re_time = time.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return Integer.valueOf(re_time);
    }

    public static boolean isload2(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        String endTime = CommonData.endTime;
        String chaanelStr = AnalyticsConfig.getChannel(context);
        int endDay = 0;
        if (chaanelStr.equalsIgnoreCase("oppo")) {
            endDay = CommonData.day_oppo;
        } else if (chaanelStr.equalsIgnoreCase("vivo")) {
            endDay = CommonData.day_vivo;
        } else if (chaanelStr.equalsIgnoreCase("xiaomi")) {
            endDay = CommonData.day_xiaomi;
        } else if (chaanelStr.equalsIgnoreCase("baidu")) {
            endDay = CommonData.day_baidu;
        } else if (chaanelStr.equalsIgnoreCase("qq")) {
            endDay = CommonData.day_qq;
        } else if (chaanelStr.equalsIgnoreCase("360")) {
            endDay = CommonData.day_360;
        } else if (chaanelStr.equalsIgnoreCase("huawei")) {
            endDay = CommonData.day_huawei;
        }

        if (isBaiduAdShow(context)) return true;
        if (!isAdShow(context)) return false;

        int time = getTime(endTime);
        long time2 = time + 24 * 3600 * endDay;
        long result = currentTimeMillis / 1000 - time2;
        return result > 0;
    }

    public static String isload(Context context) {
        String s = ParamManager.getInstance().getChannelIsOpen();
        if (s != null && !s.equalsIgnoreCase("") && s.length() != 0) {
            return s;
        }

        if (isload2(context)) {
            return SevenUtils.showAd;
        } else {
            return SevenUtils.hindAd;
        }
    }

    public static void init(Context context) {
        UMConfigure.preInit(context, CommonUtils.getMetaDataFromAppication(context, "UMENG_APPKEY"),
            CommonUtils.getMetaDataFromAppication(context, "UMENG_CHANNEL"));
        CommonData.endTime = "2025-11-30-18-00-00";
        CommonData.day_oppo = 0;  //开启时间
        CommonData.day_vivo = 0;   // 开启时间
        CommonData.day_xiaomi = 0; //开启时间
        CommonData.day_huawei = 0;
        CommonData.day_360 = 1;   //开启时间
        CommonData.day_qq = 0;
        CommonData.day_baidu = 0;

        String chaanelStr = AnalyticsConfig.getChannel(context);
        YYUtils.APPID= "YOUR_GDT_APP_ID";
        if (chaanelStr.equalsIgnoreCase("huawei")) {
            YYUtils.SplashPosID = "YOUR_GDT_HUAWEI_SPLASH_POS_ID";
            YYUtils.PicID = "YOUR_GDT_HUAWEI_PIC_ID";
            YYUtils.PicXiaohuaID = "YOUR_GDT_HUAWEI_PIC_XIAOHUA_ID";
            YYUtils.PicOrWorldID = "YOUR_GDT_HUAWEI_PIC_OR_WORLD_ID";
            YYUtils.BannerPosID2 = "YOUR_GDT_HUAWEI_BANNER_POS_ID";
            YYUtils.InterteristalPosID2 = "YOUR_GDT_HUAWEI_INTERSTITIAL_POS_ID";
        }else {
            YYUtils.SplashPosID = "YOUR_GDT_SPLASH_POS_ID";
            YYUtils.PicID = "YOUR_GDT_PIC_ID";
            YYUtils.PicXiaohuaID = "YOUR_GDT_PIC_XIAOHUA_ID";
            YYUtils.PicOrWorldID = "YOUR_GDT_PIC_OR_WORLD_ID";
            YYUtils.BannerPosID2 = "YOUR_GDT_BANNER_POS_ID";
            YYUtils.InterteristalPosID2 = "YOUR_GDT_INTERSTITIAL_POS_ID";
        }
        YYUtils.RewardVideo = "YOUR_GDT_REWARD_VIDEO_ID";//激励视频广点通

        com.yyes.csj.YYUtils.APPID= "YOUR_CSJ_APP_ID";
        com.yyes.csj.YYUtils.SplashPosID = "YOUR_CSJ_SPLASH_POS_ID";
        com.yyes.csj.YYUtils.PicID = "YOUR_CSJ_PIC_ID";
        com.yyes.csj.YYUtils.BannerPosID2 = "YOUR_CSJ_BANNER_POS_ID";
        com.yyes.csj.YYUtils.InterteristalPosID2 = "YOUR_CSJ_INTERSTITIAL_POS_ID";
        com.yyes.csj.YYUtils.PicXiaohuaID = "YOUR_CSJ_PIC_XIAOHUA_ID";
        com.yyes.csj.YYUtils.PicOrWorldID = "YOUR_CSJ_PIC_OR_WORLD_ID";

        boolean isBaidu = SevenUtils.isBaiduAdShow(context);
        if (isBaidu) {
            com.yyes.csj.YYUtils.SplashPosID = "YOUR_CSJ_ALT_SPLASH_POS_ID";
            com.yyes.csj.YYUtils.PicID = "YOUR_CSJ_ALT_PIC_ID";
            com.yyes.csj.YYUtils.BannerPosID2 = "YOUR_CSJ_ALT_BANNER_POS_ID";
            com.yyes.csj.YYUtils.InterteristalPosID2 = "YOUR_CSJ_ALT_INTERSTITIAL_POS_ID";
            com.yyes.csj.YYUtils.PicXiaohuaID = "YOUR_CSJ_ALT_PIC_ID";
            com.yyes.csj.YYUtils.PicOrWorldID = "YOUR_CSJ_ALT_PIC_ID";
            //广点通
            YYUtils.SplashPosID = "YOUR_GDT_ALT_SPLASH_POS_ID";
            YYUtils.PicID = "YOUR_GDT_ALT_PIC_ID";
            YYUtils.PicXiaohuaID = "YOUR_GDT_ALT_PIC_ID";
            YYUtils.PicOrWorldID = "YOUR_GDT_ALT_PIC_ID";
            YYUtils.BannerPosID2= "YOUR_GDT_ALT_BANNER_POS_ID";
            YYUtils.InterteristalPosID2 = "YOUR_GDT_ALT_INTERSTITIAL_POS_ID";
            YYUtils.RewardVideo = "YOUR_GDT_ALT_REWARD_VIDEO_ID";
        }

        if (chaanelStr.equalsIgnoreCase("oppo")) {
            endDay = 30;
        } else if (chaanelStr.equalsIgnoreCase("vivo")) {
            endDay = 30;
        } else if (chaanelStr.equalsIgnoreCase("xiaomi")) {
            endDay = 5;
        } else if (chaanelStr.equalsIgnoreCase("baidu")) {
            endDay = 1;
        } else if (chaanelStr.equalsIgnoreCase("qq")) {
            endDay = 1;
        } else if (chaanelStr.equalsIgnoreCase("360")) {
            endDay = 1;
        } else if (chaanelStr.equalsIgnoreCase("huawei")) {
            endDay = 5;
        }
    }

    public static boolean isInit2;
    public static void init2(Context context) {
        boolean isXieyi = com.yyes.utils.SPUtils.getXieyi(context);
        if ((!isXieyi && !SevenUtils.isBaiduAdShow(context)) || !isload(context).equalsIgnoreCase(SevenUtils.showAd)) return;
        UMConfigure.init(context, null, null
            , UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);

        boolean isBaidu = SevenUtils.isBaiduAdShow(context);

        //广点通
        Map<String, Boolean> hashMap;
        if(!isBaidu) {
            hashMap = new HashMap<String, Boolean>();
            hashMap.put("mac_address", false);
            hashMap.put("android_id", false);
            hashMap.put("oaid", false);
            hashMap.put("hieib", false);
            hashMap.put("mipaddr", false);
            GlobalSetting.setAgreeReadPrivacyInfo(hashMap);
            GlobalSetting.setEnableCollectAppInstallStatus(false);
            Map<String, Boolean> convOptimizeInfo = new HashMap<>();
            convOptimizeInfo.put("hieib", false);
            GlobalSetting.setConvOptimizeInfo(convOptimizeInfo);

            Map<String, String> extraUserData = new HashMap<>();
            extraUserData.put("shakable", "0");//0关闭摇一摇，1为打开摇一摇
            GlobalSetting.setExtraUserData(extraUserData);
        }else{
            GlobalSetting.setEnableCollectAppInstallStatus(true);
        }

        MultiProcessFlag.setMultiProcess(false);//多进程打开，单进程关闭
        GDTAdSdk.initWithoutStart(context, YYUtils.APPID);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
            }

            @Override
            public void onStartFailed(Exception e) {
                Log.e("gdt onStartFailed:", e.toString());
            }
        });


        MyAppActivity.typeApp = SevenUtils.TYPE_AD;
        String str = AnalyticsConfig.getChannel(context) + "_" + SevenUtils.getAppVersionName(context);
        ParamManager.getInstance().init(context, SevenUtils.TYPE_AD, str, 257);
        ParamManager.getInstance().getSetAd(context, 257);
        CommonUtils.initMyBackDialog(context, SevenUtils.TYPE_AD);
        //---csj start
        TTAdSdk.init(context, buildConfig(context));
        //启动SDK
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
        //---csj end
        isInit2 = true;
    }

    //---csj start
    private static TTAdConfig buildConfig(Context context) {
        boolean isBaidu = SevenUtils.isBaiduAdShow(context);
        TTAdConfig config;
        if(!isBaidu) {
            config = new TTAdConfig.Builder()
                .appId(com.yyes.csj.YYUtils.APPID)
                .allowShowNotify(true)//是否允许sdk展示通知栏提示
                .debug(false)//是否打开调试日志
                .directDownloadNetworkType(4, 3)//允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseAndroidId() {
                        return super.isCanUseAndroidId();
                    }
                })
                .build();
        }else{
            config = new TTAdConfig.Builder()
                .appId(com.yyes.csj.YYUtils.APPID)
                .allowShowNotify(true)//是否允许sdk展示通知栏提示
                .debug(false)//是否打开调试日志
                .directDownloadNetworkType(4, 3)//允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .customController(new com.bytedance.sdk.openadsdk.TTCustomController() {
                    @Override
                    public boolean isCanUseAndroidId() {
                        return super.isCanUseAndroidId();
                    }
                })
                .build();
        }
        return config;
    }

    public static int isShowAdType(Context context, String key) {
        String isShowAdType = ParamManager.getInstance().getAdType(key);
        if (isShowAdType == null || isShowAdType.equalsIgnoreCase("") || isShowAdType.length() == 0) {
            return SevenUtils.TYPE_CSJ;
        } else {
            return Integer.valueOf(isShowAdType);
        }
    }

    public static void showBannerByHome(Activity context, ViewGroup adcontainer) {
        boolean isHuaWei = AnalyticsConfig.getChannel(context).equalsIgnoreCase("huawei");
        if(isHuaWei && !SevenUtils.isBaiduAdShow(context)) return ;

        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
            || SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAdNoInt)) {

            if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType2) == SevenUtils.TYPE_GDT) {
                YYUtils.showBanner2(context, adcontainer);
            } else if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType2) == SevenUtils.TYPE_CSJ) {
                com.yyes.csj.YYUtils.showBanner2(context, adcontainer);
            } else {
                com.yyes.myad.YYUtils.showBanner(context, adcontainer);
            }
        }
    }

    public static void showBannerByHome2(Activity context, ViewGroup adcontainer) {
        boolean isHuaWei = AnalyticsConfig.getChannel(context).equalsIgnoreCase("huawei");
        if(isHuaWei && !SevenUtils.isBaiduAdShow(context)) return ;

        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
            || SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAdNoInt)) {

            if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType6) == SevenUtils.TYPE_GDT) {
                YYUtils.showBanner2(context, adcontainer);
            } else if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType6) == SevenUtils.TYPE_CSJ) {
                com.yyes.csj.YYUtils.showBanner2(context, adcontainer);
            } else {
                com.yyes.myad.YYUtils.showBanner(context, adcontainer);
            }
        }
    }

    public static void showPic(Activity context, ViewGroup viewGroup) {
        boolean isHuaWei = AnalyticsConfig.getChannel(context).equalsIgnoreCase("huawei");
        if(isHuaWei && !SevenUtils.isBaiduAdShow(context)) return ;

        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
            || SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAdNoInt)) {
            if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType4) == SevenUtils.TYPE_GDT) {
                YYUtils.showNativeExpressAd(context, viewGroup);
            } else {
                com.yyes.csj.YYUtils.showPicXiaoHua(context, viewGroup);
            }
        }
    }

    public static void showPicOrWorld(Activity context, ViewGroup viewGroup) {
        boolean isHuaWei = CommonUtils.getMetaDataFromAppication(context, "UMENG_CHANNEL").equalsIgnoreCase("huawei");
        if (isHuaWei) {
            if (SevenUtils.isBaiduAdShow(context)
                && (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
                || SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAdNoInt))) {
                if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType5) == SevenUtils.TYPE_GDT) {
                    YYUtils.showNativeTuWeng(context, viewGroup);
                } else {
                    com.yyes.csj.YYUtils.showPicOrWorld(context, viewGroup);
                }
            }
        } else if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
            || SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAdNoInt)) {
            if (SevenUtils.isShowAdType(context, SevenUtils.isShowAdType5) == SevenUtils.TYPE_GDT) {
                YYUtils.showNativeTuWeng(context, viewGroup);
            } else {
                com.yyes.csj.YYUtils.showPicOrWorld(context, viewGroup);
            }
        }
    }

    public static void showBack(Activity context) {
        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
            || SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAdNoInt)) {

            final MyBackDialog backDialog = CommonUtils.getMyBackDialog(context, SevenUtils.TYPE_AD, true);
            backDialog.mBtnClose.setVisibility(View.VISIBLE);
            boolean isHuaWei = CommonUtils.getMetaDataFromAppication(context, "UMENG_CHANNEL").equalsIgnoreCase("huawei");
            if (isHuaWei) {
                boolean isBaidu = SevenUtils.isBaiduAdShow(context);
                if (isBaidu) {
                    showPic(context, backDialog.getViewAd());
                }
            } else {
                showPic(context, backDialog.getViewAd());
            }

        } else {
            context.finish();
        }
    }

    public static MyXieyiDialog showXieyi(Activity context) {
        MyXieyiDialog xieyiDialog;
        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)
            && !com.yyes.utils.SPUtils.getXieyi(context)) {//如果开启了广告
            xieyiDialog = CommonUtils.getMyXieyiDialog(context, SevenUtils.TYPE_AD, true);
            if (xieyiDialog != null) {
                ViewGroup viewGroup = xieyiDialog.getViewAd();
                xieyiDialog.mBtnClose.setVisibility(View.VISIBLE);
                showPic(context, viewGroup);
            }
        } else {
            xieyiDialog = CommonUtils.getMyXieyiDialog(context, SevenUtils.TYPE_AD, false);
        }

        return xieyiDialog;
    }

    public static UnifiedInterstitialAD showInerstitialByHome2(Activity context, UnifiedInterstitialADListener listener) {
        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)) {
            return YYUtils.showInerstitial2(context, listener,null);
        } else {
            return null;
        }
    }

    public static MyBackDialog showSuo(Activity context) {
        final MyBackDialog backDialog;
        if (SevenUtils.isload(context).equalsIgnoreCase(SevenUtils.showAd)) {//如果开启了广告
            backDialog = CommonUtils.getMyBackDialog(context, SevenUtils.TYPE_AD, true);
            backDialog.mBtnClose.setVisibility(View.VISIBLE);
            backDialog.mTvTitle.setText("看完视频就可以解锁哦！");
            backDialog.mTvOK.setText("看视频");
            showPic(context, backDialog.getViewAd());
        } else {
            backDialog = CommonUtils.getMyBackDialog(context, SevenUtils.TYPE_AD, false);
        }

        return backDialog;
    }

    public static boolean isBaiduAdShow(Context context) {
        String time = SPUtils.getHuaweiTime(context);
        long old = 0;
        if (time != null) {
            old = Long.valueOf(time);
        }
        int num = SPUtils.getHuaweiNum(context);
        long current = System.currentTimeMillis();
        current = current / 1000;

        long res = current - (old + 86400);
        if (res > 0) {
            num = num + 1;

            SPUtils.setHuaweiNum(context, num);
            SPUtils.setHuaweiTime(context, current + "");
        }

        if (num > 1) {
            return true;
        }

        return false;
    }

    public static void onResume(Context context) {
        boolean isXieyi = com.yyes.utils.SPUtils.getXieyi(context);

        if (isXieyi || SevenUtils.isEndDay(context) || SevenUtils.isBaiduAdShow(context)) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        boolean isXieyi = com.yyes.utils.SPUtils.getXieyi(context);

        if (isXieyi || SevenUtils.isEndDay(context) || SevenUtils.isBaiduAdShow(context)) {
            MobclickAgent.onPause(context);
        }
    }


    public static boolean isAdShow(Context context) {
        String time = SPUtils.getHuaweiTime(context);
        long old = 0;
        if (time != null) {
            old = Long.valueOf(time);
        }
        int num = SPUtils.getHuaweiNum(context);
        long current = System.currentTimeMillis();
        current = current / 1000;

        long res = current - (old + 14400);
        if (res > 0) {
            num = num + 1;

            SPUtils.setHuaweiNum(context, num);
            SPUtils.setHuaweiTime(context, current + "");
        }

        if (num > 1) {
            return true;
        }

        return false;
    }

    public static MyBackDialog showPre(Activity acitivity, String title, String ok) {
        final MyBackDialog backDialog = CommonUtils.getMyBackDialog(acitivity, SevenUtils.TYPE_AD, false);
        backDialog.mBtnClose.setVisibility(View.VISIBLE);
        backDialog.mTvTitle.setText(title);
        backDialog.mTvOK.setText(ok);

        if (SevenUtils.isload(acitivity).equalsIgnoreCase(SevenUtils.showAd)) {
            boolean isHuaWei = CommonUtils.getMetaDataFromAppication(acitivity, "UMENG_CHANNEL").equalsIgnoreCase("huawei");
            if (isHuaWei) {
                boolean isBaidu = SevenUtils.isBaiduAdShow(acitivity);
                if (isBaidu) {
                    showPic(acitivity, backDialog.getViewAd());
                }
            } else {
                showPic(acitivity, backDialog.getViewAd());
            }
        }

        return backDialog;
    }
}

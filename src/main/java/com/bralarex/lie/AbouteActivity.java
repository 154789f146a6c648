/*
 * Builds the about screen: a version label, the frames adFrame and adView handed to SevenUtils,
 * and rows that close the screen, reopen the privacy agreement, open this app's store page, start
 * a group-join link in a messaging client, or show an SDK page in a MyWebDialog. All listeners are
 * wired in onCreate. Static helpers probe for an app store, read the version name, encode a bitmap
 * as PNG bytes and build timestamped transaction strings.
 */
package com.bralarex.lie;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.AnalyticsConfig;
import com.yyes.MyWebDialog;
import com.yyes.gdt.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class AbouteActivity extends BaseActivity {

    private LinearLayout mViewContainer;
    private RelativeLayout back;
    private RelativeLayout commentview;
    private RelativeLayout scroe;
    private RelativeLayout privateview;
    private TextView tv_vername;
    int numVip = 0;
    ImageView logo;

    /**
     * Probes with a market details URI for a fixed package id, and counts a store as present when
     * any activity resolves it under the default category; the probe carries only data, no action.
     */
    public static boolean hasAnyMarketInstalled(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns versionName, and null if the package lookup throws.
     */
    public static String packageVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * A child activity returning RESULT_OK closes this screen and passes RESULT_OK on to its
     * caller; any other result code leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboute);
        back = (RelativeLayout) findViewById(R.id.back);
        privateview = (RelativeLayout) findViewById(R.id.privateview);
        scroe = (RelativeLayout) findViewById(R.id.scroe);
        commentview = (RelativeLayout)findViewById(R.id.commentview);
        tv_vername = (TextView)findViewById(R.id.tv_vername);
        //打印版本号
        Log.i("vercode","vercode=="+packageVersionName(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On the one channel matched here, with case ignored, adFrame is never passed to showPic;
        // every other channel gets it.
        if(!AnalyticsConfig.getChannel(this).equalsIgnoreCase("huawei")){
            SevenUtils.showPic(this, (ViewGroup) findViewById(R.id.adFrame));

        }
        privateview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击查看隐私协议
                com.yyes.utils.SPUtils.saveXieyi(AbouteActivity.this,false);
                SevenUtils.showXieyi(AbouteActivity.this);
            }
        });
        commentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI uses this app's own package name, so the store opens this app's page.
                Uri uri = Uri.parse("market://details?id="+getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without an app store nothing can open the page, so the row does nothing.
                if (hasAnyMarketInstalled(AbouteActivity.this)) {
                    startActivity(intent);
                }
            }
        });
        scroe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreView();
            }
        });
        // getVersionName falls back to "1.0" where packageVersionName gives null, so a failed
        // lookup shows "V1.0", and a versionName of "2.3" shows "V2.3".
        tv_vername.setText("V"+getVersionName());
        SevenUtils.showPicOrWorld(this, (ViewGroup) findViewById(R.id.adView));
        findViewById(R.id.sdkView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyWebDialog(AbouteActivity.this, getString(R.string.sdk), getString(R.string.sdk_url)).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the group-join flow and ignores whether it launched.
     */
    public void scoreView() {
        String key = "YOUR_QQ_GROUP_KEY";
        joinQQGroup(key);
    }

    /****************
     *
     * 发起添加群流程，呼起手Q客户端申请加群
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    private boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key is appended as-is to the end of an already percent-encoded url parameter, so it
        // must be a string that needs no encoding itself.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // This hint shows before the launch attempt, so it appears whether or not a client handles
        // the link; a failure adds a second toast.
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

    /**
     * PNG is lossless, so quality 100 has no effect. With needRecycle true the bitmap is recycled
     * right after compress has written it, so the caller must not use it afterward.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current millisecond time to type, or returns the time alone for null: "img" at
     * 12345 ms gives "img12345"; two calls in one millisecond give equal strings.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private String getVersionName(){
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }
}

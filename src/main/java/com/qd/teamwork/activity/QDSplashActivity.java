/*
 * Launch screen that plays a splash image animation and then routes to fingerprint login, the main
 * screen or the login screen. Routing waits on two flags, agreed and animationDone, and only moves
 * on once both are set. The animation end and the agreement dialog's agree action each call
 * navigateNext, so whichever finishes last triggers the jump. On later runs initData sets agreed
 * directly, which leaves the animation end to trigger it. Accepting the terms, or any later
 * launch, also starts crash reporting and fetches a push token for the push type in use. Push
 * payload extras from the launching intent are copied onto the next screen's intent.
 */
package com.qd.teamwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.eldanix.base.QDClient;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.QDApplication;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDAgreementDialogFragment;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Random;

import unnamed.AppConfig;
import unnamed.FingerprintHelper;
import unnamed.ImageLoader;
import com.google.gson.JsonObject;
import unnamed.AppLaunchState;

public class QDSplashActivity extends AppCompatActivity {
    public ImageView splashImage;
    public Animation splashAnim;
    public Context context;
    /**
     * Set when the user accepts the agreement, or set at once on runs after the first; one of the
     * two gates checked by navigateNext.
     */
    public boolean agreed;
    /**
     * Set only by the animation end listener; the other gate checked by navigateNext.
     */
    public boolean animationDone;

    /**
     * The listener is registered before the animation is attached to the image, so the end event
     * reaches navigateNext.
     */
    public final void startSplashAnimation() {
        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("QDSplashActivity", "animation start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("QDSplashActivity", "animation repeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("QDSplashActivity", "animation end");
                animationDone = true;
                navigateNext();
            }
        });
        splashImage.setAnimation(splashAnim);
    }


    /**
     * First-run consent dialog. Declining ends the whole process with System.exit. Accepting does
     * the same start-up work that initData does on later runs. It then clears the first-run flag,
     * saves the login info and tries to navigate, which proceeds only if the animation has already
     * ended.
     */
    public final void showAgreementDialog() {
        QDAgreementDialogFragment fragment = new QDAgreementDialogFragment();
        fragment.setListener(new QDAgreementDialogFragment.AgreementListener() {
            @Override
            public void onDisagree() {
                System.exit(0);
            }

            @Override
            public void onAgree() {
                if (QDUtil.getPushType() == 1) {
                    fetchHmsToken();
                } else if (QDUtil.getPushType() == 7) {
                    fetchHonorToken();
                }
                CrashReport.initCrashReport(QDSplashActivity.this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                QDLoginInfo.getInstance().setFirst(false);
                QDLoginInfo.getInstance().save();
                agreed = true;
                navigateNext();
            }
        });
        // showNow commits the fragment transaction immediately rather than scheduling it.
        fragment.showNow(getSupportFragmentManager(), "QDAgreementDialogFragment");
    }

    /**
     * Returns without doing anything until both agreed and animationDone are true. Because it is
     * called both from the animation end and from the agree action, only the later of the two
     * calls gets past these checks.
     */
    public final void navigateNext() {
        if (QDClient.getInstance().isOnline()) {
            finish();
        }
        if (agreed) {
            if (animationDone) {
                Intent intent;
                // With a stored login, the user goes to fingerprint login when the SDK config
                // enables it and the helper reports it available on this device, otherwise
                // straight to the main screen; with no stored login, to the login screen.
                if (QDLoginInfo.getInstance().isLogin()) {
                    boolean hasFp = QDSDKConfig.getInstance().getConfigFingerprint() && FingerprintHelper.isAvailable(context);
                    if (hasFp) {
                        intent = new Intent(context, QDFingerprintLoginActivity.class);
                    } else {
                        intent = new Intent(context, QDMainActivity.class);
                    }
                    if (QDClient.getInstance().isOnline()) {
                        intent.putExtra("isFromLogin", true);
                    }
                    // Push extras are copied by push type. For types 5, 6, 7 and 1 they are read
                    // as plain string extras; for type 2 they are read from the serialized
                    // MiPushMessage under key_message. Values absent from the source are passed on
                    // as null.
                    int pushType = ((QDApplication) getApplication()).getPushType();
                    if (pushType == 5 || pushType == 6 || pushType == 7 || pushType == 1) {
                        intent.putExtra("avdata", getIntent().getStringExtra("avdata"));
                        intent.putExtra("cid", getIntent().getStringExtra("cid"));
                        intent.putExtra("ctype", getIntent().getStringExtra("ctype"));
                    } else if (pushType == 2) {
                        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
                        if (message != null) {
                            intent.putExtra("avdata", message.getExtra().get("avdata"));
                            intent.putExtra("cid", message.getExtra().get("cid"));
                            intent.putExtra("ctype", message.getExtra().get("ctype"));
                        }
                    }
                    // webUrl is forwarded on every logged-in route, whatever the push type.
                    intent.putExtra("webUrl", getIntent().getStringExtra("webUrl"));
                } else {
                    intent = new Intent(context, QDLoginActivity.class);
                }
                // NEW_TASK together with CLEAR_TASK makes the target the root of a fresh task, so
                // Back cannot return to the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * Fills empty login settings with defaults, such as domain "default" and port 5771 when the
     * stored port is 0. It then starts the animation and either shows the consent dialog on first
     * run or repeats the post-consent start-up work directly.
     */
    public void initData() {
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getDomain())) {
            QDLoginInfo.getInstance().setDomain("default");
        }
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getLoginServer())) {
            QDLoginInfo.getInstance().setLoginServer("");
        }
        if (QDLoginInfo.getInstance().getLoginPort() == 0) {
            QDLoginInfo.getInstance().setLoginPort(5771);
        }

        startSplashAnimation();
        // On later runs agreed is set here, before the animation can end, so the animation end
        // alone triggers navigation.
        if (QDLoginInfo.getInstance().isFirst()) {
            showAgreementDialog();
        } else {
            if (QDUtil.getPushType() == 1) {
                fetchHmsToken();
            } else if (QDUtil.getPushType() == 7) {
                fetchHonorToken();
            }
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            agreed = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // When opened with isSingle while the client is online, it goes straight to the main
        // screen with webUrl and skips the splash entirely, returning before the launch state is
        // set.
        if(getIntent().getBooleanExtra("isSingle", false) && QDClient.getInstance().isOnline()) {
            Intent intent = new Intent(QDSplashActivity.this, QDMainActivity.class);
            intent.putExtra("webUrl", getIntent().getStringExtra("webUrl"));
            startActivity(intent);
            finish();
            return;
        }

        AppLaunchState.getInstance().setState(1);

    	//防止重复启动页面
		if (!isTaskRoot()
		        && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
		        && getIntent().getAction() != null
		        && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

	        // A launcher tap into a task that already has activities forwards any push extras to
	        // the main screen and finishes instead of showing a second splash.
	        Intent intent = new Intent(QDSplashActivity.this, QDMainActivity.class);
	        int pushType = ((QDApplication) getApplication()).getPushType();
	        if (pushType == 5 || pushType == 6 || pushType == 7 || pushType == 1) {
	            Bundle bundle = getIntent().getExtras();

	            if (bundle != null) {
	                // Each key is copied only if it is present in the extras bundle, so absent
	                // keys are not added as null extras, unlike the copy in navigateNext.
	                if (bundle.containsKey("avdata")) {
	                    intent.putExtra("avdata", getIntent().getStringExtra("avdata"));
	                }
	                if (bundle.containsKey("cid")) {
	                    intent.putExtra("cid", getIntent().getStringExtra("cid"));
	                }
	                if (bundle.containsKey("ctype")) {
	                    intent.putExtra("ctype", getIntent().getStringExtra("ctype"));
	                }
	            }
	        } else if (pushType == 2) {
	            MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
	            if (message != null) {
	                intent.putExtra("avdata", message.getExtra().get("avdata"));
	                intent.putExtra("cid", message.getExtra().get("cid"));
	                intent.putExtra("ctype", message.getExtra().get("ctype"));
	            }

	        }
	        startActivity(intent);
            finish();
			return;
		}
    	
    	// Draws edge to edge under a transparent status bar with dark status bar icons and a black
    	// navigation bar.
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);
    	
    	// An intent that only brought an existing task to the front gets no new splash; this
    	// instance finishes before loading views or starting anything.
    	if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {  
	    	finish(); 
	    	return;
    	}  

        context = this;
        setContentView(R.layout.activity_splash);
        splashImage = findViewById(R.id.iv_splash);
        splashAnim = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);

        // Optional custom splash image from the stored config. client_ext holds a JSON string
        // inside the config, so it is parsed a second time. The value may be a comma-separated
        // list: for "a,b,c" split gives three entries and nextInt(3) picks index 0, 1 or 2. The
        // drawable is passed to the loader alongside the address.
        if(!TextUtils.isEmpty(QDLoginInfo.getInstance().getConfig())) {
            JsonObject configJson = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(),JsonObject.class);
            if(configJson.has("client_ext")) {
                JsonObject clientJson = QDGson.getGson().fromJson(configJson.get("client_ext").getAsString(),JsonObject.class);
                if(clientJson.has("ui_splash_screen_mobile")) {
                    String url =  clientJson.get("ui_splash_screen_mobile").getAsString();
                    if(url.contains(",")) {
                        String[] imgs = url.split(",");
                        int p = new Random().nextInt(imgs.length);
                        ImageLoader.getInstance().display(context,imgs[p],splashImage,R.drawable.im_splash_activity_background);
                    } else {
                        ImageLoader.getInstance().display(context,url,splashImage,R.drawable.im_splash_activity_background);
                    }

                }
            }
        }

        // Runs last because initData starts the animation and may show the dialog, which both need
        // the views and animation loaded above.
        initData();

    }

    /**
     * Requests the token asynchronously from the Honor push client. A non-empty token is stored on
     * the application; failures are only logged.
     */
    public final void fetchHonorToken() {
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                Log.i("QDSplashActivity", "get token success");
                if (!TextUtils.isEmpty(token)) {
                    ((QDApplication) getApplication()).setPushToken(token);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                Log.i("QDSplashActivity", "get token:" + errorCode + "---" + errorString);

            }
        });
    }

    /**
     * Fetches the HMS token on a new thread because getToken is a blocking call. Only a non-empty
     * token is stored on the application; an ApiException is logged and goes no further.
     */
    public final void fetchHmsToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // 从配置中读取appId
                    String appId = AppConfig.getInstance(context).getString("client/app_id");
                    // HCM为token取值范围。
                    String tokenScope = "HCM";
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    Log.i("QDSplashActivity", "get token success");

                    if (!TextUtils.isEmpty(token)) {
                        ((QDApplication) getApplication()).setPushToken(token);
                    }
                } catch (ApiException e) {
                    Log.e("QDSplashActivity", "get token failed, " + e);
                }
            }
        }.start();
    }
}

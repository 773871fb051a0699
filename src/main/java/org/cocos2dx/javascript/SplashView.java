/*
 * Covers the game view with two full-screen images at startup and fades each one out after its own
 * delay. show() adds the media logo first and the loading image second, so the loading image
 * starts on top. Its fade runs from 2000 ms to 3000 ms, which reveals the media logo. That logo
 * then fades from 4000 ms to 5000 ms. The fields keep the most recent views, and the timers use a
 * Handler on the calling thread, so show() must run on a thread that has a Looper, normally the UI
 * thread.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sy.manor.aligames.R;

public class SplashView {
    public static ImageView healthyView;
    public static ImageView mediaView;
    public static void show() {
        showMediaLogo();
        showHealthy();
    }

    /**
     * 显示健康忠告
     */
    public static void showHealthy() {
        try {
            healthyView = new ImageView(AppActivity.app);
            healthyView.setImageResource(R.drawable.loading);
            healthyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // addContentView stacks the image over the existing content instead of replacing it.
            AppActivity.app.addContentView(healthyView, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplash(healthyView);
                }
            }, 2000);
        } catch (Exception e) {
            // If construction failed before the view was assigned, healthyView is null (or holds
            // an earlier view) and hideSplash handles that. Otherwise a half-set-up view is faded
            // out.
            hideSplash(healthyView);
            Log.e("xzysd", "SplashView showHealthy error", e);
        }
    }

    /**
     * 显示媒体申请logo
     */
    public static void showMediaLogo() {
        try {
            String mediaLogoRes = "";
            Log.d("xzysd", "media:" + mediaLogoRes);
            mediaView = new ImageView(AppActivity.app);
            mediaView.setImageResource(R.drawable.lt);
            mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AppActivity.app.addContentView(mediaView, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplash(mediaView);
                }
            }, 4000);
        } catch (Exception e) {
            hideSplash(mediaView);
            Log.e("xzysd", "SplashView showMediaLogo error", e);
        }
    }

    /**
     * 隐藏页面显示游戏
     */
    public static void hideSplash(final ImageView logoView) {
        // Posted to the UI thread so it can be called from any thread. A null view returns early.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logoView == null) return;
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    // The fade lasts 1000 ms, and only when it ends does the view become GONE. The
                    // view stays attached but no longer draws or takes part in layout.
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            logoView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    logoView.startAnimation(alphaAnimation);
                } catch (Exception e) {
                    Log.e("xzysd", "SplashView hideSplash error", e);
                }
            }
        });
    }
}

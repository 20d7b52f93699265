package com.miratix.rana567;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * The splash logo's listener: when the fade-in ends, the fade-out starts on the logo 500 ms later.
 */
class SplashActivity$8 implements Animation.AnimationListener {
    final SplashActivity this$0;
    final Animation val$fadeOutAnimation;

    public SplashActivity$8(SplashActivity splashActivity, Animation animation) {
        this.this$0 = splashActivity;
        this.val$fadeOutAnimation = animation;
    }

    /** Starts the animation on the listener's splash logo. */
    public static void restartLogoAnimation(SplashActivity$8 listener, Animation animation) {
        listener.this$0.splashLogo.startAnimation(animation);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {}

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // Wait 500ms then fade out
        new Handler().postDelayed(new DispatchRunnable(this, val$fadeOutAnimation, 1), 500);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {}
}

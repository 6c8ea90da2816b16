/*
 * Static helpers for view entrance and exit animations, bounded random numbers, visibility,
 * immersive mode, screen size, URL file names and error logging. The four appear* methods share
 * one pattern. Each is a translation from an offset equal to the view's position plus its size
 * back to its laid-out place. An OvershootInterpolator shapes the motion, and its tension sets how
 * far the view passes the end before settling.
 */
package fr.brinelia.ABMath;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class Fonctions {

	/**
	 * Uses getTop and getHeight, so call it after layout. For top 200 and height 100 the view
	 * starts 300 pixels up, with its bottom edge at the parent's top. setAnimation does not start
	 * the animation at once: it begins when the view is next drawn.
	 */
	public static void appearfromtopwithovershoot(View v, int durationms, float tension){
		TranslateAnimation animateTopToBottom = new TranslateAnimation(
				Animation.ABSOLUTE,0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -(v.getTop()+v.getHeight()), Animation.ABSOLUTE, 0);
		animateTopToBottom.setFillAfter(true);
		animateTopToBottom.setDuration(durationms);
		animateTopToBottom.setInterpolator(new OvershootInterpolator(tension));
		v.setAnimation(animateTopToBottom);
	}
	public static void appearfromleftwithovershoot(View v, int durationms, float tension){
		TranslateAnimation animateLeftToRight = new TranslateAnimation(
				Animation.ABSOLUTE,-(v.getLeft()+v.getWidth()), Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animateLeftToRight.setFillAfter(true);
		animateLeftToRight.setDuration(durationms);
		animateLeftToRight.setInterpolator(new OvershootInterpolator(tension));
		v.setAnimation(animateLeftToRight);
	}
	/**
	 * Starts right+width pixels to the right, e.g. 500 for right 400 and width 100.
	 */
	public static void appearfromrightwithovershoot(View v, int durationms, float tension){
		TranslateAnimation animateRightToLeft = new TranslateAnimation(
				Animation.ABSOLUTE,v.getRight()+v.getWidth(), Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animateRightToLeft.setFillAfter(true);
		animateRightToLeft.setDuration(durationms);
		animateRightToLeft.setInterpolator(new OvershootInterpolator(tension));
		v.setAnimation(animateRightToLeft);
	}
	public static void appearfrombottomwithovershoot(View v, int durationms, float tension){
		TranslateAnimation animateBottomToTop = new TranslateAnimation(
				Animation.ABSOLUTE,0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, (v.getBottom()+v.getHeight()), Animation.ABSOLUTE, 0);
		animateBottomToTop.setFillAfter(true);
		animateBottomToTop.setDuration(durationms);
		animateBottomToTop.setInterpolator(new OvershootInterpolator(tension));
		v.setAnimation(animateBottomToTop);
	}


	/**
	 * Unlike the appear* methods this starts at once. With resumed true the view stays drawn above
	 * its place at the end; with false it jumps back. Only the drawing moves, the layout position
	 * is unchanged.
	 */
	static void disappearup(View v, int durationms, boolean resumed){
			TranslateAnimation animateTopToBottom = new TranslateAnimation(
					Animation.ABSOLUTE,0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(v.getTop()+v.getHeight()));

			animateTopToBottom.setFillAfter(resumed);
			animateTopToBottom.setDuration(durationms);
			v.startAnimation(animateTopToBottom);
	}

	/**
	 * Both bounds are inclusive: (3, 5) calls nextInt(3) and gives 3, 4 or 5. maxi must be at
	 * least mini, or nextInt throws on a bound of zero or less.
	 */
	static int aleatoireint(int mini, int maxi){
		Random r = new Random();
		return mini + r.nextInt(maxi + 1 - mini);
	}
	/**
	 * The result lies from mini up to but not including maxi.
	 */
	static float aleatoireFloat(float mini,float maxi){
		Random r = new Random();
        return mini + r.nextFloat() * (maxi - mini);
	}

	/**
	 * Only INVISIBLE turns VISIBLE; a GONE view becomes INVISIBLE.
	 */
	public static void toggleVisibility(View v) {
		if(v.getVisibility()==View.INVISIBLE){
			v.setVisibility(View.VISIBLE);
		}else {
			v.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Sticky immersive mode: both system bars hidden, the content laid out beneath them.
	 */
	static void hideSystemUI(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	static int getScreenWidth(Context ct){
	    DisplayMetrics metrics = ct.getResources().getDisplayMetrics();
		return metrics.widthPixels;
    }
	static int getScreenHeight(Context ct){
        DisplayMetrics metrics = ct.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
	static String filenameFromUrl(String url) {
		// With no slash the whole string is returned, and a trailing slash gives an empty name;
		// "img/cat.png" gives "cat.png".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	static void logError(String TAG, String message) {

		String reformattedmessage = "debug: " + message;
					Log.e(TAG, reformattedmessage);

	}

	static void logDebug(String tag, String message) {
	}


	static void logWarning(String tag, String message) {
	}
}

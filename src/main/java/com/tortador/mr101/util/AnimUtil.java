/*
 * Builds and hands out one shared set of view animations: slide-in and slide-out transitions
 * loaded from XML resources, a rotation, a blinking fade and a pair of vertical slide animations
 * built in code. getInstance creates the instance on its first call. Every getter returns the same
 * Animation object each time, so views that start one share its state.
 */
package com.tortador.mr101.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.tortador.mr101.R;

/**
 * 整个应用的动画管理类
 * 
 */
public class AnimUtil {

	/**
	 * Cached instance. The Context passed on the first getInstance call is the only one ever used
	 * to load the resources.
	 */
	private static AnimUtil animUtil;
	private Animation backEnterAnim;
	private Animation backExitAnim;
	private Animation bottomEnterAnim;
	private Animation bottomExitAnim;
	private Animation leftEnterAnim;
	private Animation leftExitAnim;
	private Animation rightEnterAnim;
	private Animation rightExitAnim;
	private Animation rotateExitAnim;
	private Animation recordAnim;

	private Animation mHiddenAction;
	private Animation mShowAction;

	public AnimUtil(Context context) {
		backEnterAnim = AnimationUtils.loadAnimation(context,
				R.anim.uptodown_enter);
		backExitAnim = AnimationUtils.loadAnimation(context,
				R.anim.uptodown_exit);
		bottomEnterAnim = AnimationUtils.loadAnimation(context,
				R.anim.downtoup_enter);
		bottomExitAnim = AnimationUtils.loadAnimation(context,
				R.anim.downtoup_exit);
		leftEnterAnim = AnimationUtils.loadAnimation(context, R.anim.left_enter);
		leftExitAnim = AnimationUtils.loadAnimation(context, R.anim.left_exit);
		rightEnterAnim = AnimationUtils
				.loadAnimation(context, R.anim.right_enter);
		rightExitAnim = AnimationUtils.loadAnimation(context, R.anim.right_exit);
		rotateExitAnim = AnimationUtils.loadAnimation(context,
				R.anim.scan_rotate);
		// Fades from fully opaque to transparent over 500 ms, then REVERSE plays it back,
		// repeating forever. One full blink therefore takes 1000 ms until the animation is
		// cancelled or cleared.
		recordAnim = new AlphaAnimation(1.0f, 0.0f);
		recordAnim.setDuration(500);
		recordAnim.setInterpolator(new LinearInterpolator());
		recordAnim.setRepeatCount(Animation.INFINITE);
		recordAnim.setRepeatMode(Animation.REVERSE);
		
		// Sized relative to the view itself, this moves the view up by one full height (y from 0
		// to -1). It slides the view out above its own position in 300 ms.
		mHiddenAction = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
	            Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f);
	    mHiddenAction.setDuration(300);
	    
	    // Mirror of the hide animation: it starts one height above (y -1) and slides down to the
	    // resting position.
	    mShowAction = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
	            Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF,0.0f);
	    mShowAction.setDuration(300);
	}

	public static AnimUtil getInstance(Context context) {

		if (animUtil == null) {
			animUtil = new AnimUtil(context);
		}
		return animUtil;

	}

	public Animation getBackEnterAnim() {
		return backEnterAnim;
	}

	public Animation getmHiddenAction() {
		return mHiddenAction;
	}

	/**
	 * Replaces the shared hide animation for every later caller of getmHiddenAction, not just for
	 * the caller that set it.
	 */
	public void setmHiddenAction(Animation mHiddenAction) {
		this.mHiddenAction = mHiddenAction;
	}

	public Animation getmShowAction() {
		return mShowAction;
	}

	public void setmShowAction(Animation mShowAction) {
		this.mShowAction = mShowAction;
	}

	public Animation getBackExitAnim() {
		return backExitAnim;
	}

	public Animation getBottomEnterAnim() {
		return bottomEnterAnim;
	}

	public Animation getBottomExitAnim() {
		return bottomExitAnim;
	}

	public Animation getLeftEnterAnim() {
		return leftEnterAnim;
	}

	public Animation getLeftExitAnim() {
		return leftExitAnim;
	}

	public Animation getRightEnterAnim() {
		return rightEnterAnim;
	}

	public Animation getRightExitAnim() {
		return rightExitAnim;
	}

	public Animation getRotateExitAnim() {
		return rotateExitAnim;
	}

	public Animation getRecordAnim() {
		return recordAnim;
	}

}

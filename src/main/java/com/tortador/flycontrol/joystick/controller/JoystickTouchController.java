/*
 * Builds two square touch pads inside a RelativeLayout, one anchored bottom-left and one
 * bottom-right, and turns finger positions on them into control values held by the
 * JoystickCalculator singleton. createViews must run before any show or hide call, because those
 * methods use both pads without null checks. On the left pad the vertical axis sets throttle and
 * the horizontal axis sets rudder. On the right pad the vertical axis sets elevator and the
 * horizontal axis sets flaps, and a reset clears the matching pair. The isDirectionControlHided
 * flag lets the right pad stay hidden while showViews and hideViews toggle the whole set.
 */
package com.tortador.flycontrol.joystick.controller;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortador.common.utils.LogUtil;
import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.listener.JoystickTouchViewListener;
import com.tortador.flycontrol.joystick.model.JoystickTouchViewModel;
import com.tortador.flycontrol.joystick.view.JoysticklTouchView;
import com.tortador.mr101.R;
import com.tortador.mr101.util.AnimUtil;

/** 触摸控制器类
 * */
public class JoystickTouchController implements IJoystickController{

	/**
	 * Supplies the resources, the context for the pads and the animation source.
	 */
	private Activity activity;
	/**
	 * Parent that both pads are added to; its RelativeLayout rules decide where each pad sits.
	 */
	private RelativeLayout containerView;
	
	//油门和方向舵触控图
	private JoysticklTouchView throtleRollControlTouchView;

	//升降舵和副翼触控图
	private JoysticklTouchView directionControlTouchView;
	
	//标识方向控制触控图是否被隐藏
	private boolean isDirectionControlHided = false;
	
	/**
	 * Only stores references; no pads exist until createViews is called.
	 */
	public JoystickTouchController(Activity activity,
			RelativeLayout containerView){
		
		this.activity = activity;
		this.containerView = containerView;
	}
	
	@Override
	public void createViews() {
		
		//创建（油门和方向舵）触控图
		createThrotleRollControlTouchView();
		// Added only after the pad is fully built, so its layout params and animations are already
		// set.
		containerView.addView(throtleRollControlTouchView
				.getView());
		
		//创建（升降舵和副翼）触控图
		createDirectionControlTouchView();
		containerView.addView(directionControlTouchView
				.getView());
	}
	
	/** 创建油门和方向舵触控图
	 * */
	private void createThrotleRollControlTouchView(){
		
		//数据Model
		JoystickTouchViewModel viewModel = new JoystickTouchViewModel(
				R.drawable.fc_joystick_throtleroll_controltouchview_bg,
				R.drawable.fc_joystick_controltouchview_touchimage, 
				activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen) / 2.f,
				throtleRollControlTouchViewListener);
		
		this.throtleRollControlTouchView = 
				new JoysticklTouchView(activity, viewModel);
		
		// The pad is a square whose side is this same dimen, and the radius given to the model
		// above is half that side: 200 px gives 100.0f, and the float division keeps 201 px as
		// 100.5f.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen), 
				activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen));
		
		//设置控件布局
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Mirrors the right pad, with the same size and bottom margin but pinned to the left edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
		params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
		throtleRollControlTouchView.setLayoutParams(params);
		
		// Enter and exit animations use the left-side variants to match the pad's position.
		this.throtleRollControlTouchView.setInAnimation(AnimUtil
				.getInstance(activity).getLeftEnterAnim());
		throtleRollControlTouchView.setOutAnimation(AnimUtil
				.getInstance(activity).getLeftExitAnim());
	}
	
	/** 创建升降舵和副翼触控图
	 * */
	private void createDirectionControlTouchView(){
		
		//数据Model
		JoystickTouchViewModel viewModel = new JoystickTouchViewModel(
				R.drawable.fc_joystick_direction_controltouchview_bg,
				R.drawable.fc_joystick_controltouchview_touchimage, 
				activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen) / 2.f,
				directionControlTouchViewListener);
		
		this.directionControlTouchView = 
				new JoysticklTouchView(activity, viewModel);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen), 
				activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_touchview_dimen));
		
		//设置控件布局
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Pinned to the right edge with rightMargin, mirroring the left pad.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_leftrightmargin_dimen);
		params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.fc_joystick_bottommargin_dimen);
		directionControlTouchView.setLayoutParams(params);
		
		// Right-side animation variants match this pad's position.
		this.directionControlTouchView.setInAnimation(AnimUtil
				.getInstance(activity).getRightEnterAnim());
		directionControlTouchView.setOutAnimation(AnimUtil
				.getInstance(activity).getRightExitAnim());
	}
	
	/**
	 * Has no body, so calls through the shared controller interface change nothing here.
	 */
	@Override
	public void updateViews() {

	}
	
	@Override
	public void showViews(boolean hasAnim){
		
		// Cancels any animation still running on the pad before a new enter animation is started.
		throtleRollControlTouchView.clearAnimation();
		
		if(hasAnim)
			throtleRollControlTouchView.startInAnimation();
		
		throtleRollControlTouchView.setVisibility(View.VISIBLE);
		
		this.directionControlTouchView.clearAnimation();
		
		// A right pad hidden by hideDirectionControlViews stays hidden here; only
		// showDirectionControlViews brings it back.
		if (!isDirectionControlHided)
		{
			
			if(hasAnim)
				directionControlTouchView.startInAnimation();
			
			directionControlTouchView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void hideViews(boolean hasAnim){
		
		throtleRollControlTouchView.clearAnimation();
		
		if(hasAnim)
			throtleRollControlTouchView.startOutAnimation();
		
		throtleRollControlTouchView.setVisibility(View.GONE);
		
		this.directionControlTouchView.clearAnimation();
		
		// Skips a right pad that was already hidden on its own, so its GONE state and the flag
		// stay as they are.
		if (!isDirectionControlHided)
		{
			
			if(hasAnim)
				directionControlTouchView.startOutAnimation();
			
			directionControlTouchView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void showDirectionControlViews(boolean hasAnim){
		
		// Acts whatever the flag holds, then clears it so later showViews and hideViews calls
		// include the right pad again.
		this.directionControlTouchView.clearAnimation();
		
		{
			
			if(hasAnim)
				directionControlTouchView.startInAnimation();
			
			directionControlTouchView.setVisibility(View.VISIBLE);
		}

		isDirectionControlHided = false;
	}
	
	@Override
	public void hideDirectionControlViews(boolean hasAnim){
		
		// Sets the flag after hiding, so showViews will not reveal the right pad until
		// showDirectionControlViews runs.
		this.directionControlTouchView.clearAnimation();
		
		{
			
			if(hasAnim)
				directionControlTouchView.startOutAnimation();

			directionControlTouchView.setVisibility(View.GONE);
		}

		isDirectionControlHided = true;
	}
	
	/**
	 * Field initializers run before the constructor body, so both listeners exist by the time
	 * createViews passes them into the models.
	 */
	private JoystickTouchViewListener throtleRollControlTouchViewListener = new JoystickTouchViewListener() {
		
		@Override
		public void onTouch(float x, float y) {
			
			LogUtil.LogI("onTouch of " + x + ", " + y);
			
			// y goes to throttle and x goes to rudder; the listener interface describes the two
			// values as vertical and horizontal percentages.
			JoystickCalculator.getInstance().setThrottle(y);
			JoystickCalculator.getInstance().setRudder(x);
			
		}
		
		@Override
		public void onReset() {
			
			// Resets both channels of this pad in the calculator together.
			JoystickCalculator.getInstance().resetThrottle();
			JoystickCalculator.getInstance().resetRudder();
		}
	};
	
	private JoystickTouchViewListener directionControlTouchViewListener = new JoystickTouchViewListener() {
		
		@Override
		public void onTouch(float x, float y) {
			LogUtil.LogI("onTouch of " + x + ", " + y);
			
			// Maps y to elevator and x to flaps, in the same y-then-x order as the left pad.
			JoystickCalculator.getInstance().setElevator(y);
			JoystickCalculator.getInstance().setFlaps(x);
			
		}
		
		@Override
		public void onReset() {
			
			// Resets both right-pad channels together.
			JoystickCalculator.getInstance().resetElevator();
			JoystickCalculator.getInstance().resetFlaps();
		}
	};
}

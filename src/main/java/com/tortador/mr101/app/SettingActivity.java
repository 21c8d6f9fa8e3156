/*
 * Shows the settings screen: its rows either open other screens or toggle altitude-hold and
 * full-screen modes kept in the shared TachApplication. onCreate binds every control to the single
 * onClick listener, then paints each toggle image from current state. onClick routes by view id.
 * Some rows are refused with a toast while the aircraft status is sky, and the device and
 * preview-resolution screens open only while the TcpController reports a connection. A toggle
 * changes the application's mode first, then saves the value read back and repaints the switch
 * image.
 */
package com.tortador.mr101.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.SharedPreferencesUtil;
import com.tortador.mr101.view.DialogView;

public class SettingActivity extends FragmentActivity implements View.OnClickListener{

	private static final String TAG = "SettingActivity";
	
	private LinearLayout backLayout;
	private LinearLayout cameraLayout;
	private LinearLayout calibrateLayout;
	private LinearLayout helpLayout;
	private LinearLayout deviceLayout;
	private LinearLayout controlModeLayout;
	private LinearLayout imageTransferModeLayout;
	private LinearLayout previewResolutionLayout;
	
	private ImageView altholdModeImageView;
	private ImageView headlessImageView;
	private ImageView fullScreenImageView;
	
	/**
	 * Shared application object: onClick reads the flight status and mode flags from it and writes
	 * mode changes back to it.
	 */
	private TachApplication tachApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		
		initView();//控件初始化

		// initView must run first, because these setters dereference the ImageView fields it
		// assigns and would throw on null otherwise.
		setAltitudeHeightModeImg(tachApp.isAltitudeHeightMode());//高度模式
		// The headless switch always starts drawn closed; unlike the other two, it is not read
		// from application state.
		setHeadlessModeImg(false);//无头模式
		setFullScreenImg(tachApp.isFullScreen());
	}
	
	/**
	 * 控件初始化
	 */
	private void initView(){
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		cameraLayout = findViewById(R.id.camera_layout);
		cameraLayout.setOnClickListener(this);
		deviceLayout = findViewById(R.id.device_layout);
		deviceLayout.setOnClickListener(this);
		helpLayout = findViewById(R.id.help_layout);
		helpLayout.setOnClickListener(this);
		calibrateLayout = findViewById(R.id.calibrate_layout);
		calibrateLayout.setOnClickListener(this);
		controlModeLayout = findViewById(R.id.controlmode_layout);
		controlModeLayout.setOnClickListener(this);
		imageTransferModeLayout = findViewById(R.id.imagetransfermode_layout);
		imageTransferModeLayout.setOnClickListener(this);
		previewResolutionLayout = findViewById(R.id.previewresolution_layout);
		previewResolutionLayout.setOnClickListener(this);
		altholdModeImageView = findViewById(R.id.althold_mode_img);
		altholdModeImageView.setOnClickListener(this);
		headlessImageView = findViewById(R.id.headless_mode_img);
		headlessImageView.setOnClickListener(this);
		fullScreenImageView = findViewById(R.id.full_screen_img);
		fullScreenImageView.setOnClickListener(this);
	}
	
	/**
	 * All three setters map true to the open drawable and false to the closed one, so each image
	 * shows only the boolean it was last given.
	 */
	public void setAltitudeHeightModeImg(boolean isAltitudeHeightMode){
		altholdModeImageView.setImageResource(isAltitudeHeightMode ? R.drawable.butn_open : R.drawable.butn_close);
	}
	
	public void setHeadlessModeImg(boolean isHeadlessMode){
		headlessImageView.setImageResource(isHeadlessMode ? R.drawable.butn_open : R.drawable.butn_close);
	}
	
	public void setFullScreenImg(boolean isFullScreen){
		fullScreenImageView.setImageResource(isFullScreen ? R.drawable.butn_open : R.drawable.butn_close);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves all eleven registered views, so each id set in initView needs a
		// matching branch here to react.
		int id = v.getId();
		if(id == R.id.back_layout){
			onBackPressed();
		}else if(id == R.id.camera_layout){
			startActivity(new Intent(this, CameraActivity.class));
		}else if(id == R.id.device_layout){
			// The flight check comes before the connection check, so while flying the flying toast
			// appears even when no device is connected.
			if(tachApp.getStatus() == AwlinkStatus.sky){
				DialogView.showToast(this, getResources().getText(R.string.no_setting_of_flying), Toast.LENGTH_SHORT);
			}else{
				if(TcpController.getInstance().isConnect()){
					startActivity(new Intent(this, DeviceActivity.class));
				}else{
					DialogView.showToast(this, getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
				}
			}
		}else if(id == R.id.help_layout){
			startActivity(new Intent(this, HelpActivity.class));
		}else if(id == R.id.calibrate_layout){
			if(tachApp.getStatus() == AwlinkStatus.sky){
				DialogView.showToast(this, getResources().getText(R.string.no_setting_of_flying), Toast.LENGTH_SHORT);
			}else{
				startActivity(new Intent(this, CalibrateActivity.class));
			}
		}else if(id == R.id.controlmode_layout){
			startActivity(new Intent(this, ControlModeActivity.class));
		}else if(id == R.id.imagetransfermode_layout){
			startActivity(new Intent(this, ImageTransferModeActivity.class));
		}else if(id == R.id.althold_mode_img){
			if(tachApp.getStatus() == AwlinkStatus.sky){
				DialogView.showToast(this, getResources().getText(R.string.no_setting_of_flying), Toast.LENGTH_SHORT);
			}else{
				// The mode is changed first and then read back, so the saved value and the image
				// both reflect whatever state the application ends in.
				tachApp.setAltitudeHeightMode();
				SharedPreferencesUtil.setAltitudeHeightMode(this, tachApp.isAltitudeHeightMode());
				setAltitudeHeightModeImg(tachApp.isAltitudeHeightMode());
			}
		}else if(id == R.id.previewresolution_layout){
			if(TcpController.getInstance().isConnect()){
				startActivity(new Intent(this, PreviewResolutionActivity.class));
			}else{
				DialogView.showToast(this, getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
			}
		}else if(id == R.id.headless_mode_img){
			//TODO 无头模式功能暂未实现
		}else if(id == R.id.full_screen_img){
			// Unlike altitude hold, full screen has no flight-status check and can change while in
			// the air.
			tachApp.setFullScreen();
			SharedPreferencesUtil.setFullScreen(this, tachApp.isFullScreen());
			setFullScreenImg(tachApp.isFullScreen());
		}
	}
}

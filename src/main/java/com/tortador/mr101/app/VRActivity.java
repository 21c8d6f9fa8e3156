/*
 * Full-screen VR preview: PreviewController draws into a GLFrameSurface, and a quit button shows
 * or hides when the surface is tapped. The VR-mode flag and the wake lock are set in onResume and
 * cleared in onPause, so both are held only while the screen is in the foreground.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.WakeLockUtil;

public class VRActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "VRActivity";
	
	private GLFrameSurface surface;
	private ImageView quitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewtest);
		
		initView();
		// The surface is passed to PreviewController before the click listeners are set, after
		// initView has looked it up.
		PreviewController.getInstance().setSurface(this, surface);
		surface.setOnClickListener(this);
		quitButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and cleared in onPause, so the application reports VR mode only
		// while this screen is visible.
		TachApplication.getInstance().setVRMode(true);
		WakeLockUtil.acquire(getApplicationContext());
		hideQuitButton();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TachApplication.getInstance().setVRMode(false);
		WakeLockUtil.release();
	}
	
	private void initView(){
		surface = findViewById(R.id.surfaceview);
		quitButton = findViewById(R.id.button_quitvr);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.surfaceview){//切换退出按钮显示
			// Each tap flips the button between visible and invisible with a fade; onResume always
			// starts it hidden.
			if(quitButton.getVisibility() == View.VISIBLE){
				hideQuitButton();
			}else{
				showQuitButton();
			}
		}else if(id == R.id.button_quitvr){
			finish();
		}
	}
	
	private void hideQuitButton(){
		quitButton.setVisibility(View.INVISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
		quitButton.startAnimation(animation);
	}
	
	private void showQuitButton(){
		quitButton.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
		quitButton.startAnimation(animation);
	}
}

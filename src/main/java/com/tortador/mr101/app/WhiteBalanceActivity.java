/*
 * White-balance picker drawn over a live preview: six option rows map to indexes 0 to 5, in the
 * order auto, sunshine, cloudy, night, light and candle. A tap sends its index through
 * CmdController and leaves the highlight alone. The reply comes back through a Handler, which on
 * success commits the index as oldPosition, highlights it and caches it in the camera info, and on
 * failure re-highlights oldPosition and shows a toast. oldPosition is first read from the cached
 * camera info in onCreate, so the screen opens on the last confirmed setting.
 */
package com.tortador.mr101.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.LayoutParamsUtil;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.WakeLockUtil;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WhiteBalanceActivity extends HandlerActivity implements View.OnClickListener{
	
	private static final String TAG = "WhiteBalanceActivity";
	
	protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
	protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;
	
	private LinearLayout backLayout;
	private FrameLayout mainLayout;
	private GLFrameSurface surface;
	
	private LinearLayout autoLayout;
	private LinearLayout sunshineLayout;
	private LinearLayout cloudyLayout;
	private LinearLayout nightLayout;
	private LinearLayout lightLayout;
	private LinearLayout candleLayout;
	
	private ImageView autoImg;
	private ImageView sunshineImg;
	private ImageView cloudyImg;
	private ImageView nightImg;
	private ImageView lightImg;
	private ImageView candleImg;
	
	/**
	 * Slot order matches the indexes sent in onClick, so index i both selects wbTypeImgs[i] and is
	 * the value sent to the camera.
	 */
	private ImageView [] wbTypeImgs = new ImageView[6];
	
	private TachApplication tachApp;
	private int oldPosition;
	private int currentPosition;
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so the no-arg
	 * Handler posts the command callbacks' messages to the UI thread, where views can be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case MSG_CMD_REQ_SETTING_SUCCESS:
				setLayoutEnabled(true);
				// Success commits the index that command sent as confirmed before highlighting it
				// and caching it, even when a later tap is still waiting for its reply.
				oldPosition = msg.arg1;
				changeLayoutSelect(oldPosition);
				tachApp.getCameraInfo().setWhiteBalance(oldPosition);
				break;
			case MSG_CMD_REQ_SETTING_FAIL:
				// On failure the highlight goes back to the last confirmed index, and the cached
				// camera value is left as it was.
				setLayoutEnabled(true);
				changeLayoutSelect(oldPosition);
				Toast.makeText(WhiteBalanceActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_white_balance);

		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		
		initView();
		initLayoutData();
		// The cached value is the starting point; if it falls outside 0 to 5, changeLayoutSelect
		// leaves every option unselected.
		oldPosition = tachApp.getCameraInfo().getWhiteBalance();
		changeLayoutSelect(oldPosition);
		PreviewController.getInstance().setSurface(this, surface);
	}
	
	public void initLayoutData(){
		// initView has to run before this: the array copies the current field references, so
		// calling it earlier would store nulls and changeLayoutSelect would throw.
		wbTypeImgs[0] = autoImg;
		wbTypeImgs[1] = sunshineImg;
		wbTypeImgs[2] = cloudyImg;
		wbTypeImgs[3] = nightImg;
		wbTypeImgs[4] = lightImg;
		wbTypeImgs[5] = candleImg;
	}
	
	/**
	 * Exactly one image is marked selected when position is in range; for example, position 2
	 * selects cloudyImg and clears the other five.
	 */
	public void changeLayoutSelect(int position){	
		for(int i=0;i<wbTypeImgs.length;i++){
			wbTypeImgs[i].setSelected((position==i)?true:false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WakeLockUtil.acquire(getApplicationContext());
		setLayoutEnabled(true);//Enable buttons
		Log.d(TAG, "updateViews");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WakeLockUtil.release();
	}
	
	/**
	 * true enables the six option layouts and false disables them.
	 */
	public void setLayoutEnabled(boolean isEnable){
		autoLayout.setEnabled(isEnable);
		sunshineLayout.setEnabled(isEnable);
		cloudyLayout.setEnabled(isEnable);
		nightLayout.setEnabled(isEnable);
		lightLayout.setEnabled(isEnable);
		candleLayout.setEnabled(isEnable);
	}
	
	private void initView(){
		surface = findViewById(R.id.surfaceview);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		
		mainLayout = findViewById(R.id.main_layout);
		mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));

		autoLayout = findViewById(R.id.awb_layout);
		autoLayout.setOnClickListener(this);
		sunshineLayout = findViewById(R.id.sunshine_layout);
		sunshineLayout.setOnClickListener(this);
		cloudyLayout = findViewById(R.id.cloudy_layout);
		cloudyLayout.setOnClickListener(this);
		nightLayout = findViewById(R.id.night_layout);
		nightLayout.setOnClickListener(this);
		lightLayout = findViewById(R.id.light_layout);
		lightLayout.setOnClickListener(this);
		candleLayout = findViewById(R.id.candle_layout);
		candleLayout.setOnClickListener(this);

		autoImg = findViewById(R.id.awb_img);
		sunshineImg = findViewById(R.id.sunshine_img);
		cloudyImg = findViewById(R.id.cloudy_img);
		nightImg = findViewById(R.id.night_img);
		lightImg = findViewById(R.id.light_img);
		candleImg = findViewById(R.id.candle_img);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_layout){
			onBackPressed();
		}else if(id == R.id.awb_layout){
			selectWbType(0);
		}else if(id == R.id.sunshine_layout){
			selectWbType(1);
		}else if(id == R.id.cloudy_layout){
			selectWbType(2);
		}else if(id == R.id.night_layout){
			selectWbType(3);
		}else if(id == R.id.light_layout){
			selectWbType(4);
		}else if(id == R.id.candle_layout){
			selectWbType(5);
		}
	}
	
	public void selectWbType(int type){
		currentPosition = type;
		// The reply is not handled here: each callback only posts a message, and the Handler does
		// the UI work on the main thread.
		CmdController.getInstance().setWhiteBalance(type, new CmdResultListener() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The requested index rides in arg1, so the success branch commits the value this
				// particular command sent.
				handler.obtainMessage(MSG_CMD_REQ_SETTING_SUCCESS, type, 0).sendToTarget();
			}
			
			@Override
			public void onFailed() {
				handler.sendEmptyMessage(MSG_CMD_REQ_SETTING_FAIL);
			}
		});
	}

}

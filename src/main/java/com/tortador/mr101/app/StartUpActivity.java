/*
 * Launch screen: it registers with the application, starts NetWorkService, initializes AppManager,
 * and then hands off to H264Activity. The hand-off goes through a Handler message, so the switch
 * happens on a later main-thread turn, after onCreate returns. onDestroy drops any message still
 * pending.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tortador.common.core.AppManager;
import com.tortador.common.share.NetWorkService;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;

public class StartUpActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "StartUpActivity";
	private static final String APP_ID = "YOUR_APP_ID";
	private static final int MSG_START_SDL = 0;
	
	private TachHandler tachHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);

		TachApplication.getInstance().addActivity(this);

		//启动网络服务
		startService(new Intent(this, NetWorkService.class));
		
		AppManager.initializeApp(this);
		
		//跳转开始页面
		if(tachHandler == null)	tachHandler = new TachHandler();
		// The message is queued with no delay and runs after onCreate returns; handleMessage then
		// opens H264Activity and finishes this screen.
		tachHandler.sendEmptyMessage(MSG_START_SDL);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message stops an already-destroyed screen from launching
		// H264Activity; tachHandler is non-null here because onCreate always assigns it.
		if (tachHandler.hasMessages(MSG_START_SDL)) {
			tachHandler.removeMessages(MSG_START_SDL);
		}
	}
	
	class TachHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == MSG_START_SDL){
				startActivity(new Intent (StartUpActivity.this, H264Activity.class));
				finish();
			}
		}
	}
}

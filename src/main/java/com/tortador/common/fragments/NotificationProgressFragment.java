/*
 * Shows a message and a progress bar running from 0 to 100. Text works as in a plain message
 * dialog: a resource id or a string is stored and applied in onCreateView, with the string applied
 * last. Progress is set directly with setProgressBar, or by sending the handler a Message whose
 * arg1 holds the value. The handler updates the bar on the thread it was created on.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.util.Log;

public class NotificationProgressFragment extends DialogFragment {
	
	private View root;
	private TextView tv_exit_app;
	public static boolean exit = false;
	private String sText;
	private int text;
	private ResultHandler resultHandler;
	private ProgressBar progressBar;
	private boolean isShow;
	private int temp=0;
	private Thread thread;
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.e("test","msg.arg1="+msg.arg1);
			progressBar.setProgress(msg.arg1);
			progressBar.invalidate();
			super.handleMessage(msg);
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.notification_progress,container, false);
		init();
		if(text !=0)
		{
			tv_exit_app.setText(text);
		}
		if(sText!=null)
		{
			tv_exit_app.setText(sText);
		}
		
		return root;
	}

	public void setContent(int text) {
		this.text = text;
	}
	
	public int getText() {
		return text;
	}
	
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setContent(String text) {
		this.sText = text;
	}
	private void init() {
		tv_exit_app = root.findViewById(R.id.tv_exit_app);
		progressBar = root.findViewById(R.id.progressBar);
		// With a max of 100, a progress of 45 shows the bar 45% full.
		progressBar.setMax(100);
	}
	
	public void setProgressBar(int progress){
		// Before onCreateView the bar is null, so the call is dropped rather than kept for later.
		if(progressBar!=null)
		{
			progressBar.setProgress(progress);
		}
	}

	public void setResultHandler(ResultHandler resultHandler){
		this.resultHandler = resultHandler;
	}
	
	public interface ResultHandler{
		public void process();
	}
}

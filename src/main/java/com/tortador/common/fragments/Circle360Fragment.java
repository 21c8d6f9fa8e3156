/*
 * Recording indicator dialog placed around a screen span given in its arguments. It blinks a red
 * circle and counts elapsed seconds. onCreateView reads left, bottom, right and height, sizes the
 * layouts from them and starts two pooled workers. Both workers loop until the volatile stop flag
 * is set by stopRecord, which onDestroy also calls.
 */
package com.tortador.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.common.utils.ControlerUtil;
import com.tortador.common.utils.DensityUtil;
import com.tortador.common.utils.LogUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.control.UdpControlClient;

public class Circle360Fragment extends DialogFragment{
	
	private View root;	
	
	
	private int left = 0;
	private int bottom = 0;
	private int right = 0;
	private int height = 0;
	public static boolean exit = false;
	
	private ImageView iv_red_circle;
	private TextView tv_record_time;	
	private LinearLayout ll_stop_record;
	private LinearLayout ll_root;
	private volatile boolean stop = false;
	private H264Activity h264Activity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.record_red, container, false);
		// The bundle needs the four int keys; a missing key reads as 0.
		Bundle bundle=getArguments();
		left = bundle.getInt("left");
		bottom = bundle.getInt("bottom");
		right = bundle.getInt("right");
		height = bundle.getInt("height");
		
		init();
		setListener();
		// This must be set before startRecordThread, since both workers call back into it. The
		// cast needs the host to be an H264Activity.
		h264Activity = (H264Activity) getActivity();
		setPosition(getActivity(),left, bottom, right, height);
		startRecordThread();
		return root;
	}	
	
	
	private void init(){
		iv_red_circle = root.findViewById(R.id.iv_red_circle);
		tv_record_time = root.findViewById(R.id.tv_record_time);
		ll_stop_record = root.findViewById(R.id.ll_stop_record);
		ll_root = root.findViewById(R.id.ll_root);
	}	
	
	
	public void setPosition(Context context,int left,int bottom,int right,int height){
		LogUtil.LogI("Activity:"+getActivity());
		// The root is twice the span's width and centred on it. Left 100 and right 200 give x 50
		// and width 200, covering 50 to 250; height 80 becomes 100.
		int x = left - (right - left)/2;
		LogUtil.LogI("left:"+left+" bottom:"+bottom+"  right:"+right);
		
		ControlerUtil.setControlerSizeAndPosition(ll_root, x, bottom, (right-left)*2, height/4+height);
		int top = height / 4 + bottom + height + DensityUtil.dp2px(context, 5);		
		
		// Centres the 40dp stop button within the root's width. With width 200 and 40dp as 80px,
		// startLeft is 50 + 60 = 110.
		int startLeft =  x +  ((right - left)*2 - DensityUtil.dp2px(context, 40) )/2;
		ControlerUtil.setControlerSizeAndPosition(ll_stop_record, startLeft,  DensityUtil.dp2px(context, 5), DensityUtil.dp2px(context, 40) ,DensityUtil.dp2px(context, 40));
		
	}
	
	private void setListener(){
		
		
	}
	
	public void stopRecord(){
		stop = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRecord();
	}
	
	private void startRecordThread(){
		RedCircleThread redCircleThread = new RedCircleThread(iv_red_circle);
		TimeThread timeThread = new TimeThread(tv_record_time);
		UdpControlClient.threadPool.submit(redCircleThread);
		UdpControlClient.threadPool.submit(timeThread);
	}
	
	private class RedCircleThread extends Thread{
		private ImageView imageView = null;
		public RedCircleThread(ImageView imageView){
			this.imageView = imageView;
		}
		public void run(){
			// The circle flips between shown and hidden every 800 ms. An interrupted wait skips
			// the flip and goes straight to the stop check.
			boolean show = true;
			do{
				try {
					synchronized (this) {
						this.wait(800);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				h264Activity.setViewVisible(imageView, show);
				if(show)
				{
					show = false;
				}
				else
				{
					show = true;
				}
			}while(!stop);
		}
	}
	
	private class TimeThread extends Thread{
		private TextView tv_record_time = null;
		public TimeThread(TextView tv_record_time){
			this.tv_record_time = tv_record_time;
		}
		
		public void run(){
			int count = 0;
			while(true){
				try {
					synchronized (this) {
						this.wait(1000);
						
					}
					// Stop is checked after the update, so one more second can appear after
					// stopRecord.
					count++;
					h264Activity.updateTextView(tv_record_time, count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(stop)
					break;
			}
		}
	}
	
}

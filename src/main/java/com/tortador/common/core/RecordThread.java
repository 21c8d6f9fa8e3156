/*
 * Counts elapsed seconds up from zero on a pooled worker, writing each count to a TextView through
 * H264Activity. When built with isCircle, it first switches the controller to circle fly mode. The
 * worker waits on the TimeThread class object rather than on itself, so stop() can wake it at once
 * with notifyAll instead of waiting out the current second.
 */
package com.tortador.common.core;

import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.control.Controller;
import com.tortador.mr101.control.UdpControlClient;

public class RecordThread {
	private boolean stop = false;
	private TextView tv_record_time = null;
	private ImageView iv_red_circle = null;
	private H264Activity h264Activity = null;
	private boolean isCircle = false;
	
	
	public RecordThread(H264Activity h264Activity, TextView tv_record_time, boolean isCircle){
		this.h264Activity = h264Activity;
		this.tv_record_time  = tv_record_time;
		this.isCircle = isCircle;
	}
	
	public void stop(){
		stop = true;
		synchronized (TimeThread.class) {
			TimeThread.class.notifyAll();	
		}
	}
	
	public void start(){
		if (isCircle) {
			Controller.getInstance().setFlyModeOfCircle();
		}
		TimeThread timeThread = new TimeThread(tv_record_time);
		UdpControlClient.threadPool.submit(timeThread);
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
					synchronized (TimeThread.class) {
						TimeThread.class.wait(1000);
					}
					
					// A wake caused by stop() still lands here. The count is raised and shown once
					// more before the stop flag below ends the loop.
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

/*
 * Counts down from a given number of seconds on a worker from UdpControlClient's pool, writing
 * each new value to the TextView through H264Activity, then runs the EndHandler once zero is
 * reached. stop() makes the worker return at its next wake without calling the handler, and it
 * hides the view.
 */
package com.tortador.common.core;

import android.widget.TextView;

import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.control.UdpControlClient;

public class CountDownThread {
	private TextView textView = null;
	private int count = 0;
	private boolean stop = false;
	private EndHandler endHandler = null;
	private H264Activity h264Activity = null;
	
	
	public CountDownThread(H264Activity h264Activity, TextView tv_count_down, int second){
		this.h264Activity = h264Activity;
		this.textView = tv_count_down;
		this.count = second;
	}
	
	public  void stop(){
		stop = true;
		h264Activity.setViewVisible(textView, false);
	}
	
	public void start(EndHandler endHandler){
		SecondThread secondThread = new SecondThread();
		UdpControlClient.threadPool.submit(secondThread);
		this.endHandler = endHandler;
		stop = false;
	}
	private class SecondThread extends Thread{
		
		public SecondThread(){
			
		}
		
		public void run(){
			while(true){
				try {
					synchronized (this) {
						this.wait(1000);	
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(stop)
					return;
				// With second 3 the view shows 2, 1 and 0, and the fourth wake finds zero and
				// breaks. The handler therefore runs about four seconds after start.
				if(count==0)
					break;
				count--;
				h264Activity.updateTextView(textView, count);
				
			}
			
			if(endHandler != null){
				endHandler.process();
			}
		}
	}
	
	
	public interface EndHandler{
		public void process();
	}
}

/*
 * Repeatedly sends the latest GPS bytes given to setGpsInfo through SocketChannelHelper.sendGps,
 * about every 200 ms while bytes are present, until setTag(true).
 */
package com.tortador.mr101.control;

import android.util.Log;

import com.tortador.common.utils.SocketChannelHelper;

public class SendGpsInfoThread extends Thread{
	public static byte[] GpsInfo = null;
	private boolean isTag = false;
	public static void setGpsInfo(byte[] gpsInfo) {
		SendGpsInfoThread.GpsInfo = gpsInfo;
	}
	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}
	@Override
	public void run() {
		while(!isTag){
			if(GpsInfo != null && !GpsInfo.equals("")){
				synchronized (SendGpsInfoThread.class) {
					try {
						Log.d("Gps","SendGpsInfoThread:  ");
						SocketChannelHelper.sendGps(GpsInfo);
						// wait releases the class lock and returns after 200 ms or on a notify on
						// SendGpsInfoThread.class. The same bytes are then sent again unless they
						// were replaced.
						SendGpsInfoThread.class.wait(200);							
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else{
				try {
					// With no bytes yet, the thread polls again after 100 ms.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}	
		
	}
}

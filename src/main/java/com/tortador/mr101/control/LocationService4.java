/*
 * Reads GPS fixes from Android's LocationManager and forwards them, with the activity's
 * orientation and a validity code, to Controller.getSendedGPSInfoBytes. start must run first. It
 * takes the H264Activity, registers the location and GPS-status listeners, and pushes the last
 * known fix at once. Later fixes arrive through locationListener, which forwards them only while
 * followMe is set. The satellite listener publishes a count to H264Activity.starCount, and stop
 * removes both listeners. The coordinates and followMe are static and shared across the app.
 */
package com.tortador.mr101.control;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.common.utils.LogUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;

import java.util.Iterator;
import java.util.List;

public class LocationService4 {
    private LocationManager locationManager;
    private String serviceName = Context.LOCATION_SERVICE;
    private H264Activity h264Activity ;
    private static LocationService4 locationService = null;
    /**
     * While false, onLocationChanged reads the fix but neither logs nor forwards it; it is toggled
     * through setFollowMeMode.
     */
    public static boolean followMe = false;
    private static boolean TEST = false;
    /**
     * Only updateWithNewLocation writes these, so they hold the fix pushed at start (0 until a
     * non-null one arrives), not the later fixes seen by locationListener.
     */
    public static double latitude = 0, longitude = 0;
    /**
     * Validity code sent with each fix. It stays -1 until a fix arrives while
     * H264Activity.isGPSValid or isMAGValid holds. It then stays at 1 (only isGPSValid), 2 (only
     * isMAGValid) or 3 (both) for the life of the instance.
     */
    public byte valid = -1;
    private LocationService4() {}

    /**
     * Creates the single instance lazily on the first call and returns that same instance on every
     * later call.
     */
    public static LocationService4 getInstance() {
        if (locationService == null) {
            locationService = new LocationService4();
        }
        return locationService;
    }

	public void start(Context context)  {
				
		// The cast requires the context to be an H264Activity; any other context throws
		// ClassCastException here.
		h264Activity = (H264Activity)context;
		locationManager = (LocationManager) context.getSystemService(serviceName);
		LogUtil.LogI("LocationService4 gps enable:" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        List<String> listProviders = locationManager.getAllProviders();
		// Only the presence of the GPS provider is checked, not whether it is enabled; the enabled
		// state is just logged above.
		if(null != listProviders && listProviders.contains(LocationManager.GPS_PROVIDER)){
			// Set before the first fix is handled, so the validity code computed from it counts
			// GPS.
			H264Activity.isGPSValid = true;
			String providerName = LocationManager.GPS_PROVIDER;
			setLocationListener(locationListener);
			if (null != locationListener) {
				// Asks for fixes at most every 1000 ms and only after a move of at least 1 metre,
				// delivered to locationListener.
				locationManager.requestLocationUpdates(providerName, 1000, 1, locationListener);
			}
    		// This can be null when the device holds no cached fix; updateWithNewLocation then
    		// only logs.
    		Location location = locationManager.getLastKnownLocation(providerName);
            // 更新最新的位置信息
            LogUtil.LogI("LocationService4 "+"gps纬度:"+location);
            updateWithNewLocation(location);
            locationManager.addGpsStatusListener(gpsListener);
		}else{
			// Without a GPS provider, this shows a one-button notice on the activity and marks GPS
			// invalid, and no listener is registered.
			final NotificationYesFragment notificationFragment = new NotificationYesFragment();
			notificationFragment.setContent(R.string.gps_is_not_available);
			notificationFragment.setStyle(NotificationYesFragment.STYLE_NORMAL, R.style.Translucent_Origin);
			notificationFragment.show(h264Activity.getSupportFragmentManager(),"fix_type");
            H264Activity.isGPSValid = false;
		}
    }
    
    /**
     * Stores the fix in the static coordinates, fills in the validity code if it is still unset,
     * and forwards the fix whatever followMe is, unlike locationListener.
     */
    private void updateWithNewLocation(Location location) {
    	if (location != null) {
	    	LocationService4.latitude = location.getLatitude();
	    	LocationService4.longitude = location.getLongitude();
	    	float altitude = (float) location.getAltitude();
	    	float accuracy = location.getAccuracy();
	    	float speed = location.getSpeed();
	        StringBuffer sb = new StringBuffer(256);
	        sb.append("  latitude : ");
	        sb.append(LocationService4.latitude);
	        sb.append("  longitude : ");
	        sb.append(LocationService4.longitude);
	        sb.append("  朝向 : ");
	        sb.append(H264Activity.currentOrientation);
	        sb.append("  高度 : ");
	        sb.append(altitude);
	        sb.append("  精度 : ");
	        sb.append(accuracy);
			// For example, isGPSValid true and isMAGValid false gives 1. With both false nothing
			// matches, so valid stays -1 and is tried again on the next fix.
			if(this.valid == -1){
				if(H264Activity.isGPSValid && !H264Activity.isMAGValid){
					this.valid = 1;
				}else if(!H264Activity.isGPSValid && H264Activity.isMAGValid){
					this.valid = 2;
				}else if(H264Activity.isGPSValid && H264Activity.isMAGValid){
					this.valid = 3;
				}
			}
	        LogUtil.LogI("LocationService4 "+"updateWithNewLocation 当前GPS 状态为 sb:" +  sb.toString());
            Controller.getSendedGPSInfoBytes(LocationService4.latitude, LocationService4.longitude, H264Activity.currentOrientation, altitude, accuracy, speed, valid);
        	if (followMe) {
        	}
    	}
    	else {
    		LogUtil.LogI("LocationService4 "+"updateWithNewLocation 当前GPS 状态为 sb:null");
    	}
    }
    
    /**
     * Receives the periodic fixes requested in start. It reads them into local variables, so the
     * static latitude and longitude are not changed here.
     */
    private LocationListener locationListener = new LocationListener() {
		@Override
        public void onLocationChanged(Location location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			float altitude = (float) location.getAltitude();
			float accuracy = location.getAccuracy();
			float speed = location.getSpeed();
            StringBuffer sb = new StringBuffer(256);
            sb.append("  latitude : ");
            sb.append(latitude);
            sb.append("  longitude : ");
            sb.append(longitude);
            sb.append("  朝向 : ");
            sb.append(H264Activity.currentOrientation);
            sb.append("  高度 : ");
            sb.append(altitude);
            sb.append("  精度 : ");
            sb.append(accuracy);
            // The fix is logged and forwarded only in follow-me mode; the validity rule is the
            // same as in updateWithNewLocation.
            if(followMe){
	            if(valid == -1){
					if(H264Activity.isGPSValid && !H264Activity.isMAGValid){
						valid = 1;
					}else if(!H264Activity.isGPSValid && H264Activity.isMAGValid){
						valid = 2;
					}else if(H264Activity.isGPSValid && H264Activity.isMAGValid){
						valid = 3;
					}
	            }
	            LogUtil.LogI("当前GPS状态为 sb:" +  sb.toString());
	            Controller.getSendedGPSInfoBytes(latitude, longitude, H264Activity.currentOrientation, altitude, accuracy, speed, valid);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only logs the provider's status; nothing else reacts to it.
            switch(status) {
            	case LocationProvider.OUT_OF_SERVICE: 	LogUtil.LogI("当前GPS状态为服务区外状态");
            		break;
            	case LocationProvider.TEMPORARILY_UNAVAILABLE: 	LogUtil.LogI("当前GPS状态为暂停服务状态");
            		break;
            	case LocationProvider.AVAILABLE:	LogUtil.LogI("当前GPS状态为可见状态");
            		break;
			default:
				break;
            } 
        }
    };
    
	GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
				case GpsStatus.GPS_EVENT_STARTED: //定位启动
					break;
				case GpsStatus.GPS_EVENT_STOPPED://定位结束
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX://第一次定位
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS://卫星状态改变
					// Passing null makes getGpsStatus allocate a fresh GpsStatus on each satellite
					// event.
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					//获取卫星颗数的默认最大值
					int maxSatellites = gpsStatus.getMaxSatellites();
					//创建一个迭代器保存所有卫星
					Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
					int count = 0;
					// Counting stops once count passes maxSatellites or the satellites run out,
					// and the result is written to H264Activity.starCount.
					while (iters.hasNext() && count <= maxSatellites) {
						GpsSatellite s = iters.next();
						count++;
					}
						H264Activity.starCount = count;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Undoes start(): removes both listeners and lets go of the activity, e.g. when it is
	 * destroyed.
	 */
	public void stop() {
		// locationManager is null until start has run, so calling stop first only clears the
		// activity.
		if (null != locationManager) {
			if (null != locationListener) {
				locationManager.removeUpdates(locationListener);
			}
			locationManager.removeGpsStatusListener(gpsListener);
		}
		h264Activity = null;
	}

	/**
	 * Static, so it can be toggled before getInstance or start; locationListener reads it on each
	 * fix.
	 */
	public static void setFollowMeMode(boolean b) {
		followMe = b;
	}
	
	/**
	 * start calls this with the field's own value before registering it, and stop removes
	 * whichever listener is stored when it runs.
	 */
	public void setLocationListener(LocationListener listener) {
		this.locationListener = listener;
	}
	
}

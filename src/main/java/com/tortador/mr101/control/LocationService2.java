/*
 * Reads the device location from Android's GPS provider through a lazily created singleton. A
 * caller sets a LocationListener first, then calls start with a Context. start registers that
 * listener for updates at most every 1000 ms or 1 m of movement, shows toasts, and prints the last
 * known fix to standard output. With no listener set beforehand, start only reads the last known
 * location.
 */
package com.tortador.mr101.control;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.Toast;

import com.tortador.common.utils.LogUtil;

/**
 * GPS获取经纬度信息
 */
public class LocationService2 {
    private LocationManager locationManager;
    private String serviceName = Context.LOCATION_SERVICE;

    private LocationListener locationListener;


    private static LocationService2 locationService;

    private LocationService2() {
    }


    public static LocationService2 getInstance() {
        if (locationService == null) {
            locationService = new LocationService2();
        }
        return locationService;
    }

    /**
     * 扫描经纬度
     */
    public void start(Context context) {
        locationManager = (LocationManager) context
                .getSystemService(serviceName);
        // The status toast appears only when the GPS provider is enabled; a disabled provider
        // shows nothing and start carries on.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "GPS模块正常",
                    Toast.LENGTH_SHORT).show();
        }

        String provider = LocationManager.GPS_PROVIDER;
        if (null != locationListener) {
            // Registration is skipped when no listener was set, so setLocationListener must come
            // before start for updates to arrive.
            locationManager.requestLocationUpdates(provider, 1000, 1, locationListener);
        }
        // Null when no fix is cached; the log and toast then show null and updateWithNewLocation
        // prints nothing.
        Location location = locationManager.getLastKnownLocation(provider);
        LogUtil.LogI("纬度:" + location);
        Toast.makeText(context, "初次获得的location信息:" + location,
                Toast.LENGTH_SHORT).show();
        updateWithNewLocation(location);
    }

    /**
     * 输出位置信息
     **/
    private void updateWithNewLocation(Location location) {
        // The text is only printed, never returned or stored, so callers get location data only
        // through their listener.
        String latLongString = "";
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            latLongString = "GPS纬度:" + lat + "经度:" + lng + "方位:"
                    + location.getBearing() + "海拔:" + location.getAltitude()
                    + "\n";

            System.out.println(latLongString);
        }
    }


    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

}

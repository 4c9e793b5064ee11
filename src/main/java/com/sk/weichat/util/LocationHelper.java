/*
 * Turns the newest fix the system has cached into latitude, longitude or a street address, without
 * asking for a new fix. Each public getter looks the fix up again through getLastLocation, which
 * asks every provider and keeps the one with the latest timestamp. No fix, no permission or no
 * geocoder gives 0 or an empty string rather than an exception.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 当前位置，取系统最近一次的定位结果；没有定位时经纬度为 0，地址为空
 */
public class LocationHelper {
    private Context mContext;

    public LocationHelper(Context context) {
        // The application context is kept so the helper can outlive the Activity that created it.
        mContext = context.getApplicationContext();
    }

    public double getLatitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    public String getAddress() {
        Location location = getLastLocation();
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, hence <=; lines are joined with no
                // separator, and an index of -1 yields an empty string.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Location getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            // A SecurityException from one provider only skips that provider, so without location
            // permission best stays null.
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // 没有定位权限
            }
        }
        return best;
    }
}

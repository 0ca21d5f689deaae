// Stand-in for the Baidu location SDK's client, standing for the device's positioning: the fix
// is the newest last-known location of the host's enabled LocationManager providers, and its
// address comes from the host's Geocoder. Listeners get it on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** locType of a fix from the GPS provider. */
	static final int TYPE_GPS = 61;
	/** locType when no provider has a location (the callers' 62: no basis for a fix). */
	static final int TYPE_NO_FIX = 62;
	/** locType of a fix from any other provider (network, passive, fused). */
	static final int TYPE_NETWORK = 161;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private String ak;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * The key is only stored, and nothing here checks it, unlike the real client.
	 */
	public void setAK(String ak) {
		this.ak = ak;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	/** Drops any fix not yet delivered; requestLocation does nothing until the next start. */
	public void stop() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		// One fix per call, worked out synchronously on the calling thread, with the Geocoder
		// lookup included. scanSpan is never read, so no periodic fixes follow, unlike the real
		// client given a scan span of 1000 ms or more.
		final BDLocation fix = locate();
		mainHandler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation locate() {
		BDLocation fix = new BDLocation();
		boolean openGps = option != null && option.openGps;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			if (!openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			Location last;
			try {
				last = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// No location permission: this provider gives nothing.
				last = null;
			}
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		if (newest == null) {
			fix.locType = TYPE_NO_FIX;
			return fix;
		}
		fix.locType = LocationManager.GPS_PROVIDER.equals(newest.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
		fix.latitude = newest.getLatitude();
		fix.longitude = newest.getLongitude();
		fix.hasRadius = newest.hasAccuracy();
		fix.radius = newest.getAccuracy();
		fix.direction = newest.getBearing();
		if (option != null && "all".equals(option.addrType)) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					fix.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
					fix.province = address.getAdminArea();
					fix.city = address.getLocality();
					fix.district = address.getSubLocality();
					fix.street = address.getThoroughfare();
				}
			} catch (IOException e) {
				// The geocoder could not be reached: the fix goes out without an address.
			}
		}
		return fix;
	}
}

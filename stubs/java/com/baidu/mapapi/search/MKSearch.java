// Stand-in for the Baidu search SDK, standing for the map server: geocode asks the host's
// Geocoder on a background thread and answers on the main thread.
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.List;

public class MKSearch {

	/** error of onGetAddrResult when the geocoder could not be reached. */
	private static final int ERROR_NETWORK = 2;
	/** error of onGetAddrResult when the address matches no place. */
	private static final int ERROR_NOT_FOUND = 100;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager.getContext();
		this.listener = listener;
		return true;
	}

	/** Looks up city + addr; the answer comes through onGetAddrResult. Returns 0 (request sent). */
	public int geocode(final String addr, final String city) {
		new Thread(new Runnable() {
			public void run() {
				MKAddrInfo info = null;
				int error;
				try {
					List<Address> found = new Geocoder(context).getFromLocationName(city + addr, 1);
					if (found != null && !found.isEmpty()) {
						info = new MKAddrInfo();
						info.geoPt = new GeoPoint((int) (found.get(0).getLatitude() * 1e6),
								(int) (found.get(0).getLongitude() * 1e6));
						error = 0;
					} else {
						error = ERROR_NOT_FOUND;
					}
				} catch (IOException e) {
					error = ERROR_NETWORK;
				}
				final MKAddrInfo result = info;
				final int resultError = error;
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(result, resultError);
					}
				});
			}
		}).start();
		return 0;
	}
}

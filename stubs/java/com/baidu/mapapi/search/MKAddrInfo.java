// Stand-in for the Baidu search SDK's geocoding result: the point found for an address.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

	/**
	 * Baidu's MKAddrInfo also carries the address text and a result type; this stub holds only the
	 * point.
	 */
	public GeoPoint geoPt;
}

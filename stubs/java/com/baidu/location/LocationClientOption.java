// Stand-in for the Baidu location SDK's request options. LocationClient reads openGps (whether
// the GPS provider may be used) and addrType ("all" asks for the address).
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;
	String coorType;
	boolean disableCache;
	int scanSpan;
	int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/**
	 * Ignored: fixes keep the host's coordinates and are never converted to the named system.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

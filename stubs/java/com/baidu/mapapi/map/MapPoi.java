// Stand-in for the Baidu map SDK's tapped point of interest; only a parameter type of
// MKMapViewListener.
package com.baidu.mapapi.map;

public class MapPoi {
}

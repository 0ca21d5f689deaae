// Stand-in for the Baidu search SDK's driving route result; only a parameter type of MKSearchListener
// (MKSearch runs no such search).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}

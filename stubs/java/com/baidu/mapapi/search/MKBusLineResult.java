// Stand-in for the Baidu search SDK's bus line result; only a parameter type of MKSearchListener
// (MKSearch runs no such search).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}

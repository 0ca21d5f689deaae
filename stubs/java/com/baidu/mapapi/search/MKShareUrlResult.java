// Stand-in for the Baidu search SDK's share URL result; only a parameter type of MKSearchListener
// (MKSearch runs no such search).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}

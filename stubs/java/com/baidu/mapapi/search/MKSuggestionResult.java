// Stand-in for the Baidu search SDK's suggestion result; only a parameter type of MKSearchListener
// (MKSearch runs no such search).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}

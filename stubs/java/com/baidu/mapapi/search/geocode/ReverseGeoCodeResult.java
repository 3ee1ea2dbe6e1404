// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the result type of a position-to-address search, read by nobody.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}

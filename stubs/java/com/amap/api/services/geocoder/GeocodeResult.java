// Stand-in for the AMap search SDK's GeocodeResult: the result type of an address-to-position search, which the app never starts.
package com.amap.api.services.geocoder;

/**
 * Empty here, unlike the SDK's, which holds the query and the addresses found.
 */
public class GeocodeResult {
}

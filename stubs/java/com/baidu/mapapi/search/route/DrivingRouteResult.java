/*
 * Stand-in for DrivingRouteResult of the Baidu search SDK (com.baidu.mapapi.search.route); the app
 * plans no driving routes, so none is made.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}

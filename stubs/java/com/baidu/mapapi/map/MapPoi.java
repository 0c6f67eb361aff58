/*
 * Stand-in for MapPoi of the Baidu map SDK (com.baidu.mapapi.map). The stand-in map shows no
 * points of interest, so none is ever tapped.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}

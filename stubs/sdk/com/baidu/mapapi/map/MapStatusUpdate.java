/*
 * Stand-in for the Baidu map SDK (a map renderer): a requested change of the map's centre.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

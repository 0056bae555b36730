/*
 * Stand-in for the Baidu map SDK (a map renderer): something added to a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}

// Stand-in for the Baidu map SDK's MapPoi.
package com.baidu.mapapi.map;

public class MapPoi {
}

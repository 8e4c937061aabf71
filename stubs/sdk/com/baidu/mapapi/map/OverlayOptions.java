// Stand-in for the Baidu map SDK (a map renderer is not rebuilt).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

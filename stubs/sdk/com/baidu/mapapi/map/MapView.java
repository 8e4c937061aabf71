// Stand-in for the Baidu map SDK (a map renderer is not rebuilt).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Its children are exactly the markers, one ImageView per addOverlay, in the order added.
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is held that needs releasing. */
	public void onDestroy() {
	}
}

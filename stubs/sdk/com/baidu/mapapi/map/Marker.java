// Stand-in for the Baidu map SDK (a map renderer is not rebuilt): a marker is an ImageView
// child of the MapView.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final ImageView view;
	final LatLng position;

	Marker(ImageView view, LatLng position) {
		this.view = view;
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		icon.showIn(view);
	}
}

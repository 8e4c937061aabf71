// Stand-in for the Baidu map SDK (a map renderer is not rebuilt): no tiles are drawn; each
// marker is a tappable ImageView in the MapView, placed from the map centre by its offset in
// degrees at the current zoom.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener listener;
	private LatLng center;
	private float zoom = 20;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int type) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.listener = listener;
	}

	/** Adds a MarkerOptions as a new child view of the MapView. */
	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		ImageView view = new ImageView(mapView.getContext());
		final Marker marker = new Marker(view, o.position);
		marker.setIcon(o.icon);
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.onMarkerClick(marker);
			}
		});
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		markers.add(marker);
		place(marker);
		return marker;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		} else {
			zoom = update.zoom;
		}
		for (Marker m : markers) {
			place(m);
		}
	}

	/** Until a centre is set every marker sits in the middle. */
	private void place(Marker m) {
		if (center == null) {
			return;
		}
		double pxPerDegree = 256 * Math.pow(2, zoom) / 360;
		m.view.setTranslationX((float) ((m.position.longitude - center.longitude) * pxPerDegree));
		m.view.setTranslationY((float) ((center.latitude - m.position.latitude) * pxPerDegree));
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}

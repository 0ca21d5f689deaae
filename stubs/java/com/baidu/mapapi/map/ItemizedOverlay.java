// Stand-in for the Baidu map SDK's marker layer: a list of items; a tap at a point goes to the
// nearest item.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private final List<T> items = new ArrayList<T>();

	/**
	 * Both arguments are ignored, so defaultMarker never stands in for items that lack a marker.
	 */
	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	protected T createItem(int i) {
		return items.get(i);
	}

	/** Called with the index of the tapped item; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Passes the item nearest to pt (over size() and createItem) to onTap(int). */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		int nearest = -1;
		double nearestDistance = 0;
		for (int i = 0; i < size(); i++) {
			double distance = DistanceUtil.getDistance(pt, createItem(i).getPoint());
			if (nearest < 0 || distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}
}

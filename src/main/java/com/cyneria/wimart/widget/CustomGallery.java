/*
 * Wraps a callback that takes only a position in the framework's item-click listener, so callers
 * deal with no parent view, row view or id.
 */
package com.cyneria.wimart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery whose item clicks can be taken by a listener that gets the position alone.
 */
public class CustomGallery extends Gallery {

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final IOnItemClickListener listener) {
		// Each call replaces the listener set before; the position passed on is the one the
		// Gallery reports for the clicked item.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}

}

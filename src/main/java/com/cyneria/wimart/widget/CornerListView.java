/*
 * Has only the two-argument constructor, so it can be inflated from XML but not built in code from
 * a context alone.
 */
package com.cyneria.wimart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the more screen, declared in its layout. It adds nothing to ListView.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

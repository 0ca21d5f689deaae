// Stand-in for the Baidu map SDK's engine manager. It holds the context for the search
// stand-in and the key and listener given to init; there is no map server to authorise with.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		// Always true, and the listener is never called.
		return true;
	}

	public void destroy() {
		listener = null;
	}

	public Context getContext() {
		return context;
	}
}

/*
 * Lifecycle and context contract shared by presenters, plus an asynchronous lookup that passes the
 * resource string for an id to a callback.
 */
package com.belrovik.app.presenter;

import android.content.Context;

public interface IPresenter
{
	void start();
	void stop();
	Context getAppContext();
	void getB64Resource(String id, B64ResourceListener listener);

	interface B64ResourceListener {
		void onReceiveValue(String val);
	}
}

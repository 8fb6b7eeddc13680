/*
 * Keeps one shared list of MessageListener objects and delivers each MessageEvent to all of them
 * on the main thread. getInstance creates the instance lazily under the class lock. Adding,
 * removing and copying the list all lock the instance, so listeners may register from any thread
 * while dispatch posts its delivery to the main looper.
 */
package com.dg11185.nearshop.mode;

import android.os.Handler;
import android.os.Looper;

import com.dg11185.nearshop.mode.event.MessageEvent;
import com.dg11185.nearshop.mode.listener.MessageListener;

import java.util.ArrayList;
import java.util.List;

/** 页面间的消息分发 */
public class DataModel {
	private static DataModel instance;
	private final List<MessageListener> listeners = new ArrayList<MessageListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DataModel getInstance() {
		if(instance == null) {
			instance = new DataModel();
		}
		return instance;
	}

	public synchronized void addEventListener(MessageListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeEventListener(MessageListener listener) {
		listeners.remove(listener);
	}

	/** 在主线程通知所有监听者 */
	public void dispatch(final MessageEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<MessageListener> copy;
				synchronized (DataModel.this) {
					// Copying under the lock lets a listener add or remove listeners inside
					// messageArrived without a ConcurrentModificationException in the loop below.
					copy = new ArrayList<MessageListener>(listeners);
				}
				for(MessageListener listener : copy) {
					listener.messageArrived(event.getType(), event.getData());
				}
			}
		});
	}
}

package com.elvator.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep an activity or dialog
 * alive; messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> ref;

	public WeakHandler(T owner) {
		ref = new WeakReference<T>(owner);
	}

	@Override
	public final void handleMessage(Message msg) {
		T owner = ref.get();
		if (owner != null) {
			handleMessage(msg, owner);
		}
	}

	protected abstract void handleMessage(Message msg, T owner);
}

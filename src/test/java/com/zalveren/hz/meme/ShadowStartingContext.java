/*
 * Robolectric shadow for ContextImpl that adds every Intent passed to startService to a shared
 * static list and then hands over to the normal shadow. A test can read the list to check which
 * services were started.
 */
package com.zalveren.hz.meme;

import android.content.ComponentName;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Tells the services the app starts from those it only binds, which Robolectric records together. */
@Implements(className = "android.app.ContextImpl")
public class ShadowStartingContext extends ShadowContextImpl {
	/**
	 * Static and copy-on-write, so intents added from any thread can be read while the list is
	 * being iterated; nothing in this class clears it.
	 */
	static final List<Intent> started = new CopyOnWriteArrayList<>();

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		// The intent is recorded before delegating, so it is listed even if the delegate throws.
		started.add(service);
		return super.startService(service);
	}
}

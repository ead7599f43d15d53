/*
 * Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (the androidx
 * artifact is not served by the registries this build reaches). Own code with only the members
 * the app calls: an in-process broadcast bus; receivers registered with an IntentFilter get each
 * matching Intent on the main thread.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final Context appContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Registration> registrations = new ArrayList<Registration>();

	private static final class Registration {
		final BroadcastReceiver receiver;
		final IntentFilter filter;

		Registration(BroadcastReceiver receiver, IntentFilter filter) {
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	private LocalBroadcastManager(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		// Unlike androidx, which keeps its first instance, this replaces it whenever the
		// application context differs, dropping earlier registrations.
		if (instance == null || instance.appContext != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
			instance = new LocalBroadcastManager(context);
		}
		return instance;
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (registrations) {
			registrations.add(new Registration(receiver, filter));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (registrations) {
			for (int i = registrations.size() - 1; i >= 0; i--) {
				if (registrations.get(i).receiver == receiver) {
					registrations.remove(i);
				}
			}
		}
	}

	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
		synchronized (registrations) {
			for (Registration r : registrations) {
				// Uses intent.getType(); androidx resolves the type through the content resolver.
				if (r.filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
						intent.getCategories(), "LocalBroadcastManager") >= 0) {
					targets.add(r.receiver);
				}
			}
		}
		if (targets.isEmpty()) {
			return false;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver receiver : targets) {
					// Unlike androidx, receivers unregistered after sending still get it.
					receiver.onReceive(appContext, intent);
				}
			}
		});
		return true;
	}
}

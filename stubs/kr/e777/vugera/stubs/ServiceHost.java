// Stand-in for Android's service manager (Robolectric only records service calls): the app's
// services run as Android runs them. A started or bound service is created once and gets
// onStartCommand or onBind, its binder reaches onServiceConnected, and stopService, stopSelf or
// the last unbind of a service nobody started destroys it. Like Android, this happens on the
// main looper after the call. ActivityManager.getRunningServices lists the services running here,
// as Android lists an app's own.
package kr.e777.vugera.stubs;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {

	private static class Running {
		ServiceController<? extends Service> controller;
		Intent intent;
		IBinder binder;
		boolean started;
		int startId;
		final List<ServiceConnection> connections = new ArrayList<>();
	}

	private static final Map<ComponentName, Running> running = new LinkedHashMap<>();

	@RealObject private Context context;

	@Override
	@Implementation
	protected ComponentName startService(Intent intent) {
		super.startService(intent);
		final ComponentName name = resolve(intent);
		if (name == null) return null;
		final Intent copy = new Intent(intent);
		post(() -> {
			Running r = create(name, copy);
			r.started = true;
			r.controller.withIntent(copy).startCommand(0, ++r.startId);
		});
		return name;
	}

	@Override
	@Implementation
	protected boolean stopService(Intent intent) {
		super.stopService(intent);
		ComponentName name = resolve(intent);
		Running r = name == null ? null : running.get(name);
		if (r == null) return false;
		r.started = false;
		post(() -> destroyIfUnused(name));
		return true;
	}

	@Override
	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		final ComponentName name = resolve(intent);
		if (name == null) return false;
		final Intent copy = new Intent(intent);
		post(() -> {
			Running r = running.get(name);
			if (r == null) {
				// Without BIND_AUTO_CREATE and with no running service, the connection is dropped
				// and is never connected later; Android instead connects it once the service is
				// started.
				if ((flags & Context.BIND_AUTO_CREATE) == 0) return;
				r = create(name, copy);
			}
			// One binder is cached for every intent, whereas Android calls onBind once for each
			// distinct intent.
			if (r.binder == null) r.binder = r.controller.get().onBind(copy);
			r.connections.add(connection);
			connection.onServiceConnected(name, r.binder);
		});
		return true;
	}

	@Override
	@Implementation
	protected void unbindService(ServiceConnection connection) {
		// Unbinding a connection that was never bound is ignored here, whereas Android throws an
		// IllegalArgumentException.
		for (Map.Entry<ComponentName, Running> e : new ArrayList<>(running.entrySet())) {
			Running r = e.getValue();
			if (r.connections.remove(connection) && r.connections.isEmpty()) {
				r.controller.get().onUnbind(r.intent);
				r.binder = null;
				post(() -> destroyIfUnused(e.getKey()));
			}
		}
	}

	/** stopSelf of a running service. */
	static void stopSelf(Service service) {
		for (Map.Entry<ComponentName, Running> e : running.entrySet()) {
			if (e.getValue().controller.get() == service) {
				e.getValue().started = false;
				ComponentName name = e.getKey();
				post(() -> destroyIfUnused(name));
				return;
			}
		}
	}

	static <T> T find(Class<T> type) {
		for (Running r : running.values()) {
			if (type.isInstance(r.controller.get())) return type.cast(r.controller.get());
		}
		return null;
	}

	private ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) return intent.getComponent();
		ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	@SuppressWarnings("unchecked")
	private static Running create(ComponentName name, Intent intent) {
		Running r = running.get(name);
		if (r != null) return r;
		try {
			Class<? extends Service> type = (Class<? extends Service>) RuntimeEnvironment.getApplication()
					.getClassLoader().loadClass(name.getClassName());
			r = new Running();
			r.intent = intent;
			r.controller = Robolectric.buildService(type, intent);
			running.put(name, r);
			report();
			r.controller.create();
			return r;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no service " + name, e);
		}
	}

	private static void destroyIfUnused(ComponentName name) {
		Running r = running.get(name);
		if (r != null && !r.started && r.connections.isEmpty()) {
			running.remove(name);
			report();
			r.controller.destroy();
		}
	}

	private static void report() {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		for (ComponentName name : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = name;
			services.add(info);
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	@Resetter
	public static void reset() {
		running.clear();
	}
}

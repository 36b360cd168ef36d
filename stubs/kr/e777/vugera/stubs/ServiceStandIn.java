// Stand-in for the service side of Android's service manager: stopSelf destroys a running service
// through ServiceHost, and startForeground with id 0 leaves the foreground without reading the
// notification, as a device does.
package kr.e777.vugera.stubs;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class ServiceStandIn extends ShadowService {

	@RealObject private Service service;

	@Override
	@Implementation
	protected void stopSelf() {
		super.stopSelf();
		ServiceHost.stopSelf(service);
	}

	@Override
	@Implementation
	protected void stopSelf(int startId) {
		super.stopSelf(startId);
		// Ignores startId; Android stops the service only for the latest one.
		ServiceHost.stopSelf(service);
	}

	@Override
	@Implementation
	protected void startForeground(int id, Notification notification) throws Exception {
		if (id == 0) {
			stopForeground(false);
		} else {
			super.startForeground(id, notification);
		}
	}
}

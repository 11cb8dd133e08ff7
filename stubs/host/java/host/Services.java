/*
 * The host's part for services (what Android's system does on a device), not a test: Robolectric
 * only records startService and answers bindService with what it is given. This creates each
 * started service once, as the system would, and hands it its start intents; and it creates a
 * bound service and gives its binder to those that bind to it.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class Services {
    private static Application sApplication;
    private static final Map<String, ServiceController<? extends Service>> sRunning = new HashMap<>();

    private Services() {
    }

    /** The running service of this class, created (onCreate) on first use. */
    public static synchronized <T extends Service> T running(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        if (app != sApplication) {
            // A new app process: the last one's services end with it, and with them whatever
            // they still listened to on the (static) default event bus.
            for (ServiceController<? extends Service> old : sRunning.values()) {
                old.destroy();
                if (EventBus.getDefault().isRegistered(old.get())) {
                    EventBus.getDefault().unregister(old.get());
                }
            }
            sApplication = app;
            sRunning.clear();
        }
        ServiceController<? extends Service> c = sRunning.get(type.getName());
        if (c == null) {
            c = Robolectric.buildService(type).create();
            sRunning.put(type.getName(), c);
        }
        return type.cast(c.get());
    }

    /** Makes a bindService to this class connect to the running service's binder. */
    public static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = running(type);
        ComponentName name = new ComponentName(app, type);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, type)));
    }

    /** Hands each intent the app started a service with to that service (created if need be). */
    @SuppressWarnings("unchecked")
    public static void runStarted() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        int startId = 1;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            running(type).onStartCommand(i, 0, startId++);
        }
    }
}

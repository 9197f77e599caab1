// Stands in for the push SDK's service controller: holds the running push service and its context
// while it lives, and lets both go when it stops.
package unnamed;

import android.app.Service;
import android.content.Context;

public final class ServiceController {
    private static final ServiceController INSTANCE = new ServiceController();

    private Context context;
    private Service service;

    public static ServiceController getInstance() {
        return INSTANCE;
    }

    public synchronized void attachContext(Context context) {
        this.context = context;
    }

    public synchronized void attachService(Service service) {
        this.service = service;
    }

    public synchronized void stop() {
        context = null;
        service = null;
    }

    private ServiceController() {
    }
}

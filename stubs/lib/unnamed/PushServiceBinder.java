// Stands in for the push SDK's binder of PushService: the bound component reaches the running service
// through it. The SDK's cross-process calls go to its push connection, which no server serves here.
package unnamed;

import cn.jpush.android.service.PushService;

public final class PushServiceBinder extends PushBinder {
    private final PushService service;

    public PushServiceBinder(PushService service) {
        this.service = service;
    }
}

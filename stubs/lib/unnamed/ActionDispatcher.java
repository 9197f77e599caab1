// Stands in for the push SDK's command dispatcher: PushService hands it each (action, extras) it is
// started with. The SDK carries those commands to its push server over the push connection; no
// server is reachable here, so a command is logged and goes no further.
package unnamed;

import android.app.Service;
import android.os.Bundle;

public final class ActionDispatcher {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Service service, String action, Bundle extras) {
        Reporter.debug(ActionDispatcher.class.getSimpleName(), "no push connection for " + action);
    }

    private ActionDispatcher() {
    }
}

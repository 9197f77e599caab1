// Stands in for the push SDK's binder type: what PushService hands to a component that binds to it.
package unnamed;

import android.os.Binder;

public abstract class PushBinder extends Binder {
}

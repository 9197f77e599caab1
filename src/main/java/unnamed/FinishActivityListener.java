/*
 * Finishes the given activity whenever a dialog is cancelled, any of its buttons is clicked, or it
 * is run as a task; both dialog callbacks go through run.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
    private final Activity activity;

    public FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        this.run();
    }

    public void onClick(DialogInterface dialog, int which) {
        this.run();
    }

    public void run() {
        this.activity.finish();
    }
}

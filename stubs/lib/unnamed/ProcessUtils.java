// Stands in for a process helper library: tells whether the code runs in a process other than the
// app's main one (a service's ":remote" process, say), where app-wide start-up is skipped.
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    public static boolean shouldSkipInit(Context context) {
        String current = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    current = info.processName;
                    break;
                }
            }
        }
        if (current == null) {
            return false;
        }
        String main = context.getApplicationInfo().processName;
        return !current.equals(main != null ? main : context.getPackageName());
    }
}

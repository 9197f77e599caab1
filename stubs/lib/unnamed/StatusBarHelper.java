// Stands in for a status-bar colouring library (StatusBarUtil-style setColor): paints the status bar
// in a colour darkened by the given alpha (0 = the colour itself, 255 = black).
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // Below API 21 this stub leaves the status bar untouched, unlike StatusBarUtil, which
        // tints it on API 19 and 20 too.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - statusBarAlpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        window.setStatusBarColor(Color.rgb(red, green, blue));
    }
}

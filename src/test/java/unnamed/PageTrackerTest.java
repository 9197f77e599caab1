/*
 * Checks that SessionTracker records MainActivity's time on screen, and that repeated pause and
 * resume cycles raise nothing on the tracker's background executor. The first test reads the
 * singleton's pageTimes after a pause, then polls the sdk_events preferences until the stop task
 * has written them. The second test installs a collecting default uncaught-exception handler,
 * flushes the executor with an empty task and asserts that nothing was collected.
 */
package unnamed;

import android.content.Context;

import com.dallavan.trade.MainActivity;
import com.dallavan.trade.TestExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    @Test
    public void aSessionIsRecordedAcrossMainActivitysResumeAndPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause();

        boolean pageTimed = false;
        // Passes if any entry carries MainActivity's class name, so other entries in the list do
        // not affect the result.
        for (PageEntry page : SessionTracker.getInstance().pageTimes) {
            pageTimed |= MainActivity.class.getName().equals(page.name);
        }
        assertTrue(pageTimed);
        // the stop task stores the session's record on the device
        TestExchange.waitFor(() -> !activity.getSharedPreferences("sdk_events", Context.MODE_PRIVATE).getAll().isEmpty());
        controller.stop().destroy();
    }

    @Test
    public void reenteringTheHomeScreenWithinTheSessionWindowThrowsNothingOnTheTrackerThread() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on the tracker's thread would not fail the test by itself;
        // collecting it through the default handler lets the assertion below see it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Three pauses and two resumes in a row re-enter the home screen quickly, within the
            // session window the test name refers to.
            controller.pause().resume().pause().resume().pause();

            // a task queued behind the tracker's own runs once theirs have
            Field executor = SessionTracker.class.getDeclaredField("executor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(SessionTracker.getInstance())).submit(() -> { }).get();
            assertEquals(new ArrayList<Throwable>(), uncaught);
            controller.stop().destroy();
        } finally {
            // Restored in finally, so a failing assertion cannot leave the collecting handler
            // installed for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}

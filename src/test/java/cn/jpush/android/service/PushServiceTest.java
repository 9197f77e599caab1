/*
 * Checks under Robolectric that the app's start-up starts the push library's PushService, and that
 * the service can be created, bound, started and destroyed. A second test checks that a push alias
 * is stored once the start-up's queued work has run.
 */
package cn.jpush.android.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.dallavan.trade.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void theAppStartsThePushServiceWhichRunsAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // Started services are taken off one at a time; ones started before it are skipped until
        // the PushService intent turns up or none are left.
        while (started != null && !PushService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("JPushInterface.init started no PushService", started);

        ServiceController<PushService> controller = Robolectric.buildService(PushService.class, started).create();
        PushService service = controller.get();
        assertNotNull(service.onBind(started));
        // START_STICKY asks the system to restart the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
        controller.destroy();
    }

    @Test
    public void theAliasAskedForAtFirstStartIsAnsweredAndKept() {
        // Runs the main looper's queued tasks, so the answer to the alias request is handled
        // before the alias is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.getJpushAlias().isEmpty());
    }
}

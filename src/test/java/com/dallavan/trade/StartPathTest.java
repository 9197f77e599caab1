/*
 * Drives the start path under Robolectric against the test exchange server from TestExchange and
 * checks what each screen asks for and shows. The tests share that server and the Application's
 * static state, so several of them reset what they set, such as ads, upgrade offers and tokens.
 * stopPolling posts ExitAppEvent after each test. Helpers start the home screen and wait for its
 * pager (startMain), clear the cached app setting and wait for it again (awaitSettingOfNewHome),
 * step the splash clock (after), collect shown texts (texts) and fake a pull-to-refresh gesture
 * (pullDown).
 */
package com.dallavan.trade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.trade.homepage.mainpage.QuotesFragment;
import com.dallavan.trade.homepage.personal.AssetStructureActivity;
import com.dallavan.trade.login.LoginActivity;
import com.dallavan.trade.model.AppSetting;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.security.SecurityActivity;
import com.dallavan.trade.utils.AppConfig;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.service.PushService;
import exchange.AppRoutes;
import exchange.ExchangeServer;
import exchange.User;
import io.realm.Realm;
import unnamed.ExitAppEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path: the Application's start-up, the splash, the home screen with its banner and update prompt, the
 * quotes pages and the settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * State that one test sets on this server is seen by later ones, which is why the ad and
     * upgrade tests clear theirs at the end.
     */
    private final ExchangeServer server = TestExchange.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The base URL that web pages, cookies and the ad image are expected under, read from the
     * trade.web.url system property.
     */
    private final String web = System.getProperty("trade.web.url");

    @After
    public void stopPolling() {
        // Posted after every test so the home screens the test opened stop polling before the next
        // test runs.
        EventBus.getDefault().post(new ExitAppEvent());
    }

    @Test
    public void firstStartRegistersThePushAliasAndPostsExitWhenTheLastActivityStops() {
        // Checks in order what the Application's start-up did: the stored id matches AppSession's
        // copy, PushService was started, the version name is set, and later the alias the push
        // server answered is stored.
        SharedPreferences account = app.getSharedPreferences("account", Context.MODE_PRIVATE);
        assertEquals(account.getString("udesk_id", ""), AppSession.udeskId);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("1.0", AppConfig.versionName);
        // the push stand-in answers the alias request; JPushHelper stores the alias
        TestExchange.waitFor(() -> account.getString("jpush", "").matches("[0-9a-f]{32}"));

        ExitListener listener = new ExitListener();
        EventBus.getDefault().register(listener);
        // setup runs create through resume; pausing and stopping the only started activity is what
        // posts the exit event, exactly once.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(0, listener.exits);
        splash.pause().stop();
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.exits);
    }

    public static class ExitListener {
        int exits;

        @Subscribe
        public void onExit(ExitAppEvent event) {
            exits++;
        }
    }

    /** A second launch: a signed-in account, a push alias and Traditional Chinese saved by the first one. */
    public static class StartedBefore extends TestTradeApplication {
        static User user;
        static String token;

        /**
         * Runs before the Application's own start-up. It signs in and keeps the token, clears the
         * session, then writes the encrypted token, a push alias and the language into the account
         * prefs, so super.onCreate finds an earlier session to restore.
         */
        @Override
        public void onCreate() {
            user = TestExchange.signIn();
            token = AppSession.token;
            // With the session cleared, a token found later in AppSession can only have come from
            // the prefs.
            AppSession.setToken("");
            getSharedPreferences("account", MODE_PRIVATE).edit().putString("token", AppConfig.encrypt(this, token))
                    .putString("jpush", "alias" + user.id).putString("language", "ch_tw").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = StartedBefore.class)
    public void nextStartRestoresTheSessionAndReportsTheDevice() {
        // The saved "ch_tw" is applied as zh_Hant_HK, and both the token and the language must
        // reach the web cookies.
        assertEquals(StartedBefore.token, AppSession.token);
        assertEquals("zh_Hant_HK", AppConfig.language);
        String cookies = CookieManager.getInstance().getCookie(web);
        assertTrue(cookies, cookies.contains("token=" + StartedBefore.token) && cookies.contains("lang=zh_Hant_HK"));
        // The device report arrives asynchronously, so the test waits until the server holds a
        // record under the saved alias.
        TestExchange.waitFor(() -> server.device("alias" + StartedBefore.user.id) != null);
        AppRoutes.Device device = server.device("alias" + StartedBefore.user.id);
        assertEquals("online", device.status);
        assertEquals(StartedBefore.user.id, device.userId);
    }

    @Test
    public void splashShowsTheAdCachedByHomeForThreeSecondsThenOpensHome() {
        // Ad times are in seconds; this window opened a minute ago and closes in an hour.
        long now = System.currentTimeMillis() / 1000;
        server.setAd(web + "/ad.png", now - 60, now + 3600);
        // The splash shows only an ad the home screen cached, so a home screen runs first and the
        // test waits for the app setting to land in Realm.
        startMain();
        Realm realm = Realm.getDefaultInstance();
        TestExchange.waitFor(() -> realm.where(AppSetting.class).findFirst() != null);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((SimpleDraweeView) splash.findViewById(R.id.iv_ad)).hasController());
        // At 2.9 s nothing has started; 200 ms later, at 3.1 s, the home screen has, which
        // brackets the 3 s ad delay.
        assertNull(after(splash, 2900));
        assertEquals(MainActivity.class.getName(), after(splash, 200).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        server.setAd(null, 0, 0);
    }

    @Test
    public void splashWaitsHalfASecondOutsideTheAdWindow() {
        long now = System.currentTimeMillis() / 1000;
        // One window already over and one not yet begun; both lie outside now and must behave
        // alike.
        long[][] windows = {{now - 7200, now - 3600}, {now + 3600, now + 7200}};
        for (long[] window : windows) {
            Realm realm = Realm.getDefaultInstance();
            // Writes the app setting straight into Realm, so each window is tried without a home
            // screen run.
            realm.executeTransaction(r -> {
                r.delete(AppSetting.class);
                AppSetting setting = r.createObject(AppSetting.class);
                setting.setAd_url(web + "/ad.png");
                setting.setAd_start_time(String.valueOf(window[0]));
                setting.setAd_end_time(String.valueOf(window[1]));
            });
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertFalse(((SimpleDraweeView) splash.findViewById(R.id.iv_ad)).hasController());
            // No start after 0.4 s, the home screen started after 0.6 s, which brackets the 0.5 s
            // wait.
            assertNull(after(splash, 400));
            assertEquals(MainActivity.class.getName(), after(splash, 200).getComponent().getClassName());
        }
    }

    @Test
    public void homeShowsQuotesAndTheLatestAnnouncementWhichOpensItsPage() {
        // No upgrade offer, so no update dialog covers the banner.
        server.setUpgrade(null, null, null, null, null);
        ExchangeServer.Announcement announcement = server.publishAnnouncement("Maintenance tonight", "From 2:00");
        MainActivity main = startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof QuotesFragment);
        TextView banner = main.findViewById(R.id.tv_announce);
        // The banner shows only once the announcement answer has arrived.
        TestExchange.waitFor(banner::isShown);
        assertEquals("Maintenance tonight", banner.getText().toString());

        main.findViewById(R.id.rl_announce).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(554, page.getIntExtra("fragment_type", 0));
        assertEquals(web + "/pages/bulletin/index.html?announcement_id=" + announcement.id, page.getStringExtra("url"));
        // Opening the announcement records its id as read in the announce prefs.
        assertTrue(main.getSharedPreferences("announce", Context.MODE_PRIVATE).getBoolean(announcement.id, false));
    }

    @Test
    public void aClosedAnnouncementStaysHiddenUntilANewerOneIsPublished() {
        server.setUpgrade(null, null, null, null, null);
        server.publishAnnouncement("Fees lowered", "");
        MainActivity first = startMain();
        TestExchange.waitFor(first.findViewById(R.id.rl_announce)::isShown);
        // Closing hides the banner at once, without a server round trip.
        first.findViewById(R.id.iv_close_announce).performClick();
        assertFalse(first.findViewById(R.id.rl_announce).isShown());

        // the announcement is asked for before the app setting
        assertFalse(awaitSettingOfNewHome().findViewById(R.id.rl_announce).isShown());

        // A newer announcement brings the banner back on the next start.
        server.publishAnnouncement("New market: LTC/BTC", "");
        MainActivity third = startMain();
        TextView title = third.findViewById(R.id.tv_announce);
        TestExchange.waitFor(title::isShown);
        assertEquals("New market: LTC/BTC", title.getText().toString());
    }

    @Test
    public void theUpdatePromptComesAtMostOnceAWeekPerVersion() {
        server.setUpgrade("2.0", "2", "1", "Faster quotes", web + "/download/trade.apk");
        // Counts are checked relative to the dialogs already shown, so dialogs from other tests do
        // not disturb them.
        int shown = ShadowDialog.getShownDialogs().size();
        startMain();
        TestExchange.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 1);
        // Reads every text in the dialog's window, so the order of title and body does not matter.
        List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains("2.0 is available") && dialog.contains("Faster quotes"));

        // A second start within the week shows no new dialog.
        awaitSettingOfNewHome();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        SharedPreferences account = app.getSharedPreferences("account", Context.MODE_PRIVATE);
        // Moves the time stored under the version name back 8 days, past the week, so the next
        // start prompts again.
        account.edit().putLong("2.0", System.currentTimeMillis() - 8 * 86400000L).commit();
        awaitSettingOfNewHome();
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());

        // A new version name has no stored time, so it prompts at once.
        server.setUpgrade("2.1", "3", "1", "", web + "/download/trade.apk");
        awaitSettingOfNewHome();
        assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
        server.setUpgrade(null, null, null, null, null);
    }

    /** Starts the home screen and waits until it has cached the app setting (its update check is done). */
    private static MainActivity awaitSettingOfNewHome() {
        // Deleting the setting first makes its return a sign that this home screen, not an earlier
        // one, finished its check.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.delete(AppSetting.class));
        MainActivity main = startMain();
        TestExchange.waitFor(() -> realm.where(AppSetting.class).findFirst() != null);
        return main;
    }

    @Test
    public void quotesListEachTabsTickersRefreshedByPullAndPollWhenShown() {
        // Set before the home screen's first ticker request, so the first load already carries
        // this price.
        server.setTickerPrice("USDT", "BTC", "65000.00");
        MainActivity main = startMain();
        View tabs = main.findViewById(R.id.quote_tab_layout);
        TestExchange.waitFor(() -> texts(tabs).contains("USDT"));
        // The tabs come from the server, CNY first and USDT among them.
        assertEquals("CNY", texts(tabs).get(0));
        ViewPager pager = main.findViewById(R.id.quote_view_pager);
        // the first page lists CNY's markets, the second BTC's
        TestExchange.waitFor(() -> texts(pager).size() > 2 && texts(pager).get(2).startsWith("¥")
                && texts(pager).stream().anyMatch(text -> text.startsWith("฿")));
        assertTrue(texts(pager).toString(), texts(pager).contains("ETH") && texts(pager).contains("LTC"));

        // a page polls as soon as it is shown
        server.setTickerPrice("BTC", "LTC", "0.008500");
        // Showing the BTC page starts its poll, which picks up the new LTC price.
        pager.setCurrentItem(1);
        TestExchange.waitFor(() -> texts(pager).contains("0.008500"));

        // and loads again when pulled down (an answer to an earlier load would end the spinner, and the pull with it:
        // the page's two loads are answered by now)
        View btc = null;
        // Searches the pager's laid-out pages, neighbours included, for the one listing the BTC
        // tickers.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains("0.008500")) {
                btc = pager.getChildAt(i);
            }
        }
        server.setTickerPrice("BTC", "ETH", "0.070000");
        pullDown(btc.findViewById(R.id.refresh_layout));
        TestExchange.waitFor(() -> texts(pager).contains("0.070000"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, showing the CNY page again must end in the check-network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pager.setCurrentItem(0);
        TestExchange.waitFor(() -> app.getString(R.string.check_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecreatedHomeShowsItsQuotesAndAClosedOneStopsPolling() {
        // Taken first, so the test can wait for the polling threads to fall back to this number.
        long pollers = pollers();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestExchange.waitFor(() -> texts(main.get().findViewById(R.id.quote_view_pager)).contains("ETH"));
        // recreate rebuilds the activity and its fragments, and the quotes must show again.
        main.recreate();
        TestExchange.waitFor(() -> texts(main.get().findViewById(R.id.quote_view_pager)).contains("ETH"));
        // the quotes pages go with the quotes screen they belong to
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
        // the settings page opened over it, the home screen goes (as a language change does): its page stops polling
        shadowOf(main.get()).clickMenuItem(R.id.setting);
        Robolectric.buildActivity(CommonActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        main.pause().stop().destroy();
        // Waits until the destroyed home screen's polling threads are gone.
        TestExchange.waitFor(() -> pollers() == pollers);
    }

    @Test
    public void aHomeLeftBeforeItsTabsTakesNone() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // Starts and then destroys a home screen through TestExchange.leaveBeforeTheAnswer; this
        // test makes no assertions of its own.
        TestExchange.leaveBeforeTheAnswer(() -> main.create().start().postCreate(null).resume(), () -> main.pause().stop().destroy());
    }

    /** The quotes pages' polling threads. */
    private static long pollers() {
        // Counts threads with the default executor name prefix "pool-" that are running inside a
        // ScheduledThreadPoolExecutor; such threads left by other tests count too.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getName().startsWith("pool-")
                && Arrays.stream(thread.getValue()).anyMatch(call -> call.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
    }

    @Test
    public void settingsFromTheHomeMenuOpenEachScreen() {
        // Signed out, so the settings page shows login and hides personal info.
        AppSession.setToken("");
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(529, intent.getIntExtra("fragment_type", 0));
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        CommonActivity settings = controller.get();
        assertEquals(app.getString(R.string.setting), settings.getTitle().toString());
        assertFalse(settings.findViewById(R.id.tv_personal_info).isShown());

        // Each row id paired with the activity class it should start or the fragment_type its
        // CommonActivity intent should carry.
        Object[][] rows = {{R.id.tv_login, LoginActivity.class}, {R.id.tv_security_center, SecurityActivity.class},
                {R.id.tv_asset_structure, AssetStructureActivity.class}, {R.id.tv_deposit, 536},
                {R.id.tv_withdraw, 537}, {R.id.tv_address_book, 541}, {R.id.tv_message_center, 528},
                {R.id.tv_announce_list, 555}, {R.id.tv_language, 530}};
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            // A class means a direct activity start; a number is checked against fragment_type.
            if (row[1] instanceof Class) {
                assertEquals(((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
            } else {
                assertEquals(row[1], opened.getIntExtra("fragment_type", 0));
            }
        }

        TestExchange.signIn();
        // pause and resume run onResume again, which rereads the token that signIn set.
        controller.pause().resume();
        assertFalse(settings.findViewById(R.id.tv_login).isShown());
        settings.findViewById(R.id.tv_personal_info).performClick();
        assertEquals(558, shadowOf(settings).getNextStartedActivity().getIntExtra("fragment_type", 0));
    }

    @Test
    public void theLanguagePageSavesAndAppliesThePickedLanguage() {
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class,
                new Intent(app, CommonActivity.class).putExtra("fragment_type", 529)).setup();
        controller.get().findViewById(R.id.tv_language).performClick();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ListView list = page.findViewById(R.id.lv_language);
        // No language saved yet, so the system row is checked.
        assertEquals(0, list.getCheckedItemPosition());

        // performItemClick goes through the list's click listener, as a tap would.
        shadowOf(list).performItemClick(1);
        // Row 1 saves "ch_zh", which the app applies as zh_Hans_CN, in the web cookie too.
        assertEquals("ch_zh", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("language", ""));
        assertEquals("zh_Hans_CN", AppConfig.language);
        assertTrue(CookieManager.getInstance().getCookie(web).contains("lang=zh_Hans_CN"));
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("设置", "登录", "语言", "登录"), shownTexts(home));

        // Rows 2 and 3 give traditional Chinese and English.
        shadowOf(list).performItemClick(2);
        assertEquals(Arrays.asList("設定", "登入", "語言", "登入"), shownTexts(shadowOf(page).getNextStartedActivity()));
        shadowOf(list).performItemClick(3);
        assertEquals(Arrays.asList("Settings", "Log in", "Language", "Log in"),
                shownTexts(shadowOf(page).getNextStartedActivity()));
    }

    /** The home screen's settings item, then the settings page's login and language rows, then the login screen's button. */
    private static List<String> shownTexts(Intent home) {
        // Each screen is built anew, so the texts read come from the language just saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class,
                new Intent(main, CommonActivity.class).putExtra("fragment_type", 529)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Arrays.asList(shadowOf(main).getOptionsMenu().findItem(R.id.setting).getTitle().toString(),
                ((TextView) settings.findViewById(R.id.tv_login)).getText().toString(),
                ((TextView) settings.findViewById(R.id.tv_language)).getText().toString(),
                ((TextView) login.findViewById(R.id.login_bt)).getText().toString());
    }

    /**
     * Starts the home screen and waits for its quote pages, so that stopPolling reaches every page that polls
     * (pages made after it would poll the stand-in's tickers through the later tests).
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.quote_view_pager);
        TestExchange.waitFor(() -> pager.getChildCount() > 0);
        return main;
    }

    /** Lets the splash's clock run on by millis; returns the activity it started by then, or null. */
    private static Intent after(Activity splash, long millis) {
        // idleFor moves the main looper's clock on and runs the tasks due by then, such as the
        // splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The texts of the shown TextViews under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is also false under any hidden ancestor, so the walk goes on there but collects
        // nothing.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * A finger drawn down the pull-to-refresh layout. The layout starts its refresh when its spinner's view animation
     * ends, which on a phone the window's frames call (ViewGroup.finishAnimatingView); this host draws no frames and
     * only steps the animation, so its end is called here as a frame would.
     */
    private static void pullDown(View layout) {
        long time = SystemClock.uptimeMillis();
        // The finger goes down mid-width at y 10, moves in 30 steps of 20 px to y 590 with each
        // event timed y ms after the start, and lifts at y 600.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 620, MotionEvent.ACTION_UP, x, 600, 0));
        // One second of looper time lets the spinner's animation run through its steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View spinner = null;
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            // Matched by simple class name, so no type from the library is named here.
            if (((ViewGroup) layout).getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                spinner = ((ViewGroup) layout).getChildAt(i);
            }
        }
        assertTrue("no spinner", spinner != null);
        try {
            // View.onAnimationEnd is protected, so it is called through reflection.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes a test failure.
            throw new AssertionError(e);
        }
    }
}

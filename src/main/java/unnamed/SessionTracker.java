/*
 * Tracks app usage sessions on a single shared instance. start and stop record times on the
 * caller's thread; stop also records how long each screen was shown and checks that the stopping
 * screen matches the one started. Both then pass the tracker and context to tasks on a
 * single-thread executor. handleStart decides from the stored or in-memory stop time whether a new
 * session begins, and if so submits a session record together with the cached page data.
 * handleStop merges and saves page times and a session duration into a cached JSON record, under
 * the same lock handleStart uses.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {

    /**
     * Set when start or stop passes the context check, and reset by the static initializer.
     */
    public static boolean started = false;
    public static boolean stopped = false;

    private static volatile SessionTracker instance = null;
    final static String[] strings;
    /**
     * One worker thread, so submitted tasks run in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Class name of the context from the last accepted start. stop records a page only when the
     * stopping context has the same class.
     */
    private String activityName = null;

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Decides on start whether a new session begins and, if so, sends it together with the cached pages
     */
    static void handleStart(SessionTracker tracker, Context context) {
        boolean newSession = false;
        if (!SdkConfig.isReady()) {
            Reporter.warn(strings[2], strings[5]);
        } else {
            // On the first call the last stop time comes from storage, where -1 means none was
            // ever saved and always opens a new session. Later calls use the in-memory endTime set
            // by stop.
            if (tracker.firstRun) {
                tracker.firstRun = false;
                Reporter.debug(strings[2], strings[4]);
                long lastStop = LocalStore.getStaticStorage()
                        .getLong(context, strings[8], -1L);
                long elapsed = tracker.startTime - lastStop;
                // Example: with timeoutSeconds 30 the limit is 30000 ms. A start 45000 ms after
                // the last stop opens a new session, while one 20000 ms after reuses the stored
                // session id.
                if (lastStop == -1L || elapsed > tracker.timeoutSeconds * 1000L) {
                    newSession = true;
                }
            } else if (tracker.startTime - tracker.endTime > tracker.timeoutSeconds * 1000L) {
                newSession = true;
            }
            tracker.shouldSend = newSession;
            if (tracker.shouldSend) {
                Reporter.debug(strings[2], strings[1]);
                JSONArray events = new JSONArray();
                JSONObject session = tracker.buildSessionJson(context, tracker.startTime);
                if (session != null) {
                    events.put(session);
                }
                JSONObject cached;
                // The cached record is read and tagged, and its stored copy is cleared, all under
                // the lock so handleStop cannot save pages into it in between. In-memory pages are
                // reset because they now travel with this submission.
                synchronized (tracker.lock) {
                    cached = tracker.loadCachedJson(context);
                    if (cached != null && cached.length() > 0) {
                        try {
                            cached.put(strings[9], strings[3]);
                            cached.put(strings[6], SdkConfig.getAppKey());
                        } catch (Exception e) {
                        }
                        EventStore.save(context, strings[0], null);
                        tracker.cachedJson = null;
                        tracker.pageTimes = new ArrayList<PageEntry>();
                    }
                }
                if (cached != null && cached.length() > 0) {
                    events.put(cached);
                }
                EventStore.submit(context, events);
            } else {
                tracker.sessionId = LocalStore.getStaticStorage()
                        .getString(context, strings[7], null);
            }
        }
    }

    private JSONObject buildSessionJson(Context context, long endTime) {
        JSONObject json = null;
        // Stores the tracker's startTime, not the endTime argument, as the first-start value that
        // handleStop uses to compute the duration.
        LocalStore.getStaticStorage()
                .putLong(context, strings[14], startTime);

        //create the sessionid hasing some values and the time
        StringBuilder sb = new StringBuilder();
        String imeiDeviceIdHash = DeviceIds.primaryId(context);
        if (!TextCheck.isEmpty(imeiDeviceIdHash)) {
            sb.append(imeiDeviceIdHash);
        }
        String aid = DeviceIds.secondaryId(context);
        if (!TextCheck.isEmpty(aid)) {
            sb.append(aid);
        }
        sb.append(endTime);

        // The id is a hash of the non-empty device ids followed by the time argument. It is stored
        // even when the JSON below is not built.
        sessionId = DeviceIds.hash(sb.toString());
        LocalStore.getStaticStorage()
                .putString(context, strings[7], sessionId);

        JSONObject built = new JSONObject();
        try {
            if (!SdkConfig.isReady()) {
                Reporter.warn(strings[2], strings[15]);
            } else {
                putDeviceIds(built);
                built.put(strings[6], SdkConfig.getAppKey());
                built.put(strings[7], sessionId);
                built.put(strings[9], strings[16]);
                json = built;
            }
        } catch (JSONException e) {

        }
        // Null when the SDK is not ready or a put fails; the caller then submits only the cached
        // record.
        return json;
    }

    /**
     * Gap, in seconds, between a stop and the next start after which a new session begins.
     */
    long timeoutSeconds = 30;
    long startTime = 0;
    long endTime = 0;
    /**
     * Set by handleStart. handleStop merges previously cached pages only when no new session was
     * sent.
     */
    boolean shouldSend = false;
    boolean firstRun = true;
    /**
     * Lets the cached-page merge in handleStop run once per instance.
     */
    boolean needsMerge = true;
    ArrayList<PageEntry> pageTimes = new ArrayList<PageEntry>();
    String sessionId = null;

    /**
     * Logs and returns false when tracking is disabled, the context is null or the context is the
     * Application itself. methodName appears only in that last message.
     */
    private boolean checkContext(Context context, String methodName) {
        if (!enabled) {
            Reporter.error(strings[2], strings[22]);
            return false;
        }
        if (context == null) {
            Reporter.error(strings[2], strings[21]);
            return false;
        }
        if (context instanceof Application) {
            Reporter.notice(strings[2],
                    new StringBuilder(strings[23]).append(methodName).toString());
            return false;
        }
        return true;
    }

    /**
     * Start the session count for a specific context
     */
    public final void start(final Context ctx) {
        if (!checkContext(ctx, strings[29])) {
            return;
        }
        started = true;
        try {
            running = false;
        } catch (ClassCastException e) {
            //do nothing
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        if (running) {
            Reporter.notice(strings[2], strings[28]);
            return;
        }

        running = true;

        // Used for the session-timeout check, for the page seconds in stop and, through
        // pendingStart, for the duration in handleStop.
        startTime = System.currentTimeMillis();

        activityName = ctx.getClass()
                .getName();

        try {
            // A rejected submission is swallowed, so start still returns normally.
            executor.execute(new SessionStartTask(this, ctx));
        } catch (Exception e) {
        }
    }

    /**
     * Stop the session count
     */
    public final void stop(final Context ctx) {
        if (!checkContext(ctx, strings[12])) {
            return;
        }
        stopped = true;
        try {
            running = true;
        } catch (ClassCastException e) {
            //do nothing
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        if (!running) {
            Reporter.notice(strings[2], strings[13]);
            return;
        }

        running = false;

        // check current activity, the name must equal the name set on start!
        if ((activityName == null) || !activityName.equals(ctx.getClass()
                .getName())) {
            Reporter.error(strings[2], strings[11]);
            return;
        }

        endTime = System.currentTimeMillis();

        // Whole seconds by integer division: a start at 10000 ms and a stop at 75500 ms give 65.
        long stopTimeSeconds = (endTime - startTime) / 1000L;

        PageEntry page = new PageEntry(activityName, stopTimeSeconds);
        pageTimes.add(page);

        // Copied for handleStop, which runs later on the executor, after a new start may already
        // have changed startTime.
        pendingStart = startTime;

        try {
            executor.execute(new SessionStopTask(this, ctx));
        } catch (Exception e) {
        }
    }

    private boolean enabled = true;//define if the count should work or not

    /**
     * Merges the cached pages on the first stop and stores the page times with the session duration
     */
    static void handleStop(SessionTracker tracker, Context context) {
        if (context != null) {
            synchronized (tracker.lock) {
                // Saves the stop time under two keys; handleStart reads the first of them on its
                // first run.
                LocalStore.getStaticStorage()
                        .putLong(context, strings[8], tracker.endTime);
                LocalStore.getStaticStorage()
                        .putLong(context, strings[17], tracker.endTime);
                if (tracker.needsMerge) {
                    tracker.needsMerge = false;
                    // Pages cached by an earlier run are kept only when no new session was sent.
                    // Each cached page is an object whose first key is the page name and whose
                    // value is the seconds.
                    if (!tracker.shouldSend && tracker.loadCachedJson(context) != null) {
                        JSONArray cachedPages = tracker.loadCachedJson(context)
                                .optJSONArray(strings[18]);
                        if (cachedPages != null) {
                            ArrayList<PageEntry> merged = new ArrayList<PageEntry>();
                            for (int n = 0; n < cachedPages.length(); n++) {
                                try {
                                    JSONObject cachedPage = cachedPages.optJSONObject(n);
                                    if (cachedPage != null) {
                                        Iterator<String> keys = cachedPage.keys();
                                        if (keys.hasNext()) {
                                            String name = keys.next();
                                            long seconds = cachedPage.getLong(name);
                                            merged.add(new PageEntry(name, seconds));
                                        }
                                    }
                                } catch (Exception e) {
                                    Reporter.failure(strings[2], e.getMessage());
                                }
                            }
                            // Cached pages go before this run's pages. An entry that fails to
                            // parse is logged and skipped.
                            merged.addAll(tracker.pageTimes);
                            tracker.pageTimes = new ArrayList<PageEntry>();
                            tracker.pageTimes.addAll(merged);
                        }
                    }
                }
                JSONObject json = tracker.loadCachedJson(context);
                if (json == null) {
                    json = new JSONObject();
                }
                JSONArray pages = new JSONArray();
                for (int n = 0; n < tracker.pageTimes.size(); n++) {
                    PageEntry entry = tracker.pageTimes.get(n);
                    JSONObject pageJson = new JSONObject();
                    try {
                        pageJson.put(entry.name, entry.seconds);
                        pages.put(pageJson);
                    } catch (JSONException e) {
                    }
                }
                if (pages.length() > 0) {
                    try {
                        json.put(strings[18], pages);
                    } catch (JSONException e) {
                    }
                }
                if (json.length() > 0) {
                    try {
                        long firstStart = LocalStore.getStaticStorage()
                                .getLong(context, strings[14], 0L);
                        // Example: with no stored first start, pendingStart 10000 and endTime
                        // 75500 give 65 seconds, and 10000 is stored as the first start. A gap
                        // that is not positive keeps the default of 10. Otherwise the duration
                        // runs from the stored first start.
                        long duration = 10L;
                        if (firstStart == 0L) {
                            long elapsed = tracker.endTime - tracker.pendingStart;
                            if (elapsed > 0L) {
                                duration = elapsed / 1000L;
                            }
                            LocalStore.getStaticStorage()
                                    .putLong(context, strings[14], tracker.pendingStart);
                        } else {
                            duration = (tracker.endTime - firstStart) / 1000L;
                        }
                        json.put(strings[19], duration);
                        json.put(strings[6], SdkConfig.getAppKey());
                        json.put(strings[7], tracker.sessionId);
                        putDeviceIds(json);
                    } catch (Exception e) {
                    }
                    // Kept in memory, so loadCachedJson returns it without reading storage until
                    // handleStart clears it.
                    tracker.cachedJson = json;
                    if (tracker.cachedJson != null) {
                        try {
                            // Reports the record's byte length in the encoding named by
                            // strings[20].
                            EventStore.recordSize(context,
                                    tracker.cachedJson.toString().getBytes(strings[20]).length);
                        } catch (UnsupportedEncodingException e) {
                        } catch (Exception e) {
                            Reporter.failure(strings[2], e.getMessage());
                        }
                    }
                    EventStore.save(context, strings[0], json);
                }
            }
        }
    }

    /**
     * Splits the source string and writes its first two elements as the two device-id fields.
     */
    private static void putDeviceIds(JSONObject json) throws JSONException {
        String[] dIds = DeviceIdSource.get()
                .split("");
        String imeiHash = dIds[0];
        String slId = dIds[1];
        json.put(strings[24], imeiHash);
        json.put(strings[25], slId);
    }

    JSONObject cachedJson = null;
    private WeakReference<JSONObject> cachedRef = null;

    /**
     * Loads from EventStore only while cachedJson is null, so a null result is loaded again on the
     * next call.
     */
    final JSONObject loadCachedJson(Context context) {

        if (cachedJson == null) {
            cachedJson = EventStore.load(context, strings[0]);
        }
        return cachedJson;
    }

    private boolean running = false;
    /**
     * Guards the cached record and the page list that handleStart and handleStop share.
     */
    final Object lock = new Object();
    long pendingStart = 0;

    static {
        // Builds strings, the table of storage keys and log messages that the class indexes
        // throughout.
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] obf = new String[30];

        // every char is xor-ed with a five-value rolling key
        for (int i = 0; i < encoded.length; i++) {
            char[] cs = encoded[i].toCharArray();
            int l = 0;
            while (l < cs.length) {
                int key;
                switch (l % 5) {
                    case 0: key = 43; break;
                    case 1: key = 83; break;
                    case 2: key = 51; break;
                    case 3: key = 120; break;
                    default: key = 23; break;
                }
                cs[l] = (char) (key ^ cs[l]);
                l++;
            }
            // Interned, so equal entries share one instance.
            obf[i] = new String(cs).intern();
        }

        strings = obf;
        // Clears the shared instance and both flags when the class is initialized.
        instance = null;
        started = false;
        stopped = false;
    }
}

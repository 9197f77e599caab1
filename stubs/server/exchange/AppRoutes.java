// Stands in for the exchange's servers (a server this machine can't have): what the app asks at
// start-up. GET /exchange/v1/app/setting/ (update offer and splash ad, set by a test),
// GET /exchange/v1/message/announcement/last (the newest published announcement) and
// POST /exchange/v1/app/user/device (the push alias and online state the app reports).
package exchange;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class AppRoutes {

    public static final class Device {
        public final String alias;
        public final String phoneModel;
        public final String status;
        /** The account whose token came with the report, or null. */
        public final String userId;

        Device(String alias, String phoneModel, String status, String userId) {
            this.alias = alias;
            this.phoneModel = phoneModel;
            this.status = status;
            this.userId = userId;
        }
    }

    private final ExchangeServer server;
    private String upgradeVersion = "";
    private String upgradeBuild = "";
    private String upgradeLevel = "";
    private String upgradeDesc = "";
    private String downloadUrl = "";
    private String adUrl = "";
    private long adStart;
    private long adEnd;
    private final Map<String, Device> devices = new HashMap<>();

    AppRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/exchange/v1/app/setting/", this::setting);
        server.route("GET", "/exchange/v1/message/announcement/last", r -> lastAnnouncement());
        server.route("POST", "/exchange/v1/app/user/device", this::device);
    }

    void setUpgrade(String version, String build, String level, String desc, String downloadUrl) {
        this.upgradeVersion = orEmpty(version);
        this.upgradeBuild = orEmpty(build);
        this.upgradeLevel = orEmpty(level);
        this.upgradeDesc = orEmpty(desc);
        this.downloadUrl = orEmpty(downloadUrl);
    }

    void setAd(String adUrl, long startSeconds, long endSeconds) {
        this.adUrl = orEmpty(adUrl);
        this.adStart = startSeconds;
        this.adEnd = endSeconds;
    }

    Device device(String alias) {
        return devices.get(alias);
    }

    /**
     * The app's AppSetting, every field a string. The update is offered only to an app whose
     * "build" header is below upgrade_build (or to any app when no build is set).
     */
    private MockResponse setting(ExchangeRequest r) {
        boolean offer = !downloadUrl.isEmpty() && !(isNumber(r.header("build")) && isNumber(upgradeBuild)
                && Long.parseLong(r.header("build")) >= Long.parseLong(upgradeBuild));
        JsonObject s = new JsonObject();
        s.addProperty("download_url", offer ? downloadUrl : "");
        s.addProperty("upgrade_version", offer ? upgradeVersion : "");
        s.addProperty("upgrade_build", offer ? upgradeBuild : "");
        s.addProperty("upgrade_level", offer ? upgradeLevel : "");
        s.addProperty("upgrade_desc", offer ? upgradeDesc : "");
        s.addProperty("ad_url", adUrl);
        s.addProperty("ad_start_time", String.valueOf(adStart));
        s.addProperty("ad_end_time", String.valueOf(adEnd));
        return ExchangeServer.ok(s);
    }

    /** The newest announcement; {} when none is published (the app then hides its banner). */
    private MockResponse lastAnnouncement() {
        List<ExchangeServer.Announcement> all = server.announcements();
        return ExchangeServer.ok(all.isEmpty() ? new JsonObject() : all.get(all.size() - 1).toJson());
    }

    /** Body: the app's UserDevice {alias, phone_model, status}; kept per alias. */
    private MockResponse device(ExchangeRequest r) {
        String alias = r.bodyString("alias");
        String status = r.bodyString("status");
        if (alias == null || alias.isEmpty()) {
            return ExchangeServer.fail(1, "alias is required");
        }
        if (!"online".equals(status) && !"offline".equals(status)) {
            return ExchangeServer.fail(1, "status must be online or offline");
        }
        User user = r.user();
        devices.put(alias, new Device(alias, r.bodyString("phone_model"), status, user == null ? null : user.id));
        return ExchangeServer.ok(null);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d{1,18}");
    }
}

// Stands in for the exchange's servers (a server this machine can't have): the message centre and
// the announcement list. GET /exchange/v1/message/?limit&page&status answers the caller's messages,
// newest first (status "unread" or "read" filters); POST /exchange/v1/message/{message_id} marks one
// read; POST /exchange/v1/message/count marks all read; GET /exchange/v1/message/announcement
// ?limit&page pages the published announcements, newest first. Messages are sent by send() (the
// exchange writes them on deposits, withdrawals, security changes and announcements).
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class MessageRoutes {

    public static final class Message {
        public final int id;
        /** "announcement", "deposit_withdraw", "notice_setting", ... */
        public final String type;
        public final String title;
        public final String content;
        /** Epoch seconds. */
        public final long createTime;
        public boolean read;

        Message(int id, String type, String title, String content, long createTime) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.content = content;
            this.createTime = createTime;
        }

        /** The app's Message. */
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("message_id", id);
            json.addProperty("title", title);
            json.addProperty("content", content);
            json.addProperty("message_type", type);
            json.addProperty("create_time", createTime);
            return json;
        }
    }

    private final ExchangeServer server;
    /** Each user's messages by user id, oldest first. */
    private final Map<String, List<Message>> inboxes = new HashMap<>();

    MessageRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/exchange/v1/message/", ExchangeServer.signedIn(this::list));
        server.route("POST", "/exchange/v1/message/{message_id}", ExchangeServer.signedIn(this::read));
        server.route("POST", "/exchange/v1/message/count", ExchangeServer.signedIn(this::readAll));
        server.route("GET", "/exchange/v1/message/announcement", this::announcements);
    }

    /** Puts a new, unread message in the user's message centre. */
    public Message send(User user, String type, String title, String content) {
        synchronized (server) {
            Message m = new Message(Integer.parseInt(server.nextId()), type, title, content,
                    System.currentTimeMillis() / 1000);
            inbox(user).add(m);
            return m;
        }
    }

    /** The user's messages, oldest first. */
    public List<Message> of(User user) {
        synchronized (server) {
            return new ArrayList<>(inbox(user));
        }
    }

    private List<Message> inbox(User user) {
        List<Message> inbox = inboxes.get(user.id);
        if (inbox == null) {
            inbox = new ArrayList<>();
            inboxes.put(user.id, inbox);
        }
        return inbox;
    }

    /** The app's MessageResponse: one page plus the unread count. */
    private MockResponse list(ExchangeRequest r, User user) {
        String status = r.query("status");
        if (status != null && !status.isEmpty() && !"unread".equals(status) && !"read".equals(status)) {
            return ExchangeServer.fail(1, "status must be unread or read");
        }
        List<JsonObject> shown = new ArrayList<>();
        int unread = 0;
        for (Message m : inbox(user)) {
            if (!m.read) {
                unread++;
            }
            if (status == null || status.isEmpty() || m.read == "read".equals(status)) {
                shown.add(m.toJson());
            }
        }
        Collections.reverse(shown);
        JsonObject page = page(r, shown);
        if (page == null) {
            return ExchangeServer.fail(1, "limit and page must be positive numbers");
        }
        page.addProperty("not_view_count", unread);
        return ExchangeServer.ok(page);
    }

    private MockResponse read(ExchangeRequest r, User user) {
        Message m = message(user, r.pathParam("message_id"));
        if (m == null) {
            return ExchangeServer.fail(404, "no such message");
        }
        m.read = true;
        return ExchangeServer.ok(null);
    }

    /** The user's message of that id, or null. */
    Message message(User user, String id) {
        for (Message m : inbox(user)) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private MockResponse readAll(ExchangeRequest r, User user) {
        for (Message m : inbox(user)) {
            m.read = true;
        }
        return ExchangeServer.ok(null);
    }

    /** The app's ArrayListCommonRes of AnnouncementRes. */
    private MockResponse announcements(ExchangeRequest r) {
        List<JsonObject> all = new ArrayList<>();
        for (ExchangeServer.Announcement a : server.announcements()) {
            all.add(0, a.toJson());
        }
        JsonObject page = page(r, all);
        return page == null ? ExchangeServer.fail(1, "limit and page must be positive numbers") : ExchangeServer.ok(page);
    }

    /** Page ?page (from 1) of ?limit items: {count, curr_page, total, total_page, has_next, data}; null on bad paging. */
    static JsonObject page(ExchangeRequest r, List<JsonObject> items) {
        int limit;
        int page;
        try {
            limit = Integer.parseInt(r.query("limit"));
            page = Integer.parseInt(r.query("page"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (limit < 1 || page < 1) {
            return null;
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            data.add(items.get(i));
        }
        JsonObject json = new JsonObject();
        json.addProperty("count", data.size());
        json.addProperty("curr_page", page);
        json.addProperty("total", items.size());
        json.addProperty("total_page", (items.size() + limit - 1) / limit);
        json.addProperty("has_next", page * limit < items.size());
        json.add("data", data);
        return json;
    }
}

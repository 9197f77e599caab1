// Stands in for the exchange's servers (a server this machine can't have): the mobile web-page host.
// GET /pages/** answers a small HTML page. A bulletin page (?announcement_id=) shows that
// announcement, an unknown one is 404; a message page (?message_id=) shows that message of the user
// whose token the `token` cookie carries, any other id is 404; an explorer page (?tx_id=) shows that
// deposit's or withdrawal's transaction, an unknown one is 404; other pages take their title from
// ?title= or from the path.
package exchange;

import okhttp3.mockwebserver.MockResponse;

class PageRoutes {
    private final ExchangeServer server;

    PageRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/pages/**", this::page);
    }

    private MockResponse page(ExchangeRequest r) {
        String title;
        String body = "";
        String announcementId = r.query("announcement_id");
        if (announcementId != null) {
            ExchangeServer.Announcement a = server.announcement(announcementId);
            if (a == null) {
                return html(404, "Not found", "No announcement " + announcementId);
            }
            title = a.title;
            body = a.content;
        } else if (r.query("message_id") != null) {
            User user = server.users().byToken(r.cookie("token"));
            MessageRoutes.Message m = user == null ? null : server.messages().message(user, r.query("message_id"));
            if (m == null) {
                return html(404, "Not found", "No message " + r.query("message_id"));
            }
            title = m.title;
            body = m.content;
        } else if (r.query("tx_id") != null) {
            body = server.coins().transaction(r.query("tx_id"));
            if (body == null) {
                return html(404, "Not found", "No transaction " + r.query("tx_id"));
            }
            title = "Transaction";
        } else if (r.query("title") != null) {
            title = r.query("title");
        } else {
            // "/pages/agreement/term.html" → "term"; "/pages/message/index.html" → "message"
            String[] parts = r.path().split("/");
            String name = parts[parts.length - 1].replaceFirst("\\.html?$", "");
            title = "index".equals(name) && parts.length > 3 ? parts[parts.length - 2] : name;
        }
        return html(200, title, body);
    }

    private static MockResponse html(int status, String title, String body) {
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                        + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(body)
                        + "</p></body></html>");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}

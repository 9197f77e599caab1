// Stands in for the exchange's servers (a server this machine can't have): one request as an
// endpoint group sees it (path variables, query, cookies, JSON body, the caller's token and user).
package exchange;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class ExchangeRequest {
    private final ExchangeServer server;
    private final RecordedRequest recorded;
    private final Map<String, String> pathParams;
    private final byte[] body;
    private JsonObject json;

    ExchangeRequest(ExchangeServer server, RecordedRequest recorded, Map<String, String> pathParams) {
        this.server = server;
        this.recorded = recorded;
        this.pathParams = pathParams;
        this.body = recorded.getBody().readByteArray();
    }

    public String method() {
        return recorded.getMethod();
    }

    public String path() {
        HttpUrl url = recorded.getRequestUrl();
        return url != null ? url.encodedPath() : recorded.getPath();
    }

    /** A "{name}" segment of the route pattern. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        HttpUrl url = recorded.getRequestUrl();
        return url != null ? url.queryParameter(name) : null;
    }

    public String header(String name) {
        return recorded.getHeader(name);
    }

    /** A cookie the caller sends (as a WebView does for a page), or null. */
    public String cookie(String name) {
        String header = recorded.getHeader("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return parts[1];
            }
        }
        return null;
    }

    public byte[] bodyBytes() {
        return body;
    }

    /** The body as a JSON object, or an empty object when it is not one. */
    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            try {
                JsonElement parsed = JsonParser.parseString(new String(body, "UTF-8"));
                if (parsed.isJsonObject()) {
                    json = parsed.getAsJsonObject();
                }
            } catch (Exception e) {
                // not JSON: stays empty
            }
        }
        return json;
    }

    /** A top-level body field as text, or null when absent or JSON null. */
    public String bodyString(String name) {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The Authorization header as the app sends it (the bare token), or null. */
    public String token() {
        String token = recorded.getHeader("Authorization");
        return token == null || token.isEmpty() ? null : token;
    }

    /** The user the token belongs to, or null for no or an unknown token. */
    public User user() {
        return server.users().byToken(token());
    }
}

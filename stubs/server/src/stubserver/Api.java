/*
 * Answers HTTP requests for three hosts from the shared Store that StubServer.state() returns: the
 * app API plus item images, a Solr-style suggest endpoint, and an IP-to-country lookup. In the
 * main API, failures are thrown as Status and sent back as a JSON body {"status":code}; any other
 * RuntimeException becomes 400. Calls under users/<id> need a Bearer token of a known user.
 * Reading another user's profile or items is allowed, and every other call requires the caller to
 * own the id. Each handler closes its exchange in a finally block.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's server (see StubServer): the HTTP handlers. The API under
 * https://app.service.example/api/ that daos.UserDAO calls (and the multipart item upload of
 * loaders.AddItemLoader), item pictures under /images/<id>, the title suggestions of
 * http://app.service.example:8983/solr/<lang>/suggest?q= and the IP-to-country service of
 * http://ip.service.example/json.
 */
public class Api {

    private final StubServer server;

    Api(StubServer server) {
        this.server = server;
    }

    /** Thrown to answer with an HTTP error status. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    /*
     * app.service.example:443
     */

    HttpHandler main() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (path.startsWith("/api/")) {
                        api(exchange, path.substring("/api/".length()));
                    } else if (path.startsWith("/images/") && "GET".equals(exchange.getRequestMethod())) {
                        Store.Image image = server.state().image(parseId(path.substring("/images/".length())));
                        if (image == null) {
                            throw new Status(404);
                        }
                        send(exchange, 200, image.contentType, image.data);
                    } else {
                        throw new Status(404);
                    }
                } catch (Status status) {
                    send(exchange, status.code, "application/json", ("{\"status\":" + status.code + "}").getBytes(StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 400, "application/json", "{\"status\":400}".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void api(HttpExchange exchange, String path) throws IOException {
        Store store = server.state();
        String method = exchange.getRequestMethod();
        List<String> p = Arrays.asList(path.split("/"));

        // Calls without account.
        if (path.equals("version") && method.equals("GET")) {
            json(exchange, Collections.singletonMap("minimumVersion", store.getMinimumVersion()));
            return;
        }
        if (method.equals("POST") && (path.equals("auth/signin") || path.equals("auth/signin/social") || path.equals("auth/forgot")
                || path.equals("users") || path.equals("users/social"))) {
            Map<String, Object> body = body(exchange);
            Object reply;
            if (path.equals("auth/signin")) {
                reply = store.signIn((String) body.get("email"), (String) body.get("password"));
            } else if (path.equals("auth/signin/social")) {
                reply = store.signInBySocialNetwork((String) body.get("socialNetworkId"), (String) body.get("socialNetworkType"));
            } else if (path.equals("auth/forgot")) {
                reply = response(store.forgotPassword((String) body.get("email")));
            } else if (path.equals("users")) {
                reply = store.signUp((String) body.get("email"), (String) body.get("password"),
                        number(body, "latitude"), number(body, "longitude"));
            } else {
                reply = store.signUpBySocialNetwork((String) body.get("email"), (String) body.get("socialNetworkId"),
                        (String) body.get("socialNetworkType"), number(body, "latitude"), number(body, "longitude"));
            }
            json(exchange, reply == null ? response(false) : reply);
            return;
        }

        // Calls with account: users/<id>/...
        if (p.size() < 2 || !p.get(0).equals("users")) {
            throw new Status(404);
        }
        Store.User caller = store.userOfToken(bearer(exchange));
        if (caller == null) {
            throw new Status(401);
        }
        Store.User user = store.user(parseId(p.get(1)));
        if (user == null || user.erased) {
            throw new Status(404);
        }
        String rest = p.size() > 2 ? String.join("/", p.subList(2, p.size())) : "";
        boolean own = caller.id == user.id;

        // Reading someone else's profile or items is allowed; anything else only on one's own.
        if (rest.isEmpty() && method.equals("GET")) {
            Map<String, Object> userJson = store.userJson(user, caller.id);
            if (!own) {
                userJson.remove("userPreferences");
            }
            json(exchange, userJson);
            return;
        }
        if (rest.equals("items") && method.equals("GET")) {
            json(exchange, store.itemsJson(user.id, caller.id));
            return;
        }
        if (!own) {
            throw new Status(403);
        }

        if (rest.isEmpty() && method.equals("PUT")) {
            store.updateUser(user, body(exchange));
            json(exchange, store.userJson(user, user.id));
        } else if (rest.equals("preferences") && method.equals("PUT")) {
            store.updatePreferences(user, body(exchange));
            json(exchange, store.userJson(user, user.id));
        } else if (rest.equals("password") && method.equals("PUT")) {
            Map<String, Object> body = body(exchange);
            boolean changed = store.changePassword(user, (String) body.get("oldPassword"), (String) body.get("newPassword"));
            json(exchange, changed ? store.userJson(user, user.id) : response(false));
        } else if (rest.equals("confirmation") && method.equals("POST")) {
            json(exchange, response(store.resendConfirmation(user)));
        } else if (rest.equals("deactivation") && method.equals("POST")) {
            json(exchange, response(store.removeAccount(user, (String) body(exchange).get("password"))));
        } else if (rest.equals("items") && method.equals("POST")) {
            addItem(exchange, user);
        } else if (p.size() == 4 && p.get(2).equals("items") && method.equals("DELETE")) {
            if (!store.removeItem(user, parseId(p.get(3)))) {
                throw new Status(404);
            }
            send(exchange, 200, "text/plain; charset=utf-8", "removed".getBytes(StandardCharsets.UTF_8));
        } else if (rest.equals("flags") && method.equals("POST")) {
            json(exchange, response(store.flagItem(user, (long) number(body(exchange), "itemId"))));
        } else if (rest.equals("opportunities") && method.equals("GET")) {
            String count = query(exchange).get("count");
            json(exchange, store.opportunities(user, count == null ? 15 : Integer.parseInt(count)));
        } else if (rest.equals("opportunities/accepted") && method.equals("POST")) {
            Map<String, Object> body = body(exchange);
            json(exchange, response(store.acceptOpportunity(user, (long) number(body, "userItemId"),
                    (long) number(body, "otherItemId")) != null));
        } else if (rest.equals("givenopportunities") && method.equals("POST")) {
            Store.GivenLink link = store.giveOpportunity(user, (long) number(body(exchange), "itemId"));
            json(exchange, Collections.singletonMap("response", link == null ? null : link.url()));
        } else if (p.size() == 4 && p.get(2).equals("givenopportunities") && method.equals("GET")) {
            json(exchange, store.givenOpportunity(user, p.get(3)));
        } else if (rest.equals("swapins") && method.equals("GET")) {
            json(exchange, store.swapins(user));
        } else if (rest.equals("negotiations") && method.equals("GET")) {
            json(exchange, store.negotiationsJson(user));
        } else if (p.size() == 5 && p.get(2).equals("negotiations") && method.equals("POST")) {
            long negotiationId = parseId(p.get(3));
            Map<String, Object> body = body(exchange);
            boolean done;
            switch (p.get(4)) {
                case "acceptance":
                    done = store.decide(user, negotiationId, true);
                    break;
                case "refusal":
                    done = store.decide(user, negotiationId, false);
                    break;
                case "proposals":
                    done = store.negotiate(user, negotiationId, ids(body.get("userItemIds")), ids(body.get("otherPartyItemIds")));
                    break;
                case "rating":
                    done = store.rateNegotiation(user, negotiationId, (String) body.get("rate"));
                    break;
                default:
                    throw new Status(404);
            }
            json(exchange, response(done));
        } else if (rest.equals("clues") && method.equals("POST")) {
            Map<String, Object> body = body(exchange);
            String date = store.addClues(user, (String) body.get("installationId"), (List<Object>) body.get("clues"));
            json(exchange, Collections.singletonMap("date", date));
        } else {
            throw new Status(404);
        }
    }

    /**
     * The multipart form of AddItemLoader: mainImage#regular, mainImage#thumbnail, image<n>#regular,
     * image<n>#thumbnail, tags ("<language>#"), title, description, category.
     */
    private void addItem(HttpExchange exchange, Store.User user) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new Status(400);
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        Map<String, byte[]> parts = multipart(readAll(exchange.getRequestBody()), boundary);
        Store store = server.state();

        List<Store.Image[]> pictures = new ArrayList<>();
        for (int n = 0; ; n++) {
            String name = n == 0 ? "mainImage" : "image" + n;
            byte[] regular = parts.get(name + "#regular");
            if (regular == null) {
                break;
            }
            byte[] thumbnail = parts.get(name + "#thumbnail");
            pictures.add(new Store.Image[]{
                    store.addImage(Images.contentType(regular), regular),
                    thumbnail == null ? null : store.addImage(Images.contentType(thumbnail), thumbnail)});
        }
        String title = text(parts.get("title"));
        String category = text(parts.get("category"));
        if (pictures.isEmpty() || title.isEmpty() || category.isEmpty()) {
            throw new Status(400);
        }
        String tags = text(parts.get("tags"));
        String language = tags.contains("#") ? tags.substring(0, tags.indexOf('#')) : tags;
        List<String> tagList = new ArrayList<>();
        for (String tag : tags.substring(tags.indexOf('#') + 1).split("[,#]")) {
            if (!tag.trim().isEmpty()) {
                tagList.add(tag.trim());
            }
        }
        Store.Item item = store.addItem(user.id, title, text(parts.get("description")), tagList, category,
                language.isEmpty() || language.equals("null") ? user.language : language, pictures);
        json(exchange, store.itemJson(item, user.id));
    }

    /*
     * app.service.example:8983
     */

    /**
     * Solr's suggester: titles in that language with a word starting with q, the match in bold,
     * under suggest.default.<q>.suggestions[].term as SuggestionDAO reads them.
     */
    HttpHandler suggest() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String[] p = exchange.getRequestURI().getPath().split("/");
                    if (p.length != 4 || !p[1].equals("solr") || !p[3].equals("suggest")) {
                        send(exchange, 404, "text/plain", new byte[0]);
                        return;
                    }
                    String language = p[2];
                    String word = query(exchange).get("q");
                    word = word == null ? "" : word;
                    String lower = word.toLowerCase(Locale.ROOT);
                    Set<String> terms = new LinkedHashSet<>();
                    for (Store.Item item : server.state().items()) {
                        if (item.removed || !item.language.equals(language) || lower.isEmpty()) {
                            continue;
                        }
                        StringBuilder term = new StringBuilder();
                        boolean found = false;
                        for (String titleWord : item.title.split(" ")) {
                            if (term.length() > 0) {
                                term.append(' ');
                            }
                            if (!found && titleWord.toLowerCase(Locale.ROOT).startsWith(lower)) {
                                term.append("<b>").append(escape(titleWord.substring(0, word.length()))).append("</b>")
                                        .append(escape(titleWord.substring(word.length())));
                                found = true;
                            } else {
                                term.append(escape(titleWord));
                            }
                        }
                        if (found && terms.size() < 10) {
                            terms.add(term.toString());
                        }
                    }
                    List<Object> suggestions = new ArrayList<>();
                    for (String term : terms) {
                        Map<String, Object> suggestion = new LinkedHashMap<>();
                        suggestion.put("term", term);
                        suggestion.put("weight", 0);
                        suggestion.put("payload", "");
                        suggestions.add(suggestion);
                    }
                    Map<String, Object> forWord = new LinkedHashMap<>();
                    forWord.put("numFound", suggestions.size());
                    forWord.put("suggestions", suggestions);
                    Map<String, Object> header = new LinkedHashMap<>();
                    // QTime is always 0 here, whereas Solr reports the query time in milliseconds.
                    // Each suggestion below also gets weight 0 and an empty payload, where Solr
                    // returns the weight from its suggester dictionary.
                    header.put("status", 0);
                    header.put("QTime", 0);
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("responseHeader", header);
                    reply.put("suggest", Collections.singletonMap("default", Collections.singletonMap(word, forWord)));
                    json(exchange, reply);
                } finally {
                    exchange.close();
                }
            }
        };
    }

    /*
     * ip.service.example:80
     */

    /** {"countryCode": ISO-2} of the caller's address, from the seed's table ("" when unknown). */
    HttpHandler country() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                    json(exchange, Collections.singletonMap("countryCode", server.countryOf(address)));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    /*
     * HELPERS
     */

    private static Map<String, Object> response(boolean value) {
        return Collections.singletonMap("response", value);
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring("Bearer ".length()) : null;
    }

    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parseObject(text);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static double number(Map<String, Object> body, String key) {
        Object value = body.get(key);
        if (!(value instanceof Number)) {
            throw new Status(400);
        }
        return ((Number) value).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        if (value != null) {
            for (Object id : (List<Object>) value) {
                ids.add(((Number) id).longValue());
            }
        }
        return ids;
    }

    private static long parseId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new Status(404);
        }
    }

    private static String text(byte[] part) {
        // BROWSER_COMPATIBLE parts carry no charset; httpmime writes text parts in ISO-8859-1.
        return part == null ? "" : new String(part, StandardCharsets.ISO_8859_1);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = raw.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (raw.startsWith("--", headersStart)) {
                break;
            }
            headersStart += 2;
            int headersEnd = raw.indexOf("\r\n\r\n", headersStart);
            int next = raw.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = raw.substring(headersStart, headersEnd);
            int nameStart = headers.indexOf("name=\"");
            if (nameStart >= 0) {
                nameStart += "name=\"".length();
                String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + 2;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}

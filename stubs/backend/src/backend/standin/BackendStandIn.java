/*
 * A stand-in for the Calorie Counter app's backend server, which can't be had here.
 *
 * It speaks the app's JSON-over-HTTP protocol (every reply is the envelope {"data": ..., "error":
 * {"code", "message"}}) for the endpoints the app calls, and does the work on what it is sent:
 * accounts and their synced properties and resources (with soft deletes and updatedOn windows),
 * push tokens, shared foods, user search, barcode foods, feedback, zipped issue reports, promo
 * codes and subscriptions, and a consumption report rendered into a real PDF. Everything is kept
 * in memory; the data the app only reads (subscriptions, promo codes, public ads and foods, a few
 * users and barcode foods) comes from stubs/backend/seed.json.
 *
 * Signed-in requests carry "Authorization: Bearer uid:<userId>" (the token of the app's
 * FirebaseAuth stand-in); the app also sends X-App-Version, X-Billing-Platform and X-Language.
 * See stubs/backend/README.md for how to start it alone and how to point the app at it.
 */
package backend.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class BackendStandIn {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";

    static final String HEADER_APP_VERSION = "X-App-Version";
    static final String HEADER_BILLING_PLATFORM = "X-Billing-Platform";
    static final String HEADER_LANGUAGE = "X-Language";
    static final String HEADER_CORRELATION_ID = "X-Correlation-ID";

    /** ConsumptionType ids 1..4. */
    private static final String[] MEALS = {"Breakfast", "Lunch", "Dinner", "Snack"};
    private static final int MAX_LIMIT = 500;
    /** Keys each stored resource must have (the ones the app's BDTOs hold as non-null). */
    private static final Map<String, List<String>> RESOURCE_KEYS = Map.of(
            "consumptions", List.of("date", "consumptionType", "food"),
            "recipes", List.of("id", "masterId", "name", "language"),
            "weights", List.of("weight", "date"),
            "water", List.of("count", "size", "date"),
            "purchases", List.of("billingPlatform"));
    /**
     * Keys that name one local record for good (UUIDs): a create that repeats a stored record's
     * key, as after a lost reply, gets that record's remoteId instead of a duplicate.
     */
    private static final Map<String, String> NATURAL_KEYS = Map.of(
            "consumptions", "internalId",
            "recipes", "id",
            "purchases", "payload");
    private static final Map<String, List<String>> PROPERTY_KEYS = Map.of(
            "social-account", List.of("name"),
            "user-profile", List.of("birthDate", "weight", "height", "gender"),
            "nutrition-ratio", List.of("carbohydrates", "proteins", "fats"),
            "subscription-status", List.of("isSubscribed"));

    private final State state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final boolean verbose;
    private final List<Route> routes = new ArrayList<>();

    private BackendStandIn(State state, HttpServer server, ExecutorService executor, boolean verbose) {
        this.state = state;
        this.server = server;
        this.executor = executor;
        this.verbose = verbose;
        defineRoutes();
        server.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the seed from -Dbackend.seed or stubs/backend/seed.json. */
    public static BackendStandIn start(int port) {
        return start(port, Paths.get(System.getProperty("backend.seed", DEFAULT_SEED)), false);
    }

    public static BackendStandIn start(int port, Path seed, boolean verbose) {
        try {
            State state = State.load(seed);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            BackendStandIn standIn = new BackendStandIn(state, server, executor, verbose);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Usage: BackendStandIn [port] [seed.json] */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = Paths.get(args.length > 1 ? args[1] : System.getProperty("backend.seed", DEFAULT_SEED));
        BackendStandIn standIn = start(port, seed, true);
        System.out.println("Backend stand-in listening on " + standIn.getUrl() + " (seed " + seed.toAbsolutePath() + ")");
        System.out.println("Point the app at it: prefs \"com.example.caloriecounter\" be_host=\"http://127.0.0.1\", be_port=" + standIn.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public State getState() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    private interface Handler {
        Reply handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        /** Group 1 is a user id that the request's token must be for. */
        final boolean userScoped;
        final Handler handler;

        Route(String method, String pattern, boolean userScoped, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.userScoped = userScoped;
            this.handler = handler;
        }
    }

    private void route(String method, String pattern, boolean userScoped, Handler handler) {
        routes.add(new Route(method, pattern, userScoped, handler));
    }

    private void defineRoutes() {
        String seg = "([^/]+)";
        route("DELETE", "/app/v1/accounts/" + seg, true, this::deleteAccount);
        route("GET", "/app/v1/barcode/" + seg, false, this::getBarcode);
        route("POST", "/app/v1/barcode", false, this::postBarcode);
        route("POST", "/app/v1/feedback", false, this::postFeedback);
        route("POST", "/app/v1/issues", false, this::postIssue);
        route("POST", "/app/v1/consumptions/report", false, this::postReport);
        route("GET", "/app/v1/subscriptions", false, this::getSubscriptions);
        route("GET", "/app/v1/promocodes/" + seg, false, this::getPromoCode);
        route("GET", "/app/v1/users/search", false, this::searchUsers);
        route("POST", "/app/v1/users/" + seg + "/foods/share", false, this::shareFoods);
        route("POST", "/app/v1/users/" + seg + "/foods/share/delete", true, this::deleteSharedFoods);
        route("GET", "/app/v1/users/" + seg + "/foods/share", true, this::getSharedFoods);
        route("PUT", "/app/v1/sync/" + seg + "/lastsync", true, this::putLastSync);
        route("GET", "/app/v1/sync/" + seg + "/properties/" + seg, true, this::getProperty);
        route("POST", "/app/v1/sync/" + seg + "/properties/" + seg, true, this::postProperty);
        route("GET", "/app/v1/sync/" + seg + "/resources/" + seg, true, this::readResources);
        route("POST", "/app/v1/sync/" + seg + "/resources/" + seg, true, this::createResources);
        route("PUT", "/app/v1/sync/" + seg + "/resources/" + seg, true, this::updateResources);
        route("POST", "/app/v1/sync/" + seg + "/resources/" + seg + "/delete", true, this::deleteResources);
        route("POST", "/app/v1/sync/" + seg + "/uploads/notification-token", true, this::postNotificationToken);
        route("GET", "/app/v1/public/foods", false, this::getPublicFoods);
        route("GET", "/app/v1/public/ads", false, this::getPublicAds);
    }

    private void serve(HttpExchange exchange) {
        String correlationId = exchange.getRequestHeaders().getFirst(HEADER_CORRELATION_ID);
        if (correlationId == null) {
            correlationId = UUID.randomUUID().toString();
        }
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            // Gson's getAsInt/getAsDouble/getAsString on a value of the wrong JSON type.
            reply = Reply.error(400, "a field has the wrong type: " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = Reply.error(500, e.toString());
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        try {
            exchange.getResponseHeaders().set(HEADER_CORRELATION_ID, correlationId);
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                exchange.getResponseBody().write(reply.body);
            }
        } catch (IOException e) {
            // The client went away; nothing to answer.
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            List<String> groups = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) {
                groups.add(percentDecode(m.group(i)));
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Call call = new Call(exchange, groups, body, tokenUid(exchange.getRequestHeaders().getFirst("Authorization")));
            if (route.userScoped) {
                if (call.uid == null) {
                    throw new ApiError(401, "sign-in required");
                }
                if (!call.uid.equals(call.group(1))) {
                    throw new ApiError(401, "the token is not for user " + call.group(1));
                }
            }
            synchronized (state) {
                return route.handler.handle(call);
            }
        }
        throw pathKnown
                ? new ApiError(405, method + " is not supported on " + path)
                : new ApiError(404, "no endpoint " + path);
    }

    /** "Bearer uid:<userId>" gives userId; anything else is no sign-in. */
    private static String tokenUid(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = authorization.substring(7).trim();
        return token.startsWith("uid:") && token.length() > 4 ? token.substring(4) : null;
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "bad escape in path: " + s);
                }
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** One request: its path groups, query, body and the signed-in user id (or null). */
    private static final class Call {
        final HttpExchange exchange;
        final List<String> groups;
        final byte[] body;
        final String uid;
        final Map<String, String> query = new LinkedHashMap<>();

        Call(HttpExchange exchange, List<String> groups, byte[] body, String uid) {
            this.exchange = exchange;
            this.groups = groups;
            this.body = body;
            this.uid = uid;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.put(key, value);
                }
            }
        }

        String group(int i) {
            return groups.get(i - 1);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String requireUid() {
            if (uid == null) {
                throw new ApiError(401, "sign-in required");
            }
            return uid;
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) {
                    throw new ApiError(400, "expected a JSON object");
                }
                return e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new ApiError(400, "malformed JSON: " + e.getMessage());
            }
        }

        /** The caller's billing platform number, or null when the header is absent. */
        Integer platform() {
            String value = header(HEADER_BILLING_PLATFORM);
            if (value == null) {
                return null;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "invalid " + HEADER_BILLING_PLATFORM + ": " + value);
            }
        }

        int intQuery(String name, int fallback) {
            String value = query.get(name);
            if (value == null) {
                return fallback;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "invalid " + name + ": " + value);
            }
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply data(JsonElement data) {
            JsonObject envelope = new JsonObject();
            envelope.add("data", data);
            envelope.add("error", JsonNull.INSTANCE);
            return json(200, envelope);
        }

        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", message);
            JsonObject envelope = new JsonObject();
            envelope.add("data", JsonNull.INSTANCE);
            envelope.add("error", error);
            return json(status, envelope);
        }

        private static Reply json(int status, JsonObject envelope) {
            return new Reply(status, "application/json; charset=utf-8", Json.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static void requireKeys(JsonObject o, List<String> keys, String what) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e == null || e.isJsonNull()) {
                throw new ApiError(400, what + " lacks \"" + key + "\"");
            }
        }
    }

    private static List<JsonObject> objectArray(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || !e.isJsonArray()) {
            throw new ApiError(400, "expected an array \"" + key + "\"");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                throw new ApiError(400, "\"" + key + "\" must hold objects");
            }
            out.add(item.getAsJsonObject());
        }
        return out;
    }

    private static String requireText(JsonObject o, String key, String what) {
        String value = o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
        if (value == null || value.isBlank()) {
            throw new ApiError(400, what + " lacks \"" + key + "\"");
        }
        return value;
    }

    // ---------------------------------------------------------------- accounts

    private Reply deleteAccount(Call call) {
        String uid = call.group(1);
        boolean existed = state.users.remove(uid) != null;
        // Foods this user shared with others go with the account.
        for (State.User other : state.users.values()) {
            other.sharedWithMe.removeIf(share -> uid.equals(Json.string(share, "senderId")));
        }
        return Reply.data(obj("deleted", uid, "existed", existed));
    }

    // ---------------------------------------------------------------- barcode foods

    private Reply getBarcode(Call call) {
        String barcode = call.group(1).trim();
        JsonObject food = state.barcodeFoods.get(barcode);
        if (food == null) {
            throw new ApiError(404, "no food with barcode " + barcode);
        }
        return Reply.data(food.deepCopy());
    }

    private Reply postBarcode(Call call) {
        JsonObject food = call.json().deepCopy();
        String barcode = requireText(food, "id", "barcode food").trim();
        if (barcode.contains("/")) {
            throw new ApiError(400, "barcode contains '/': " + barcode);
        }
        requireText(food, "name", "barcode food");
        requireKeys(food, List.of("foodType", "calories", "carbohydrate", "protein", "fat", "grams"), "barcode food");
        for (String key : List.of("calories", "carbohydrate", "protein", "fat", "saturatedFat", "sugar", "fiber", "sodium")) {
            Double value = Json.number(food, key);
            if (value != null && value < 0) {
                throw new ApiError(400, "\"" + key + "\" is negative");
            }
        }
        if (Json.number(food, "grams") <= 0) {
            throw new ApiError(400, "\"grams\" must be positive");
        }
        food.addProperty("id", barcode);
        if (Json.string(food, "masterId") == null || Json.string(food, "masterId").isBlank()) {
            food.addProperty("masterId", UUID.randomUUID().toString());
        }
        if (Json.string(food, "language") == null && call.header(HEADER_LANGUAGE) != null) {
            food.addProperty("language", call.header(HEADER_LANGUAGE));
        }
        if (!food.has("isAlcohol") || food.get("isAlcohol").isJsonNull()) {
            food.addProperty("isAlcohol", false);
        }
        state.barcodeFoods.put(barcode, food);
        return Reply.data(food.deepCopy());
    }

    // ---------------------------------------------------------------- feedback and issues

    private Reply postFeedback(Call call) {
        String message = requireText(call.json(), "message", "feedback");
        JsonObject entry = obj(
                "message", message,
                "userId", call.uid,
                "appVersion", call.header(HEADER_APP_VERSION),
                "language", call.header(HEADER_LANGUAGE),
                "receivedOn", Json.now());
        state.feedback.add(entry);
        return Reply.data(entry.deepCopy());
    }

    private Reply postIssue(Call call) throws IOException {
        List<Multipart.Part> parts = Multipart.parse(call.header("Content-Type"), call.body);
        List<JsonElement> received = new ArrayList<>();
        for (Multipart.Part part : parts) {
            if (part.fileName == null) {
                continue;
            }
            Map<String, Integer> entries = new LinkedHashMap<>();
            JsonObject applicationData = null;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.content))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    byte[] content = zip.readAllBytes();
                    entries.put(entry.getName(), content.length);
                    if (entry.getName().equals("applicationData.json")) {
                        try {
                            applicationData = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
                        } catch (JsonParseException | IllegalStateException e) {
                            throw new ApiError(400, "applicationData.json is not a JSON object");
                        }
                    }
                }
            }
            if (entries.isEmpty()) {
                throw new ApiError(400, part.fileName + " is not a zip archive");
            }
            if (applicationData == null) {
                throw new ApiError(400, part.fileName + " has no applicationData.json");
            }
            JsonElement logs = applicationData.get("logs");
            State.IssueReport report = new State.IssueReport(
                    part.fileName,
                    Json.string(applicationData, "userId"),
                    Json.string(applicationData, "nickname"),
                    Json.string(applicationData, "message"),
                    logs != null && logs.isJsonArray() ? logs.getAsJsonArray().size() : 0,
                    entries);
            state.issueReports.add(report);
            received.add(obj("fileName", part.fileName, "entries", entries.size()));
        }
        if (received.isEmpty()) {
            throw new ApiError(400, "no file part in the issue report");
        }
        return Reply.data(obj("received", array(received)));
    }

    // ---------------------------------------------------------------- consumption report

    private Reply postReport(Call call) throws IOException {
        JsonObject body = call.json();
        requireKeys(body, List.of("userName"), "report request");
        String userName = Json.string(body, "userName");
        OffsetDateTime from = Json.parseTime(Json.string(body, "from"), "from");
        OffsetDateTime to = Json.parseTime(Json.string(body, "to"), "to");
        if (from.isAfter(to)) {
            throw new ApiError(400, "from is after to");
        }
        List<ReportPdf.Line> lines = new ArrayList<>();
        List<JsonObject> consumptions = objectArray(body, "consumptions");
        for (int i = 0; i < consumptions.size(); i++) {
            JsonObject c = consumptions.get(i);
            String what = "consumption " + i;
            requireKeys(c, List.of("date", "consumptionType", "food"), what);
            OffsetDateTime date = Json.parseTime(Json.string(c, "date"), what + " date");
            int type = c.get("consumptionType").getAsInt();
            if (type < 1 || type > MEALS.length) {
                throw new ApiError(400, what + " has unknown consumptionType " + type);
            }
            JsonObject food = Json.object(c, "food");
            if (food == null) {
                throw new ApiError(400, what + " food is not an object");
            }
            double[] amount = gramsAndKcal(food, what);
            lines.add(new ReportPdf.Line(date, MEALS[type - 1], requireText(food, "name", what + " food"), amount[0], amount[1]));
        }
        lines.sort(Comparator.comparing(l -> l.date.toInstant()));
        byte[] pdf = ReportPdf.render(userName, from, to, lines);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        Reply reply = new Reply(200, "application/pdf", pdf);
        // Unquoted: the app takes everything after "filename=" as the name.
        reply.headers.put("Content-Disposition",
                "attachment; filename=calorie-counter-report-" + day.format(from) + "_" + day.format(to) + ".pdf");
        return reply;
    }

    /** Grams and kcal of a report food: its simple facts, or the sum over a composite's ingredients. */
    private static double[] gramsAndKcal(JsonObject food, String what) {
        JsonObject simple = Json.object(food, "simpleFacts");
        if (simple != null) {
            Double calories = Json.number(simple, "calories");
            if (calories == null) {
                throw new ApiError(400, what + " facts lack \"calories\"");
            }
            Double grams = Json.number(simple, "grams");
            return new double[]{grams == null ? 0 : grams, calories};
        }
        JsonObject composite = Json.object(food, "compositeFacts");
        if (composite == null) {
            throw new ApiError(400, what + " food has neither simpleFacts nor compositeFacts");
        }
        double[] sum = new double[2];
        for (JsonObject ingredient : objectArray(composite, "ingredients")) {
            double[] part = gramsAndKcal(ingredient, what + " ingredient");
            sum[0] += part[0];
            sum[1] += part[1];
        }
        return sum;
    }

    // ---------------------------------------------------------------- subscriptions and promo codes

    private Reply getSubscriptions(Call call) {
        Integer platform = call.platform();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : state.subscriptions) {
            if (platform == null || platform == s.get("billingPlatform").getAsInt()) {
                out.add(obj("sku", Json.string(s, "sku"),
                        "billingPlatform", s.get("billingPlatform").getAsInt(),
                        "imgUrl", Json.string(s, "imgUrl"),
                        "durationMonths", s.get("durationMonths").getAsInt()));
            }
        }
        return Reply.data(obj("subscriptions", array(out)));
    }

    private Reply getPromoCode(Call call) {
        String code = call.group(1).trim();
        JsonObject promo = state.promoCodes.get(code.toUpperCase(Locale.ROOT));
        if (promo == null) {
            throw new ApiError(404, "unknown promo code " + code);
        }
        String validUntil = Json.string(promo, "validUntil");
        if (validUntil != null && LocalDate.now(ZoneOffset.UTC).isAfter(LocalDate.parse(validUntil))) {
            throw new ApiError(410, "promo code " + code + " expired on " + validUntil);
        }
        Integer platform = call.platform();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : objectArray(promo, "subscriptions")) {
            if (platform == null || platform == s.get("billingPlatform").getAsInt()) {
                out.add(obj("sku", Json.string(s, "sku"),
                        "durationMonths", s.get("durationMonths").getAsInt(),
                        "imgUrl", Json.string(s, "imgUrl")));
            }
        }
        return Reply.data(obj("subscriptions", array(out)));
    }

    // ---------------------------------------------------------------- users and shared foods

    private Reply searchUsers(Call call) {
        String name = call.query.get("name");
        if (name == null || name.isBlank()) {
            throw new ApiError(400, "missing name");
        }
        String needle = name.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        state.users.values().stream()
                .filter(u -> u.known && u.name != null && u.name.toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing((State.User u) -> u.name).thenComparing(u -> u.id))
                .limit(50)
                .forEach(u -> out.add(obj("id", u.id, "name", u.name, "photoUrl", u.photoUrl)));
        return Reply.data(obj("users", array(out)));
    }

    private Reply shareFoods(Call call) {
        String sender = call.requireUid();
        JsonObject body = call.json();
        String senderId = requireText(body, "senderId", "share request");
        if (!senderId.equals(sender)) {
            throw new ApiError(403, "senderId " + senderId + " is not the signed-in user");
        }
        requireKeys(body, List.of("senderName"), "share request");
        String senderName = Json.string(body, "senderName");
        State.User recipient = state.users.get(call.group(1));
        if (recipient == null || !recipient.known) {
            throw new ApiError(404, "unknown user " + call.group(1));
        }
        List<JsonObject> foods = objectArray(body, "foods");
        for (int i = 0; i < foods.size(); i++) {
            JsonObject food = foods.get(i);
            requireKeys(food, List.of("id", "masterId", "name", "language", "origin"), "food " + i);
            if (Json.object(food, "simpleFacts") == null && Json.object(food, "compositeFacts") == null) {
                throw new ApiError(400, "food " + i + " has neither simpleFacts nor compositeFacts");
            }
        }
        List<JsonElement> ids = new ArrayList<>();
        String now = Json.now();
        for (JsonObject food : foods) {
            String id = UUID.randomUUID().toString();
            recipient.sharedWithMe.add(obj(
                    "id", id,
                    "senderName", senderName,
                    "senderId", senderId,
                    "senderPhotoUrl", Json.string(body, "senderPhotoUrl"),
                    "food", food.deepCopy(),
                    "shareDate", now));
            ids.add(new JsonPrimitive(id));
        }
        // A push to the recipient's token would go out here; the stand-in only says so.
        if (verbose && recipient.notificationToken != null && !foods.isEmpty()) {
            System.out.println("(push to " + Json.string(recipient.notificationToken, "token") + ": "
                    + senderName + " shared " + foods.size() + " food(s))");
        }
        return Reply.data(obj("ids", array(ids)));
    }

    private Reply deleteSharedFoods(Call call) {
        JsonElement idsElement = call.json().get("ids");
        if (idsElement == null || !idsElement.isJsonArray()) {
            throw new ApiError(400, "expected an array \"ids\"");
        }
        Set<String> ids = new HashSet<>();
        idsElement.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
        State.User user = state.users.get(call.group(1));
        int before = user == null ? 0 : user.sharedWithMe.size();
        if (user != null) {
            user.sharedWithMe.removeIf(share -> ids.contains(Json.string(share, "id")));
        }
        return Reply.data(obj("deleted", before - (user == null ? 0 : user.sharedWithMe.size())));
    }

    private Reply getSharedFoods(Call call) {
        State.User user = state.users.get(call.group(1));
        List<JsonObject> out = new ArrayList<>();
        if (user != null) {
            user.sharedWithMe.forEach(share -> out.add(share.deepCopy()));
        }
        return Reply.data(obj("foods", array(out)));
    }

    // ---------------------------------------------------------------- sync: clock, properties, uploads

    private Reply putLastSync(Call call) {
        State.User user = state.user(call.group(1));
        user.lastSync = Json.now();
        return Reply.data(obj("lastSync", user.lastSync));
    }

    private static List<String> propertyKeys(String name) {
        List<String> keys = PROPERTY_KEYS.get(name);
        if (keys == null) {
            throw new ApiError(404, "no property " + name);
        }
        return keys;
    }

    private Reply getProperty(Call call) {
        String name = call.group(2);
        propertyKeys(name);
        State.User user = state.users.get(call.group(1));
        JsonObject property = user == null ? null : user.properties.get(name);
        // Nothing stored is {"property": null}, not an empty envelope.
        return Reply.data(obj("property", property == null ? null : property.deepCopy()));
    }

    private Reply postProperty(Call call) {
        String name = call.group(2);
        List<String> keys = propertyKeys(name);
        JsonObject property = Json.object(call.json(), "property");
        if (property == null) {
            throw new ApiError(400, "expected an object \"property\"");
        }
        requireKeys(property, keys, name);
        OffsetDateTime updatedOn = Json.parseTime(Json.string(property, "updatedOn"), name + " updatedOn");
        State.User user = state.user(call.group(1));
        JsonObject stored = user.properties.get(name);
        if (stored != null && Json.parseTime(Json.string(stored, "updatedOn"), "stored updatedOn").isAfter(updatedOn)) {
            throw new ApiError(409, name + " on the server is newer (" + Json.string(stored, "updatedOn") + ")");
        }
        user.properties.put(name, property.deepCopy());
        if (name.equals("social-account")) {
            user.name = Json.string(property, "name");
            user.photoUrl = Json.string(property, "photoUrl");
            user.known = true;
        }
        return Reply.data(property);
    }

    private Reply postNotificationToken(Call call) {
        JsonObject property = Json.object(call.json(), "property");
        if (property == null) {
            throw new ApiError(400, "expected an object \"property\"");
        }
        requireText(property, "token", "notification token");
        if (Json.string(property, "updatedOn") == null) {
            property.addProperty("updatedOn", Json.now());
        } else {
            Json.parseTime(Json.string(property, "updatedOn"), "updatedOn");
        }
        state.user(call.group(1)).notificationToken = property.deepCopy();
        return Reply.data(property);
    }

    // ---------------------------------------------------------------- sync: per-user resources

    private static List<String> resourceKeys(String segment) {
        List<String> keys = RESOURCE_KEYS.get(segment);
        if (keys == null) {
            throw new ApiError(404, "no resource " + segment);
        }
        return keys;
    }

    /** The item's updatedOn as sent (checked), or the server clock when it has none. */
    private static void stampUpdatedOn(JsonObject item, String what) {
        String updatedOn = Json.string(item, "updatedOn");
        if (updatedOn == null) {
            item.addProperty("updatedOn", Json.now());
        } else {
            Json.parseTime(updatedOn, what + " updatedOn");
        }
    }

    private Reply readResources(Call call) {
        String segment = call.group(2);
        resourceKeys(segment);
        State.User user = state.users.get(call.group(1));
        return page(call, user == null ? List.of() : user.resources(segment).values());
    }

    private Reply createResources(Call call) {
        String segment = call.group(2);
        List<String> keys = resourceKeys(segment);
        List<JsonObject> items = objectArray(call.json(), "data");
        for (int i = 0; i < items.size(); i++) {
            requireKeys(items.get(i), keys, segment + " item " + i);
        }
        Map<String, JsonObject> stored = state.user(call.group(1)).resources(segment);
        String naturalKey = NATURAL_KEYS.get(segment);
        List<JsonObject> results = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).deepCopy();
            String remoteId = null;
            if (naturalKey != null && item.has(naturalKey) && !item.get(naturalKey).isJsonNull()) {
                JsonElement key = item.get(naturalKey);
                for (JsonObject existing : stored.values()) {
                    if (key.equals(existing.get(naturalKey)) && !existing.get("deleted").getAsBoolean()) {
                        remoteId = Json.string(existing, "remoteId");
                        break;
                    }
                }
            }
            item.addProperty("remoteId", remoteId != null ? remoteId : UUID.randomUUID().toString());
            item.addProperty("deleted", false);
            stampUpdatedOn(item, segment + " item " + i);
            stored.put(Json.string(item, "remoteId"), item);
            results.add(item.deepCopy());
        }
        return Reply.data(obj("results", array(results)));
    }

    private Reply updateResources(Call call) {
        String segment = call.group(2);
        List<String> keys = resourceKeys(segment);
        List<JsonObject> items = objectArray(call.json(), "data");
        for (int i = 0; i < items.size(); i++) {
            requireText(items.get(i), "remoteId", segment + " item " + i);
            requireKeys(items.get(i), keys, segment + " item " + i);
        }
        Map<String, JsonObject> stored = state.user(call.group(1)).resources(segment);
        List<JsonObject> results = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).deepCopy();
            if (!item.has("deleted") || item.get("deleted").isJsonNull()) {
                item.addProperty("deleted", false);
            }
            stampUpdatedOn(item, segment + " item " + i);
            // An unknown remoteId is stored under that id (an upsert).
            stored.put(Json.string(item, "remoteId"), item);
            results.add(item.deepCopy());
        }
        return Reply.data(obj("results", array(results)));
    }

    private Reply deleteResources(Call call) {
        String segment = call.group(2);
        resourceKeys(segment);
        List<JsonObject> items = objectArray(call.json(), "data");
        for (int i = 0; i < items.size(); i++) {
            requireText(items.get(i), "remoteId", segment + " delete " + i);
        }
        Map<String, JsonObject> stored = state.user(call.group(1)).resources(segment);
        List<JsonObject> results = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).deepCopy();
            boolean delete = !item.has("delete") || item.get("delete").isJsonNull() || item.get("delete").getAsBoolean();
            stampUpdatedOn(item, segment + " delete " + i);
            item.addProperty("delete", delete);
            JsonObject existing = stored.get(Json.string(item, "remoteId"));
            // Kept as a tombstone, so other devices learn of the delete in their next window.
            if (existing != null) {
                existing.addProperty("deleted", delete);
                existing.add("updatedOn", item.get("updatedOn"));
            }
            results.add(obj("remoteId", Json.string(item, "remoteId"), "updatedOn", item.get("updatedOn"), "delete", delete));
        }
        return Reply.data(obj("results", array(results)));
    }

    // ---------------------------------------------------------------- public downloads

    private Reply getPublicFoods(Call call) {
        return page(call, state.publicFoods);
    }

    private Reply getPublicAds(Call call) {
        OffsetDateTime from = Json.parseTime(call.query.get("from"), "from");
        OffsetDateTime to = Json.parseTime(call.query.get("to"), "to");
        List<JsonObject> results = window(state.publicAds, from, to);
        return Reply.data(obj("results", array(results), "hasNext", false));
    }

    /** One page (offset, limit) of the items whose updatedOn lies in [from, to]. */
    private static Reply page(Call call, Collection<JsonObject> items) {
        OffsetDateTime from = Json.parseTime(call.query.get("from"), "from");
        OffsetDateTime to = Json.parseTime(call.query.get("to"), "to");
        int offset = call.intQuery("offset", 0);
        int limit = Math.min(call.intQuery("limit", MAX_LIMIT), MAX_LIMIT);
        if (offset < 0 || limit <= 0) {
            throw new ApiError(400, "offset must be >= 0 and limit > 0");
        }
        List<JsonObject> matching = window(items, from, to);
        List<JsonObject> page = matching.subList(Math.min(offset, matching.size()), Math.min(offset + limit, matching.size()));
        return Reply.data(obj("results", array(page), "hasNext", offset + limit < matching.size()));
    }

    private static List<JsonObject> window(Collection<JsonObject> items, OffsetDateTime from, OffsetDateTime to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            OffsetDateTime updatedOn = Json.parseTime(Json.string(item, "updatedOn"), "updatedOn");
            if (!updatedOn.isBefore(from) && !updatedOn.isAfter(to)) {
                out.add(item.deepCopy());
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> Json.parseTime(Json.string(o, "updatedOn"), "updatedOn").toInstant())
                .thenComparing(o -> String.valueOf(Json.string(o, "remoteId"))));
        return out;
    }
}

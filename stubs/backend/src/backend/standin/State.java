/*
 * Part of the stand-in for the app's backend server (see BackendStandIn.java and stubs/backend/README.md).
 */
package backend.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's whole memory: accounts and their synced data, shared foods, barcode foods,
 * feedback and issue reports, plus what the seed file provides (users, subscriptions, promo codes,
 * public ads and foods, barcode foods). Callers hold the stand-in's lock while they use it.
 */
public final class State {

    /** One account as the server knows it. */
    static final class User {
        final String id;
        String name;
        String photoUrl;
        /** Known users are the ones user search can find. */
        boolean known;
        final Map<String, JsonObject> properties = new LinkedHashMap<>();
        /** Resource segment (consumptions, recipes, ...) to remoteId to the stored BDTO. */
        final Map<String, Map<String, JsonObject>> resources = new LinkedHashMap<>();
        JsonObject notificationToken;
        String lastSync;
        final List<JsonObject> sharedWithMe = new ArrayList<>();

        User(String id) {
            this.id = id;
        }

        Map<String, JsonObject> resources(String segment) {
            return resources.computeIfAbsent(segment, k -> new LinkedHashMap<>());
        }
    }

    /** One received issue report: the uploaded zip's name, what its applicationData.json says, and its entries. */
    public static final class IssueReport {
        public final String fileName;
        public final String userId;
        public final String nickname;
        public final String message;
        public final int logCount;
        /** Zip entry name to its size in bytes. */
        public final Map<String, Integer> entries;

        IssueReport(String fileName, String userId, String nickname, String message, int logCount, Map<String, Integer> entries) {
            this.fileName = fileName;
            this.userId = userId;
            this.nickname = nickname;
            this.message = message;
            this.logCount = logCount;
            this.entries = Collections.unmodifiableMap(entries);
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> barcodeFoods = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<IssueReport> issueReports = new ArrayList<>();
    final List<JsonObject> subscriptions = new ArrayList<>();
    /** Upper-cased code to the seed entry {code, validUntil?, subscriptions}. */
    final Map<String, JsonObject> promoCodes = new LinkedHashMap<>();
    final List<JsonObject> publicAds = new ArrayList<>();
    final List<JsonObject> publicFoods = new ArrayList<>();

    User user(String id) {
        return users.computeIfAbsent(id, User::new);
    }

    /** Reads the seed file; a missing or malformed file is an error, since the read-only data comes only from it. */
    static State load(Path seedFile) throws IOException {
        State state = new State();
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonObject u : objects(seed, "users")) {
            User user = state.user(u.get("id").getAsString());
            user.name = u.get("name").getAsString();
            user.photoUrl = Json.string(u, "photoUrl");
            user.known = true;
        }
        state.subscriptions.addAll(objects(seed, "subscriptions"));
        for (JsonObject p : objects(seed, "promoCodes")) {
            state.promoCodes.put(p.get("code").getAsString().trim().toUpperCase(Locale.ROOT), p);
        }
        state.publicAds.addAll(objects(seed, "publicAds"));
        state.publicFoods.addAll(objects(seed, "publicFoods"));
        for (JsonObject b : objects(seed, "barcodeFoods")) {
            state.barcodeFoods.put(b.get("id").getAsString(), b);
        }
        return state;
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement array = seed.get(key);
        if (array instanceof JsonArray) {
            for (JsonElement e : (JsonArray) array) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    // Read-only views for tests that run the stand-in in-process (nothing in the protocol reads these back).

    public synchronized List<String> feedbackMessages() {
        List<String> out = new ArrayList<>();
        for (JsonObject f : feedback) {
            out.add(f.get("message").getAsString());
        }
        return out;
    }

    public synchronized List<IssueReport> issueReports() {
        return new ArrayList<>(issueReports);
    }

    /** The push token last uploaded for this user, or null. */
    public synchronized String notificationToken(String userId) {
        User user = users.get(userId);
        return user == null || user.notificationToken == null ? null : Json.string(user.notificationToken, "token");
    }
}

/*
 * Part of the stand-in for the app's backend server (see BackendStandIn.java and stubs/backend/README.md).
 */
package backend.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/** JSON and date helpers in the app's wire formats. */
final class Json {
    /** Nulls are written, so an empty property reads {"property":null}. */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The app's ZonedDateTime wire format: whole seconds, offset with a colon or Z. */
    static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    /** Offsets written without a colon (+0200). */
    private static final DateTimeFormatter NO_COLON_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z");

    private Json() {
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The server clock in the ZonedDateTime wire format, UTC. */
    static String now() {
        return format(OffsetDateTime.now(ZoneOffset.UTC));
    }

    static String format(OffsetDateTime time) {
        return ZONED.format(time.truncatedTo(ChronoUnit.SECONDS).atZoneSameInstant(ZoneOffset.UTC));
    }

    /** Parses the ZonedDateTime and Joda DateTime wire forms (fraction of a second optional); throws BadRequest. */
    static OffsetDateTime parseTime(String text, String what) {
        if (text == null || text.isBlank()) {
            throw new ApiError(400, "missing " + what);
        }
        // A literal '+' in an unencoded query arrives as a space.
        String s = text.trim().replace(' ', '+');
        try {
            return OffsetDateTime.parse(s);
        } catch (DateTimeParseException e) {
            try {
                return ZonedDateTime.parse(s, NO_COLON_OFFSET).toOffsetDateTime();
            } catch (DateTimeParseException e2) {
                throw new ApiError(400, "invalid " + what + ": " + text);
            }
        }
    }
}

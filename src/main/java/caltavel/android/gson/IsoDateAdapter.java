/*
 * Converts Date values to and from Gson JSON strings in a fixed UTC pattern with millisecond
 * precision and a literal Z suffix. Both directions share one SimpleDateFormat, which keeps
 * mutable state while it works, so both methods synchronize on the adapter.
 */
package caltavel.android.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IsoDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    private final DateFormat isoFormat;

    public IsoDateAdapter() {
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone, the literal Z would be written and read against the device's local
        // time.
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(isoFormat.format(src));
    }

    @Override
    public synchronized Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // A string that doesn't match the pattern raises ParseException, which is rewrapped so
            // Gson reports it as a JSON parse failure.
            return isoFormat.parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}

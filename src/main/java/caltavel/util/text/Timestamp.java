/*
 * Formats epoch milliseconds as UTC text with an English-locale pattern, by default date plus time
 * to the millisecond. It keeps the last time and its text so that repeated requests within the
 * same millisecond reuse the cached string instead of formatting again.
 */
package caltavel.util.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Util to produce timestamps. */
public class Timestamp {

  private long previousTime = Long.MIN_VALUE;
  private String previousTimestamp;
  private final DateFormat format;

  public Timestamp(String pattern) {
    format = new SimpleDateFormat(pattern, Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public Timestamp() {
    this("yyyy-MM-dd HH:mm:ss.SSS");
  }

  /** Gets timestamp for current time. */
  public String get() {
    return get(System.currentTimeMillis());
  }

  /** Gets timestamp for the given {@code time}. */
  String get(long time) {
    // previousTime starts at Long.MIN_VALUE, so the first call with any other time formats; later
    // calls format only when the millisecond changes.
    if (previousTime != time) {
      previousTime = time;
      previousTimestamp = format.format(new Date(time));
    }
    return previousTimestamp;
  }

}

/*
 * Formats and parses dates with SimpleDateFormat in the default locale. The ISO conversions share
 * one static formatter. formatIsoLocal and parseIso reset its time zone to the current default
 * before use, while formatIso uses whichever zone it last had. The pattern-based methods create a
 * fresh formatter per call, set to the current zone.
 */
package app.encoding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing helpers.
 */
public class DateUtils2 {
  /**
   * Pattern includes milliseconds and a numeric zone offset such as +0100.
   */
  private static SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
      Locale.getDefault());

  public static String formatIso(Date d) {
    return ISO_FORMAT.format(d);
  }

  public static String formatMillis(Long d, String format) {
    // Treats d as milliseconds since the epoch.
    return formatWithPattern(new Date(d), format);
  }

  public static String formatIsoLocal(Date d) {
    Calendar now = Calendar.getInstance();
    ISO_FORMAT.setTimeZone(now.getTimeZone());
    return ISO_FORMAT.format(d);
  }

  public static String formatWithPattern(Date d, String pattern) {
    Calendar now = Calendar.getInstance();
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
    format.setTimeZone(now.getTimeZone());
    return format.format(d);
  }

  public static Date parseIso(String d) throws ParseException {
    Calendar now = Calendar.getInstance();
    ISO_FORMAT.setTimeZone(now.getTimeZone());
    return ISO_FORMAT.parse(d);
  }

  public static Date parseWithPattern(String d, String format) {
    try {
      Calendar now = Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
      simpleDateFormat.setTimeZone(now.getTimeZone());
      return simpleDateFormat.parse(d);
    } catch (Throwable e) {
      // sneakyThrow never returns, so this throw only satisfies the compiler; a ParseException
      // reaches callers without being declared.
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

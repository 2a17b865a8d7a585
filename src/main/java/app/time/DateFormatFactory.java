/*
 * Each call returns a fresh formatter, so no two callers share one SimpleDateFormat.
 */
package app.time;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatFactory {

    public static SimpleDateFormat create() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}

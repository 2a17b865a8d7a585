/*
 * Converts loosely typed values such as JSON fields, strings and numbers to primitives and
 * strings. NumberParser maps null, "" and "null" to 0 and otherwise parses or narrows, letting
 * parse exceptions through. The default-taking wrappers return the default on those inputs and on
 * any exception. Dates become text through one shared synchronized formatter.
 */
package app.channel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SafeConverter {
    // module - number
    public static class NumberParser {
        /**
         * Numbers are widened directly; other objects go through toString, so a bad string such as
         * "abc" throws NumberFormatException.
         */
        public static double toDouble(Object value) {
            if (value == null) {
                return 0.0D;
            } else if ("".equals(value)) {
                return 0.0D;
            } else if ("null".equals(value)) {
                return 0.0D;
            } else {
                if (value instanceof String) {
                    return Double.parseDouble((String) value);
                } else if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                } else {
                    return Double.parseDouble(value.toString());
                }
            }
        }

        /**
         * A Number is truncated, so 3.9 gives 3, but the string "3.9" throws because
         * Integer.parseInt accepts only integer text.
         */
        public static int toInt(Object value) {
            if (value == null) {
                return 0;
            } else if ("".equals(value)) {
                return 0;
            } else if ("null".equals(value)) {
                return 0;
            } else {
                if (value instanceof String) {
                    return Integer.parseInt((String) value);
                } else if (value instanceof Number) {
                    return ((Number) value).intValue();
                } else {
                    return Integer.parseInt(value.toString());
                }
            }
        }

        /**
         * Like toInt, truncating a Number and throwing on text that is not an integer.
         */
        public static long toLong(Object value) {
            if (value == null) {
                return 0L;
            } else if ("".equals(value)) {
                return 0L;
            } else if ("null".equals(value)) {
                return 0L;
            } else {
                if (value instanceof String) {
                    return Long.parseLong((String) value);
                } else if (value instanceof Number) {
                    return ((Number) value).longValue();
                } else {
                    return Long.parseLong(value.toString());
                }
            }
        }
    }

    // module - date
    public static class DateFormats {
        /**
         * Formats use the device's default time zone and locale, since none is set.
         */
        private static final DateFormat dashDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private static final DateFormat slashDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        private static final DateFormat chineseDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        private static final DateFormat emptyPatternA = new SimpleDateFormat("");
        private static final DateFormat chineseDateMinute = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        private static final DateFormat dashDateMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private static final DateFormat emptyPatternB = new SimpleDateFormat("");
        private static final DateFormat dashDate = new SimpleDateFormat("yyyy-MM-dd");
        private static final DateFormat slashDate = new SimpleDateFormat("yyyy/MM/dd");
        private static final DateFormat emptyPatternC = new SimpleDateFormat("");
        private static final DateFormat emptyPatternD = new SimpleDateFormat("");
        private static final DateFormat emptyPatternE = new SimpleDateFormat("");
        private static final DateFormat emptyPatternF = new SimpleDateFormat("");
        private static final DateFormat emptyPatternG = new SimpleDateFormat("");
        private static final DateFormat emptyPatternH = new SimpleDateFormat("");
        private static final DateFormat yearMonth = new SimpleDateFormat("yyyyMM");

        @SuppressWarnings("unused")
        private static final DateFormat[] allFormats = new DateFormat[]{
                dashDateTime, slashDateTime, chineseDateTime, emptyPatternA,
                chineseDateMinute, dashDateMinute, emptyPatternB,
                dashDate, slashDate, emptyPatternC, emptyPatternD, emptyPatternE,
                emptyPatternF, emptyPatternG, emptyPatternH, yearMonth
        };

        /**
         * Synchronized because SimpleDateFormat keeps internal state and is not thread-safe, and
         * this instance is shared. Example output: "2020-01-02 03:04:05".
         */
        public static synchronized String formatDateTime(Date date) {
            if (date == null) return null;
            return dashDateTime.format(date);
        }
    }

    /**
     * Null stays null, a Date uses the shared formatter, and anything else uses toString.
     */
    public static String toStr(Object o) {
        if (o == null) return null;
        if (o instanceof String) return (String) o;
        if (o instanceof Date) {
            return DateFormats.formatDateTime((Date) o);
        }
        return o.toString();
    }

    public static int parseInt(Object o) {
        return NumberParser.toInt(o);
    }

    /**
     * Strict here means parse failures throw instead of returning a default.
     */
    public static long toLongStrict(Object o) {
        return NumberParser.toLong(o);
    }

    public static float toFloatStrict(Object o) {
        return (float) NumberParser.toDouble(o);
    }

    public static double toDoubleStrict(Object o) {
        return NumberParser.toDouble(o);
    }

    /**
     * Boolean.parseBoolean is true only for "true", ignoring case, so "1" or "yes" gives false
     * rather than the default.
     */
    public static boolean toBooleanOr(Object o, boolean def) {
        try {
            if (o == null) return def;
            if ("".equals(o)) return def;
            if ("null".equals(o)) return def;

            return Boolean.parseBoolean(String.valueOf(o));
        } catch (Exception ignored) {
        }
        return def;
    }

    public static boolean toBoolean(Object o) {
        return toBooleanOr(o, false);
    }


    /**
     * Unlike toStr, null gives the default, while "" and "null" come back unchanged.
     */
    public static String toStringOr(Object value, String def) {
        if (value == null) return def;
        if (value instanceof String) return (String) value;
        if (value instanceof Date) {
            return DateFormats.formatDateTime((Date) value);
        }
        return value.toString();
    }

    public static String nowString() {
        return DateFormats.formatDateTime(new Date());
    }

    /**
     * Wraps NumberParser.toLong so that "abc" returns def instead of throwing.
     */
    public static long toLong(Object o, long def) {
        if (o == null) return def;
        try {
            if ("".equals(o)) return def;
            if ("null".equals(o)) return def;
            return NumberParser.toLong(o);
        } catch (Exception ignored) {
        }
        return def;
    }

    public static float toFloat(Object o, float def) {
        if (o == null) return def;
        try {
            if ("".equals(o)) return def;
            if ("null".equals(o)) return def;
            return (float) NumberParser.toDouble(o);
        } catch (Exception ignored) {
        }
        return def;
    }

    public static double toDouble(Object o, double def) {
        if (o == null) return def;
        try {
            if ("".equals(o)) return def;
            if ("null".equals(o)) return def;
            return NumberParser.toDouble(o);
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Example: "12" gives 12, "1.5" gives def, and a Double 1.5 gives 1.
     */
    public static int toInt(Object o, int def) {
        if (o == null) return def;
        try {
            if ("".equals(o)) return def;
            if ("null".equals(o)) return def;
            return NumberParser.toInt(o);
        } catch (Exception ignored) {
        }
        return def;
    }

}

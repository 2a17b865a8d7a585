/*
 * Reads public static constants by reflection from two classes named at run time, and returns the
 * caller's default whenever the class, the field or the value's type can't be used. getPayString
 * loads the class named by payConstantClassName into cachedPayClass, and on failure reports
 * through ErrorReporter as well as logging. The other three getters share cachedPayClassAlt,
 * loaded from defaultPayClassName, and only log. A class that fails to load leaves its cache null,
 * so the next call runs Class.forName again; once a class is cached, changing the name fields has
 * no effect.
 */
package app.helper;

import app.channel.ErrorReporter;
import app.channel.DebugFlags;

import java.lang.reflect.Field;

public class PayConstantReader {
    public static String payConstantClassName = "com.pay.PayConstant";
    public static String defaultPayClassName = "";

    public static Class<?> cachedPayClass;
    public static Class<?> cachedPayClassAlt;

    public static String getPayString(String name, String defaultConstant ,String defaultValue){
        try {
            if (cachedPayClass == null) {
                cachedPayClass = Class.forName(payConstantClassName);
            }
            Field field = cachedPayClass.getField(name);
            // The field is static, so the object passed to get is ignored; a non-String value
            // throws ClassCastException, which the catch turns into defaultValue.
            return (String) field.get(cachedPayClass);
        } catch (Exception e) {
            String errorMsg = "警告，PayConstant不存在"+name+"变量，此包不能发布！！！";
            ErrorReporter.getInstance().report(errorMsg);
            DebugFlags.logError(errorMsg);
            return defaultValue;
        }
    }

    public static String getPayStringOr(String name, String defaultValue){
        try {
            if (cachedPayClassAlt == null) {
                cachedPayClassAlt = Class.forName(defaultPayClassName);
            }
            Field field = cachedPayClassAlt.getField(name);
            return (String) field.get(cachedPayClassAlt);
        } catch (Exception e) {
            DebugFlags.logError("" + name + "");
            return defaultValue;
        }
    }

    public static int getPayInt(String name, int defaultValue) {
        try {
            if (cachedPayClassAlt == null) {
                cachedPayClassAlt = Class.forName(defaultPayClassName);
            }
            Field field = cachedPayClassAlt.getField(name);
            // Unboxing through Integer: a field of another type fails the cast and falls back to
            // defaultValue instead of being converted.
            return (Integer) field.get(cachedPayClassAlt);
        } catch (Exception e) {
            DebugFlags.log(PayConstantReader.class.getName(), "" + name + "");
            return defaultValue;
        }
    }

    public static boolean getPayBoolean(String name, boolean defaultValue) {
        try {
            if (cachedPayClassAlt == null) {
                cachedPayClassAlt = Class.forName(defaultPayClassName);
            }
            Field field = cachedPayClassAlt.getField(name);
            return (Boolean) field.get(cachedPayClassAlt);
        } catch (Exception e) {
            DebugFlags.logError("" + name + "");
            return defaultValue;
        }
    }
}

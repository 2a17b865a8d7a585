/*
 * Public static fields that PayConstantReader looks up by name.
 */
package com.pay;

/** The game's pay constants, as a game supplies them. */
public class PayConstant {
    public static String APP_ID = "app-1";
    public static int PAY_TIMES = 3;
    public static boolean PAY_ON = true;
}

/*
 * String constants only; nothing here picks the active channel.
 */
package com.common.common;

/**
 * Names of the store channels.
 */
public class Channel {
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String AMAZON = "amazon";
}

/*
 * Each host constant carries a lower-case business name, read with getBizName.
 */
package com.common.common;

/**
 * The business names that requests to each host carry.
 */
public enum HostConstants {
    RALVOVIA("ralvovia"),
    CDN("cdn");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}

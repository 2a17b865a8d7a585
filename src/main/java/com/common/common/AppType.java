/*
 * Three app kinds, each carrying its own constant name as a string field.
 */
package com.common.common;

public enum AppType {
    C_GAME_APP("C_GAME_APP"),
    U3D_GAME_APP("U3D_GAME_APP"),
    SDK("SDK");

    public final String name;

    AppType(String name) {
        this.name = name;
    }
}

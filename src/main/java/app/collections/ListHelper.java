/*
 * Packs two values into a raw-typed List by passing a two-element array to Lists.of.
 */
package app.collections;

import java.util.List;

import app.lists.Lists;

public final class ListHelper {
    public static List toList(Object first, Object second) {
        return Lists.of(new Object[]{first, second});
    }
}

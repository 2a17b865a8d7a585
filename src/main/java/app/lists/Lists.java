/*
 * Copies an array into a new resizable ArrayList that can grow without touching the array.
 */
package app.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Lists {

    public static <T> List<T> of(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}

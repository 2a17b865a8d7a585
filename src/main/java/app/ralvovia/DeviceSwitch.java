/*
 * The nested Holder answers true on every call; there is no state to change.
 */
package app.ralvovia;

// Whether the config request carries the device info (_dev_id): nothing here switches it off.
public class DeviceSwitch {

    public static class Holder {

        public static boolean isEnabled() {
            return true;
        }
    }
}

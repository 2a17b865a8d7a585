package app.ralvovia;

// Whether the config request carries the device info (_dev_id); on unless switched off.
public class DeviceSwitch {

    public static class Holder {
        private static volatile boolean enabled = true;

        public static boolean isEnabled() {
            return enabled;
        }

        public static void setEnabled(boolean on) {
            enabled = on;
        }
    }
}

package bridge;

// Marks the activity that hosts ActivityDelegate.
public interface HostWrapper {
}

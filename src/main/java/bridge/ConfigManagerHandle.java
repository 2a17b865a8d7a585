package bridge;

// What ActivityDelegate.getConfigManager() hands out; this project has none (it returns null).
public interface ConfigManagerHandle {
}

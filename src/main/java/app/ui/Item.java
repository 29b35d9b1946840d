package app.ui;

import java.util.List;
import java.util.Locale;

/**
 * One rule of a launch argument: {"action": "allow"|"disallow", "os": {"name", "arch"}, "features": {...}}.
 */
public class Item {
    private final boolean allow;
    private final String osName;
    private final String osArch;
    private final NestedMap features;

    public Item(NestedMap rule) {
        this.allow = "allow".equals(rule.getValue("action"));
        this.osName = (String) rule.getValue("os.name");
        this.osArch = (String) rule.getValue("os.arch");
        this.features = (NestedMap) rule.getValue("features");
    }

    /** Whether this rule applies here. The launcher offers no features, so every feature is off. */
    private boolean matches() {
        return (osName == null || osName.equals(OperatingSystem.current().name().toLowerCase(Locale.ROOT)))
                && (osArch == null || osArch.equals(System.getProperty("os.arch")))
                && (features == null || !features.values().contains(Boolean.TRUE));
    }

    /** No rules: applies. Otherwise the last matching rule decides; none matching: does not apply. */
    public static boolean checkAll(List<Item> items) {
        boolean allowed = items.isEmpty();
        for (Item item : items) {
            if (item.matches())
                allowed = item.allow;
        }
        return allowed;
    }
}

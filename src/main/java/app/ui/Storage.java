package app.ui;

import java.util.Map;

/**
 * Provides access to {@link Settings} data in a tree structure.
 */
@Deprecated
public interface Storage extends Settings {
    /**
     * Nodes form a tree; children are added and removed explicitly here.
     */
    void addChild(Storage child);
    void removeChild(Storage child);

    Storage getParent();
    Target getTarget();

    @Override
    void putValue(String key, Object value);

    void setAttributes(Map<String, Object> attributes);
}

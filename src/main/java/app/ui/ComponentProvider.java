/*
 * Lets an implementer supply a set of AWT components; by default it supplies an empty set.
 */
package app.ui;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;

public interface ComponentProvider {
    default Set<Component> getComponents() {
        return Collections.emptySet();
    }
}

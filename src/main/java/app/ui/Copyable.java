/*
 * Deprecated contract for types whose copy method returns a value of the bound type T.
 */
package app.ui;

@Deprecated
public interface Copyable<T extends Copyable<T>> {
    T copy();
}

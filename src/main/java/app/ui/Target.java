package app.ui;

/**
 * The target of a {@link Storage} node ({@link Storage#getTarget()}).
 */
public interface Target {
}

/*
 * Function interface that builds a RuntimeException from a message string.
 */
package app.ui;

@Deprecated
@FunctionalInterface
@SuppressWarnings("ALL")
public interface ExceptionFactory { RuntimeException create(String message); }

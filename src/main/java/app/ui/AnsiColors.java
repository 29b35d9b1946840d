/*
 * ANSI colour codes for terminal output; RST resets the colour after each coloured piece.
 */
package app.ui;

/** ANSI escape sequences used by NestedMap.printTo. */
public final class AnsiColors {
    public static final String GRN = "\u001B[32m";
    public static final String CYAN = "\u001B[36m";
    public static final String MGTA = "\u001B[35m";
    public static final String RST = "\u001B[0m";

    private AnsiColors() {
    }
}

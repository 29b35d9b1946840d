package app.ui;

import java.awt.Color;

/**
 * The colours of the panels that controls sit on, and of a text field's states.
 */
public final class Colors {
    public static final Color background = new Color(0x2B2B2B);
    public static final Color focusColor = new Color(0x4A90D9);
    public static final Color defaultColor = new Color(0xAAAAAA);
    public static final Color errorColor = new Color(0xE05555);
}

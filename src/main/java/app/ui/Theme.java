package app.ui;

import java.awt.Color;
import java.awt.Dimension;

/**
 * The launcher's colours (a dark theme) and its window size.
 */
public final class Theme {
    public static final Color background = new Color(0x2B2B2B);
    public static final Color foreground = new Color(0xDDDDDD);
    public static final Color border = new Color(0x555555);
    public static final Color barBackground = new Color(0x1E1E1E);
    public static final Color bar = new Color(0x4A90D9);
    public static final Color scrollThumb = new Color(0x5A5A5A);
    public static final Color scrollTrack = new Color(0x2B2B2B);
    public static final Color textColor = new Color(0xDDDDDD);
    public static final Color focusColor = new Color(0x4A90D9);
    public static final Color defaultColor = new Color(0xAAAAAA);
    public static final Color errorColor = new Color(0xE05555);
    public static final Dimension preferredSize = new Dimension(800, 500);
}

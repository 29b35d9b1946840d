package app.ui;

import java.awt.Color;
import java.awt.Dimension;

/**
 * The launcher's control colours (a dark theme) and its window size. A control's own surface
 * (background) stands out from the panel colour in Colors.
 */
public final class Theme {
    public static final Color background = new Color(0x45494A);
    public static final Color foreground = new Color(0xDDDDDD);
    public static final Color border = new Color(0x555555);
    public static final Color barBackground = new Color(0x1E1E1E);
    public static final Color bar = new Color(0x4A90D9);
    public static final Color scrollThumb = new Color(0x5A5A5A);
    public static final Color scrollTrack = new Color(0x2B2B2B);
    public static final Color textColor = new Color(0xDDDDDD);
    public static final Dimension preferredSize = new Dimension(800, 500);
}

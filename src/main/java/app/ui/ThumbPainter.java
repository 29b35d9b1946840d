package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Window;

final class ThumbPainter {
    /**
     * Makes the graphics draw shapes smoothly.
     */
    static void paint(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Gives the window its icon; called before it shows.
     */
    static void paint(Window window, Image icon) {
        window.setIconImage(icon);
    }

    /**
     * Gives the window its icon again; called after it shows.
     */
    static void refresh(Window window, Image icon) {
        window.setIconImage(icon);
    }
}

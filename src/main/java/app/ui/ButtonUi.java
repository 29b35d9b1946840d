/*
 * Paints an IconButton by filling its background when the button is opaque or its background is
 * translucent, letting the basic button UI draw the label, then drawing the icon image on top if
 * one is set.
 */
package app.ui;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class ButtonUi extends BasicButtonUI {

    public final IconButton owner;

    public ButtonUi(IconButton owner) {
        this.owner = owner;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // a translucent background is filled here even when the button is not opaque
        boolean fillBackground = owner.isOpaque() || owner.getBackground().getAlpha() != 255;
        if (fillBackground) {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        // The fill comes first, so the label and icon land over the background color.
        paint(g, c);
        if (IconButton.getIconImage(owner) == null) {
            return;
        }
        IconButton.paintIcon(owner, g);
    }

}

/*
 * Keeps an IconButton's hover and pressed flags in step with the mouse, calling refresh after each
 * change so the background color is recomputed.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MouseHandler extends MouseAdapter {
    public final IconButton owner;

    public MouseHandler(IconButton owner) {
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        IconButton.setActive(owner, false);
        IconButton.refresh(owner);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        IconButton.setHover(owner, true);
        IconButton.refresh(owner);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        IconButton.setActive(owner, true);
        IconButton.refresh(owner);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving clears both flags, so a press dragged off the button no longer shows the pressed
        // tint.
        IconButton.setHover(owner, false);
        IconButton.setActive(owner, false);
        IconButton.refresh(owner);
    }

}

/*
 * Forwards a window-closing request to the controller of the owning AppWindow through its onClose
 * method.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloseListener extends WindowAdapter {

    public final AppWindow owner;

    public WindowCloseListener(AppWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppWindow.getController(owner).onClose();
    }

}

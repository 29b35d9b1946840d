package app.ui;

import java.awt.Font;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import app.Main;
import lombok.Getter;

/**
 * The launcher's main frame: undecorated, as its panel does the dragging and has the exit square.
 * Every close goes through the controller's onClose().
 */
public final class AppWindow extends JFrame {
    private final Main controller;

    @Getter
    private final Font appFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    public AppWindow(Main controller) {
        this.controller = controller;
        setUndecorated(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));
    }

    public static Main getController(AppWindow window) {
        return window.controller;
    }

    /**
     * Closes the window by the same path as the window's own close.
     */
    public void close() {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
}

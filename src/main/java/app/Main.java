package app;

import java.awt.EventQueue;

import app.ui.AppWindow;
import app.ui.DraggablePanel;

/**
 * Starts the launcher: one window holding the draggable panel. Main is the window's controller.
 */
public final class Main {
    private final AppWindow window = new AppWindow(this);

    private Main() {
        window.setContentPane(new DraggablePanel(window));
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(Main::new);
    }

    /**
     * Ends the program: with its only window disposed, AWT shuts down and the JVM exits.
     */
    public void onClose() {
        window.dispose();
    }
}

/*
 * Starts the real program through Main.main and checks the undecorated AppWindow it shows: the
 * DraggablePanel's size and painting, the exit square in the top-right corner, closing through the
 * window's own event, and dragging from the top strip. Each window test starts its own window and
 * finds it by scanning Frame.getFrames for a showing AppWindow on the event thread. Mouse events
 * go through invokeAndWait, so listeners have run before each assertion. A last test checks that
 * BuildInfo reads its bundled resource and rejects an empty stream.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.Main;

/** The program's start: app.Main shows the window with its panel; every close ends it through onClose(). */
class StartTest {

    /** Starts the program as MainWrapper does and returns its window once it is up. */
    private static AppWindow start() throws Exception {
        Main.main(new String[0]);
        // A one-element array lets the lambda running on the event thread hand back the window it
        // finds, and invokeAndWait makes that result visible before returning.
        AppWindow[] window = new AppWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames())
                if (frame instanceof AppWindow && frame.isShowing()) window[0] = (AppWindow) frame;
        });
        return window[0];
    }

    private static void mouse(DraggablePanel panel, int id, int x, int y) throws Exception {
        // Click count is 1 with no popup trigger; dispatchEvent delivers straight to the panel's
        // listeners.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false)));
    }

    @Test
    void windowShowsPanelAndExitSquareEndsProgramThroughOnClose() throws Exception {
        AppWindow window = start();
        DraggablePanel panel = (DraggablePanel) window.getContentPane();
        assertTrue(window.isUndecorated());
        assertEquals(Theme.preferredSize, panel.getSize());

        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
        // the placeholder background is plain Colors.background; the build label is drawn over its bottom-left
        assertEquals(Colors.background.getRGB(), image.getRGB(400, 250));
        boolean label = false;
        // Scans a band from 3 to 99 pixels in from the left and 3 to 12 pixels above the bottom
        // edge; any pixel that differs from the background counts as label text.
        for (int x = 3; x < 100; x++)
            for (int y = panel.getHeight() - 12; y < panel.getHeight() - 3; y++)
                label |= image.getRGB(x, y) != Colors.background.getRGB();
        assertTrue(label);

        boolean[] closing = new boolean[1];
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closing[0] = true;
            }
        });
        // These two clicks land a few pixels outside the exit square, one 21 pixels in from the
        // right at the top and one 20 pixels down near the right edge, so the window must stay
        // displayable.
        mouse(panel, MouseEvent.MOUSE_CLICKED, panel.getWidth() - 21, 5);
        mouse(panel, MouseEvent.MOUSE_CLICKED, panel.getWidth() - 5, 20);
        assertTrue(window.isDisplayable(), "clicks beside the exit square");
        // The very top-right pixel lies inside the square.
        mouse(panel, MouseEvent.MOUSE_CLICKED, panel.getWidth() - 1, 0);
        // the window's own close path, whose listener hands it to Main.onClose()
        assertTrue(closing[0]);
        assertFalse(window.isDisplayable());
    }

    @Test
    void windowsOwnCloseEndsProgramThroughOnClose() throws Exception {
        AppWindow window = start();
        // Sends WINDOW_CLOSING directly, as a system close would, so the window's listener path
        // alone must dispose it.
        SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertFalse(window.isDisplayable());
    }

    @Test
    void dragInTopStripOnlyMovesWindow() throws Exception {
        AppWindow window = start();
        DraggablePanel panel = (DraggablePanel) window.getContentPane();
        Point before = window.getLocation();
        // A press at y 20 falls in the drag strip; dragging the pointer by 5 and 2 must move the
        // window by that same offset.
        mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 20);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 15, 22);
        assertEquals(new Point(before.x + 5, before.y + 2), window.getLocation());
        // A press at y 95 lies below the strip, so the following drag by 40 and 55 must leave the
        // location where the first drag put it.
        mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 95);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 50, 150);
        assertEquals(new Point(before.x + 5, before.y + 2), window.getLocation());
        // No close event was sent here, so the window is closed explicitly.
        SwingUtilities.invokeAndWait(window::close);
    }

    @Test
    void buildInfoReadsItsResource() {
        // the values shipped in src/main/resources
        assertEquals(1, BuildInfo.INSTANCE.getRevision());
        assertEquals(OffsetDateTime.of(2025, 1, 15, 12, 0, 0, 0, ZoneOffset.ofHours(3)), BuildInfo.INSTANCE.getBuildTime());
        // An empty stream gives no revision text to parse, so construction fails with
        // NumberFormatException instead of yielding defaults.
        assertThrows(NumberFormatException.class, () -> new BuildInfo(new ByteArrayInputStream(new byte[0])));
    }
}

/*
 * Opens a modal TextDialog over a bare AppWindow and checks, at the edges of each of two links in
 * its message, that a click copies the whole link to the system clipboard and that moving the
 * pointer there shows the hand cursor. The characters just outside each link must copy nothing and
 * show the default cursor. Because the dialog's constructor blocks until it closes, it is created
 * with invokeLater while the test thread polls Window.getWindows to find it. The mouse helper
 * turns text indices into pixel positions on the event thread.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The message dialog on the launcher window: links copy on click and show a hand cursor. */
class TextDialogTest {
    private static final String LINK = "https://example.com/page";
    private static final String OTHER_LINK = "https://example.org/other";
    /**
     * Plain words separate the two links, so the characters beside each link are ordinary text,
     * which the boundary checks rely on.
     */
    private static final String MESSAGE = "Open " + LINK + " or " + OTHER_LINK + " now";

    private TextDialog dialog;
    private JTextArea area;

    /** Points at the left or the right half of the character at the given index. */
    private void mouse(int id, int index, boolean right) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                Rectangle r = area.modelToView2D(index).getBounds();
                // For the right half the point is two pixels left of where the next character
                // begins; for the left half it is one pixel right of this character's start.
                // Either way y is the middle of the line.
                int x = right ? area.modelToView2D(index + 1).getBounds().x - 2 : r.x + 1;
                area.dispatchEvent(new MouseEvent(area, id, 0, 0, x, r.y + r.height / 2, 1, false));
            } catch (Exception e) {
                // Checked exceptions from modelToView2D cannot leave the Runnable, so they are
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    private static Object clipboard() throws Exception {
        return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void linkClickCopiesWholeLinkAndHandCursorShowsOverLinksOnly() throws Exception {
        AppWindow owner = new AppWindow(null);
        // modal on a Frame owner: the constructor returns once the dialog is closed
        SwingUtilities.invokeLater(() -> new TextDialog(owner, "title", MESSAGE));
        // Polls up to 100 times at 50 ms intervals, about five seconds, before the search gives
        // up.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof TextDialog && window.isShowing()) dialog = (TextDialog) window;
        }
        // The text area is taken to be the first component of the content pane.
        area = (JTextArea) dialog.getContentPane().getComponent(0);
        assertEquals(MESSAGE, area.getText());
        assertEquals(1, dialog.getIconImages().size());

        for (String link : new String[] {LINK, OTHER_LINK}) {
            // first and last are inclusive indices of the link's first and last characters; for
            // the first link, first is 5, right after the five-character prefix, and last is first
            // plus the link's length minus one.
            int first = MESSAGE.indexOf(link), last = first + link.length() - 1;
            for (boolean right : new boolean[] {false, true}) {
                for (int index : new int[] {first, last}) {
                    // Seeding the clipboard with a known text lets the assertion tell a copy apart
                    // from no copy.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("before"), null);
                    mouse(MouseEvent.MOUSE_CLICKED, index, right);
                    assertEquals(link, clipboard());
                    mouse(MouseEvent.MOUSE_MOVED, index, right);
                    assertEquals(Cursor.HAND_CURSOR, area.getCursor().getType());
                }
                // the characters just beside the link
                for (int index : new int[] {first - 1, last + 1}) {
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("before"), null);
                    mouse(MouseEvent.MOUSE_CLICKED, index, right);
                    assertEquals("before", clipboard(), "a click outside links copies nothing");
                    mouse(MouseEvent.MOUSE_MOVED, index, right);
                    assertEquals(Cursor.DEFAULT_CURSOR, area.getCursor().getType());
                }
            }
        }

        SwingUtilities.invokeAndWait(() -> {
            // Disposing the modal dialog also lets the constructor queued with invokeLater return.
            dialog.dispose();
            owner.dispose();
        });
    }
}

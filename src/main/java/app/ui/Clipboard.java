package app.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

final class Clipboard {
    /**
     * Puts the text on the system clipboard.
     */
    static void copy(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}

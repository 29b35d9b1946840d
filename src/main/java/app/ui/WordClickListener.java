/*
 * Maps the pointer position in the text area to a character offset and reads the words table that
 * TextDialog built. A click on an offset that holds a word copies that word through Clipboard.
 * Moving the pointer shows a hand cursor over a word and the default cursor elsewhere.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class WordClickListener extends MouseAdapter  {

    private final TextDialog dialog;
    private final JTextArea area;
    /**
     * Indexed by character offset and shared with the dialog; a null entry marks an offset that no
     * word covers.
     */
    private final String[] words;

    public WordClickListener(TextDialog dialog, JTextArea textArea, String[] words) {
        this.dialog = dialog;
        this.area = textArea;
        this.words = words;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        final Point p = e.getPoint();
        final int index = characterAt(p);

        // viewToModel can return -1, and an offset equal to the text length lies past the last
        // slot, so both ends are ignored.
        if (index <= -1 || index >= words.length) {
            return;
        }

        final String word = words[index];
        if (word != null) {
            Clipboard.copy(word);
        }
    }

    /**
     * The index of the character under the pointer. viewToModel gives the nearest gap between
     * characters, so when that gap lies right of the pointer the character is the one before it.
     */
    private int characterAt(Point p) {
        int index = area.viewToModel(p);
        try {
            // Example: with the pointer at x = 40 and the gap at offset 5 drawn at x = 44, the
            // result becomes 4, the character left of that gap.
            if (index > 0 && area.modelToView2D(index).getX() > p.x) {
                index--;
            }
        } catch (BadLocationException e) {
            // A BadLocationException is rethrown as an unchecked IllegalStateException, so the
            // mouse handlers declare no checked exception.
            throw new IllegalStateException(e);
        }
        return index;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        final Point p = e.getPoint();
        final int index = characterAt(p);

        boolean negative = index <= -1;
        boolean ended = index >= words.length;

        // The checks short-circuit, so words is indexed only once both bounds tests have passed.
        if (negative || ended || words[index] == null) {
            area.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            area.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }
}

package app.ui;

import javax.swing.JTextArea;

/**
 * TextDialog's text area: shows the message.
 */
final class WordTextArea extends JTextArea {
    WordTextArea(TextDialog dialog, String text, String[] words) {
        super(text);
    }
}

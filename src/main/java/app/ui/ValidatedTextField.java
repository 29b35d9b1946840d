/*
 * Text field that shows its state through one colour, used for its text, caret and a two-pixel
 * bottom border. The colour is the error colour when the text fails the optional regex or an error
 * is forced, and otherwise the focus colour or the default colour. The text is re-checked on each
 * key release and when a pattern is set, and the colour is redrawn on focus changes.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicTextFieldUI;

public final class ValidatedTextField extends JTextField {

    private boolean forcedError;
    private boolean error;

    private Pattern regex;
    public static int guard;

    public ValidatedTextField(String placeholder) {
        // The argument becomes the field's initial text, and validatePattern checks it at the end
        // of the constructor. With no pattern set yet, that check always clears the error.
        super(placeholder);
        setOpaque(false);
        setUI(new BasicTextFieldUI());
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent focusEvent) {
                refreshBorder(ValidatedTextField.this);
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                refreshBorder(ValidatedTextField.this);
            }
        });

        addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                revalidate(ValidatedTextField.this);
            }
        });

        validatePattern();
    }

    private void updateBorder() {
        // A forced error shows the error colour even when the text matches the pattern, and the
        // focus colour appears only while both flags are clear.
        boolean isStateValid = !error && !forcedError;
        setForeground(isStateValid
                ? isFocusOwner()
                        ? Colors.focusColor
                        : Colors.defaultColor
                : Colors.errorColor);
        setBorder(new MatteBorder(0, 0, 2, 0, getForeground()));
    }

    public static void refreshBorder(ValidatedTextField c) {
        c.updateBorder();
    }

    public void setForcedError(boolean forcedError) {
        this.forcedError = forcedError;
        updateBorder();
    }

    /**
     * A null pattern turns validation off and clears the pattern error, but an error forced
     * through setForcedError stays.
     */
    public void setPattern(Pattern regex) {
        this.regex = regex;
        if (regex != null) {
            validatePattern();
        } else {
            error = false;
            updateBorder();
        }
    }

    private void validatePattern() {
        // matches requires the whole text to fit. For example, the pattern \d+ passes "12" but
        // flags "12a" and also the empty text.
        error = regex != null && !regex.matcher(getText()).matches();
        updateBorder();
    }

    public static void revalidate(ValidatedTextField c) {
        c.validatePattern();
    }


    @Override
    public void setForeground(Color fg) {
        // The caret colour follows the text colour, so it also turns red-style or focus-style with
        // each state change.
        super.setForeground(fg);
        setCaretColor(fg);
    }
}

/*
 * Tests the themed Swing controls by driving them with synthetic mouse and key events and painting
 * them into ARGB images, then checking colours at chosen pixels. The paint helper resizes and lays
 * out a component in one event-thread task and paints it in a second one, so events queued by the
 * resize are handled before painting. filled builds solid images whose every pixel is known, and
 * count tallies exact colour matches in a column range. Each test builds its own controls, so no
 * state is shared between tests; only the text field test shows a real window, which it needs to
 * obtain focus.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The themed controls, painted into images as a window would paint them. */
class ControlsTest {

    /** Paints on the event thread once the resize has been handled there (sliders lay out then). */
    private static BufferedImage paint(JComponent component, int width, int height) throws Exception {
        // The image starts with every pixel at ARGB zero, fully transparent, so anything a control
        // leaves unpainted reads as 0, which the scroll bar test relies on.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // invokeAndWait blocks until the task has run; because the event queue is first in, first
        // out, anything posted during setSize or doLayout runs before the paint task queued by the
        // second call.
        SwingUtilities.invokeAndWait(() -> {
            component.setSize(width, height);
            component.doLayout();
        });
        // paint draws the component together with its border and children into the image's
        // graphics.
        SwingUtilities.invokeAndWait(() -> component.paint(image.getGraphics()));
        return image;
    }

    /**
     * Sets each pixel to the colour's ARGB value, giving an icon whose every pixel can be checked
     * exactly.
     */
    private static BufferedImage filled(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) image.setRGB(x, y, color.getRGB());
        return image;
    }

    /**
     * Counts pixels exactly equal to the colour in columns x0 inclusive to x1 exclusive over the
     * full height; antialiased pixels that only approach the colour are not counted.
     */
    private static int count(BufferedImage image, int x0, int x1, Color color) {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = 0; y < image.getHeight(); y++) n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
        return n;
    }

    /**
     * Builds the event with time 0, no modifiers, position (1, 1) and one click, and hands it to
     * the component's own listeners through dispatchEvent.
     */
    private static void mouse(Component c, int id) {
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, 1, false));
    }

    @Test
    void iconButtonBackgroundFollowsHoverPressAndEnabled() throws Exception {
        IconButton button = new IconButton("b");
        Color base = new Color(200, 100, 0);
        button.setBackgroundColor(base);
        // Hover alone gives the Color.brighter shade of the base colour.
        mouse(button, MouseEvent.MOUSE_ENTERED);
        assertEquals(base.brighter(), button.getBackground());
        mouse(button, MouseEvent.MOUSE_PRESSED);
        mouse(button, MouseEvent.MOUSE_EXITED);
        assertEquals(base, button.getBackground(), "leaving clears hover and press");
        // A press without a preceding enter still brightens, so pressing on its own selects the
        // brighter shade, and the release below returns to the base because no hover is active.
        mouse(button, MouseEvent.MOUSE_PRESSED);
        assertEquals(base.brighter(), button.getBackground());
        mouse(button, MouseEvent.MOUSE_RELEASED);
        assertEquals(base, button.getBackground());
        button.setEnabled(false);
        // A disabled button shows this fixed grey whatever base colour was set.
        assertEquals(new Color(100, 100, 100), button.getBackground());

        button.setEnabled(true);
        // An alpha of 100 out of 255 makes the button report itself as not opaque.
        button.setBackgroundColor(new Color(200, 100, 0, 100));
        assertFalse(button.isOpaque());
        mouse(button, MouseEvent.MOUSE_ENTERED);
        // Hover raises the alpha from 100 to 140 while brightening the colour; the next check
        // masks with 0xFFFFFF so only the red, green and blue channels are compared.
        assertEquals(140, button.getBackground().getAlpha());
        assertEquals(new Color(200, 100, 0, 100).brighter().getRGB() & 0xFFFFFF, button.getBackground().getRGB() & 0xFFFFFF);
        // a translucent background is still filled
        assertEquals(button.getBackground().getRGB(), paint(button, 10, 10).getRGB(5, 5));
    }

    @Test
    void iconButtonIconIsFittedAndCentredOrDrawnAtOwnSize() throws Exception {
        IconButton button = new IconButton("");
        button.setIconImage(filled(20, 10, Color.RED));
        // 100x40 and a 2:1 icon: 72x36 at (14, 2)
        BufferedImage fitted = paint(button, 100, 40);
        // The fitted icon covers x 14 to 85 and y 2 to 37 inclusive (14 + 72 - 1, 2 + 36 - 1);
        // these four asserts probe its top-left and bottom-right corners and the pixels just
        // outside them.
        assertEquals(Color.RED.getRGB(), fitted.getRGB(14, 2));
        assertEquals(Color.RED.getRGB(), fitted.getRGB(85, 37));
        assertNotEquals(Color.RED.getRGB(), fitted.getRGB(13, 2));
        assertNotEquals(Color.RED.getRGB(), fitted.getRGB(86, 37));

        // At its own size the 20x10 icon is centred in 100x40 at ((100 - 20) / 2, (40 - 10) / 2) =
        // (40, 15), covering x 40 to 59 and y 15 to 24, which the four probes bracket.
        button.setFitIcon(false);
        BufferedImage own = paint(button, 100, 40);
        assertEquals(Color.RED.getRGB(), own.getRGB(40, 15));
        assertEquals(Color.RED.getRGB(), own.getRGB(59, 24));
        assertNotEquals(Color.RED.getRGB(), own.getRGB(39, 15));
        assertNotEquals(Color.RED.getRGB(), own.getRGB(60, 25));
    }

    @Test
    void validatedTextFieldShowsErrorForRejectedTextAndForcedError() throws Exception {
        // With no pattern set, any text shows the default colour.
        ValidatedTextField field = new ValidatedTextField("abc");
        assertEquals(Colors.defaultColor, field.getForeground());
        // Setting a pattern rechecks the current text at once: "abc" does not match \d+, so the
        // error colour appears without any key event.
        field.setPattern(Pattern.compile("\\d+"));
        assertEquals(Colors.errorColor, field.getForeground());
        field.setText("123");
        // as a key release reaches the field's own listener (dispatchEvent would go to the focus owner)
        KeyEvent release = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_3, '3');
        // The listener revalidates "123" against \d+ on this key release, and both the text and
        // the caret return to the default colour.
        for (KeyListener listener : field.getKeyListeners()) listener.keyReleased(release);
        assertEquals(Colors.defaultColor, field.getForeground());
        assertEquals(Colors.defaultColor, field.getCaretColor());

        // A forced error wins over a text that matches the pattern.
        field.setForcedError(true);
        assertEquals(Colors.errorColor, field.getForeground());
        field.setPattern(null);
        assertEquals(Colors.errorColor, field.getForeground(), "clearing the pattern keeps a forced error");
        // The forced error is switched off first so that the asserts below see only the pattern's
        // own effect.
        field.setForcedError(false);
        field.setText("x");
        field.setPattern(Pattern.compile("\\d+"));
        field.setPattern(null);
        assertEquals(Colors.defaultColor, field.getForeground(), "clearing the pattern clears its error");

        // a valid text shows the focus colour while the field has focus
        JFrame frame = new JFrame();
        // The frame is built and shown on the event thread; requestFocus only asks for focus,
        // which arrives later through focus events.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
            field.requestFocus();
        });
        // Polls up to 50 times at 100 ms, about five seconds, so a machine that never grants focus
        // ends in a failed assertion rather than a hang.
        for (int i = 0; i < 50 && !field.isFocusOwner(); i++) Thread.sleep(100);
        // Read on the event thread, after any focus handlers queued there have run.
        SwingUtilities.invokeAndWait(() -> assertEquals(Colors.focusColor, field.getForeground()));
        // Releases the native window so that it does not outlive the test.
        frame.dispose();
    }

    @Test
    void sliderPaintsTrackAndSmoothThumbAndLabelsItsMinimum() throws Exception {
        LabeledSlider slider = new LabeledSlider(5, 100, 50);
        Hashtable<?, ?> labels = slider.createLabelsWithMinimum(10, 10);
        // The table holds a label reading "5", the slider's minimum, next to the regular entry at
        // 10.
        assertEquals("5", ((JLabel) labels.get(5)).getText());
        assertTrue(labels.containsKey(10));
        slider.setLabelTable(labels);

        // on a panel of the dialogs' colour, as BaseDialog places it
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Colors.background);
        panel.add(slider);
        BufferedImage image = paint(panel, 200, 60);
        // Bounds every pixel painted exactly in Theme.background, the track and thumb colour; the
        // minimums start at the far edge and the maximums at 0 so the first match sets both ends.
        int minX = 200, maxX = 0, minY = 60, maxY = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 60; y++) {
                int argb = image.getRGB(x, y);
                if (argb == Theme.background.getRGB()) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        // a thumb edge blends the two colours
        boolean smooth = false;
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++) {
                // Shifting by 16 and masking with 0xFF takes the red channel of the ARGB value; a
                // red strictly between the panel's and the thumb's can only come from blending the
                // two, which needs the panel's red to be below the theme's.
                int red = image.getRGB(x, y) >> 16 & 0xFF;
                smooth |= red > Colors.background.getRed() && red < Theme.background.getRed();
            }
        // Over 150 of the 200 px wide, and 10 to 19 px tall.
        assertTrue(maxX - minX > 150, "track across the slider");
        assertTrue(maxY - minY >= 10 && maxY - minY < 20, "thumb taller than the track, seen on the panel");
        assertTrue(smooth, "thumb edges antialiased");
    }

    @Test
    void progressBarFillsValuesShareOfInnerWidth() throws Exception {
        ProgressBarPanel bar = new ProgressBarPanel();
        bar.setMaximum(200);
        // 206 px wide with 3 px insets on each side: 200 px inside, from x 3
        BufferedImage image = paint(bar, 206, 20);
        assertEquals(Theme.barBackground.getRGB(), image.getRGB(3, 10), "nothing at the minimum");
        // Column 1 lies inside the 3 px inset, where the border is drawn.
        assertEquals(Theme.border.getRGB(), image.getRGB(1, 10));
        // With the range 0 to 200, a value of 50 fills 200 * 50 / 200 = 50 px from x 3, so x 52 is
        // the last filled column and x 53 the first empty one.
        bar.setValue(50);
        image = paint(bar, 206, 20);
        assertEquals(Theme.bar.getRGB(), image.getRGB(3, 10));
        assertEquals(Theme.bar.getRGB(), image.getRGB(52, 10));
        assertEquals(Theme.barBackground.getRGB(), image.getRGB(53, 10));

        // For 100 to 200 with value 150, the share is (150 - 100) / (200 - 100), a half, so 100 px
        // from x 3, ending at x 102.
        bar.setMinimum(100);
        bar.setValue(150);
        image = paint(bar, 206, 20);
        assertEquals(Theme.bar.getRGB(), image.getRGB(102, 10));
        assertEquals(Theme.barBackground.getRGB(), image.getRGB(103, 10));
    }

    @Test
    void scrollBarPaintsThumbWithoutArrows() throws Exception {
        ThemedScrollBar bar = new ThemedScrollBar(JScrollBar.VERTICAL);
        // Value 0, extent 10, range 0 to 100: with no arrow buttons taking space, the thumb covers
        // 10 of the 100 px height, rows 0 to 9.
        bar.setValues(0, 10, 0, 100);
        BufferedImage image = paint(bar, 10, 100);
        assertEquals(Theme.scrollThumb.getRGB(), image.getRGB(5, 0), "no arrow above the thumb");
        assertEquals(Theme.scrollThumb.getRGB(), image.getRGB(5, 9));
        // 0 is the transparent pixel the image started with.
        assertEquals(0, image.getRGB(5, 50), "no track when not opaque");
        bar.setOpaque(true);
        // Row 99 is the last one, so the track runs to the very bottom.
        assertEquals(Theme.scrollTrack.getRGB(), paint(bar, 10, 100).getRGB(5, 99), "no arrow below the track");
    }

    @Test
    void comboBoxShowsValueAndTintedArrowAndIconRows() throws Exception {
        // The pure green foreground makes exact pixel matches possible; columns 0 to 119 are taken
        // as the value area and 120 to 149 as the arrow button.
        Color fg = new Color(0, 200, 0);
        JComboBox<String> combo = new JComboBox<>(new String[] {"alpha", "beta"});
        combo.setUI(new CustomComboBoxUI());
        combo.setForeground(fg);
        BufferedImage image = paint(combo, 150, 30);
        assertTrue(count(image, 0, 120, fg) > 0, "current value");
        assertTrue(count(image, 120, 150, fg) >= 100, "arrow in the foreground colour");

        Image icon = filled(8, 8, Color.RED);
        JComboBox<IconEntry> icons = new JComboBox<>(new IconEntry[] {
            new IconEntry(icon, new IconEntry.Info("plain", false, false))});
        icons.setUI(new CustomComboBoxUI());
        icons.setRenderer(new IconListCellRenderer());
        // The IconListCellRenderer draws the selected entry's 8x8 red image inside the closed
        // combo box.
        assertTrue(count(paint(icons, 150, 30), 0, 120, Color.RED) > 0, "the entry's icon");

        JList<IconEntry> list = new JList<>();
        // A fully transparent list background, which the renderer replaces.
        list.setBackground(new Color(0, 0, 0, 0));
        JLabel row = row(icons, list, new IconEntry(icon, new IconEntry.Info("plain", false, false)));
        assertEquals(Theme.background, row.getBackground(), "translucent list background replaced");
        // The row icon is 16 px wide for the 8 px image.
        assertEquals(16, row.getIcon().getIconWidth());
        row = row(icons, list, new IconEntry(icon, new IconEntry.Info("set", true, true)));
        assertEquals("set", row.getText());
        // Painted at their own size, the icons keep red at (15, 15), leave column 17 transparent
        // and carry an opaque badge pixel at column 19; the icon for the other flag is opaque at x
        // 34, so it is at least 35 px wide.
        BufferedImage setIcon = iconImage(row.getIcon());
        BufferedImage unsetIcon = iconImage(row(icons, list, new IconEntry(icon, new IconEntry.Info("unset", true, false))).getIcon());
        assertEquals(Color.RED.getRGB(), setIcon.getRGB(15, 15));
        assertEquals(0, setIcon.getRGB(17, 0), "gap before the badge");
        assertEquals(255, setIcon.getRGB(19, 0) >>> 24, "badge");
        assertEquals(255, unsetIcon.getRGB(34, 15) >>> 24, "badge");
        assertNotEquals(setIcon.getRGB(19, 0), unsetIcon.getRGB(19, 0), "two badges");
    }

    /**
     * Renders list row 0 as neither selected nor focused, and casts the result, so the renderer
     * must return a JLabel.
     */
    private static JLabel row(JComboBox<IconEntry> combo, JList<IconEntry> list, IconEntry entry) {
        return (JLabel) combo.getRenderer().getListCellRendererComponent(list, entry, 0, false, false);
    }

    /**
     * The icon is painted at the origin with a null component, so its painting must not depend on
     * one.
     */
    private static BufferedImage iconImage(Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image;
    }

    @Test
    void readOnlyTextPaneCannotBeEdited() {
        // replaceSelection is the method through which typed characters enter a Swing text
        // component, so this stands for typing into the pane.
        ReadOnlyTextPane pane = new ReadOnlyTextPane();
        pane.replaceSelection("typed");
        assertEquals("", pane.getText());
    }
}

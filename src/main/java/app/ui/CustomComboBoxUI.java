/*
 * Replaces the standard Swing combo box look. No arrow button is created, and the current value
 * fills the whole inner area in the combo box's own colours. A tinted icon is then drawn over a
 * square at the right edge. getMinimumSize reserves that square, and paint draws the icon after
 * the superclass has painted the value, so the icon stays on top. Two private helpers rebuild the
 * UIManager colour key and the icon image name by XOR-unmasking packed long constants.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

public final class CustomComboBoxUI extends BasicComboBoxUI {

    /**
     * Fills the value rectangle with the combo box background whatever the focus state, then
     * restores the caller's graphics colour.
     */
    @Override
    public void paintCurrentValueBackground(Graphics graphics, Rectangle rect, boolean hasFocus) {
        final Color color = graphics.getColor();
        graphics.setColor(comboBox.getBackground());
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        graphics.setColor(color);
    }

    @Override
    protected ListCellRenderer<Object> createRenderer() {
        // Every list row takes the combo box colours whatever its selection or focus state, so
        // selected rows are not highlighted; the empty border gives 5 px above and below, 10 px
        // left and 2 px right.
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus
            ) {
                // The superclass call still sets the text from value; only colours and border are
                // overridden afterwards.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                setBackground(comboBox.getBackground());
                setForeground(comboBox.getForeground());

                setBorder(new EmptyBorder(5, 10, 5, 2));
                return this;
            }
        };
    }

    @Override
    public void paint(Graphics graphics, JComponent comp) {
        super.paint(graphics, comp);

        final Insets insets = comp.getInsets();
        // The icon is tinted to the current foreground on each paint, so a foreground change shows
        // on the next repaint.
        final Image icon = ImageLoader.tint(ImageCache.getImage(decodeSecondString()), comp.getForeground());

        final Graphics2D graphics2D = (Graphics2D) graphics;

        // Example: a 124 by 24 box with 2 px insets and a 16 px icon gives innerWidth 120,
        // innerHeight 20, x = 2 + 100 + 2 = 104 and y = (24 - 16) / 2 = 4; y centres on the full
        // height, not the inset area.
        final int innerWidth = comp.getWidth() - insets.left - insets.right;
        final int innerHeight = comp.getHeight() - insets.top - insets.bottom;
        // Centre the icon in a square of the inner height at the right edge
        final int x = insets.left + (innerWidth - innerHeight) + (innerHeight - icon.getWidth(null)) / 2;
        final int y = (comp.getHeight() - icon.getHeight(null)) / 2;

        graphics2D.drawImage(icon, x, y, null);
    }

    @Override
    public Dimension getMinimumSize(JComponent comp) {
        // The cached size is returned as a copy so callers cannot alter cachedMinimumSize.
        if (!isMinimumSizeDirty) {
            return new Dimension(cachedMinimumSize);
        }
        final Dimension displaySize = getDisplaySize();
        final Insets insets = getInsets();
        // Height gains the insets first, so getHeight minus the vertical insets gives back the
        // display height; display 100 by 20 with 2 px insets gives height 24 and width 100 + 4 +
        // 20 = 124.
        displaySize.height += insets.top + insets.bottom;
        // Extra square space of the inner height for the arrow icon
        displaySize.width = (int) (displaySize.width
                + (insets.left + insets.right + (displaySize.getHeight() - insets.top - insets.bottom)));

        cachedMinimumSize.setSize(displaySize.width, displaySize.height);
        isMinimumSizeDirty = false;

        return new Dimension(displaySize);
    }

    @Override
    protected JButton createArrowButton() {
        // Returning null means no button occupies the icon square; paint draws the icon there
        // instead.
        return null;
    }

    @Override
    protected Rectangle rectangleForCurrentValue() {
        final int width = comboBox.getWidth();
        final int height = comboBox.getHeight();

        final Insets insets = getInsets();
        final int left = insets.left;
        final int top = insets.top;
        // The rectangle covers the whole inner area, including the icon square.
        final int innerWidth = width - (insets.left + insets.right);
        final int innerHeight = height - (insets.top + insets.bottom);

        // The value is painted across the icon square too, and paint then draws the icon over it.
        return new Rectangle(left, top, innerWidth, innerHeight);
    }

    @Override
    public void paintCurrentValue(Graphics graphics, Rectangle bounds, boolean hasFocus) {

        Component c;
        final ListCellRenderer renderer = comboBox.getRenderer();

        // Index -1 asks the renderer for the current value rather than a list row; the selected
        // flag is true only when the box has focus and its popup is closed.
        if (hasFocus && !isPopupVisible(comboBox)) {
            c = renderer.getListCellRendererComponent(
                    listBox,
                    comboBox.getSelectedItem(),
                    -1,
                    true,
                    false
            );
        } else {
            c = renderer.getListCellRendererComponent(
                    listBox,
                    comboBox.getSelectedItem(),
                    -1,
                    false,
                    false
            );
            c.setBackground(UIManager.getColor(decodeFirstString()));
        }
        // Font and foreground come from the combo box, whatever the renderer set.
        c.setFont(comboBox.getFont());
        c.setForeground(comboBox.getForeground());
        c.setBackground(comboBox.getBackground());

        // JPanel renderers are laid out before painting
        final boolean shouldValidate = c instanceof JPanel;

        int x = bounds.x, y = bounds.y, w = bounds.width, h = bounds.height;
        // Padding, when set, shrinks the area on each side; bounds 2, 2, 120, 20 with 1 px padding
        // all round give 3, 3, 118, 18.
        if (padding != null) {
            x = bounds.x + padding.left;
            y = bounds.y + padding.top;
            w = bounds.width - (padding.left + padding.right);
            h = bounds.height - (padding.top + padding.bottom);
        }

        currentValuePane.paintComponent(graphics, c, comboBox, x, y, w, h, shouldValidate);
    }

    /**
     * Each long is XORed with mask and its eight bytes are written low byte first, so out holds
     * eight bytes per part; a masked value of 0x0201 yields 0x01, 0x02, then six zero bytes.
     */
    private static byte[] unmask(long[] parts, long mask) {
        byte[] out = new byte[parts.length * 8];
        for (int i = 0; i < parts.length; i++) {
            long value = parts[i] ^ mask;
            for (int j = 0; j < 8; j++) {
                out[i * 8 + j] = (byte) ((value >> (j * 8)) & 0xFF);
            }
        }
        return out;
    }

    /**
     * Builds the UIManager colour key used by paintCurrentValue.
     */
    private static String decodeFirstString() {
        long mask = -3895154996801856559L;

        long[] parts = new long[3];

        parts[0] = -5647826994685741934L;
        parts[1] = -6448092256474170881L;
        parts[2] = -3895154996795279964L;

        byte[] bytes = unmask(parts, mask);
        // Three parts give 24 bytes; only the first 19 form the key, read with the platform
        // default charset.
        bytes = Arrays.copyOf(bytes, 19);
        java.lang.String result = new java.lang.String(bytes, 0, 19);

        return result;
    }

    /**
     * Builds the image name that paint passes to ImageCache.
     */
    private static String decodeSecondString() {
        long mask = -517084489372533280L;

        long[] parts = new long[3];

        parts[0] = -9170014889765727613L;
        parts[1] = -8089144334799627827L;
        parts[2] = -517084912857787506L;

        byte[] bytes = unmask(parts, mask);
        // Only the first 21 of the 24 unmasked bytes form the name.
        bytes = Arrays.copyOf(bytes, 21);
        java.lang.String result = new java.lang.String(bytes, 0, 21);

        return result;
    }

}

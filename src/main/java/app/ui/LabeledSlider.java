/*
 * A horizontal Swing slider drawn by a custom BasicSliderUI: ticks in the foreground colour, a
 * flat two-pixel track line and a fixed 15×15 thumb in the background colour, and no focus
 * outline. The constructor installs that UI, then sets theme colours, makes the slider non-opaque
 * and turns on labels and ticks. createLabelsWithMinimum extends the standard label table with a
 * label for the minimum.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public final class LabeledSlider extends JSlider {

    public LabeledSlider(int min, int max, int value) {
        super(min, max, value);
        // paintTrack throws for any non-horizontal orientation, so this slider only paints while
        // horizontal.
        setUI(new BasicSliderUI(this) {

            @Override
            protected void paintMajorTickForHorizSlider(
                Graphics g, Rectangle r, int x) {
                // getForeground and getBackground here resolve to this slider's colours, so ticks
                // follow the theme.
                g.setColor(getForeground());
                super.paintMajorTickForHorizSlider(g, r, x);
            }

            @Override
            protected void paintMinorTickForHorizSlider(
                Graphics g, Rectangle r, int x) {
                g.setColor(getForeground());
                super.paintMinorTickForHorizSlider(g, r, x);
            }

            @Override
            protected Dimension getThumbSize() {
                return new Dimension(15, 15);
            }

            @Override
            public void paintThumb(Graphics g) {
                final Rectangle r = thumbRect;
                final int w = r.width;
                final int h = r.height;
                // Moving the origin to the thumb's corner lets ThumbPainter and the oval draw from
                // 0,0.
                g.translate(r.x, r.y);
                ThumbPainter.paint(g);
                g.setColor(getBackground());
                g.fillOval(0, 0, w, h);
            }

            @Override public void paintFocus(Graphics g) { }

            @Override
            public void paintTrack(Graphics g) {
                Rectangle tr = trackRect;
                final int orientation = slider.getOrientation();
                if (orientation == JSlider.HORIZONTAL) {
                    g.translate(tr.x, tr.y);
                    g.setColor(getBackground());
                    // 2px line through the vertical middle of the track
                    final int m = tr.height / 2 - 1;
                    g.fillRect(0, m, tr.width, 2);
                    // Restores the origin so later painting is not offset by the track position.
                    g.translate(-tr.x, -tr.y);
                } else {
                    throw new UnsupportedOperationException();
                }
            }

        });
        // The colours are set after setUI; the UI reads them at paint time.
        setBackground(Theme.background);
        setForeground(Theme.foreground);
        setOpaque(false);
        setPaintLabels(true);
        setPaintTicks(true);
    }

    /**
     * Standard labels plus one styled label at the slider's minimum.
     */
    public Hashtable createLabelsWithMinimum(int inc, int start) {
        final Hashtable labels = super.createStandardLabels(inc, start);
        final JLabel minimumLabel = new JLabel(emptyString() + getMinimum());
        minimumLabel.setFont(getFont());
        minimumLabel.setForeground(getForeground());
        // Replaces any standard label already keyed at the minimum, for example when start equals
        // the minimum.
        labels.put(getMinimum(), minimumLabel);
        return labels;
    }

    private static String emptyString() {
        return new String();
    }

}

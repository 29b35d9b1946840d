/*
 * A scroll bar drawn in theme colours, with a plain rectangular thumb, a track filled only when
 * the bar is opaque, and zero-size disabled arrow buttons. The constructor copies colours from
 * Theme and installs the nested UI, which casts the bar it paints back to this class to read the
 * stored thumb colour.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

public final class ThemedScrollBar extends JScrollBar
{
	private final Color thumbColor;

	public ThemedScrollBar(final int orientation) {
		super(orientation);

		// Copied once, so a later change to Theme.scrollThumb does not reach a bar already built.
		this.thumbColor = Theme.scrollThumb;

		this.setUnitIncrement(32);
		this.setBackground(Theme.scrollTrack);
		// Not opaque, so paint skips filling the track and the background colour set above is not
		// drawn by paint.
		this.setOpaque(false);
		this.setUI(new ThemedScrollBarUI());
	}

	private static class ThemedScrollBarUI extends BasicScrollBarUI
	{
		public void paint(final Graphics g, final JComponent c) {
			final Graphics2D g2d = (Graphics2D)g;

			// The cast ties this UI to ThemedScrollBar; installing it on another scroll bar would
			// fail here.
			final ThemedScrollBar scrollBar = (ThemedScrollBar)c;

			// an opaque bar gets its track filled with the background first
			if (scrollBar.isOpaque()) {
				final Rectangle track = getTrackBounds();

				g2d.setColor(scrollBar.getBackground());
				g2d.fillRect(track.x, track.y, track.width, track.height);
			}

			final Rectangle bounds = getThumbBounds();

			// Skips painting when the thumb lies outside the region being repainted.
			if (!bounds.intersects(g2d.getClipBounds()))
				return;

			g2d.setColor(scrollBar.thumbColor);

			ThumbPainter.paint(g2d);

			g2d.fill(new Rectangle2D.Double(
				bounds.x,
				bounds.y,
				bounds.width,
				bounds.height
			));
		}



		private static JButton createButton() {
			final JButton button = new JButton();

			// Zero preferred and maximum size keeps the arrow buttons from taking space, so the
			// thumb and track fill the whole bar.
			button.setPreferredSize(new Dimension(0, 0));
			button.setMaximumSize(new Dimension(0, 0));
			button.setEnabled(false);
			button.setRequestFocusEnabled(false);
			button.setFocusable(false);

			return button;
		}

		protected JButton createDecreaseButton(final int orientation) {
			return createButton();
		}

		protected JButton createIncreaseButton(final int orientation) {
			return createButton();
		}
	}
}

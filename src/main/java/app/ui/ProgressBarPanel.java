/*
 * Paints a horizontal bar that fills the inner area in proportion to where value lies between
 * minimum and maximum, over a bar-background fill, inside a 2-pixel matte border with 1 pixel of
 * padding. Each setter repaints only when its value actually changes. All three values start at 0.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public final class ProgressBarPanel extends JPanel
{
	private long minimum, maximum, value;
	private final Color barBackgroundColor, barColor;
	
	
	
	public ProgressBarPanel ()
	{
		super.setOpaque(true);
		super.setBorder(new CompoundBorder(new MatteBorder(2, 2, 2, 2, Theme.border), new EmptyBorder(1, 1, 1, 1)));
		this.barBackgroundColor = Theme.barBackground;
		this.barColor = Theme.bar;
	}
	
	
	public void setValue (final long value)
	{
		// An unchanged value returns early and skips the repaint.
		if (value == this.value)
			return;
		this.value = value;
		this.repaint();
	}
	
	
	public void setMinimum (final long minimum)
	{
		if (minimum == this.minimum)
			return;
		this.minimum = minimum;
		this.repaint();
	}
	
	
	@Override
	protected void paintComponent (final Graphics graphics)
	{
		final Graphics2D g = (Graphics2D) graphics;
		final Insets insets = this.getInsets();
		
		// With minimum 10, maximum 90 and value 30, progress is 20 / 80 = 0.25.
		final double progress = (this.value - this.minimum) / (double) (this.maximum - this.minimum);
		// Scaled from the inner width, insets excluded; at width 206 (200 inside) and progress 0.25
		// this gives 50.
		final int barWidth = (int) ((this.getWidth() - insets.left - insets.right) * progress);
		
		g.setColor(this.barBackgroundColor);
		// The fill covers the full bounds, insets included, and Swing paints the border over it
		// afterwards.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(this.barColor);
		// The border insets are 3 on each side, so at barWidth 50 the bar starts at x 3 and is 50 wide.
		g.fillRect(insets.left, insets.top, barWidth, this.getHeight() - insets.top - insets.bottom);
	}
	
	
	public void setMaximum (final long maximum)
	{
		if (maximum == this.maximum)
			return;
		this.maximum = maximum;
		this.repaint();
	}
	
	
}

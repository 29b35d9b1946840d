/*
 * Renders each list entry as a label with the entry's name and a 16-pixel icon, which is
 * optionally joined with a badge image picked by the entry's marker state. The base renderer sets
 * colors and selection first, and this method then replaces the text, border and icon. The badge
 * image names are rebuilt at call time from masked long constants through longsToBytes and looked
 * up in ImageCache.
 */
package app.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

public final class IconListCellRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent (final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
	{
		final JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Any background that is not fully opaque is swapped for the theme color, so the cell
		// always paints a solid color.
		if (component.getBackground().getAlpha() != 255)
			component.setBackground(Theme.background);
		
		// Values must be IconEntry or null, since any other type fails this cast with a
		// ClassCastException.
		final IconEntry entry = (IconEntry) value;
		// A null value returns the base renderer's label with no name or icon changes.
		if (entry == null)
			return component;
		
		component.setText(entry.getInfo().getName());
		component.setBorder(new EmptyBorder(0, 5, 0, 0));
		final Image iconImage = entry.getIcon().getScaledInstance(16, 16, Image.SCALE_FAST);
		if (entry.getInfo().hasMarker())
		{
			// The marker image is drawn to the right of the entry's icon.
			if (entry.getInfo().isMarkerSet())
			{
				// A set marker picks the primary badge and an unset one picks the secondary badge;
				// both are composed the same way.
				final Image badgeImage = ImageCache.getImage(IconListCellRenderer.primaryBadgeName());
				
				final int badgeGap = 3;
				// The canvas is 16 + 16 + 3 = 35 pixels wide: the icon covers x 0 to 15, x 16 to
				// 18 stays transparent through ARGB, and the badge starts at x 19.
				final BufferedImage result = new BufferedImage(16 + 16 + badgeGap, 16, BufferedImage.TYPE_INT_ARGB);
				final Graphics gResult = result.getGraphics();
				gResult.drawImage(iconImage, 0, 0, null);
				gResult.drawImage(badgeImage, 16 + badgeGap, 0, null);
				// Disposing releases the image's graphics context once both images are drawn.
				gResult.dispose();
				
				component.setIcon(new ImageIcon(result));
			}
			else
			{
				final Image badgeImage = ImageCache.getImage(IconListCellRenderer.secondaryBadgeName());
				
				final int badgeGap = 3;
				final BufferedImage result = new BufferedImage(16 + 16 + badgeGap, 16, BufferedImage.TYPE_INT_ARGB);
				final Graphics gResult = result.getGraphics();
				gResult.drawImage(iconImage, 0, 0, null);
				gResult.drawImage(badgeImage, 16 + badgeGap, 0, null);
				gResult.dispose();
				
				component.setIcon(new ImageIcon(result));
			}
		}
		else
			component.setIcon(new ImageIcon(iconImage));
		
		return component;
	}
	
	// Unmasks each long with the given key and splits it into little-endian bytes.
	private static byte[] longsToBytes(final long[] values, final long xor)
	{
		// Each long yields eight bytes, lowest first: byte j holds bits 8j to 8j+7 of the unmasked
		// value, so three longs give 24 bytes.
		final byte[] result = new byte[values.length * 8];
		for (int i = 0; i < values.length; i ++)
			for (int j = 0; j < 8; j ++)
				result[i * 8 + j] = (byte) ((values[i] ^ xor) >>> (j * 8) & 0xFF);
		return result;
	}
	
	private static String primaryBadgeName ()
	{
		final long[] result = new long[3];
		result[0] = 4964125909194806845L;
		result[1] = 5955169615093223972L;
		result[2] = 2489203452094027838L;
		// Only the first 18 of the 24 bytes are kept and decoded with the platform default
		// charset.
		return new String(Arrays.copyOf(IconListCellRenderer.longsToBytes(result, 2489203452094054224L), 18));
	}
	
	private static String secondaryBadgeName ()
	{
		final long[] result = new long[2];
		result[0] = 6798175025157805291L;
		result[1] = 3971595654340449509L;
		// Only the first 15 of the 16 bytes are kept.
		return new String(Arrays.copyOf(IconListCellRenderer.longsToBytes(result, 3997682736438246278L), 15));
	}
}

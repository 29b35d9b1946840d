/*
 * A borderless JButton that draws an optional image centered over its label and tints its
 * background for hover, press and disabled states. ButtonUi reads the image through the static
 * accessors when painting. MouseHandler sets the hover and active flags and then calls refresh,
 * which recomputes the displayed color from backgroundColor.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

import lombok.NonNull;

public final class IconButton extends JButton {

	/**
	 * scaledIcon caches the image last drawn; setIconImage clears it so the next paint rebuilds it
	 * from the new image.
	 */
	private Image iconImage;
	private Image scaledIcon;
	private Color backgroundColor;

	private boolean fitIcon;
	private boolean hover;
	private boolean active;

	public IconButton(String name) {
		super(name);
		setBackground(backgroundColor = Theme.background);
		setForeground(Theme.foreground);
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setUI(new ButtonUi(this));
		addMouseListener(new MouseHandler(this));
		this.fitIcon = true;
	}

	public void setBackgroundColor(@NonNull Color value) {
		if (value == null) {
			throw new NullPointerException(buildText());
		}
		backgroundColor = value;
		// A translucent color turns opacity off, yet ButtonUi still fills the background because
		// the alpha is below 255.
		if (value.getAlpha() != 255) {
			setOpaque(false);
		}
		updateBackground();
	}

	public void setIconImage(Image value) {
		iconImage = value;
		scaledIcon = null;
	}

	public void setFitIcon(boolean value) {
		fitIcon = value;
	}

	private void paintIcon(Graphics g) {
		int width;
		int height;

		// true once scaledIcon holds the image to draw
		boolean iconReady = false;
		// Fit mode scales the image to 90% of the button's shorter side while keeping the image's
		// aspect ratio; e.g. a 200x100 button with a 64x32 image gives height 90 and width 180.
		if (fitIcon) {
			height = getHeight();
			width = getWidth();

			double scale = 0.9;
			if (width > height) {
				height *= scale;
				width = (int) (height * ((double) iconImage.getWidth(null) / iconImage.getHeight(null)));
			} else {
				width *= scale;
				height = (int) (width * ((double) iconImage.getHeight(null) / iconImage.getWidth(null)));
			}
			// The image is rescaled only when the target size changes, so repeated paints at one
			// size reuse the cached instance.
			if (scaledIcon == null || scaledIcon.getWidth(null) != width || scaledIcon.getHeight(null) != height) {
				scaledIcon = iconImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			}
			iconReady = true;
		} else {
			width = iconImage.getWidth(null);
			height = iconImage.getHeight(null);
		}
		// Without fitting, the original image is drawn at its own size.
		if (!iconReady) {
			scaledIcon = iconImage;
		}
		// Centers the image; one larger than the button gets negative offsets.
		int x = (getWidth() - width) / 2;
		int y = (getHeight() - height) / 2;
		g.drawImage(scaledIcon, x, y, null);
	}

	public static Image getIconImage(IconButton button) {
		return button.iconImage;
	}

	public static void paintIcon(IconButton button, Graphics g) {
		button.paintIcon(g);
	}

	public static boolean setHover(IconButton button, boolean value) {
		button.hover = value;
		return value;
	}

	public static void refresh(IconButton button) {
		button.updateBackground();
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		updateBackground();
	}

	/**
	 * An enabled button shows the base color, or a brighter one while hovered or pressed;
	 * translucent colors also have their alpha multiplied by 1.4 and capped at 255, e.g. alpha 100
	 * becomes 140.
	 */
	private void updateBackground() {
		if (isEnabled()) {
			if (active || hover) {
				Color color;
				if (backgroundColor.getAlpha() == 255) {
					color = backgroundColor.brighter();
				} else {
					color = backgroundColor.brighter();
					int alpha = (int) (Math.min(255, color.getAlpha() * 1.4));
					color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
				}
				setBackground(color);
			} else {
				setBackground(backgroundColor);
			}
		} else {
			// A disabled button shows a gray made from the mean of red, green and blue, keeping
			// the alpha; e.g. (30, 60, 90) gives (60, 60, 60).
			Color color = backgroundColor;
			int avg = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
			setBackground(new Color(avg, avg, avg, color.getAlpha()));
		}
	}

	public static boolean setActive(IconButton button, boolean active) {
		button.active = active;
		return active;
	}

	// Decodes the message of the null check in setBackgroundColor.
	private static String buildText() {
		long[] values = new long[6];
		values[0] = -5015328955968581657L;
		values[1] = -1190949316577785109L;
		values[2] = -6169376351863169556L;
		values[3] = -5015699461254525215L;
		values[4] = -6473081203309149463L;
		values[5] = -3527753473618718986L;
		byte[] arr = Arrays.copyOf(longsToBytes(values, -3527855056929919355L), 46);
		return new String(arr, 0, 46);
	}

	// Unpacks each value, XORed with the key, into eight little-endian bytes.
	private static byte[] longsToBytes(long[] arr, long key) {
        byte[] bytes = new byte[8 * arr.length];
        for(int j = 0; j<arr.length; ++j) {
            for(int i = 0; i< 8; ++i) {
                bytes[j*8 + i] = (byte) (((arr[j] ^ key) >> (i * 8)) & 0xFF);
            }
        }
        return bytes;
	}

}

package app.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class ImageLoader {
    /**
     * The image of that name from the program's resources, or null when there is none (ImageCache
     * keeps no null, so the name is tried again next time).
     */
    static Image load(String name) {
        try (InputStream stream = ImageLoader.class.getClassLoader().getResourceAsStream(name)) {
            return stream == null ? null : ImageIO.read(stream);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * The image recoloured to the given colour, its alpha kept.
     */
    static Image tint(Image image, Color color) {
        BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setComposite(AlphaComposite.SrcIn);
        g.setColor(color);
        g.fillRect(0, 0, result.getWidth(), result.getHeight());
        g.dispose();
        return result;
    }
}

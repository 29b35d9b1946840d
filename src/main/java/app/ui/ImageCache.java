/*
 * Keeps one image per name for the whole process, loading it through ImageLoader on first request.
 */
package app.ui;

import java.awt.Image;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

public final class ImageCache
{
	private static final Map<String, Image> images = new ConcurrentHashMap<>();

	public static Image getImage(final @NonNull String name) {
		// computeIfAbsent loads each name once even under concurrent calls; a null result is not
		// stored.
		return images.computeIfAbsent(name, ImageLoader::load);
	}
}

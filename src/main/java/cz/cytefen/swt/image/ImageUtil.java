/*
 * A registry of shared images loaded from the classpath, kept for the life of the application.
 */
package cz.cytefen.swt.image;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class ImageUtil {

    private static final Map<String, Image> images = new HashMap<>();

    /**
     * Loads the classpath image at path on the default Display under key; a key already
     * registered keeps its image.
     */
    public static void put(String key, String path) {
        images.computeIfAbsent(key, k -> new Image(Display.getDefault(),
                new ImageData(ImageUtil.class.getResourceAsStream(path))));
    }

    public static Image get(String key) {
        return images.get(key);
    }

}

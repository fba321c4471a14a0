/*
 * Maps image file names to SWT image type constants by their suffix and loads image data from a
 * file path.
 */
package cz.cytefen.swt.image;

import cz.cytefen.file.PathUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;

public class SwtImageFileUtil {

    /**
     * The suffix is matched case-insensitively and includes its dot, so "Photo.JPEG" gives
     * SWT.IMAGE_JPEG. Any other suffix throws IllegalStateException instead of returning a
     * default.
     */
    public static int getSwtImageType(String filename) {
        String[] strings = PathUtil.parseFullPathSuffix(filename);
        int imageType;
        switch (strings[1].toLowerCase()) {
        case ".bmp":
            imageType = SWT.IMAGE_BMP;
            break;
        case ".ico":
            imageType = SWT.IMAGE_ICO;
            break;
        case ".jpg":
        case ".jpeg":
            imageType = SWT.IMAGE_JPEG;
            break;
        case ".png":
            imageType = SWT.IMAGE_PNG;
            break;
        default:
            throw new IllegalStateException("Unexpected value: " + strings[1].toLowerCase());
        }
        return imageType;
    }

    public static ImageData loadImageData(File file) throws IOException {
        // The file's path string is handed to the SWT ImageData constructor, which reads and
        // decodes the image from disk.
        return new ImageData(file.toString());
    }

}

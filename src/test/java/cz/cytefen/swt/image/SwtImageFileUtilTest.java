/*
 * Tests SwtImageFileUtil. The image type comes from the suffix of the file name with case ignored,
 * and an unknown or missing suffix throws IllegalStateException. An image saved by ImageLoader
 * must read back with its size and pixel pattern intact.
 */
package cz.cytefen.swt.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwtImageFileUtilTest {

    @Test
    void typeFromSuffixInAnyCase() {
        assertEquals(SWT.IMAGE_BMP, SwtImageFileUtil.getSwtImageType("/a.b/c.BMP"));
        assertEquals(SWT.IMAGE_ICO, SwtImageFileUtil.getSwtImageType("icon.ico"));
        assertEquals(SWT.IMAGE_JPEG, SwtImageFileUtil.getSwtImageType("Photo.JPEG"));
        assertEquals(SWT.IMAGE_JPEG, SwtImageFileUtil.getSwtImageType("photo.Jpg"));
        assertEquals(SWT.IMAGE_PNG, SwtImageFileUtil.getSwtImageType("*.png"));
        assertThrows(IllegalStateException.class, () -> SwtImageFileUtil.getSwtImageType("a.gif"));
        // The ".png" belongs to a folder; the name "b" has no suffix.
        assertThrows(IllegalStateException.class, () -> SwtImageFileUtil.getSwtImageType("/a.png/b"));
    }

    @Test
    void loadsImageWrittenByImageLoader(@TempDir Path dir) throws IOException {
        // A 3 x 2, 32-bit direct image; every pixel is 0 except (1,1).
        ImageData written = new ImageData(3, 2, 32, new PaletteData(0xFF00, 0xFF0000, 0xFF000000));
        written.setPixel(1, 1, 0xFF0000);
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { written };
        File file = dir.resolve("x.png").toFile();
        loader.save(file.toString(), SwtImageFileUtil.getSwtImageType(file.getName()));

        ImageData read = SwtImageFileUtil.loadImageData(file);
        assertEquals(3, read.width);
        assertEquals(2, read.height);
        // Read pixels are compared only with each other, so the test does not depend on the depth
        // or masks of the loaded data: the changed pixel differs from (0,0), and the untouched
        // (2,1) matches it.
        assertNotEquals(read.getPixel(0, 0), read.getPixel(1, 1));
        assertEquals(read.getPixel(0, 0), read.getPixel(2, 1));
    }
}

/*
 * Draws "WWWW" labels on a white 300 x 200 image and checks from its pixels that
 * SkipOverlapLabeler refuses a label whose box shares even one pixel row with an earlier label,
 * draws one that only touches an earlier label's edge, and draws opaque labels too.
 */
package cz.cytefen.swt.labeler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class SkipOverlapLabelerTest {

    private static boolean blank(ImageData data, int x, int y, int width, int height) {
        // Pixel (0,0) lies outside every label, so it serves as the white reference.
        int white = data.getPixel(0, 0);
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if (data.getPixel(i, j) != white) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    void skipsLabelsOverlappingDrawnOnes() {
        Display display = Display.getDefault();
        Image image = new Image(display, 300, 200);
        GC gc = new GC(image);
        gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        gc.fillRectangle(0, 0, 300, 200);
        Labeler labeler = new SkipOverlapLabeler(160);
        Point size = gc.textExtent("WWWW");

        assertTrue(labeler.drawLabel(gc, "WWWW", 10, 10, true));
        // This box starts one row above the first label's bottom, so the two share one row and the
        // label is refused.
        assertFalse(labeler.drawLabel(gc, "WWWW", 10, 10 + size.y - 1, true));
        // This box starts exactly at the first label's right edge; boxes that only touch are
        // expected not to overlap.
        assertTrue(labeler.drawLabel(gc, "WWWW", 10 + size.x, 10, true));
        assertTrue(labeler.drawLabel(gc, "WWWW", 10, 100, false));
        gc.dispose();

        ImageData data = image.getImageData();
        assertFalse(blank(data, 10, 10, size.x, size.y));
        // This area covers the rows of the refused label below the row it shares with the first,
        // so it must be blank.
        assertTrue(blank(data, 10, 10 + size.y, size.x, size.y - 1));
        assertFalse(blank(data, 10 + size.x, 10, size.x, size.y));
        assertFalse(blank(data, 10, 100, size.x, size.y));
        image.dispose();
    }
}

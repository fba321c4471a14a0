/*
 * Draws text labels on a GC, skipping any label whose text box would overlap a label this instance
 * has already drawn.
 */
package cz.cytefen.swt.labeler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * If the box is overlapping with exists, it does not draw at all
 */
public class SkipOverlapLabeler implements Labeler {

    /**
     * Bounding boxes of every label drawn so far. Each new label is tested against all of them.
     */
    private List<Rectangle> rectangles = new ArrayList<>();
    /**
     * The default of 255 makes a non-transparent label draw in one pass with the GC's current
     * alpha.
     */
    private int alphaForNonTransparent = 255;

    public SkipOverlapLabeler() {
    }

    public SkipOverlapLabeler(int alphaForNonTransparent) {
        this.alphaForNonTransparent = alphaForNonTransparent;
    }

    @Override
    public boolean drawLabel(GC gc, String text, int x, int y, boolean transparent) {
        Point textExtent = gc.textExtent(text);
        Rectangle drawRect = new Rectangle(x, y, textExtent.x, textExtent.y);
        for (Rectangle rectangle: rectangles) {
            if (rectangle.intersects(drawRect)) {
                // A rejected label is neither drawn nor recorded, so it cannot block later labels.
                return false;
            }
        }
        // The background and text are drawn first at the reduced alpha, then the GC alpha is
        // restored. The text is drawn again transparently, so the background is translucent and
        // the text stays at the original alpha.
        if (!transparent && alphaForNonTransparent != 255) {
            int origAlpha = gc.getAlpha();
            gc.setAlpha(alphaForNonTransparent);
            gc.drawText(text, x, y, transparent);
            gc.setAlpha(origAlpha);
            gc.drawText(text, x, y, true);
        } else {
            gc.drawText(text, x, y, transparent);
        }
        rectangles.add(drawRect);
        return true;
    }

}

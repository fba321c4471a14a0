package cz.cytefen.swt.labeler;

import org.eclipse.swt.graphics.GC;

public interface Labeler {

    /**
     * @return true when the label was drawn
     */
    boolean drawLabel(GC gc, String text, int x, int y, boolean transparent);

}

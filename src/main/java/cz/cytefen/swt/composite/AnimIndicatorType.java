package cz.cytefen.swt.composite;

/**
 * Selects the frame set of an AnimatedIndicator.
 */
public enum AnimIndicatorType {
    LINE, WHEEL
}

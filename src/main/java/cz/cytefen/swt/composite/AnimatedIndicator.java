/*
 * Shows a looping frame animation inside an SWT label. The constructor loads classpath PNG
 * resources into Images. start runs a virtual thread that steps through the frames and posts each
 * one to the UI thread with asyncExec. stop clears the shared running flag, so that loop exits and
 * a final asyncExec blanks the image and tooltip. Clicks on the label go to an optional callback,
 * and computeSize reports a fixed size once both width and height are set. The frame images are
 * disposed when setFrames replaces them or when the composite is disposed.
 */
package cz.cytefen.swt.composite;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AnimatedIndicator extends Composite {
    /**
     * The label fills the whole composite through FillLayout and is the only widget that shows
     * frames and the tooltip.
     */
    private Label imageLabel;
    /**
     * Set on the UI thread by start and stop, and read by the animation thread as its loop
     * condition.
     */
    private volatile boolean running = false;
    /**
     * Raised by every start, so a loop left from an earlier start ends instead of running beside
     * the new one.
     */
    private volatile int generation = 0;
    private Image[] frames;
    /**
     * Milliseconds between frames; it is read on every loop iteration, so a change takes effect at
     * the next sleep.
     */
    private int frameDelay = 200;
    /**
     * -1 means unset; until both width and height are set, computeSize falls back to the layout's
     * own size.
     */
    private int width = -1;
    private int height = -1;
    
    private Consumer<MouseEvent> onClickCallback;

    private static final String[] ANIM_LINE_IMAGES = {
        "/image/cir1.png",
        "/image/cir2.png",
        "/image/cir3.png",
        "/image/cir4.png",
        "/image/cir5.png"
    };
    private static final String[] ANIM_WHEEL_IMAGES = {
        "/image/spinneri_frame_1.png",
        "/image/spinneri_frame_2.png",
        "/image/spinneri_frame_3.png",
        "/image/spinneri_frame_4.png",
        "/image/spinneri_frame_5.png",
        "/image/spinneri_frame_6.png",
        "/image/spinneri_frame_7.png",
        "/image/spinneri_frame_8.png"
    };

    /**
     * Defaults to the five-frame line animation.
     */
    public AnimatedIndicator(Composite parent, int style) {
        this(parent, style, ANIM_LINE_IMAGES);
    }
    
    public AnimatedIndicator(Composite parent, int style, AnimIndicatorType animIndicatorType) {
        this(parent, style, imagePaths(animIndicatorType));
    }
    
    /**
     * Each path is resolved with getResourceAsStream; a leading slash makes it relative to the
     * classpath root. Each decoded ImageData becomes an Image on the default Display, and this
     * composite owns those images.
     */
    public AnimatedIndicator(Composite parent, int style, String[] animationImagePaths) {
        super(parent, style);
        setLayout(new FillLayout());
        imageLabel = new Label(this, SWT.NONE);
        // A mouse-button press on the label counts as a click and is routed to handleClick.
        imageLabel.addMouseListener(MouseListener.mouseDownAdapter(this::handleClick));
        ImageData[] imageData = Arrays.stream(animationImagePaths).map(path -> {
            try (InputStream in = AnimatedIndicator.class.getResourceAsStream(path)) {
                return new ImageData(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).toArray(ImageData[]::new);
        Image[] result = new Image[imageData.length];
        for (int i = 0; i < imageData.length; i++) {
            result[i] = new Image(Display.getDefault(), imageData[i]);
        }
        this.frames = result;
        // The frames are freed on the Dispose event, which also comes when the parent shell closes
        // and releases this composite without calling dispose.
        addListener(SWT.Dispose, event -> {
            if (frames == null) return;
            for (Image img : frames) {
                if (img != null && !img.isDisposed()) img.dispose();
            }
        });
    }

    /**
     * The switch expression covers both enum constants; a null argument makes the switch throw
     * NullPointerException.
     */
    private static String[] imagePaths(AnimIndicatorType animIndicatorType) {
        return switch (animIndicatorType) {
            case LINE -> ANIM_LINE_IMAGES;
            case WHEEL -> ANIM_WHEEL_IMAGES;
        };
    }

    /**
     * The current frames are disposed before the new array is stored, and the new images become
     * owned by this widget until the next replacement or dispose. The label stops showing a frame
     * that is disposed here.
     */
    public void setFrames(Image[] frames) {
        for (Image img : this.frames) {
            if (img != null && imageLabel.getImage() == img) imageLabel.setImage(null);
            if (img != null && !img.isDisposed()) img.dispose();
        }
        this.frames = frames;
    }

    public void start() {
        // Calling start while already running does nothing, and an empty frame set gives nothing
        // to animate.
        if (running || frames == null || frames.length == 0) return;
        running = true;
        int myGeneration = ++generation;
        Thread.ofVirtual().start(() -> {
            int index = 0;
            while (running && myGeneration == generation && !isDisposed()) {
                // setFrames may swap the array at any time, so each tick reads it once; an empty
                // array shows no frame. The frame is captured in a local, so the posted lambda
                // shows the frame chosen on this tick, unless setFrames has disposed it meanwhile.
                Image[] current = frames;
                Image frame = current.length == 0 ? null : current[index % current.length];
                Display.getDefault().asyncExec(() -> {
                    if (!imageLabel.isDisposed() && (frame == null || !frame.isDisposed())) {
                        imageLabel.setImage(frame);
                    }
                });
                // Wraps around; with 5 frames the index runs 0, 1, 2, 3, 4, 0.
                index = current.length == 0 ? 0 : (index + 1) % current.length;
                try {
                    // An interrupt only cuts the current sleep short; the loop ends only through
                    // the running flag, a newer start or disposal.
                    Thread.sleep(frameDelay);
                } catch (InterruptedException e) { /* ignore */ }
            }
            // Clear image when animation stops; a loop replaced by a newer start leaves that to it.
            if (myGeneration != generation) return;
            Display.getDefault().asyncExec(() -> {
                if (!imageLabel.isDisposed()) {
                    imageLabel.setImage(null);
                    imageLabel.setToolTipText(null);
                }
            });
        });
    }

    /**
     * This only clears the flag, so the thread notices after its current sleep, up to frameDelay
     * ms later.
     */
    public void stop() {
        running = false;
    }
    
    public boolean isRunning() {
        return running;
    }

    public void setFrameDelay(int ms) {
        this.frameDelay = ms;
    }

    /**
     * Posted through asyncExec so it can be called from any thread; it runs in order with the
     * queued frame updates.
     */
    public void setTooltip(String tooltip) {
        Display.getDefault().asyncExec(() -> {
            if (!imageLabel.isDisposed()) {
                imageLabel.setToolTipText(tooltip);
            }
        });
    }

    @Override
    public void dispose() {
        // The flag is cleared first so the loop exits; the owned frames are freed by the Dispose
        // listener that super.dispose triggers.
        stop();
        super.dispose();
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Example: with width 40 and height 20, wHint SWT.DEFAULT and hHint 30 give a size of (40,
        // 30).
        if (width == -1 || height == -1) {
            return super.computeSize(wHint, hHint, changed);
        }
        int useWidth = width;
        int useHeight = height;
        if (wHint != SWT.DEFAULT) useWidth = wHint;
        if (hHint != SWT.DEFAULT) useHeight = hHint;
        return new Point(useWidth, useHeight);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    // TEST
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());

        // Create indicator with the wheel animation
        AnimatedIndicator indicator = new AnimatedIndicator(shell, SWT.BORDER, AnimIndicatorType.WHEEL);
        indicator.setFrameDelay(100);

        shell.setSize(200, 200);
        shell.open();

        // Start animation
        indicator.start();

        // Stop after 15 seconds
        display.timerExec(15000, indicator::stop);

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }
    
    /**
     * Does nothing until setOnClickCallback has supplied a consumer.
     */
    private void handleClick(MouseEvent mouseEvent) {
        if (onClickCallback != null) {
            onClickCallback.accept(mouseEvent);
        }
    }

    public void setOnClickCallback(Consumer<MouseEvent> onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

}

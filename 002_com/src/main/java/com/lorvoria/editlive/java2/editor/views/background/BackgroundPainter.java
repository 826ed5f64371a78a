/*
 * Paints a Swing text view's CSS background as a fill color plus an optional image, which can be
 * tiled. update reads the view's attributes: the background color (a table cell with no color
 * takes its parent's), the repeat mode, the image URL resolved against the style sheet base, the
 * margins, the padding and the position. It also starts an asynchronous image load whose callback
 * stores the image and repaints the container. paint fills the allocation minus the margins, then
 * draws the image, positioned and tiled by repeat mode, inside a clip that is restored afterwards.
 * The repeat constants are read reflectively at class load and matched by identity, so update must
 * run before paint shows anything.
 */
package com.lorvoria.editlive.java2.editor.views.background;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.css.EBackgroundPosition;
import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.css.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.views.border.BorderUtils;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.ImageCallback;
import com.lorvoria.editlive.util.CSSUtils;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Field;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

/**
 * This class is responsible for painting the background of a View
 */
public class BackgroundPainter {
    private static final Log log = LogFactory
        .getLog(
            "com.lorvoria.editlive.java2.editor.view.background.BackgroundPainter"
        );

    /**
     * Compared by identity with the view's repeat attribute. If the reflective lookup fails, all
     * three constants are null, so a null repeat matches this one and the image is drawn once.
     */
    private static final Object BACKGROUND_NO_REPEAT;

    private static final Object BACKGROUND_REPEAT_X;

    private static final Object BACKGROUND_REPEAT_Y;

    /**
     * Refreshed by update from the view's margins and subtracted from the allocation in
     * getPaintAllocation.
     */
    protected Insets _margin = new Insets(0, 0, 0, 0);

    /**
     * Refreshed from the view's padding by update.
     */
    protected Insets _parentPadding = new Insets(0, 0, 0, 0);

    /**
     * Null means the image is placed at the top-left corner of the painted area.
     */
    private EBackgroundPosition _position;

    /**
     * Null means no fill is painted, only the image if there is one.
     */
    private Color _color = null;

    private Object _repeat = null;

    /**
     * Null when the view has no background-image attribute; if building the URL throws, the
     * previous value is kept.
     */
    private URL _imageURL = null;

    private Image _image = null;

    /**
     * Set before a load starts and cleared by the callback, so repeated update calls do not start
     * a second load while one is pending.
     */
    private boolean _loadingImage = false;

    /**
     * Once a load returns null, no later update starts another load, even if the URL changes.
     */
    private boolean _imageFailed = false;

    private HttpManager _imageLoader = null;

    private View _view;

    private ThreadPool _threadPool;

    /**
     * Holds the CSS class after its first load through loadClass.
     */
    static Class cssClassCache;

    static {
        Class cssClass, cssValue;
        // Start at null so any constant that cannot be read ends up null rather than unassigned.
        Object cssNoRepeatValue, cssRepeatX, cssRepeatY;
        cssNoRepeatValue = cssRepeatX = cssRepeatY = null;

        try {
            cssValue = cssClassCache ==
                null ? (cssClassCache = loadClass("javax.swing.text.html.CSS")) :
                cssClassCache;
            // The repeat constants live on the nested CSS$Value class, so it is found by name
            // among the declared nested classes. setAccessible lets its static fields be read
            // whatever their modifiers.
            Class[] cssValueClasses = cssValue.getDeclaredClasses();

            for (int i = 0; i < cssValueClasses.length; i++) {
                if (cssValueClasses[i].getName().equals(
                    "javax.swing.text.html.CSS$Value")
                ) {
                    cssClass = cssValueClasses[i];
                    Field field = cssClass
                        .getDeclaredField("BACKGROUND_NO_REPEAT");
                    field.setAccessible(true);
                    cssNoRepeatValue = field.get(null);
                    field = cssClass.getDeclaredField("BACKGROUND_REPEAT_X");
                    field.setAccessible(true);
                    cssRepeatX = field.get(null);
                    field = cssClass.getDeclaredField("BACKGROUND_REPEAT_Y");
                    field.setAccessible(true);
                    cssRepeatY = field.get(null);

                    // Only the first matching nested class is read.
                    break;
                }
            }

        } catch (Exception e) {
            // Constants read before the failure keep their values; the rest stay null.
            log.error("Failed to get background CSS attribute values.", e);
        }

        BACKGROUND_NO_REPEAT = cssNoRepeatValue;
        BACKGROUND_REPEAT_X = cssRepeatX;
        BACKGROUND_REPEAT_Y = cssRepeatY;
    }

    /**
     * @param view - the View for which this object is painting.
     * @param pool - the ThreadPool to use for async loading of images.
     */
    public BackgroundPainter(View view, ThreadPool pool) {
        _view = view;
        _threadPool = pool;
    }

    /**
     * Recomputes every cached background property from the view's current attributes; call it
     * whenever those attributes change, and before paint.
     */
    public void update() {
        final AttributeSet _viewAttr = _view.getAttributes();

        try {
            _color = EColorValue.parseCSSValue(_viewAttr
                .getAttribute(
                    CSS.Attribute.BACKGROUND_COLOR
                )
            );

            // Lets a cell take its row's background: a cell with no parseable color uses the
            // parent view's color.
            if (_color == null &&
                ElementUtils.isATableCell(_view.getElement()) &&
                _view.getParent() != null &&
                _view.getParent().getAttributes() != null
            ) {
                _color = EColorValue.parseCSSValue(_view
                    .getParent()
                    .getAttributes()
                    .getAttribute(
                        CSS.Attribute.BACKGROUND_COLOR
                    )
                );
            }

        } catch (Exception e) {
            // If parsing throws, _color is not reassigned and keeps its value from the previous
            // update.
            log
                .debug(
                    "An exception occurred while parsing the " +
                    "background color attribute.",
                     e
                 );
        }

        _repeat = _viewAttr.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);

        Object url = _viewAttr.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);

        if (url != null) {
            try {
                HTMLDocument doc = (HTMLDocument)_view.getDocument();

                _imageURL = CSSUtils
                    .getURL(
                        doc.getStyleSheet().getBase(),
                        url.toString()
                    );

            } catch (Exception e) {
                log.debug("Failed to create background image url.", e);
            }

        } else {
            // Clearing the image here is what stops paint from drawing an image whose attribute
            // was removed.
            _imageURL = null;
            _image = null;
        }

        if (_imageURL != null && !_loadingImage && !_imageFailed) {

            /*
            While an image is loading, or after it has failed once, later
            calls to update skip this section.
             */

            _loadingImage = true;
            _imageLoader = new HttpManagerImpl();

            // May be called from a pool thread. The container is repainted only on success and
            // only when the view is still attached.
            ImageCallback imageCallback = new ImageCallback() {
                public void imageLoaded(Image image, boolean errorOnLoading) {
                    _loadingImage = false;
                    _image = image;
                    _imageFailed = _image == null;

                    if (!_imageFailed && _view.getContainer() != null) {
                        _view.getContainer().repaint();
                    }
                }
            };

            _imageLoader
                .getImageAsync(
                    _imageURL,
                    _threadPool,
                    imageCallback
                );

            // The painter keeps no reference to the loader; the callback alone carries the result
            // back.
            _imageLoader = null;
        }

        BorderUtils.updateMargins(_margin, _viewAttr);
        BorderUtils.updatePadding(_parentPadding, _viewAttr);
        _position = EBackgroundPosition
            .parseCSSValue(_viewAttr.getAttribute(CSS.Attribute.BACKGROUND_POSITION));
    }

    /**
     * Added to the top margin in getPaintAllocation, on top of the CSS margin.
     */
    private int _extraTopMargin;

    /**
     * @param extraTopMargin - Extra top margin to add to the view.
     */
    public void setExtraTopMargin(int extraTopMargin) {
        _extraTopMargin = extraTopMargin;
    }

    /**
     * @param g - Graphics to paint onto
     * @param shape - Shape Representing the Allocation the View has
     */
    public void paint(final Graphics g, final Shape shape) {
        Rectangle alloc = ViewUtils
            .convertToRectangle(shape);

        // The painted area excludes the margins, so neither the fill nor the image covers them.
        alloc = getPaintAllocation(alloc);

        if (_color != null) {
            g.setColor(_color);
            g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
        }

        final Container container = _view.getContainer();

        // The container also serves as the ImageObserver for the image's size and for drawing.
        if (_image != null && container != null) {
            paintBackgroundImage(g, alloc, container);
        }
    }

    private void paintBackgroundImage(Graphics g, Rectangle alloc, Container container) {
        // Saved so it can be restored after the image is clipped to the allocation.
        final Rectangle clip = g.getClipBounds();
        final int width = _image.getWidth(container);
        final int height = _image.getHeight(container);
        float paintX;
        float paintY;

        //clip the rect so we don't paint over other content
        g.clipRect(alloc.x, alloc.y, alloc.width, alloc.height);

        if (_position != null) {
            paintX = _position.getHorizontalPosition();
            paintY = _position.getVerticalPosition();

            final int fontSize = ((ViewAttributeSet) _view.getAttributes())
                .getFontSize();

            // A percentage aligns the same fraction of the image and of the box. Example: alloc.x
            // 10, width 200, image 50, fraction 0.5 gives 10 + 100 - 25 = 85, which centres the
            // image.
            if (_position.isHorizontalPositionRelativeToSize()) {
                paintX = (alloc.x + alloc.width * paintX) - width * paintX;
            } else if (_position.isHorizontalPositionRelativeToFontSize()) {
                // Font-relative units scale by the view's font size: 2 with a 12 pt font gives
                // alloc.x + 24.
                paintX = alloc.x + paintX * fontSize;
            } else {
                // Otherwise the value is a plain offset from the left edge of the allocation.
                paintX += alloc.x;
            }

            if (_position.isVerticalPositionRelativeToSize()) {
                paintY = (alloc.y + alloc.height * paintY) - height * paintY;
            } else if (_position.isVerticalPositionRelativeToFontSize()) {
                paintY = alloc.y + paintY * fontSize;
            } else {
                paintY += alloc.y;
            }

        } else {
            paintX = alloc.x;
            paintY = alloc.y;
        }

        // A single image is drawn only if its rectangle overlaps the clip, or if there is no clip
        // at all.
        if (_repeat == BACKGROUND_NO_REPEAT) {
            if (clip == null || !(((paintX + width <= clip.x) ||
                     (paintY + height <= clip.y)) ||
                    ((paintX >= clip.x + clip.width) ||
                     (paintY >= clip.y + clip.height)))
            ) {
                g.drawImage(
                    _image,
                    (int) paintX,
                    (int) paintY,
                    width,
                    height,
                    null,
                    _view.getContainer()
                );
            }

        } else {
            float minX = paintX;
            float minY = paintY;
            float maxX;
            float maxY;

            // A size that is unknown or zero would make the tiling loops step by zero and never
            // end, so the method restores the clip and returns.
            if (width <= 0 || height <= 0) {
                g.setClip(clip);

                return;
            }

            // For repeat-x, maxY = minY + 1 lets the downward loop in paintVerticalRepeat run
            // exactly once per column, and that method skips the upward loop for repeat-x.
            if (_repeat == BACKGROUND_REPEAT_X) {
                maxX = alloc.x + alloc.width;
                maxY = minY + 1;
            } else if (_repeat == BACKGROUND_REPEAT_Y) {
                maxX = minX + 1;
                maxY = alloc.y + alloc.height;
            } else {
                maxX = alloc.x + alloc.width;
                maxY = alloc.y + alloc.height;
            }

            // Tiles rightward from the positioned image, up to and including a tile that starts
            // exactly at the right edge.
            for (float spotX = minX; spotX <= maxX; spotX += width) {
                paintVerticalRepeat(g, alloc, width, height, spotX, minY, maxY);
            }

            if (_repeat != BACKGROUND_REPEAT_Y) {
                // Tiles leftward while a tile still reaches into the box. With alloc.x 0, width 50
                // and minX 85, tiles go at 35 and -15; -65 fails -65 >= -49, so the loop stops.
                for (float spotX = minX - width; spotX >= alloc.x - width + 1;
                     spotX -= width
                ) {
                    paintVerticalRepeat(g, alloc, width, height, spotX, minY, maxY);
                }
            }
        }

        // Restores the caller's clip, which clipRect narrowed.
        g.setClip(clip);
    }

    /**
     * Example: margins left 5, right 5, top 10, bottom 10, extra top 4, and alloc (0,0,100,60)
     * give (5,14,90,36).
     */
    Rectangle getPaintAllocation(final Rectangle alloc) {
        // Only the margins are excluded from the painted area.
        int marginTop = _margin.top + _extraTopMargin;

        return new Rectangle(
            alloc.x + _margin.left,
            alloc.y + marginTop,
            alloc.width -  (_margin.left + _margin.right),
            alloc.height -  (marginTop + _margin.bottom)
        );
    }

    /**
     * Draws one column at spotX, first downward from minY to maxY, then upward so tiles above a
     * positioned image fill the box too.
     */
    private void paintVerticalRepeat(Graphics g, Rectangle alloc, int width, int height, float spotX, float minY, float maxY) {
        for (float spotY = minY; spotY <= maxY; spotY += height) {
            g.drawImage(
                _image,
                (int) spotX,
                (int) spotY,
                width,
                height,
                null,
                _view.getContainer()
            );
        }

        // For repeat-x the column has only the row at minY, so upward tiles are skipped.
        if (_repeat != BACKGROUND_REPEAT_X) {
            for (float spotY = minY - height; spotY >= alloc.y - height + 1;
                 spotY -= height
            ) {
                g.drawImage(
                    _image,
                    (int) spotX,
                    (int) spotY,
                    width,
                    height,
                    null,
                    _view.getContainer()
                );
            }
        }
    }

    /**
     * Wraps a missing class as NoClassDefFoundError with its cause. Being an Error, it is not
     * caught by the static block's catch of Exception, so class initialization fails.
     */
    static Class loadClass(java.lang.String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x1);
        }
    }
}

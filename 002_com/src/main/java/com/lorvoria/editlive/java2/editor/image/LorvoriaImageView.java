package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.editor.views.FloatableView;
import com.lorvoria.editlive.java2.editor.views.Resizer;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The view of an image (and, through subclasses, of objects and custom tags shown as images). The
 * image is loaded from its src against the document base and drawn at the size its width and
 * height attributes ask for, else at its own size. It may float left or right (CSS float or the
 * align attribute), and may carry a Resizer that lets the user drag its size.
 */
public class LorvoriaImageView extends View implements FloatableView, ImageObserver {

    private static final String BROKEN_IMAGE = "/com/lorvoria/editlive/java2/editor/images/brokenimage.gif";
    /** The size of an image whose own size is not known yet and that has no size attributes. */
    private static final int DEFAULT_SIZE = 38;

    protected Image image;
    protected boolean imgLoaded = false;
    protected boolean failed = false;

    /** The editor's pool for background work; the toolkit loads the images in its own threads. */
    private final ThreadPool _threadPool;
    private final boolean _resize;
    private Resizer _resizer;
    private int _width = -1;
    private int _height = -1;
    private boolean _floated = false;
    private boolean _onLeft = false;
    /** Where the image was last painted, kept for floated images; null when not known. */
    private Rectangle _currentAllocation;

    public LorvoriaImageView(Element element) {
        this(null, element, true);
    }

    public LorvoriaImageView(ThreadPool threadPool, Element element) {
        this(threadPool, element, true);
    }

    public LorvoriaImageView(ThreadPool threadPool, Element element, boolean resize) {
        super(element);
        _threadPool = threadPool;
        _resize = resize;
        setPropertiesFromAttributes();
    }

    /** The icon shown for an image that could not be loaded. */
    public static Icon getBrokenImage() throws IOException {
        InputStream in = LorvoriaImageView.class.getResourceAsStream(BROKEN_IMAGE);
        if (in == null) {
            throw new IOException("Missing resource " + BROKEN_IMAGE);
        }
        try {
            return new ImageIcon(ImageIO.read(in));
        } finally {
            in.close();
        }
    }

    /** The image's src resolved against the document base, or null. */
    public URL getImageURL() {
        Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return null;
        }
        URL base = getDocument() instanceof HTMLDocument ? ((HTMLDocument) getDocument()).getBase() : null;
        try {
            return base == null ? new URL(src.toString()) : new URL(base, src.toString());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Reads size and float from the element's attributes and its style. */
    public void setPropertiesFromAttributes() {
        AttributeSet attrs = getElement().getAttributes();
        _width = parseSize(attrs.getAttribute(HTML.Attribute.WIDTH));
        _height = parseSize(attrs.getAttribute(HTML.Attribute.HEIGHT));
        Object align = attrs.getAttribute(HTML.Attribute.ALIGN);
        Object cssFloat = null;
        if (getDocument() instanceof HTMLDocument) {
            cssFloat = ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this).getAttribute(CSS.Attribute.FLOAT);
        }
        String side = cssFloat != null ? cssFloat.toString() : (align != null ? align.toString().toLowerCase() : "");
        _floated = "left".equals(side) || "right".equals(side);
        _onLeft = "left".equals(side);
    }

    private static int parseSize(Object value) {
        if (value == null) {
            return -1;
        }
        String s = value.toString().trim();
        if (s.endsWith("px")) {
            s = s.substring(0, s.length() - 2);
        }
        try {
            return Math.max(0, (int) Float.parseFloat(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean isFloated() {
        return _floated;
    }

    public boolean isOnLeft() {
        return _onLeft;
    }

    public Rectangle getCurrentAllocation() {
        return _currentAllocation;
    }

    public void resetCurrentAllocation() {
        _currentAllocation = null;
    }

    /** The resizer for this view, or null when it may not be resized. */
    protected Resizer createResizer() {
        return new Resizer(this);
    }

    /**
     * Starts loading the image. The toolkit loads it in the background and this view is told
     * (through imageUpdate) when its size and pixels arrive.
     */
    protected void loadImage() {
        URL url = getImageURL();
        if (url == null) {
            failed = true;
            return;
        }
        image = Toolkit.getDefaultToolkit().createImage(url);
        Container c = getContainer();
        if (c != null) {
            c.prepareImage(image, this);
        } else {
            image.getWidth(this);
        }
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        if (img != image) {
            return false;
        }
        if ((flags & (ERROR | ABORT)) != 0) {
            failed = true;
            imgLoaded = false;
            changed();
            return false;
        }
        if ((flags & (ALLBITS | FRAMEBITS)) != 0) {
            imgLoaded = true;
            changed();
            return false;
        }
        return true;
    }

    /** Lays the view out again (its size may have changed) and repaints it, on the Swing thread. */
    private void changed() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (getParent() != null) {
                    preferenceChanged(null, true, true);
                }
                Container c = getContainer();
                if (c != null) {
                    c.repaint();
                }
            }
        });
    }

    public void setParent(View parent) {
        super.setParent(parent);
        if (parent != null && _resize && _resizer == null) {
            _resizer = createResizer();
        }
        if (_resizer != null) {
            _resizer.setParent(parent);
        }
        if (parent != null && image == null && !failed) {
            loadImage();
        }
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        setPropertiesFromAttributes();
        image = null;
        imgLoaded = false;
        failed = false;
        loadImage();
        preferenceChanged(null, true, true);
    }

    public float getPreferredSpan(int axis) {
        int size = axis == X_AXIS ? _width : _height;
        if (size >= 0) {
            return size;
        }
        if (image != null && !failed) {
            int own = axis == X_AXIS ? image.getWidth(this) : image.getHeight(this);
            if (own >= 0) {
                return own;
            }
        }
        return DEFAULT_SIZE;
    }

    public float getMinimumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public float getAlignment(int axis) {
        return axis == Y_AXIS ? 1.0f : super.getAlignment(axis);
    }

    public void paint(Graphics g, Shape allocation) {
        Rectangle rect = allocation instanceof Rectangle ? (Rectangle) allocation : allocation.getBounds();
        if (_floated) {
            _currentAllocation = new Rectangle(rect);
        }
        if (image != null && !failed) {
            paintImage(g, rect, image);
        } else {
            g.setColor(Color.gray);
            g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        }
        if (_resizer != null) {
            _resizer.setBounds(rect);
        }
        ViewUtils.paintSelection(this, g, rect, _resizer);
    }

    /** Draws the image scaled to the rectangle. */
    protected void paintImage(Graphics g, Rectangle rect, Image img) {
        g.drawImage(img, rect.x, rect.y, rect.width, rect.height, this);
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        if (pos >= p0 && pos <= p1) {
            Rectangle r = a.getBounds();
            if (pos == p1) {
                r.x += r.width;
            }
            r.width = 0;
            return r;
        }
        throw new BadLocationException(pos + " is not in the image", pos);
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle r = a.getBounds();
        if (x < r.x + r.width / 2f) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}

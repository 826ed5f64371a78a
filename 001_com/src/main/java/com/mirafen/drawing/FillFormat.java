/*
 * Reads a drawing's fill settings out of a property bag and exposes them through the brush
 * interface used for painting. One of the two set methods must run first: it fixes the owning
 * group, which loadProperties needs to resolve textures through the group's cache or image table,
 * and which the colour getters need to reach the client. Colours are kept as stored and only
 * become RGBA, with opacity in the top byte, when read. Copies share the context, group and image
 * blob references with their source.
 */
package com.mirafen.drawing;

import com.mirafen.paint.BrushType;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.Uuid;

/**
 * Wrapper for the fill properties of a drawing.
 */
public class FillFormat extends BrushType implements ArrowheadOwner {
    DrawingContext context;        // null when set from a drawing group

    // contents of property bag
    DrawingGroup group;

    int fillType;
    int foreColor;
    double opacity;
    boolean filled;
    int backColor;
    double backOpacity;
    /**
     * Comes from the texture cache, from a newly built blob, or from the group's image table; left
     * as it was when property 390 holds neither kind of value.
     */
    ImageBlob imageBlob;

    double angle;
    int focus;
    
    double gradientX;
    double gradientY;
    
    double textureScaleY;
    
    double offsetY;
    
    @Override
    public CloneableNode newInstance(CopyContext context) {
        return new FillFormat();
    }
    
    @Override
    public void copy(BufferKey buffer, CopyContext context) {
        // Throws ClassCastException if buffer is not a FillFormat.
        copy((FillFormat)buffer);        
    }
    
    /**
     * Field-by-field shallow copy: the context, group and image blob are shared with bp, not
     * duplicated.
     */
    public void copy(FillFormat bp) {
        context = bp.context;
        group = bp.group;
        fillType = bp.fillType;
        foreColor = bp.foreColor;
        opacity = bp.opacity;
        filled = bp.filled;
        backColor = bp.backColor;
        backOpacity = bp.backOpacity;
        imageBlob = bp.imageBlob;
        angle = bp.angle;
        focus = bp.focus;
        gradientX = bp.gradientX;
        gradientY = bp.gradientY;
        textureScaleY = bp.textureScaleY;
        offsetY = bp.offsetY;
    }
    
    public ImageBlob getTexture() {
        return imageBlob;
    }
    
    public void set(DrawingContext context, PropertyBag bag) {
        this.context = context;
        // Requires a non-null context; group must be assigned before loadProperties, because
        // texture lookup goes through cache(), which reads group.
        this.group = this.context.m_drawingGroup;

        loadProperties(bag);
    }

    public void set(DrawingGroup group, PropertyBag bag) {
        this.context = null;
        this.group = group;

        loadProperties(bag);
    }

    private static boolean isValidFillType(int ft) {
        switch (ft) {
            case 0:
            case 1:
                return true;
        }
        // Cases 0 and 1 also pass this test, so only negative values are rejected.
        return ft >= 0;
    }

    private void loadProperties(PropertyBag bag) {
        /*
         * Fill properties
         */
        fillType = bag.getInt((short) 384);
        // Negative values become 0.
        if (!isValidFillType(fillType))
            fillType = 0;

        foreColor = bag.getInt((short) 385);
        opacity = bag.getDouble((short) 386);
        filled = bag.getBool((short) 443);
        backColor = bag.getInt((short) 387);
        backOpacity = bag.getDouble((short) 388);
        angle = bag.getDouble((short) 395);
        focus = bag.getInt((short) 396);
        gradientY = bag.getDouble((short) 400);
        gradientX = bag.getDouble((short) 397);
        offsetY = bag.getDouble((short) 399);
        textureScaleY = bag.getDouble((short) 398);

        if (bag.isComplexValue((short) 390)) {
            byte[] buf = bag.getByteBufferDirect((short) 390).array();

            // Buffers shorter than 25 bytes are ignored and leave imageBlob unchanged; the uuid is
            // read starting at byte 8.
            if (buf.length >= 25) {
                Uuid uuid = new Uuid(buf, 8);
                // A texture already cached under the same uuid is reused instead of built again.
                imageBlob = cache().getTexture(uuid);

                if (imageBlob == null) {
                    //create new one
                    byte[] delayedBuf = new byte[buf.length - 25];
                    // Everything after the 25-byte header becomes the blob data; for example, a
                    // 100-byte buffer gives 75 bytes copied from index 25.
                    System.arraycopy(buf, 25, delayedBuf, 0, delayedBuf.length);
                    imageBlob = new ImageBlob(bag.getString((short) 391), delayedBuf, uuid, 255);
                    // Registering the new blob lets later loads with the same uuid find it in the
                    // cache.
                    cache().addTexture(imageBlob);
                }
            }
        }
        else if (bag.isBlipIDValue((short) 390)) {
            // The stored id counts from 1 while the image table is indexed from 0, so id 1 maps to
            // entry 0.
            imageBlob = group.m_imageTable.getImage(bag.getInt((short) 390) - 1).getBlob();
        }
    }

    /**
     * RGB colour with the opacity in the top byte
     */
    public final int msofillColorAsRGBA() {
        // Opacity is multiplied by 255 and truncated, so 0.5 gives 127 and a top byte of 0x7F; 1.0
        // gives 0xFF, which makes the int negative.
        return DrawingUtil.getRGB(client(), foreColor, 0xFFFFFF) | ((int) (opacity * 255.0) << 24);
    }

    /**
     * RGB colour with the opacity in the top byte
     */
    public final int msofillBackColorAsRGBA() {
        return DrawingUtil.getRGB(client(), backColor, 0xFFFFFF) | ((int) (backOpacity * 255.0) << 24);
    }

    public final double msofillAngle() {
        return angle;
    }

    public final int msofillFocus() {
        return focus;
    }

    public final boolean msofFilled() {
        return filled;
    }

    public final int msofillType() {
        return fillType;
    }

    @Override
    public boolean isSolid() {
        return fillType == 0;
    }

    @Override
    public boolean isPattern() {
        return fillType == 1;
    }

    @Override
    public boolean isTexture() {
        // Fill type 2 is kept by loadProperties, and may also be set some other way, such as by copy.
        return fillType == 2;
    }

    @Override
    public boolean isHollow() {
        return !msofFilled();
    }

    @Override
    public void setSolid() {
        fillType = 0;
    }
    
    @Override
    public void invert() {
        // Only the colours swap; opacity and backOpacity stay with their own slots.
        int temp = foreColor;
        foreColor = backColor;
        backColor = temp;
    }

    //------------------------------------------------------------------------

    protected final DrawingClient client() {
        // group is null until one of the set methods has run.
        return group.m_client;
    }

    protected final DrawingCache cache() {
        return DrawingCache.getInstance(group.getGroup());
    }

    @Override
    public int getFillColor() {
        return msofillColorAsRGBA();
    }

    @Override
    public int getPatternColor() {
        return msofillBackColorAsRGBA();
    }

    @Override
    public boolean isGradient() {
        return false;
    }

    @Override
    public boolean isNamedTexture() {
        return false;
    }

    @Override
    public boolean setFillColor(int color) {
        // Returns whether the stored colour actually changed.
        if (foreColor == color) return false;
        foreColor = color;
        return true;
    }

    @Override
    public boolean setPatternColor(int color) {
        if (backColor == color) return false;
        backColor = color;
        return true;
    }
}

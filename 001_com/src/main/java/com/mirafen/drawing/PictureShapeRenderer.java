/*
 * Draws a picture shape's image into its view rectangle r. When calculateNoCropRect reports a
 * crop, the image is drawn into cropRect with clipping to r; otherwise it fills r directly.
 */
package com.mirafen.drawing;

/**
 * Paints the image of a picture shape, clipping a cropped image to the shape bounds.
 */
public class PictureShapeRenderer extends ShapePainter {
    /**
     * Reused on every draw. Its contents are only meaningful right after calculateNoCropRect
     * returns true.
     */
    private com.mirafen.paint.Rect cropRect = new com.mirafen.paint.Rect();

    PictureShapeRenderer(DrawingContext container) {
        super(container);
    }

    @Override
    void drawPicture(PenFillGraphics penFillPaint, ShapeView sv) {
        PictureShape ps = (PictureShape) sv.getShape();
        if (ps.hasImage()) {
            ImageSource bm = ps.getImageObj().getImageAdapter(sv.getDrawingAdapter());
            com.mirafen.paint.Rect r = sv.getRC();
            if (ps.calculateNoCropRect(r, cropRect)) {
                // The clip is saved and then restored, so the clip to r does not remain on the
                // graphics for later painting.
                penFillPaint.saveClip();
                penFillPaint.clip(r);
                penFillPaint.drawImage(bm, cropRect);
                penFillPaint.restoreClip();
            } else {
                penFillPaint.drawImage(bm, r);
            }
        }
    }
}

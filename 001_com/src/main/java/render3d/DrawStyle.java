package render3d;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.BrushType;
import com.mirafen.paint.Pen;

/**
 * Stores the attributes for drawing. applyBrush and applyPen apply the settings to the renderer's device context.
 */
public class DrawStyle {
	
	/**
	 * Brush settings are only stored here. applyBrush pushes them onto the renderer's device
	 * context each time it is called.
	 */
	private Pen pen;

	private BrushType brush;
	private boolean invertBrush;
	private boolean solidFill;
	private int fillColor;

	/**
	 * Return the pen.
	 */
	public Pen getPen() {
		return pen;
	}
	
	
	/**
	 * Return true for Solid, Pattern or Gradient brushes.
	 */

	public boolean isLightSourceFill() {
		return brush.isSolid() || brush.isPattern() || brush.isGradient();
	}


	/**
	 * Sets the brush using its own fill color.
	 */
	public void setBrush(BrushType brush) {
		// Single-argument form: no inversion and no forced solid fill. This reads
		// brush.getFillColor() at once, so a null brush fails here.
		setBrush(brush, false, false, brush.getFillColor());
	}
	

	/**
	 * Sets the brush and how it is applied.
	 * 
	 * @param brush Brush to fill with.
	 * @param invert Inverts the brush when applied.
	 * @param solid Makes the brush solid when applied.
	 * @param color The fill color to apply.
	 */
	public void setBrush(BrushType brush, boolean invert, boolean solid, int color) {
		this.brush = brush;
		invertBrush = invert;
		solidFill = solid;
		fillColor = color;
	}


	public void setPen(Pen pen) {
		this.pen = pen;
	}
	
	
	void applyBrush(Renderer renderer) {
		DeviceContext dc = renderer.getDC();
		dc.setFill(brush);
		// The brush is re-read from the context after setFill and then modified, so the stored
		// brush object is not itself changed by the color, invert or solid steps.
		BrushType brush = dc.getCurrentBrush();
		brush.setFillColor(fillColor);
		if (invertBrush) {
			brush.invert();
		}

		if (solidFill) {
			brush.setSolid();
		}
	}


	void applyPen(Renderer renderer) {
		renderer.getDC().setPen(pen);
	}
}

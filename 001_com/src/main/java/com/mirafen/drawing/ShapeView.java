/*
 * Keeps the on-screen state of one drawing shape: its pixel rectangles, transforms, resize handles
 * and text-frame bars, all derived from the shape's model. Call init first, then validateView,
 * which recomputes that state only while the view is flagged dirty and then repaints it. Hit
 * testing, resizing and rotation read this cached state and write results back to the shape's
 * anchor. Sibling views form a doubly linked list through prev and next, and group views nest
 * child lists that findInNestedList walks.
 */
package com.mirafen.drawing;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.CryptException;

public class ShapeView implements DrawingModeSource
{

	private ShapeImpl shape;
	private PaneView pane;

	boolean pendingFlag;

	private ShapePainter shapePainter;

	private EmuRect layoutRect;	//rectangle in layout space
	private Rect anchorRect;	//rectangle in drawing coordinate space
	private Rect hitRect;
	/**
	 * Anchor rectangle grown by 24 pixels on each side, or grown further to cover rotation; it is
	 * the area repainted by invalidate.
	 */
	private Rect invalidateRect;
	private Rect boundsRect;	//bounding rect of the object measured relative to the drawing coordinate space

	/**
	 * Hit-test adapter built for the shape and anchorRect on each validateView; uninit clears it.
	 */
	private ShapeDefaults shapeAdapter;

	public ShapeView()
	{
		layoutRect = new EmuRect();
		anchorRect = new Rect();
		hitRect = new Rect();
		invalidateRect = new Rect();
		boundsRect = new Rect();
		for (int i = 1; i < 9; i++)
			sizers[i] = new IntPoint();
	}

	public PaneView getPainter()
	{
		return pane;
	}

	public ShapePainter getShapePainter()
	{
		return shapePainter;
	}

	public EmuRect getLRC()
	{
		return layoutRect;
	}

	public Rect getRC()
	{
		return anchorRect;
	}

	public Rect getRCInvalidate()
	{
		return invalidateRect;
	}

	public ShapeImpl getShape()
	{
		return shape;
	}

	public ShapeDefaults getShapeAdapter()
	{
		return shapeAdapter;
	}

	/**
	 * Resize handles live in slots 1 to 8, so a handle index of 0 can mean "no handle"; slot 0 is
	 * never filled.
	 */
	private IntPoint[] sizers = new IntPoint[9];

	private IntPoint rotator = new IntPoint();

	public IntPoint[] getSizers()
	{
		return sizers;
	}

	public IntPoint getRotator()
	{
		return rotator;
	}

	private ShapeView prev, next;

	public void setPrev(ShapeView prev)
	{
		this.prev = prev;
	}

	public ShapeView getNext()
	{
		return next;
	}

	public void setNext(ShapeView next)
	{
		this.next = next;
	}

	public boolean isGroupView()
	{
		return false;
	}

	private boolean selected;

	public boolean isSelected()
	{
		return selected;
	}

	// transforms from shape rect to drawing control rect
	private Transform2D transform;

	public Transform2D getTransform()
	{
		return transform;
	}

	// transforms from anchor rect to group rect aka client transform
	private Transform2D innerTransform;

	Transform2D getClientTransform()
	{
		return innerTransform;
	}

	// transforms from drawing control rect to shape rect
	private Transform2D inverseTransform;

	protected Transform2D getInverseTransform()
	{
		return inverseTransform;
	}

	// transform of delta <moved, scaled, rotated, central point>
	private Transform2D dcTransform;

	Transform2D getDcTransform()
	{
		return dcTransform;
	}

	private boolean flipH, flipV;
	protected boolean isFlipH()
	{
		return flipH;
	}
	protected boolean isFlipV()
	{
		return flipV;
	}
	private double rotation;
	/**
	 * Scratch buffer for paintScaled: [0,1] base point, [2..5] left, top, right, bottom, [6,7]
	 * center.
	 */
	private double[] drawingValues = new double[8];
	private boolean[] flipFlags = new boolean[2];
	protected double getRotation()
	{
		return rotation;
	}

	/**
	 * Starts true so the first validateView computes everything; init, invalidateView and uninit
	 * set it again.
	 */
	private boolean dirty = true;

	// reusable point for coordinate conversions
	private IntPoint scratchPoint;

	protected final void ensureScratchPoint()
	{
		if (scratchPoint == null)
			scratchPoint = new IntPoint();
	}

	/**
	 * Returns the shared scratch point, so the next conversion overwrites the result; copy it if
	 * it must be kept.
	 */
	protected IntPoint toLocalPoint(int x, int y)
	{
		ensureScratchPoint();
		scratchPoint.set(x, y);
		inverseTransform.transform(scratchPoint);
		return scratchPoint;
	}

	/**
	 * Rejects points outside the pane clip first, then maps the point into unrotated, unflipped
	 * shape space when needed, so one axis-aligned hitRect test serves every orientation.
	 */
	public boolean hit(int x, int y)
	{
		if (pane.getClipRect().contains(x, y))
		{
			if (needsTransform())
			{
				IntPoint p = toLocalPoint(x, y);
				x = p.x;
				y = p.y;
			}
			if (hitRect.contains(x, y))
			{
				boolean fillHitTest = shape.isHitTestAsFilled();
				// For filled hit testing the adapter is widened by 3 pixels on each side for this
				// one call and then set back to the exact anchor size, so later hits and painting
				// see the normal bounds.
				if (fillHitTest)	// only when hit test as filled
				{
					shapeAdapter.set(
						-3,-3,
						anchorRect.getWidth() + 6,
						anchorRect.getHeight() + 6);
				}
				boolean rc = shapeAdapter.hit(x - anchorRect.left,
					y - anchorRect.top, fillHitTest);
				if (fillHitTest)	// only when hit test as filled
					shapeAdapter.set(0, 0, anchorRect.getWidth(), anchorRect.getHeight());
				return rc;
			}
		}
		return false;
	}

	/**
	 * A shape nested in a group always gets transforms, even when it has no flip or rotation,
	 * because its coordinates are relative to the group.
	 */
	final boolean needsTransform()
	{
		return flipH || flipV || rotation != 0 || !shape.isTopLevel();
	}

	/**
	 * Inclusive 7 by 7 pixel box centered on the handle.
	 */
	protected final boolean isNear(IntPoint valuePoint, int x, int y)
	{
		return x >= valuePoint.x - 3
			&& x <= valuePoint.x + 3
			&& y >= valuePoint.y - 3
			&& y <= valuePoint.y + 3;
	}

	public short hitSizers(int x, int y)
	{
		if (selected && !isPrivateState())
		{
			for (int i = 1; i < 9; i++)
			{
				IntPoint p = sizers[i];
				if (isNear(p, x, y))
					return (short) i;
			}
		}
		return 0;
	}

	/**
	 * Turns a handle index into the cursor direction after rotation, one step per eighth of a
	 * turn; with a rotation of PI/2 the step count is 2, so index 1 gives (1+7-2)%8+1 = 7.
	 */
	public short getLogicalCursor(short index)
	{
		 return (short) ((index + 7 - (int) (rotation*8 / (2 * Math.PI))) % 8 + 1);
	}

	/**
	 * Inverse of getLogicalCursor for the same rotation: with PI/2, handle 7 gives (7-1+2)%8+1 =
	 * 1.
	 */
	public short getPhysicalCursor(short handle)
	{
		return (short) ((handle - 1 + (int) (rotation*8 / (2 * Math.PI))) % 8 + 1);
	}

	public ImageDecoder getDrawingAdapter()
	{
		return (ImageDecoder) pane.m_view.getAdapter();
	}

	private GroupShapeView parentView;
	public GroupShapeView getParentView()
	{
		return parentView;
	}

	public boolean hitRotator(int x, int y)
	{
		return false;
	}

	public void init(
		ShapeImpl shape,
		boolean selected,
		PaneView pane,
		GroupShapeView parentView)
	{
		// These transforms are created before the pane is stored, so init must run before
		// validateView or any painting.
		transform = pane.m_view.getAdapter().createTransform();
		dcTransform = pane.m_view.getAdapter().createTransform();

		this.selected = selected;
		this.pane = pane;
		this.parentView = parentView;

		dirty = true;
		this.shape = shape;
		this.shape.addShapeView(this);
	}

	public void invalidate()
	{
		pane.m_view.invalidate(invalidateRect.left, invalidateRect.top, invalidateRect.getWidth(),
			invalidateRect.getHeight());
	}

	public void invalidateView()
	{
		dirty = true;
	}

	double[] getDrawingValues()
	{
		return drawingValues;
	}

	/**
	 * Paints at the shape's bounds moved by offset; the caller provides the transform.
	 */
	void paintAt(PenFillGraphics dc, IntPoint offset, Transform2D transform)
	{
		Rect rc = getClientPainterRect();
		getShapePainter().paint(
			dc,
			rc.left + offset.x,
			rc.top + offset.y,
			rc.getWidth(),
			rc.getHeight(),
			getShape().m_eType,
			getShape().m_eShape,
			true,
			transform);
	}

	void paintScaled(
		PenFillGraphics dc,
		short index,
		double[] scale,
		IntPoint offset)
	{
		Rect rc = getClientPainterRect();

		// The drag offset is stored where scale expects the fixed base point.
		drawingValues[0] = offset.x;
		drawingValues[1] = offset.y;

		drawingValues[2] = rc.left;
		drawingValues[3] = rc.top;
		drawingValues[4] = rc.right;
		drawingValues[5] = rc.bottom;
		drawingValues[6] = rc.left + rc.getWidth() / 2;
		drawingValues[7] = rc.top + rc.getHeight() / 2;

		flipFlags[0] = isFlipH();
		flipFlags[1] = isFlipV();

		scale(index, scale, drawingValues, flipFlags);

		initTransform(
			dcTransform,
			(int) getDrawingValues()[2],
			(int) getDrawingValues()[3],
			(int) (getDrawingValues()[4] - getDrawingValues()[2]),
			(int) (getDrawingValues()[5] - getDrawingValues()[3]),
			flipFlags[0],
			flipFlags[1],
			getRotation());

		getShapePainter().paint(
			dc,
			(int) drawingValues[2],
			(int) drawingValues[3],
			(int) (drawingValues[4] - drawingValues[2]),
			(int) (drawingValues[5] - drawingValues[3]),
			getShape().m_eType,
			getShape().m_eShape,
			true,
			dcTransform);
		// initTransform composes onto the current matrix, so dcTransform is reset after use or the
		// next scaled paint would stack on this one.
		dcTransform.setToIdentity();
	}

	void paintRotated(PenFillGraphics dc, double rotation, Transform2D transform)
	{
		Rect rc = getClientPainterRect();
		getShapePainter().paint(
			dc,
			rc.left,
			rc.top,
			rc.getWidth(),
			rc.getHeight(),
			getShape().m_eType,
			getShape().m_eShape,
			true,
			transform);
	}

	/**
	 * Builds rotation and flips about the rectangle's center: move the center to the origin,
	 * rotate, mirror, move back. For x=10, y=20, width 100, height 50 the pivot is (60, 45);
	 * integer division drops half pixels on odd sizes.
	 */
	public static void initTransform(
		Transform2D transform,
		int x,
		int y,
		int width,
		int height,
		boolean flipH,
		boolean flipV,
		double rotation)
	{
		int centerX = x + width / 2;
		int centerY = y + height / 2;
		transform.translate(centerX, centerY);
		if (rotation != 0)
			transform.rotate(rotation);
		if (flipH)
			transform.scale(-1, (flipV) ? -1 : 1);
		else if (flipV)
			transform.scale(1, -1);
		transform.translate(-centerX, -centerY);
	}

	/**
	 * Places a group child: first maps the group's coordinate space (window) onto the parent's
	 * pixel rectangle (viewport), then applies the center-based rotation and flips. A viewport 200
	 * wide over a window 1000 wide gives scaleX 0.2.
	 */
	public static void initTransform(
		Transform2D transform,
		int x,
		int y,
		int width,
		int height,
		boolean flipH,
		boolean flipV,
		double rotation,
		Rect windowRect,
		Rect viewportRect)
	{
		transform.translate(-x, -y);
		double scaleX = ((double) viewportRect.getWidth()) / windowRect.getWidth();
		double scaleY = ((double) viewportRect.getHeight()) / windowRect.getHeight();
		transform.scale(scaleX, scaleY);
		transform.translate((int) (x / scaleX), (int) (y / scaleY));
		transform.translate((int) (viewportRect.left / scaleX), (int) (viewportRect.top / scaleY));

		initTransform(transform, x, y, width, height, flipH, flipV, rotation);
	}

	/**
	 * Same center-based transform as validateView uses, but with the anchor moved by offset, for
	 * drawing the shape where it is being dragged.
	 */
	public void initMoveTransform(Transform2D transform, IntPoint offset)
	{
		initTransform(
			transform,
			anchorRect.left + offset.x,
			anchorRect.top + offset.y,
			anchorRect.getWidth(),
			anchorRect.getHeight(),
			flipH,
			flipV,
			rotation);
	}

	public void validateView()
	{
		if (!dirty)
			return;

		// Painter, layout and anchor must be ready before the hit and invalidate rectangles are
		// derived from anchorRect.
		shapePainter = pane.m_view.getShapePainter(shape);
		computeLayout(layoutRect);

		anchorRect.truncate(layoutRect);
		
		// boundsRect is taken before a form control adjusts anchorRect, so painting keeps the
		// layout bounds.
		boundsRect.copy(anchorRect);

		if (isFormControl()) {
			ComponentView plugin = getView();
			if (plugin != null){
	            DrawingView.Adapter adapter = (DrawingView.Adapter) plugin.getAdapter();
	            adapter.adjustBounds(anchorRect);
			}
		}

		hitRect.copy(anchorRect);
		hitRect.inflate(3, 3);
		invalidateRect.copy(anchorRect);
		invalidateRect.inflate(24, 24);

		shapePainter.initView(this);

		flipH = shape.m_bFlipH;
		flipV = shape.m_bFlipV;
		rotation = shape.getRotation();

		// Built after anchorRect reaches its final size, because the adapter keeps that size for
		// hit tests.
		shapeAdapter = getDrawingAdapter().getShapeAdapter(shape, anchorRect);

		if (isFormControl()) // subclass form controls of ShapeView
		{

			// Form controls get only a translation to their anchor, plus the group mapping when
			// nested, and their component view is laid out again.
			transform = pane.m_view.getAdapter().createTransform();
			if (transform != null)
			{
				if (!shape.isTopLevel())
					initGroupTransforms();
				transform.translate(anchorRect.left, anchorRect.top);
			}
			ComponentView plugin = getView();
			plugin.invalidateLayout();
			plugin.checkLayout();
		}
		else
		{
			if (needsTransform())
			{
				transform = pane.m_view.getAdapter().createTransform();
				if (transform != null)
				{
					if (shape.isTopLevel())
					{
						initTransform(
							transform,
							anchorRect.left,
							anchorRect.top,
							anchorRect.getWidth(),
							anchorRect.getHeight(),
							flipH,
							flipV,
							rotation);

						inverseTransform = transform.createInverse();
					}
					else
						initGroupTransforms();
				}

				int centerX = anchorRect.left + anchorRect.getWidth() / 2;
				int centerY = anchorRect.top + anchorRect.getHeight() / 2;

				// A rotated shape can reach past its unrotated box, so the invalidate rect becomes
				// a square whose side is the old diagonal. For 148 by 124 the diagonal is 193,
				// giving a square of 192 around the center; half a turn keeps the same extent and
				// is skipped.
				if (rotation > 0 && rotation != Math.PI) // needs to enlarge invalidate rect
				{
					int w = invalidateRect.getWidth();
					int h = invalidateRect.getHeight();
					int size = (int) Math.sqrt(w*w + h*h);
					invalidateRect.set(
						centerX - size / 2,
						centerY - size / 2,
						centerX + size / 2,
						centerY + size / 2);
				}
			}
			else
			{
				innerTransform = null;
				inverseTransform = null;
				transform = null;
			}

			// Handles are transformed in place: the rotator uses the full transform, while the
			// sizers get rotation only, so flips do not reorder them.
			if (transform != null)
			{
				transform.transform(rotator);
				Transform2D rtIt = pane.m_view.getAdapter().createTransform();
				initTransform(
					rtIt,
					anchorRect.left,
					anchorRect.top,
					anchorRect.getWidth(),
					anchorRect.getHeight(),
					false,
					false,
					rotation);
				for (int i = 1; i < 9; i++)
					rtIt.transform(sizers[i]);
			}
		}

		if (shape.hasClientTextbox())
		{
			boolean deleteFlag = false;

			// A device context is borrowed when the pane has none and released afterwards. When no
			// context is available, a MeasureDC stands in for text layout.
			PenFillGraphics dc = pane.painter;
			if (dc == null)
			{
				dc = (PenFillGraphics) pane.m_view.getDC();
				if (dc != null)
					deleteFlag = true;
				else
					dc = new MeasureDC(pane.m_view.getGroup());
			}
			shapePainter.layoutText(dc, this);
			if (deleteFlag)
				pane.m_view.release((DeviceContext) dc);

			ClientController ctrl = pane.m_view.getClientController();
			if (ctrl.isEditTextbox(shape.m_ct))
				ctrl.setEditTextboxBounds(m_rcTextRect);

			createTextFrameRects();
		}
		else m_textFrameRects = null;

		// Repaints after every recompute so old and new positions both reach the screen.
		invalidate();

		dirty = false;
	}

	/**
	 * Sets transform, with rotation, and innerTransform, without rotation, for a shape inside a
	 * group. innerTransform is also composed with the parent's client transform, so nested groups
	 * build up their mapping level by level.
	 */
	private void initGroupTransforms()
	{
		innerTransform = pane.m_view.getAdapter().createTransform();
		initTransform(
			transform,
			anchorRect.left,
			anchorRect.top,
			anchorRect.getWidth(),
			anchorRect.getHeight(),
			flipH,
			flipV,
			rotation,
			((GroupShape) getParentView().getShape()).getCoordinateSpaceReadOnly(),
			getParentView().getRC());

		initTransform(
			innerTransform,
			anchorRect.left,
			anchorRect.top,
			anchorRect.getWidth(),
			anchorRect.getHeight(),
			flipH,
			flipV,
			0,	// no rotation
			((GroupShape) getParentView().getShape()).getCoordinateSpaceReadOnly(),
			getParentView().getRC());

		Transform2D parentClientTransform =
			getParentView().getClientTransform();
		if (parentClientTransform != null)
			innerTransform.preConcatenate(parentClientTransform);

		ensureScratchPoint();

		// Maps the bounds corners into pane pixels through innerTransform.
		scratchPoint.set(boundsRect.left, boundsRect.top);
		innerTransform.transform(scratchPoint);
		boundsRect.left = scratchPoint.x;
		boundsRect.top = scratchPoint.y;

		scratchPoint.set(boundsRect.right, boundsRect.bottom);
		innerTransform.transform(scratchPoint);
		boundsRect.right = scratchPoint.x;
		boundsRect.bottom = scratchPoint.y;

		// normalize the transformed corners into a proper rectangle
		boundsRect.set(
			Math.min(boundsRect.left, boundsRect.right),
			Math.min(boundsRect.top, boundsRect.bottom),
			Math.max(boundsRect.left, boundsRect.right),
			Math.max(boundsRect.top, boundsRect.bottom));
		invalidateRect.copy(boundsRect);
		invalidateRect.inflate(24, 24);


		// The local-to-pane transform is composed with the parent's transform, recovered by
		// inverting its inverse, and then inverted, so toLocalPoint maps pane points through every
		// level of grouping.
		Transform2D it = pane.m_view.getAdapter().createTransform();
		it.copy(transform);
		Transform2D parentIt = getParentView().getInverseTransform();
		if (parentIt != null)
			it.preConcatenate(parentIt.createInverse());
		inverseTransform = it.createInverse();
	}

	/**
	 * A top-level shape gets its rectangle from the client anchor. A child is placed relative to
	 * its group's coordinate origin; for a group space starting at left 1000 and a child anchor at
	 * 1200, left becomes 200.
	 */
	protected void computeLayout(EmuRect lrc)
	{
		if (getShape().isTopLevel())
		{
			pane.getClientPainter().getRect(shape.getClientAnchorReadOnly(), lrc);
		}
		else
		{
			Rect groupRect = shape.getParentGroupShape().getCoordinateSpaceReadOnly();
			Rect childAnchor = shape.getChildAnchorReadOnly();
			lrc.set(
				childAnchor.left - groupRect.left,
				childAnchor.top - groupRect.top,
				childAnchor.right - groupRect.left,
				childAnchor.bottom - groupRect.top);
		}
	}

	public Rect getClientPainterRect()
	{
		return boundsRect;
	}

	public void setSelected(boolean selected)
	{
		if (this.selected != selected)
		{
			this.selected = selected;
			invalidate();
		}
	}

	/**
	 * Destroys a form control's component, detaches from the shape and marks the view dirty, so
	 * calling init again rebuilds everything.
	 */
	public void uninit()
	{
		shapeAdapter = null;
		if (isFormControl())
		{
			ComponentView plugin = getView();
			plugin.destroy();
		}
		if (shape != null)
			shape.removeShapeView(this);
		shape = null;
		inverseTransform = null;
		transform = null;
		dirty = true;
	}

	public boolean isPrivateState()
	{
		return false;
	}

	public final boolean isFormControl()
	{
		return shape.m_eType == 2;
	}

	public boolean isPaintOnBottom()
	{
		return false;
	}

	public boolean isPaintOnTop()
	{
		return false;
	}

	public void clearPrivateState()
	{}

	public Object getAPIObject(Object substitute)
	{
		return null;
	}

	public ViewController getController()
	{
		return null;
	}

	public ComponentView getView()
	{
		return null;
	}

	public void viewScaleChanged()
	{}

	/**
	 * Works out scale factors for dragging a handle. Both drag points are expressed relative to
	 * the opposite handle, four slots away (handle 1 uses sizers[5]), in the shape's unrotated
	 * frame. A start x of 100 and end x of 150 give scale 1.5.
	 */
	public void calcScale(
		short index,
		IntPoint startPoint,
		IntPoint endPoint,
		double[] scale)
	{
		short handle = getLogicalCursor(index);
		Transform2D rot = pane.m_view.getAdapter().createTransform();

		IntPoint base = sizers[(handle + 3) % 8 + 1];
		IntPoint start = (IntPoint) startPoint.clone();
		IntPoint end = (IntPoint) endPoint.clone();

		rot.setToRotation(-rotation);
		rot.translate(-base.x, -base.y);
		rot.transform(start);
		rot.transform(end);

		// Handles 1 and 5 leave the width unchanged, and handles 3 and 7 leave the height
		// unchanged.
		switch (handle)
		{
			case 2 :
			case 3 :
			case 4 :
			case 6 :
			case 7 :
			case 8 :
				scale[0] = ((double) end.x) / start.x;
				break;

			default :
				scale[0] = 1;
				break;
		}

		switch (handle)
		{
			case 1 :
			case 2 :
			case 4 :
			case 5 :
			case 6 :
			case 8 :
				scale[1] = ((double) end.y) / start.y;
				break;

			default :
				scale[1] = 1;
				break;
		}
	}

	/**
	 * Scales the rectangle in values about the base point along the shape's own axes. The corners
	 * are first rotated about the center into drawing space, then moved into a base-relative,
	 * unrotated frame, scaled, moved back, and finally unrotated about the new center. The flip
	 * flags are updated when a side crosses over.
	 */
	public void scale(short index, double[] scale, double[] values, boolean[] flip)
	{
		Transform2D temp = pane.m_view.getAdapter().createTransform();
		temp.setToRotation(rotation, (long) (values[6] + 0.5), (long) (values[7] + 0.5));
		temp.transform(values, 2, values, 2, 2);

		temp.setToRotation(-rotation);
		temp.translate(
			-(long) (values[0]),
			-(long) (values[1]));
		temp.transform(values, 2, values, 2, 3);

		// Coordinates within 2 units of the base are snapped to 0 so rounding noise does not leave
		// the fixed edge drifting by a pixel.
		for(int i = 0; i<6; i++) if(values[2+i]>-2 && values[2+i]<2) values[2+i]=0;

		temp.setToTranslation(
			(long) (values[0] + 0.5),
			(long) (values[1] + 0.5));
		temp.rotate(rotation);
		temp.scale(scale[0], scale[1]);
		temp.transform(values, 2, values, 2, 3);

		temp.setToRotation(-rotation, (long) (values[6] + 0.5), (long) (values[7] + 0.5));
		temp.transform(values, 2, values, 2, 2);

		// A negative scale pushes left past right; the edges are swapped to keep a valid rectangle
		// and the flip is toggled. Scale -1 on an edge 0..100 gives -100..0 and flipH reversed.
		if (values[2] > values[4])
		{
			double t = values[2];
			values[2] = values[4];
			values[4] = t;

			flip[0] = !flip[0];
		}

		if (values[3] > values[5])
		{
			double t = values[3];
			values[3] = values[5];
			values[5] = t;

			flip[1] = !flip[1];
		}
	}

	/**
	 * Applies a resize to the model: the scaled pixel rectangle is rounded and turned back into a
	 * client anchor, and the drawing is marked modified. Flips are stored only when the shape
	 * allows transforms.
	 */
	public void scale(short index, double[] scale) throws CryptException
	{
		double[] values = new double[8];
		boolean[] flips = new boolean[2];

		IntPoint base = sizers[(getLogicalCursor(index) + 3) % 8 + 1];

		values[0] = base.x;
		values[1] = base.y;

		values[2] = anchorRect.left;
		values[3] = anchorRect.top;
		values[4] = anchorRect.right;
		values[5] = anchorRect.bottom;

		values[6] = anchorRect.left + anchorRect.getWidth() / 2;
		values[7] = anchorRect.top + anchorRect.getHeight() / 2;

		flips[0] = flipH;
		flips[1] = flipV;

		scale(index, scale, values, flips);

		if (shape.isAllowTransform())
		{
			shape.m_bFlipH = flips[0];
			shape.m_bFlipV = flips[1];
		}
		ClientAnchor clientAnchor =
			pane.getClientPainter().getClientAnchor(
				shape.getClientAnchorReadOnly(),
				(long) (values[2] + 0.5),
				(long) (values[3] + 0.5),
				(long) (values[4] + 0.5),
				(long) (values[5] + 0.5));
		shape.setClientAnchorDirect(clientAnchor);
		shape.m_dg.setModified();
	}

	/**
	 * Returns the new angle in radians, rounded to whole degrees and reduced mod 360. With snap,
	 * values within 2 degrees of 0, 90, 180 or 270 are pulled to them: 0 plus 1.58 rad is 90.53
	 * degrees, which rounds to 91 and snaps to 90.
	 */
	public double addRotation(double angle, boolean snap)
	{
		int newRotation = ((int) ((rotation + angle) * 180 / Math.PI + 0.5));
		newRotation %= 360;

		if (snap)
		{
			if (newRotation < 2 || newRotation > 358)
				newRotation = 0;
			else if (newRotation > 88 && newRotation < 92)
				newRotation = 90;
			else if (newRotation > 178 && newRotation < 182)
				newRotation = 180;
			else if (newRotation > 268 && newRotation < 272)
				newRotation = 270;
		}

		return newRotation * Math.PI / 180;
	}

	/**
	 * Links this view after prev, or at the head when prev is null, and returns the head, which
	 * the caller must keep.
	 */
	public ShapeView addToList(ShapeView list, ShapeView prev)
	{
		if (prev == null)
		{
			next = list;
			if (next != null)
				next.prev = this;
			list = this;
		}
		else
		{
			this.prev = prev;
			next = prev.next;
			prev.next = this;
			if (next != null)
				next.prev = this;
		}
		return list;
	}

	/**
	 * Unlinks this view and clears its links; returns the new head when this view was the head.
	 */
	public ShapeView removeFromList(ShapeView list)
	{
		if (list == this)
			list = next;
		if (prev != null)
			prev.next = next;
		if (next != null)
			next.prev = prev;
		prev = next = null;
		return list;
	}

	/**
	 * Compares by identity, so only this exact shape object matches.
	 */
	public static ShapeView findInList(ShapeView list, ShapeImpl shape)
	{
		for (ShapeView it = list; it != null; it = it.next)
			if (shape == it.shape)
				return it;
		return null;
	}

	public static ShapeView findInNestedList(ShapeView list, ShapeImpl shape)
	{
		for (ShapeView it = list; it != null;)
		{
			if (shape == it.shape)
				return it;

			// search the group's children; a match found there is returned on the next pass
			if (it.isGroupView())
			{
				ShapeView subShape =
					findInNestedList(
						((GroupShapeView) it).getFirstShapeView(),
						shape);
				if (subShape == null)
					it = it.next;
				else
					it = subShape;
			}
			else
				it = it.next;
		}

		return null;
	}

	/**
	 * After editing ends, a selected shape is selected again with selection index 0.
	 */
	public void endEditTextbox() throws CryptException
	{
		if (shape.hasClientTextbox())
		{
			pane.m_view.getClientController().endEditTextbox(true);
			if (selected)
				pane.m_view.getSelection().setSelection(shape, (short) 0);
		}
	}

	public void startEditTextbox() throws CryptException
	{
		if (shape.hasClientTextbox())
		{
			pane.m_view.getSelection().setSelection(shape, (short) 5);
			pane
				.m_view
				.getClientController()
				.startEditTextbox(shape.m_ct, m_rcTextRect);
		}
	}

	public Rect m_rcTextRect = new Rect();
	public SizedRect[] m_textFrameRects;

	/**
	 * The text-frame bars are hit only while the shape is visible and selected.
	 */
	boolean isOnTextFrame(int x, int y)
	{
		if (!getShape().m_visible)
			return false;
		if (selected && m_textFrameRects != null)
		{
			int len = m_textFrameRects.length;
			for (int i = 0; i < len; i++)
				if (m_textFrameRects[i].contains(x, y))
					return true;
		}
		return false;
	}

	/**
	 * Fills and returns the caller's rectangle; textbox shapes get a 4 pixel margin.
	 */
	Rect getInflatedRect(Rect rectToAdjust)
	{
		rectToAdjust.copy(anchorRect);
		if (shape.hasClientTextbox())
			rectToAdjust.inflate(4, 4);
		return rectToAdjust;
	}

	/**
	 * Builds the 7 pixel bars around a textbox that are hit by isOnTextFrame. There are always 4
	 * bars, plus 2 when a side pair is split, so the count is 4, 6 or 8. The array is reallocated
	 * only when that count changes.
	 */
	private void createTextFrameRects()
	{
		boolean tbHorz = shapePainter.isTextboxHorizontal(anchorRect);
		boolean tbVert = shapePainter.isTextboxVertical(anchorRect);

		int len = 4;
		if (tbHorz)
			len += 2;
		if (tbVert)
			len += 2;

		if (m_textFrameRects == null || m_textFrameRects.length != len)
		{
			m_textFrameRects = new SizedRect[len];
			for (int j=0; j<len; j++)
				m_textFrameRects[j] = new SizedRect();
		}
	
		int i = 0;
		if (tbHorz)
		{
			// Each side bar is split around the vertical middle with a 7 pixel gap. For top 0 and
			// height 100, y is 50, the upper bar is 47 high and the lower bar starts at 54 with
			// height 47.
			int y = anchorRect.top + anchorRect.getHeight() / 2;
			int left = anchorRect.left - 7;
			int right = anchorRect.right + 1;
			m_textFrameRects[i++].setBounds(
				left,
				anchorRect.top,
				7,
				y - 3 - anchorRect.top);
			m_textFrameRects[i++].setBounds(
				right,
				anchorRect.top,
				7,
				y - 3 - anchorRect.top);

			m_textFrameRects[i++].setBounds(
				left,
				y + 4,
				7,
				anchorRect.bottom - (y + 4) + 1);
			m_textFrameRects[i++].setBounds(
				right,
				y + 4,
				7,
				anchorRect.bottom - (y + 4) + 1);
		}
		else
		{
			m_textFrameRects[i++].setBounds(
				anchorRect.left - 7,
				anchorRect.top,
				7,
				anchorRect.getHeight() + 1);
			m_textFrameRects[i++].setBounds(
				anchorRect.right + 1,
				anchorRect.top,
				7,
				anchorRect.getHeight() + 1);
		}
		if (tbVert)
		{
			int x = anchorRect.left + anchorRect.getWidth() / 2;
			int top = anchorRect.top - 7;
			int bottom = anchorRect.bottom + 1;

			m_textFrameRects[i++].setBounds(
				anchorRect.left,
				top,
				x - anchorRect.left - 3,
				7);
			m_textFrameRects[i++].setBounds(
				anchorRect.left,
				bottom,
				x - anchorRect.left - 3,
				7);

			m_textFrameRects[i++].setBounds(
				x + 4,
				top,
				anchorRect.right - (x + 4) + 1,
				7);
			m_textFrameRects[i++].setBounds(
				x + 4,
				bottom,
				anchorRect.right - (x + 4) + 1,
				7);
		}
		else
		{
			m_textFrameRects[i++].setBounds(
				anchorRect.left,
				anchorRect.top - 7,
				anchorRect.getWidth() + 1,
				7);
			m_textFrameRects[i++].setBounds(
				anchorRect.left,
				anchorRect.bottom + 1,
				anchorRect.getWidth() + 1,
				7);
		}
	}
	
}

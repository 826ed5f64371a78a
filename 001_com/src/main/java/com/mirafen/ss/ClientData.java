package com.mirafen.ss;

import com.mirafen.GRChart;
import com.mirafen.GRObject;
import com.mirafen.drawing.CommentShape;
import com.mirafen.drawing.PictureShape;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * What a sheet keeps with each of its shapes (the shape's object record): the object's type, id and
 * flags, its macro, the form control it is, and the GRObject the sheet hands out for it. A chart's
 * inner drawing numbers its shapes through index.
 */
public class ClientData extends HintedBase
{
	public short objectType;
	public int objectId;
	public boolean locked = true;
	public boolean uiObject;
	public boolean autoFill;
	public boolean autoLine;
	/** The shape when it is a form control, else null. */
	public FormControlShape control;
	/** The shape's place in its chart's shape list. */
	public int index;

	private ShapeImpl shape;
	private boolean print = true;
	private byte[] macroName;
	private Formula macro;
	private transient GRObject grObject;

	public ClientData()
	{
	}

	/**
	 * The client data of a new shape, with the object type of its kind (5 chart, 8 picture, a form
	 * control's own kind, an auto shape's line, rectangle, oval, text box or note).
	 */
	public ClientData(ShapeImpl shape)
	{
		setShape(shape);
		if (shape instanceof ChartFactory)
			objectType = 5;
		else if (shape instanceof PictureShape)
			objectType = 8;
		else if (control != null)
			objectType = control.m_eControl;
		else if (shape instanceof CommentShape)
		{
			// the auto shape kinds 0 rectangle, 1 oval, 2 line, 3 text box, 4 note
			short kind = shape.getAutoShapeType();
			objectType = kind == 0 ? (short) 2 : kind == 1 ? (short) 3 : kind == 2 ? (short) 1 : kind == 3 ? (short) 6 : kind == 4 ? (short) 25 : 0;
		}
	}

	protected ClientData(ClientData src, CopyContext cc)
	{
		super(src, cc);
		setShape((ShapeImpl) Helpers.getDstCopy(src.shape, cc));
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new ClientData(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey key, CopyContext cc)
	{
		super.sharedCopy(key, cc);
		ClientData src = (ClientData) key;
		objectType = src.objectType;
		objectId = src.objectId;
		locked = src.locked;
		uiObject = src.uiObject;
		autoFill = src.autoFill;
		autoLine = src.autoLine;
		index = src.index;
		print = src.print;
		macroName = src.macroName;
		macro = src.macro;
	}

	public void setShape(ShapeImpl shape)
	{
		this.shape = shape;
		control = shape instanceof FormControlShape ? (FormControlShape) shape : null;
	}

	public ShapeImpl getShape()
	{
		return shape;
	}

	public boolean isPrint()
	{
		return print;
	}

	public void setPrint(boolean print)
	{
		this.print = print;
	}

	/**
	 * The macro the object runs when clicked: the name record's bytes and its formula.
	 */
	public void setMacro(byte[] name, Formula formula)
	{
		macroName = name;
		macro = formula;
	}

	/**
	 * The object the sheet hands out for the shape (a GRChart for a chart), made on first use with
	 * the object's id.
	 */
	public GRObject getGRObject()
	{
		if (grObject == null)
		{
			grObject = shape instanceof ChartFactory ? new GRChart((ChartFactory) shape) : new GRObject(shape);
			grObject.setId(objectId);
		}
		return grObject;
	}

	/**
	 * The formulas that refer to cells (a list control's source range and linked cell), so that
	 * they follow the cells when rows and columns move.
	 */
	public int getFormulaCount()
	{
		ListControlModel model = getListModel();
		return model != null ? model.getFormulaCount() : 0;
	}

	public Formula getFormula(int i)
	{
		return getListModel().getFormulaAt(i);
	}

	public FormulaHolder getFormulaContainer(int i)
	{
		return getListModel().getFormulaCellAt(i);
	}

	private ListControlModel getListModel()
	{
		return control != null && control.getModel() instanceof ListControlModel ? control.getModel() : null;
	}
}

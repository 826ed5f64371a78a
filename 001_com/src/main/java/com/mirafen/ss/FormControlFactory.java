package com.mirafen.ss;

import com.mirafen.GRObject;
import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.util.BufferBase;

public class FormControlFactory
    extends BufferBase
    implements
        SheetViewListener
{
	SSView view;
	short controlType;

	FormControlFactory(SSView view, short controlType)
	{
		this.view = view;
		this.controlType = controlType;
	}

	public ShapeImpl createFormControl(ClientAnchor position)
	{
		// Type 5 builds a chart seeded from the view's current selection, and type 20 builds a
		// form control shape. Any other type yields null.
		switch (controlType)
		{
			case 5:
			{

				ChartFactory control = new ChartFactory(getSheet(), position);

				control.setDefaults();

				control.parseSelection(view.getSelection());

				return listObject(control);
			}

			case 20:
			{
				return listObject(new FormControlShape(getSheet(), position));
			}

			default:
			{
				return (ShapeImpl) null;
			}
		}
	}

	/**
	 * Gives the new object its client data and lists it with the sheet's objects under a new id,
	 * as the sheet's own object calls do.
	 */
	private ShapeImpl listObject(ShapeImpl shape)
	{
		Sheet sheet = getSheet();
		shape.m_cd = new ClientData(shape);
		GRObject object = shape.m_cd.getGRObject();
		object.setId(++sheet.maxObjectId);
		sheet.m_shapes.add(object);
		return shape;
	}

	private Sheet getSheet()
	{
		return view.getSheet();
	}

}

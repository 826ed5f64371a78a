/*
 * Adds form controls to a drawing in two ways: addFormControl creates a control at a given anchor
 * straight away, and drawFormControl hands a factory to the drawing controller so the user can
 * draw the control. Both methods first check that new shapes are allowed and then build a
 * FormControlFactory for the SSView behind the client view. The inner API takes a lock around each
 * call and converts ShortValue types and ShapeAnchor values into the internal type and anchor
 * forms. getAPI returns null until createAPI has run.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.DrawingController;
import com.mirafen.drawing.DrawingModel;
import com.mirafen.drawing.PaneHolder;
import com.mirafen.drawing.Shape;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.drawing.ClientAnchor;
import com.mirafen.util.CryptException;

public class FormControlDrawing extends DrawingModel
{
    /**
     * Assigned only in createAPI.
     */
    private API m_api;

    public FormControlDrawing(PaneHolder controller)
    {
        super(controller);
    }

    public ShapeImpl addFormControl( short type, ClientAnchor clientAnchor) throws CryptException
    {
       // The permission check runs before the factory is built or any shape is added.
       m_clientView.getActiveDrawingClient().checkAllowNewShapes();
       FormControlFactory formControlFactory = new FormControlFactory(SSView.fromClientView(m_clientView), type);
       // The active drawing creates the shape from the factory at the anchor and returns it.
       return m_clientView.getActiveDrawing().addFormControl(formControlFactory, clientAnchor);
    }

    public void drawFormControl(short type) throws CryptException
    {
        m_clientView.getActiveDrawingClient().checkAllowNewShapes();
        // No shape is created here; the controller keeps the factory, and
        // getDrawingModeFormControl later reads its controlType from it.
        m_dgController.drawFormControl(new FormControlFactory(SSView.fromClientView(m_clientView), type));
    }


    @Override
    public void createAPI()
    {
        m_api = new API();
    }

    @Override
    public DrawingController getAPI()
    {
        return m_api;
    }

    /**
     * Returns the form control type being drawn, or -1 when the drawing
     * controller is not drawing a form control.
     */
    public short getDrawingModeFormControl()
    {
        // Drawing mode type 2 is the only mode in which the controller's factory is read; in every
        // other mode the result is -1.
        if (m_dgController.getDrawingModeType() != 2)
        {
            return -1;
        }
        return m_dgController.getDrawingModeFormControlFactory().controlType;


    }
	/**
	 * Public API wrapper. Each call runs between getLock and releaseLock, but in some calls an
	 * exception thrown in between skips the release.
	 */
	public class API extends DrawingModel.API implements DrawingChartHost
	{
        public ChartFactory.API addChart(ShapeAnchor anchor) throws CryptException, CellException
        {
            // Type 5 is passed through the public form-control path, and the result is cast, so
            // the shape created for that type must expose a ChartFactory.API.
            return (ChartFactory.API) addFormControl(Helpers.getEFormControl((short) 5), anchor);
        }

        public Shape addFormControl(ShortValue controlType, ShapeAnchor clientAnchor) throws CryptException, CellException
        {
            getLock();
            try
            {
            // The public anchor is converted into a ClientAnchor by the active drawing's client,
            // and the caller receives the new shape's API, not the shape itself.
            Shape api = FormControlDrawing.this.addFormControl(controlType.getValue(), FormControlDrawing.this.m_clientView.getActiveDrawing().getClient().getClientAnchor(null, clientAnchor)).getAPI();
            return api;
            }
            finally
            {
                // The finally block releases the lock both on return and when an exception is
                // thrown.
                releaseLock();
            }
        }

        public ShapeAnchor createShapeAnchor(double left, double top, double right, double bottom)
        {
            getLock();
            ShapeAnchorImpl ba = new ShapeAnchorImpl();
            // The four doubles are stored in left, top, right, bottom order.
            ba.set(left, top, right, bottom);
            ShapeAnchorImpl anchor = ba;
            releaseLock();
            return anchor;
        }

        public void drawFormControl(ShortValue controlType) throws CryptException
        {
            getLock();
            try
            {
                FormControlDrawing.this.drawFormControl(controlType.getValue());
            }
            finally
            {
                releaseLock();
            }
        }

        public ShortValue getDrawingModeFormControl() throws CellException
        {
            getLock();
            // While no form control is being drawn, -1 is passed to Helpers.getEFormControl.
            ShortValue formControl = Helpers.getEFormControl(FormControlDrawing.this.getDrawingModeFormControl());
            releaseLock();
            return formControl;
        }
    }

}

/*
 * Handles mouse and keyboard input for a drawing view. It keeps the drawing mode (-1 none, 1 a
 * shape type, 2 a form control factory), exposed through the getters, and a set of tools it
 * creates once, each bound to this handler. When the base controller does not take a drag or
 * focus, a tool is chosen in a fixed priority order. Keys go first to the base controller, then to
 * a textbox being edited, to the controller of a single selected form control, or to deleting or
 * clearing the selection held by the DrawingContext.
 */
package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.ss.FormControlFactory;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

import java.awt.event.KeyEvent;

public class DrawingModeHandler extends ViewController implements DrawingModeSource {
    public DrawingModeHandler(ViewController controller, DrawingContext context) {
        super(controller, context);
        this.context = context;
        textboxTool = new TextboxInsertTool(this);
        formControlTool = new FormControlTool(this);
        moveTool = new ShapeMoveTool(this);
        resizeTracker = new ResizeTracker(this);
        rotateTool = new RotateTool(this);
        drawTool = new ShapeDrawTool(this);
        selectTool = new ShapeSelectTool(this);
    }

    //
    // clone
    //

    @Override
    protected CloneableNode sharedNewInstance(CopyContext copyInfo) {
        // This handler cannot be cloned; both copy hooks throw.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void sharedCopy(BufferKey source, CopyContext copyInfo) {
        throw new UnsupportedOperationException();
    }

    //
    // method
    //

    public void cancelDrawingMode() {
        // Only the mode is reset; drawingShape and formControlFactory keep their values, but the
        // getters hide them once the mode is -1.
        drawingMode = -1;
    }

    public void drawFormControl(FormControlFactory factory) {
        // After this call or drawShape only one of shape type and factory is set, since each
        // clears the other.
        drawingMode = 2;
        formControlFactory = factory;
        drawingShape = -1;
    }

    public void drawShape(short shapeType) {
        drawingMode = 1;
        drawingShape = shapeType;
        formControlFactory = null; 
    }


    public ClientController getClientController() {
        return context.getClientController();
    }

    public FormControlFactory getDrawingModeFormControlFactory()  {
        // Returns the factory only in form control mode (2); in every other mode null.
        return (drawingMode != 2) ? null : formControlFactory;   
    }

    public short getDrawingModeShape() {
        // Returns the shape type only in shape mode (1); otherwise -1.
        return (drawingMode != 1) ? -1 : drawingShape;
    }

    public short getDrawingModeType() {
        return drawingMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public boolean focusGained(app.controls.ViewComponent component) {
        // Focus is also taken when it moves to the textbox the client controller is editing.
        boolean bConsumed = super.focusGained(component);
        if (!bConsumed) {
            if (getClientController().isEditTextbox(component)) {
                bConsumed = true;
            }
        }
        return bConsumed;
    }

    @Override
    public boolean keyPressed(app.controls.ViewComponent component, int keyCode) {
        // The base controller gets each key first; the handling below runs only if it did not
        // consume it.
        boolean bConsumed = super.keyPressed(component, keyCode);
        if (!bConsumed) {
            try {
                if (getClientController().isEditTextbox(component)) {
                    switch (keyCode) {
                        // Escape ends textbox editing, then narrows the selection to its first
                        // shape.
                        case KeyEvent.VK_ESCAPE:
                            getClientController().endEditTextbox(true);
                            SelectionGroup selection = context.getSelection();
                            selection.setSelection(selection.getSelection(0), (short)0);
                            bConsumed = true;
                    }
                }
                else {
                    if (context.getSelection().getSelectionCount() > 0) {
                        // A single selected form control in its private state gets the key before
                        // Delete or Escape act on the selection.
                        ViewController formControlMouser = getSelectedFormControlMouser();
                        if (formControlMouser != null && formControlMouser.keyPressed(component, keyCode)) {
                            bConsumed = true;
                        }
                        else {
                            switch (keyCode) {
                                case KeyEvent.VK_DELETE: {
                                        // Delete removes the selected shapes; Escape below only
                                        // clears the selection.
                                        context.deleteSelection();
                                        bConsumed = true;
                                        break;
                                    }
                                case KeyEvent.VK_ESCAPE: {
                                        context.getSelection().clearSelection();
                                        bConsumed = true;
                                        break;
                                    }
                            }
                        }
                    }
                }
            }
            catch (CellException e) {
                // A CellException from any step reports the key as not consumed.
                bConsumed = false;
            }
        }
        return bConsumed;
    }

    @Override
    public boolean keyReleased(app.controls.ViewComponent component, int keyCode) {
        boolean bConsumed = super.keyReleased(component, keyCode);
        if (!bConsumed) {
            // Key releases reach only a selected form control's controller; nothing else here acts
            // on them.
            if (context.getSelection().getSelectionCount() > 0) {
                ViewController formControlMouser = getSelectedFormControlMouser();
                if (formControlMouser != null && formControlMouser.keyReleased(component, keyCode))
                    bConsumed = true;
            }
        }
        return bConsumed;
    }

    @Override
    public boolean keyTyped(app.controls.ViewComponent component, char c) {
        boolean bConsumed = super.keyTyped(component, c);
        if (!bConsumed) {
            if (getClientController().isEditTextbox(component)) {
            }
            else {
                if (context.getSelection().getSelectionCount() > 0) {
                    ViewController formControlMouser = getSelectedFormControlMouser();
                    if (formControlMouser != null && formControlMouser.keyTyped(component, c)) {
                        bConsumed = true; 
                    }
                    else {
                        // With a shape selected, any character typed without Ctrl or Alt is
                        // reported consumed even when no form control takes it.
                        if (!isControlDown() && !isAltDown()) {
                            bConsumed = true;
                        }
                    }
                }
            }
        }
        return bConsumed;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    private ViewController getSelectedFormControlMouser() {
        SelectionGroup selection = context.getSelection();
        // Only a selection of exactly one shape qualifies, and only when its first view is a form
        // control in its private state; any other case gives null.
        if (selection.getSelectionCount() == 1){
            ShapeImpl.WeakShapeViewRef firstViewRef = selection.getSelection(0).getFirstViewRef();
            if (firstViewRef != null) {
                ShapeView shapeView = firstViewRef.getView();
                if (shapeView != null) {
                    if (shapeView.isFormControl() && shapeView.isPrivateState()) {
                        return shapeView.getController();
                    }
                }
            }
        }
        return null;
    }

    private final boolean hitTestPicker(ViewController.DelegateMouserPicker picker, Mouser[] mouserResult)
    {
        boolean bResult = false;
        ViewComponent component = getAdapter();
        // A selected form control competes only if it is the sole selection and in its private
        // state.
        int selectionCount = context.getSelection().getSelectionCount();
        int paneIndex = context.getPane(component.getMouseX(), component.getMouseY());
        if (paneIndex >= 0) {
            bResult = false;
            // The caller's choice is saved so a pick made by delegatePick can be undone when the
            // walk ends without a hit.
            Mouser defaultMouser = mouserResult[0];
            // Views are walked first to last, so a later view can override the result of an
            // earlier one.
            for (ShapeView shapeView=context.getPainter(paneIndex, 3).getFirstShapeView(); shapeView!=null; shapeView=shapeView.getNext()) {
                if (shapeView.isFormControl() &&
                    (!shapeView.isSelected() ||
                     selectionCount == 1 && shapeView.isPrivateState())) {
                    if (delegatePick(picker, shapeView.getController(), mouserResult)) {
                        bResult = true;
                        // A paint-on-top form control that picks ends the walk at once, so later
                        // views cannot cancel it.
                        if (shapeView.isPaintOnTop()) {
                            bResult = true;
                            break;
                        }
                    }
                }
                else {
                    // a later shape under the mouse cancels an earlier form control hit
                    if (shapeView.hit(
                        getAdapter().getMouseX(), 
                        getAdapter().getMouseY())) {
                        bResult = false;
                    }
                }
            }
            // Example: form control A picks, then plain shape B is under the mouse; bResult ends
            // false and the saved mouser is restored.
            if (bResult == false) {
                mouserResult[0] = defaultMouser;
            }
        }
        return bResult;
    }

    @Override
    protected boolean pickDragMouser(Mouser[] mouserResult) {
        // The first tool whose hit succeeds wins: select, textbox insert, form control, rotate,
        // resize and draw come first, then form controls under the mouse, and the move tool is
        // tried last; hitTestPicker sets mouserResult itself.
        boolean bResult = super.pickDragMouser(mouserResult);
        if (!bResult) {
            bResult = true;
            if (selectTool.hit()) {
                mouserResult[0] = selectTool;
            }
            else if (textboxTool.hit()) {
                mouserResult[0] = textboxTool;
            }
            else if (formControlTool.hit()) {
                mouserResult[0] = formControlTool;
            }
            else if (rotateTool.hit()) {
                mouserResult[0] = rotateTool;
            }
            else if (resizeTracker.hit()) {
                mouserResult[0] = resizeTracker;
            }
            else if (drawTool.hit()) {
                mouserResult[0] = drawTool;
            }
            else if (hitTestPicker(dragPicker, mouserResult)) {
            }
            else if (moveTool.hit()) {
                mouserResult[0] = moveTool;
            }
            else {
                bResult = false;
            }
        }
        return bResult;
    }

    @Override
    protected boolean pickFocusMouser(Mouser[] mouserResult) {
        boolean bResult = super.pickFocusMouser(mouserResult);
        if (!bResult) {
            bResult = true;
            // Form controls under the mouse take focus first; hitTestPicker sets mouserResult
            // itself, so the branch is empty.
            if (hitTestPicker(focusPicker, mouserResult)) {
            }
            else if (moveTool.hit()) {
                // Over a movable shape the inherited dropTarget, not the move tool, takes focus.
                mouserResult[0] = dropTarget;
            }
            else {
                bResult = false;
            }
        }
        return bResult;
    }

    public boolean userClick(ShapeView view) {
        // A click starts a move only where the move tool hits; it becomes the active mouser and
        // its down() result is returned.
        if (moveTool.hit()) {
            overrideMouser(moveTool);
            return moveTool.down();
        }
        return false;
    }

    public void userMove(ShapeView view, int x, int y) {
        // Converts view-relative coordinates: x 5, y 7 in a view whose rectangle starts at (40,
        // 10) give (45, 17).
        int eventX = x + view.getRC().left;
        int eventY = y + view.getRC().top;
        // The tool's point, pane, view and dragging flag are set before overrideMouser hands it
        // control.
        moveTool.point.set(eventX, eventY);
        moveTool.pane = view.getPainter().m_nPane; 
        moveTool.view = view;
        moveTool.dragging = true;
        overrideMouser(moveTool);
    }

    //
    // members
    //

    transient short drawingMode = -1;
    /**
     * Shape type kept for mode 1 and reset to -1 by drawFormControl; like the other fields here it
     * is transient, so Java serialization skips it.
     */
    transient short drawingShape = -1;
    /**
     * Factory kept for mode 2; drawShape sets it back to null.
     */
    transient FormControlFactory formControlFactory = null;
    transient boolean selectionMode = false;

    transient DrawingContext context;

    /**
     * Tools are created once by the constructor and reused.
     */
    transient TextboxInsertTool textboxTool;
    transient FormControlTool formControlTool;
    transient ShapeMoveTool moveTool;
    transient ResizeTracker resizeTracker;
    transient RotateTool rotateTool;
    transient ShapeDrawTool drawTool;
    transient ShapeSelectTool selectTool;
}

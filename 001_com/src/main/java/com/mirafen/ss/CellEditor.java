package com.mirafen.ss;

import app.controls.ActionEvent;
import app.controls.SyncedTextArea;
import app.controls.ViewComponent;

import com.mirafen.drawing.ShapeDragAction;
import com.mirafen.mvc.NumberValue;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;

/**
 * Edits a text object in place using a multi-font text area.
 */
public class CellEditor implements EditInfo, NumberValue
{
	private SyncedTextArea textArea;
	private ClientTextData editTarget;
	private Rect clipRect = new Rect();
	private Controller controller;
	
	CellEditor(Controller controller)
	{
		this.controller = controller;
	}
	
	public SyncedTextArea getMFTextArea()
	{return textArea;}

	/** Determines if the current text area is a cell edit. */
	public boolean isCellEdit()
	{return false;}

	public void requestFocus()
	{
		if (isEditing())
			textArea.requestFocus();
	}

	/** Indicates if the edit represents text fonts, in which case the UI should use
	 * a font-picker for editing, rather than the normal text picker.
	 */
	public boolean usesFontFormat()
	{return true;}

	public void rightClick(int clickX, int clickY)
	{
		if (controller.getAdapter().wantsUIEvents())
		{
			SizedRect rc = new SizedRect();
			textArea.getBounds(rc);
			controller.getAdapter().fireUIEvent(new ShapeDragAction(null, ActionEvent.eActionRBtnUp,
				ShapeDragAction.eContextShape, rc.x + clickX, rc.y + clickY, new Rect(rc)));
		}
	}

	public void endEdit(boolean willSave)
	{
		if (isEditing())
		{
			// Text is copied into the target and committed before the editor is torn down.
			if (willSave)
			{
				// push the modified text to the model
				textArea.get(editTarget.text);
				Sheet sheet = getSheet();
				editTarget.commit(sheet.m_book);
				sheet.setModified();
			}
			
			SSView view = getView();
			// Listener is removed and the component detached before the fields are cleared, since
			// both use textArea.
			textArea.removeListener(controller);			
			view.remove(textArea.getNativeComponent(), true);
			view.requestFocus();
			view.setEditInfo((EditInfo)null);
			textArea = null;
			editTarget = null;
		}
	}

	public boolean isEditing()
	{return textArea != null;}

	public boolean isEditing(ClientTextData cell)
	{return isEditing() && editTarget == cell;}
	
	public boolean isEditing(ViewComponent ta)
	{
		return isEditing() && ta == textArea.getNativeTextArea();
	}

	public void setEditorBounds(Rect rcNew)
	{
		if (isEditing())
		{
			// sets the bounds of the in-cell editor textbox, clipped to the drawing area.
			controller.getViewData(127).getDrawingClipRect(clipRect);

			textArea.setBoundsWithClip(rcNew.left, rcNew.top, rcNew.getWidth(), 
				rcNew.getHeight(), clipRect.left, clipRect.top, clipRect.getWidth(), clipRect.getHeight());
		}
	}
	
	public void startEdit(ClientTextData editTarget, Rect rcpxTarget)
	{
		// Saves and closes any edit in progress before starting a new one.
		endEdit(true);
		this.editTarget = editTarget;
		int nSelStart = 1;

		SSView view = getView();
		textArea = view.getAdapter().createMultiFontTextArea(this, nSelStart, true);
		textArea.setEmptyBorder();
		textArea.setScale(controller.getSheetViewInfo().getScale());
		textArea.setWantsMouseEvents(false);
		// push the text from the model unto the textArea
		textArea.set(editTarget.text);
		
		// Places the caret at the selection end after loading the text.
		textArea.setCaretPosition(textArea.getSelectionEnd());

		view.setEditInfo(this);
		textArea.addListener(controller);
		// The area must be added to the view before its bounds are set and focus is requested.
		view.add(textArea.getNativeComponent(), true, 3);

		setEditorBounds(rcpxTarget);
		textArea.requestFocus();
	}

	private final Sheet getSheet()
	{
		return controller.getSheet();
	}
		
	private final SSView getView()
	{
		return controller.ssView;
	}
}

/*
 * Tracks the popup list of one combo box view. onShow opens a popup only when none is open and
 * canShow allows it, first marking the view pressed and repainting it; otherwise it cancels the
 * view. onCancel drops the reference so the next onShow can open a new popup. onSelection reports
 * the combo box as a clicked object to a sheet Controller.
 */
package com.mirafen.ss;

import com.mirafen.GRObject;
import com.mirafen.mvc.ViewController;
import com.mirafen.util.BufferBase;

/**
 * Handles the popup of a combo box.
 */
public class ComboBoxPopupHandler extends BufferBase implements ViewListener
{
	private final FormControlShape.View m_View;
	private SelectionList m_Popup;

	public ComboBoxPopupHandler(FormControlShape.View view)
	{
		m_View = view;
		m_Popup = null;
	}

	public FormControlShape.View getView()
	{return m_View;}

	protected boolean canShow()
	{return true;}

	public void onCancel()
	{
		m_Popup = null;
	}

	public void onSelection()
	{
		ViewController ctl = m_View.m_fcv.getAdapter().getClient().getController();
		if (ctl instanceof Controller)
		{
			((Controller) ctl).notifyObjClicked(new GRObject(m_View.m_comboBox));
		}
	}

	public void onShow(int ix, int iy)
	{
		if (m_Popup == null)
		{
			if (canShow())
			{
				m_View.m_bDown = true;
				m_View.invalidate();
				m_Popup = m_View.m_fcv.getClientAdapter().createComboBoxPopup(m_View);
			}
			else
			{
				m_View.onCancel();
			}
		}
	}
}

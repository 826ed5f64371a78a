package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;
import com.lorvoria.editlive.java2.editor.ui.menubar.LorvoriaMenuItem;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

/**
 * The popup menu that holds a panel of color buttons.
 */
public class ColorPopupMenu extends JPopupMenu implements PopupButton.PopupButtonMenu
{
	/**
	 * This is a fixed square size, so every swatch has the same size whatever its contents.
	 */
	private static final Dimension BUTTON_SIZE = new Dimension(18, 18);
	private boolean _draggedFromButton = false;

	/**
	 * Creates a new colour popup menu
	 * 
	 * @param action the action whose sub items become the menu entries
	 */
	public ColorPopupMenu(LorvoriaAction action)
	{
		UIUtils.setComponentOrientation(this);
		setLayout(new GridBagLayout());
		init(action.getSubItems());
	}

	/**
	 * Creates the appropriate action buttons from the list and adds them to the
	 * popup menu.
	 */
	private void init(List items)
	{
		GridBagConstraints textLine = new GridBagConstraints();

		textLine.anchor = GridBagConstraints.CENTER;
		textLine.weightx = 1.0;
		textLine.gridx = 0;
		textLine.fill = GridBagConstraints.HORIZONTAL;
		textLine.gridwidth = GridBagConstraints.REMAINDER;

		GridBagConstraints colorButton = new GridBagConstraints();

		colorButton.anchor = GridBagConstraints.LINE_END;
		int pos = 1;
		int count = 0;

		for (Iterator i = items.iterator(); i.hasNext();)
		{
			LorvoriaAction itemAction = (LorvoriaAction) i.next();

			if (itemAction.getValue("color") != null)
			{
				ColorButton btn = new ColorButton(itemAction);
				setupButton(btn);
				btn.setName("button" + count);
				count++;
				// A row ends at ten swatches, or at the last item.
				if ((pos == 10) || !i.hasNext())
				{
					colorButton.gridwidth = GridBagConstraints.REMAINDER;
					pos = 1;
				}
				else
				{
					colorButton.gridwidth = 1;
					pos++;
				}
				add(btn, colorButton);
			}
			else
			{
				LorvoriaMenuItem item = new LorvoriaMenuItem(itemAction);
				add(item, textLine);
			}
		}
	}

	/**
	 * A press-drag-release started on the popup button selects the swatch under the release point.
	 * A plain release without a drag is ignored, because the click already selected it.
	 */
	public void handleMouseEvent(MouseEvent e)
	{
		if (e.getID() == MouseEvent.MOUSE_DRAGGED)
		{
			_draggedFromButton = true;
			return;
		}
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
		{
			if (!_draggedFromButton)
			{
				return;
			}
			else
			{
				_draggedFromButton = false;
			}
		}
        
		// Only a button under the point is acted on; the border and gaps yield the menu itself.
		Object hit = getComponentAt(e.getX(), e.getY());
		AbstractButton comp = (hit instanceof AbstractButton) ? (AbstractButton) hit : null;

		if (comp != null)
		{
			comp.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
		}
	}

	/**
	 * Sets up color buttons so that they are the appropriate size.
	 */
	private void setupButton(AbstractButton btn)
	{
		btn.setMinimumSize(BUTTON_SIZE);
		btn.setPreferredSize(BUTTON_SIZE);
		btn.setMaximumSize(BUTTON_SIZE);
	}
}

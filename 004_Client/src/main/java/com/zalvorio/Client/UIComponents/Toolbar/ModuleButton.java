/*
 * Button that asks the ModuleManager to show one module, identified by its id, when pressed. The
 * constructor takes the module's display name and large icon from the manager, and the click
 * handler defers the showModule call on the event thread with wait cursors around it. For text
 * buttons, mouse enter and exit swap the label between its plain text and an underlined bold HTML
 * copy.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ModuleManager;
import com.zalvorio.Client.Modules.Module;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Button used to show/hide module on the desktop.  Can be used in a toolbar
 * or menu
 */
public class ModuleButton extends JButton implements ActionListener, MouseListener
{
	private ModuleManager moduleManager;
	private String moduleId;
	public String basicText;
	public boolean isText;
	private Application application;

	public ModuleButton(Application application, ModuleManager moduleManager, String moduleId, boolean isText, Dimension btnSize)
	{
		this.moduleManager = moduleManager;
		this.moduleId = moduleId;
		this.isText = isText;
		this.application = application;

		Module module = moduleManager.getModule(moduleId);

		// An id the manager cannot resolve still yields a usable button, labelled INVALID MODULE
		// with no icon or tooltip.
		if (module == null)
			setText("INVALID MODULE");
		else
		{
			if (isText)
				setText(module.getDisplayName());
			else
				setToolTipText(module.getDisplayName());

			if (module.getImageIconLarge() != null)
			{
				setIcon(module.getImageIconLarge());

				// The button is sized to the icon plus 6 pixels each way, e.g. a 32 by 32 icon
				// gives 38 by 38; a non-null btnSize below replaces this.
				Dimension initBtnSize = new Dimension(getIcon().getIconWidth() + 6, getIcon().getIconHeight() + 6);
				setMaximumSize(initBtnSize);
				setPreferredSize(initBtnSize);
				setMinimumSize(initBtnSize);
			}
		}
		setBorderPainted(true);
		setRolloverEnabled(true);
		setFocusPainted(false);
		setRequestFocusEnabled(false);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setOpaque(false);
		if(!isText)
			setIconTextGap(0);
		if(isText)
			setHorizontalAlignment(LEFT);
		else
			setHorizontalAlignment(CENTER);
		if(btnSize != null)
        {
			setMaximumSize(btnSize);
			setPreferredSize(btnSize);
			setMinimumSize(btnSize);
        }
		addActionListener(this);
		addMouseListener(this);
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void actionPerformed(ActionEvent ae)
	{
		repaint();
		// The repaint is queued first and showModule is posted with invokeLater, so the pressed
		// button is redrawn before the possibly slow module display runs on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				application.setCursorWait();
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				moduleManager.showModule(moduleId);
				application.setCursorDefault();
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
		});
	}

	public void mouseClicked(MouseEvent mouseevent)
	{
	}
	public void mouseEntered(MouseEvent mouseevent)
	{
		if (isText && this.isEnabled())
		{
			this.setForeground(Color.blue);
			// The plain text is saved so mouseExited can restore it; the HTML wrapper makes Swing
			// render the label underlined and bold.
			basicText = getText();
			StringBuffer htmlText = new StringBuffer();
			htmlText.append("<html><u><b>");
			htmlText.append(basicText);
			htmlText.append("</b></u></html>");
			setText(htmlText.toString());
		}
	}
	public void mouseExited(MouseEvent mouseevent)
	{
		if (isText && this.isEnabled())
		{
			this.setForeground(Color.black);
			// Without a saved text, such as an exit with no matching enter, the label is left as
			// it is.
			if (basicText != null)
				setText(basicText);
			basicText = null;
		}
	}
	public void mousePressed(MouseEvent mouseevent)
	{
	}
	public void mouseReleased(MouseEvent mouseevent)
	{
	}

}

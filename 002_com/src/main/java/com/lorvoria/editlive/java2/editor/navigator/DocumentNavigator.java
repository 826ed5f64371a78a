package com.lorvoria.editlive.java2.editor.navigator;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.context.ContextPopupMenu;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.tabs.TabButton;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Breadcrumb bar listing the element path from the outermost non-body element to the current one,
 * as a row of tab buttons. Clicking a button selects that element; a popup trigger shows the
 * shared context menu.
 */
public class DocumentNavigator
    extends JPanel
    implements EventListener, ActionListener, MouseListener
{

	private EditorCommandHandler _edCommand;
	private JPopupMenu _popup;
	private ContextPopupMenu _shrtMenu;
	private ElementNamer _elementNamer;

	public DocumentNavigator(EditorCommandHandler ecn)
	{
		_edCommand = ecn;
        _elementNamer = _edCommand.getElementNamer();

		_shrtMenu = new ContextPopupMenu(_edCommand.getActionHandler().getContextMenu());

		UIUtils.setComponentOrientation(this);

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		// The overridden removeAll also installs the blank placeholder label, so the empty bar
		// keeps its height.
		removeAll();

		_edCommand.registerEditorListener(this);
	}

	public void raiseEvent(TextEvent me)
	{
		switch (me.getActionCommand())
		{
			case TextEvent.TEXT_VIEW_ACTION : // no selection
				updatePath(null);
				break;
			// Event 207 carries the element to display; event 30 clears the path.
			case TextEvent.CURRENT_ELEMENT_UPDATE :
				updatePath(me.getExtraObject());
				break;
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		AbstractButton btn = ((AbstractButton)event.getSource());
		selectElement(btn.getClientProperty("elementRepresented"));
	}

	/**
	 * Fire an event selecting this element.
	 */
	protected void selectElement(Object element)
	{
		// Event 208 asks the editor to select the given element; this panel only broadcasts it.
		_edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.SELECT_NODE_ACTION, element, 0));
	}

	/**
	 * Convenience method to get the parent of the specified element
	 */
	protected Object getParentElement(Object element)
	{
        Element el = (Element)element;

        // Find the real parent of the specified element (ie. not implied lines).
		el = el.getParentElement();
		// Skip IMPLIED wrappers so the path shows only real tags.
		while (el != null && el.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED)
			el = el.getParentElement();

        // BODY and HTML end the path, so they never get a button.
        if (ElementUtils.getTag(el) == HTML.Tag.BODY || ElementUtils.getTag(el) == HTML.Tag.HTML)
            el = null;

		return el;
	}

	/**
	 * Convenience method to get the name of the specified element
	 */
	protected String getDisplayName(Object element)
	{
        Element el = (Element)element;

        // Custom tags are named by their src attribute.
        String tagName = "";
        // Custom tags are named by their src attribute; a non-string src leaves the name empty.
        if (ImageUtils.isCustomTag(el))
        {
            Object obj = el.getAttributes().getAttribute(HTML.Attribute.SRC);
            if (obj instanceof String)
                tagName = (String)obj;
        }
        else
        {
            tagName = el.getName();
        }

		return _elementNamer.getNameFor(tagName);
	}

	/**
	 * Convenience method to get menu for specified element
	 */
	protected JPopupMenu getPopup(Object element)
	{
		// The same context menu serves every element; the argument is ignored.
		return _shrtMenu;
	}

	/**
	 * Update the path display depending on the specified element.
	 */
	protected void updatePath(Object element)
	{
		if (element == null)
		{
			removeAll();
			revalidate();
			repaint();
			return;
		}

		// Any open popup refers to the old path, so close it before buttons are relabelled.
		if (_popup != null)
		{
			_popup.setVisible(false);
			_popup = null;
		}

		// Build the list of elements out from the root element.
		List path = new LinkedList();
		// Prepending builds the path root-first, e.g. TABLE, TR, TD for a cell.
		while (element != null)
		{
			path.add(0, element);
			element = getParentElement(element);
		}

		// Update the displayed path to match the elements.
		Iterator i = path.iterator();

		boolean lastWasButton = false;
		boolean needsInvalidating = false;
		int j;
		// Reuses existing buttons in order to limit re-layout. Labels are skipped, other
		// non-button components are removed, and buttons beyond the path's length are removed. j
		// is decremented after each removal so the next component is not skipped.
		for (j = 0; j < this.getComponentCount(); j++)
		{
			lastWasButton = false;

			// Ignore labels.
			if (getComponent(j) instanceof JLabel)
				continue;

			// Check that we have a button.
			if (!(getComponent(j) instanceof TabButton))
			{
				if (!lastWasButton)
				{
					remove(j--);
					needsInvalidating = true;
				}
				continue;
			}

			if (i.hasNext())
			{
				Object node = i.next();

				// Update display of this button with appropriate data.
				TabButton btn = (TabButton)getComponent(j);
				btn.setText(getDisplayName(node));
				btn.putClientProperty("elementRepresented", node);
				// Only the last, innermost element is shown as selected.
				btn.setSelected((i.hasNext() == false));

				lastWasButton = true;
			}
			else
			{
				needsInvalidating = true;
				remove(j--);
			}
		}

		// Add any elements yet to be drawn.
		while (i.hasNext())
		{
			if (lastWasButton)
				addSpacer();

			// New buttons are appended after the reused ones, with a 4-pixel strut after a button.
			addToPath(i.next(), !i.hasNext());
			needsInvalidating = true;
		}

		if (needsInvalidating)
			revalidate();

		repaint();
	}

	/**
	 * Add the indicated element to the end of the path display
	 */
	protected void addToPath(Object node, boolean active)
	{
		String nodeName = getDisplayName(node);

		AbstractButton btn = new TabButton(nodeName);
		btn.setSelected(active);

		// JDK 1.3 doesn't yet have focusable, so we can't set it there.
		if (!System.getProperty("java.version").startsWith("1.3"))
			btn.setFocusable(false);

		// Under the Windows look and feel, paint an opaque background instead of the content area.
		if (UIManager.getLookAndFeel().getName().equals("Windows"))
		{
			btn.setContentAreaFilled(false);
			btn.setOpaque(true);
		}

		btn.addActionListener(this);

		btn.putClientProperty("elementRepresented", node);
		btn.addMouseListener(this);

		add(btn);
	}

	/**
	 * Add a spacer element to the path display.
	 */
	protected void addSpacer()
	{
		add(Box.createHorizontalStrut(4));
	}


	/**
	 * Overridden to close any open popup and restore the placeholder label.
	 */
	public void removeAll()
	{
		super.removeAll();
		resetPopup();
        add(new JLabel(" "));
	}

	private void resetPopup()
	{
		if (_popup != null)
		{
			_popup.setInvoker(null);
			_popup.setVisible(false);
			_popup = null;
		}
	}

	/**
	 * Allow this component to be stretched in its parent.
	 */
	public Dimension getMaximumSize()
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	protected void showPopup(MouseEvent me)
	{
		AbstractButton button = (AbstractButton)me.getSource();
		MouseEvent derivedMouseEvent = SwingUtilities.convertMouseEvent(button, me, this);

		// Select this element on mouse-press, since we're not guaranteed that it'll get a mouse-click too.
		selectElement(button.getClientProperty("elementRepresented"));
		
		_popup = getPopup(button.getClientProperty("elementRepresented"));
		if (_popup != null)
			_popup.show(this, derivedMouseEvent.getX(), derivedMouseEvent.getY());
	}

	public void mouseClicked(MouseEvent me)
	{
	}

	public void mousePressed(MouseEvent me)
	{
		// Both press and release are checked, because platforms differ on which one is the popup
		// trigger.
		if (me.isPopupTrigger())
			showPopup(me);
	}

	public void mouseReleased(MouseEvent me)
	{
		if (me.isPopupTrigger())
			showPopup(me);
	}

	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }

}

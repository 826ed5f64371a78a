package com.lorvoria.editlive.util.guiutils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class ButtonPanel extends JPanel implements MouseListener {
	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.buttonpanel.ButtonPanel");
		
	private static final Color BTN_NORMAL_BG		= new Color(219, 216, 209);	
	private static final Color BTN_MOUSE_OVER_BG	= new Color(182, 189, 210);
	private static final Color BTN_SELECTED_BG		= new Color(212, 213, 216);
	
	private static final Color BTN_BORDER			= new Color(10, 36, 106);
	
	private static final Color PANEL_HIGHLIGHT		= Color.white;
	private static final Color PANEL_SHADOW			= new Color(128, 128, 128);
	
	private static final Dimension PREF_SIZE = new Dimension(85, 75);
	
	/**
	 * Keyed by button id, so adding a second button with an id already in use replaces the map
	 * entry, but the old button stays in the panel.
	 */
	private Map _buttons = new HashMap();
	private List _actionListeners = new ArrayList();
	
	private JComponent _filler = new JPanel();
	
	/**
	 * Listener used for each button to pass on events to the clients
	 */
	private ActionListener _buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Every button shares this listener, and clients can tell which was pressed from the
			// action command, which is set to the id.
			for (Iterator i = _actionListeners.iterator(); i.hasNext(); )
				((ActionListener) i.next()).actionPerformed(e);
		}				
	};
	
	/**
	 * Initialises the button panel.
	 */
	public ButtonPanel() {
		super();
		setBackground(BTN_NORMAL_BG);
		setBorder(new BevelBorder(BevelBorder.LOWERED, PANEL_HIGHLIGHT, BTN_NORMAL_BG, PANEL_SHADOW, BTN_NORMAL_BG));
		setLayout(new GridBagLayout());
		_filler.setOpaque(false);		
	}
	
	/**
	 * Adds an action listener to the button panel
	 * @param l an action listener
	 */
	public void addActionListener(ActionListener l) {
		_actionListeners.add(l);
	}		
	
	/**
	 * Adds a button to the panel
	 * 
	 * @param id the id of the button
	 * @param text the text to display on the button
	 * @param icon the icon to display on the button
	 * @return the button 
	 */
	public AbstractButton addButton(String id, String text, Icon icon) {		
		// The filler is removed and then added again at the end, so it always stays last and takes
		// up the spare vertical space below the buttons.
		remove(_filler);
		
		AbstractButton btn = new JButton();
		// The HTML prefix centres the label and lets it wrap. The text is inserted as is and not
		// escaped.
		btn.setText("<html><p align=center><font color=black size=2 face=\"Control\">" + text);
		btn.setBorder(BorderFactory.createLineBorder(BTN_NORMAL_BG));
		btn.setVerticalTextPosition(SwingConstants.BOTTOM);
		btn.setHorizontalTextPosition(SwingConstants.CENTER);
		btn.setIcon(icon);		
		
		// Under the Windows look and feel the content area is not filled, so that the custom
		// background colours show through.
		if (UIManager.getLookAndFeel().getName().equals("Windows")) {
			btn.setContentAreaFilled(false);
			btn.setOpaque(true);
		}
		
		btn.setBackground(BTN_NORMAL_BG);			
		btn.addMouseListener(this);		
		btn.addActionListener(_buttonListener);
		btn.setActionCommand(id);
		btn.setPreferredSize(PREF_SIZE);
		btn.setMaximumSize(PREF_SIZE);
		
		GridBagConstraints gbc = new GridBagConstraints();
		// REMAINDER gives each button a row of its own, which stacks them vertically.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1f;
		gbc.weighty = 0f;
		gbc.fill = GridBagConstraints.BOTH;
		_buttons.put(id, btn);
		add(btn, gbc);		
			
		// if it is the first button, select it
		if (_buttons.size() == 1)
			setSelectedButton(btn);
		
		gbc = new GridBagConstraints();
		// The filler's vertical weight takes up the extra height, so the buttons stay packed at
		// the top.
		gbc.weighty = 1f;
		add(_filler, gbc);

		return btn;
	}
		
	/**
	 * Makes the given button appear selected and clears the selection of the others
	 * @param btn the button
	 */
	public void setSelectedButton(AbstractButton btn) {
		// Every button is reset first, so at most one looks selected afterwards.
		for (Iterator i = _buttons.values().iterator(); i.hasNext(); ) {
			AbstractButton otherButton = (AbstractButton) i.next();
			otherButton.setBorder(BorderFactory.createLineBorder(BTN_NORMAL_BG));
			otherButton.setBackground(BTN_NORMAL_BG);
			otherButton.setSelected(false);
		}
					
		// A null button clears the selection, and that is only logged as a warning.
		if (btn != null) {
                btn.setContentAreaFilled(false);
                btn.setOpaque(true);
			btn.setBackground(BTN_SELECTED_BG);
			btn.setBorder(BorderFactory.createLineBorder(BTN_BORDER));
            btn.setBorderPainted(true);
			btn.setSelected(true);
		} else {
			log.warn("Could not find button to select.");
		}
	}
	
	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) {
		// This cast works only because this listener is added to AbstractButtons alone in
		// addButton.
		AbstractButton btn = (AbstractButton) e.getComponent();
		if (!btn.isSelected()) {
			btn.setBorder(BorderFactory.createLineBorder(BTN_BORDER));
			btn.setBackground(BTN_MOUSE_OVER_BG);
			
			btn.setBorderPainted(true);
		}
	}

	public void mouseExited(MouseEvent e) {
		AbstractButton btn = (AbstractButton) e.getComponent();
		// The selected button keeps its border and colour when hovered, so the hover colours touch
		// only the others.
		if (!btn.isSelected()) {
			btn.setBackground(BTN_NORMAL_BG);

			btn.setBorderPainted(false);
		}
	}

	/**
	 * Make the button select when the mouse is pressed.
	 */
	public void mousePressed(MouseEvent e) {
		// Selecting on press and not on click makes the highlight show before the action fires.
		setSelectedButton((AbstractButton) e.getSource());
	}

	public void mouseReleased(MouseEvent e) { }
}

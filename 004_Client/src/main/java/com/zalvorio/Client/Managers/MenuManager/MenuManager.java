/*
 * Builds one module's menu bar and tool bar from a list of action items. Each item is a JMenuItem
 * that may also own a tool bar button, and both share a MenuActionListener that forwards clicks to
 * a MenuResponder. The constructor runs createBars: buildMenuBar creates every item and appends it
 * to actionItems, then buildToolBar walks that list in order and adds the buttons. Later calls
 * change responders, enabled state and text by action id. They look items up with a throwaway
 * ActionItem, because ActionItem.equals compares only actionId. Items whose responder is this
 * manager (exit, logout, save all, options, help, clone) are handled by menuSelected here, and the
 * bulk disable and detach methods skip them.
 */
package com.zalvorio.Client.Managers.MenuManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.UserOptions.UserOptions;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Frame.AppApplet;
import com.zalvorio.Client.UIComponents.Frame.AppFrame;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MenuManager
 extends UIConstants
 implements MenuResponder
{ // BEGIN MenuManager class

	/**
	 * Supplies localized names, images, the look and feel, the module list and the message bar;
	 * the inner listener classes reach it through MenuManager.this.
	 */
	private Application application;
	/**
	 * Owning module: its responder receives most items, its display name titles the tool bar, and
	 * setSaveAll leaves it out when looking for unsaved work.
	 */
	private Module parent;
	/**
	 * Shared by every MenuChangeListener, so the message bar is blanked only once after an
	 * explanation was shown, not on every state change of every item.
	 */
	private boolean explanationDisplayed;
	
	/**
	 * Order matters: buildToolBar adds buttons in list order, so where an item sits here decides
	 * where its button appears on the tool bar.
	 */
	private Vector<ActionItem> actionItems;
	/**
	 * The instance created in the constructor is replaced in buildMenuBar by the look and feel's
	 * native menu bar.
	 */
	private JMenuBar menuBar;
	private JToolBar toolBar;	
	
	private JMenu fileMenu;
	private JMenu editMenu;
	private JMenu viewMenu;
	private JMenu optionsMenu;
	private JMenu windowMenu;
	private JMenu helpMenu;
	
	/**
	 * Positions for addMenuItem; any value at or above RELATIVE_POS_END appends to the end of the
	 * menu.
	 */
	private static final int RELATIVE_POS_BEFORE      = 0;
	private static final int RELATIVE_POS_AFTER       = 1;
	private static final int RELATIVE_POS_END         = 2;
	
	public MenuManager(Application application, Module parent) { // BEGIN MenuManager()
		
		this.actionItems = new Vector<ActionItem>();
		this.menuBar = new JMenuBar();
		this.toolBar = new JToolBar();
		
		this.application = application;
		this.parent = parent;
		// Must run after application and parent are assigned, since building the menus reads both.
		this.createBars();
		
	} // END MenuManager()

	/**
	 * @return the menuBar
	 */
	public JMenuBar getMenuBar() {
		return this.menuBar;
	}

	
	public JMenu getFileMenu() {
		return fileMenu;
	}
	
	public JMenu getEditMenu() {
		return editMenu;
	}

	
	public JMenu getViewMenu() {
		return viewMenu;
	}

	
	public JMenu getOptionsMenu() {
		return optionsMenu;
	}
	
	public JMenu getHelpMenu() {
		return this.helpMenu;
	}


	/**
	 * @return the toolBar
	 */
	public JToolBar getToolBar() {
		return this.toolBar;
	}

	// create an action and add it to the action item list
	private ActionItem createActionItem(int actionId,
			String description,
			String explanation,
			String tooltip,
			int menuIconId,
			int toolbarIconId,
			boolean isButtonSeparatorAfter,
			boolean isToggleButton,
			MenuResponder mr) {
		// Delegates with addToList set to true.
		return createActionItem(actionId, description, explanation, tooltip, menuIconId, toolbarIconId, isButtonSeparatorAfter, isToggleButton, mr, true);
	}
	
	// create an action and add it to the action item list
	private ActionItem createActionItem(int actionId,
			String description,
			String explanation,
			String tooltip,
			int menuIconId,
			int toolbarIconId,
			boolean isButtonSeparatorAfter,
			boolean isToggleButton,
			MenuResponder mr,
			boolean addToList) { // BEGIN createActionItem
		
		// BEGIN add the action item
		ImageIcon bi = null;
		// A negative icon id means no icon; the menus pass -1 for items that have none.
		if (menuIconId >= 0)
			bi = this.application.getImage(menuIconId);

		ActionItem ad;
		// Falls back to a text-only item when the image lookup gives null, so a missing image
		// never leaves an empty icon slot.
		if (menuIconId >= 0 && bi != null)
			ad = new ActionItem(actionId, this.application.getLocalName(description), bi);
		else
			ad = new ActionItem(actionId, this.application.getLocalName(description));

		ad.actionId = actionId;
		ad.description = this.application.getLocalName(description);
		ad.explanation = this.application.getLocalName(explanation);
		ad.tooltip = this.application.getLocalName(tooltip);
		
		if (toolbarIconId >= 0)
			ad.toolbarIcon = this.application.getImage(toolbarIconId);

		// One listener instance is attached to both the menu item and its button, so changing the
		// responder through ad.listener redirects both at once.
		ad.listener = new MenuActionListener(mr, ad.actionId);
		this.setPlainFont(ad);
		ad.addActionListener(ad.listener);
				
		
		// While the item is armed, the change listener shows the explanation in the message bar.
		ad.addChangeListener(new MenuChangeListener(explanation));
		ad.isToggleButton = isToggleButton;
			
		// A button is made only when a tool bar image was found; items built with toolbarIconId -1
		// appear only in the menu, and buildToolBar skips them.
		if (ad.toolbarIcon != null) {
			

			// Toggle items get a JToggleButton so isButtonSelected can read its state; others get
			// an MMToolBarButton whose equality is based on the action id.
			if (ad.isToggleButton) 
				ad.button = new JToggleButton(ad.toolbarIcon);
			else
				ad.button = new MMToolBarButton(ad.actionId, ad.toolbarIcon);
			
			ad.isButtonSeparatorAfter = isButtonSeparatorAfter;
			ad.button.setBorderPainted(true);
			ad.button.setRolloverEnabled(true);
			ad.button.setFocusPainted(false);
			ad.button.setOpaque(false);
			ad.button.setToolTipText(ad.tooltip.toString());
			ad.button.addActionListener(ad.listener);
			// With request-focus disabled, a mouse click on the button does not take keyboard
			// focus from the component being edited.
			ad.button.setRequestFocusEnabled(false);
			
			// set size
	        Dimension btnSize = new Dimension(30, 30);
	        // Minimum, preferred and maximum are all set to 30x30, so every button keeps the same
	        // size whatever its icon or the tool bar orientation.
	        ad.button.setMaximumSize(btnSize);
	        ad.button.setPreferredSize(btnSize);
	        ad.button.setMinimumSize(btnSize);
		}

		
		// Every created item is appended, so the order of creation calls below sets the tool bar
		// order.
		this.actionItems.addElement(ad);
				
		return ad;
		
	} // END createActionItem

	
	
	// process actual creation of bars
	private void createBars() { // BEGIN createBars
		
		// empty out the vector
		this.actionItems.removeAllElements();	

		/*****************
		 *  MENU BAR
		 *****************/
		
		// build and assign the menu bar
		this.buildMenuBar();
		

		/**************
		 * TOOL BAR
		 **************/
		// build and assign the tool bar
		this.buildToolBar();
		
		
	} // END createBars() 
	
	
	// build the menu bar component
	private void buildMenuBar() { // BEGIN buildMenuBar()
		
		// From here on getMenuBar returns this native bar, not the one made in the constructor.
		this.menuBar = this.application.getLookAndFeelManager().getCurrentLookAndFeel().getNativeMenuBar();
		
		// build main menu items
		this.fileMenu = new JMenu(this.application.getLocalName("File"));
		this.setPlainFont(this.fileMenu);
		this.editMenu = new JMenu(this.application.getLocalName("Edit"));
		this.setPlainFont(this.editMenu);
		this.viewMenu = new JMenu(this.application.getLocalName("View"));

		this.setPlainFont(this.viewMenu);
		this.optionsMenu = new JMenu(this.application.getLocalName("Options"));
		this.setPlainFont(this.optionsMenu);
		this.windowMenu = new JMenu(this.application.getLocalName("Window"));
		// The Window menu has no fixed items; its listener refills it each time it opens.
		this.windowMenu.addMenuListener(
						new WindowMenuBuilder()
		 				);
		this.setPlainFont(this.windowMenu);
		this.helpMenu = new JMenu(this.application.getLocalName("Help"));
		this.setPlainFont(this.helpMenu);
	
		
		this.menuBar.add(this.fileMenu);
		this.menuBar.add(this.editMenu);
		this.menuBar.add(this.viewMenu);
		this.menuBar.add(this.optionsMenu);
		this.menuBar.add(this.windowMenu);
		this.menuBar.add(this.helpMenu);
		
		// Platform menu shortcut modifier, e.g. Ctrl on most systems, so the accelerators below
		// follow the platform.
		int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();		

		
		// create main menu items
		
		// FILE menu...
		ActionItem ai;

		// Handled by this manager rather than the module; id 30 is also enabled or disabled by
		// setSaveAll.
		ai = this.createActionItem(30, 
				"Save All", 
				"Save data for all modules", 
				"Save All", 
				SAVE_ALL_SMALL, 
				SAVE_ALL, 
				false, 
				false, // is toggle button
				this);
		this.fileMenu.add(ai);
		
		// Module-specific actions go to the parent module's responder, which may later be swapped
		// through addMenuItemResponder.
		ai = this.createActionItem(31, 
				"Save", 
				"Save data for current module", 
				"Save", 
				SAVE_SMALL, 
				SAVE, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ctrl));
		this.fileMenu.add(ai);

		
		// isButtonSeparatorAfter true makes buildToolBar put a divider right after the Excel
		// button.
		ai = this.createActionItem(133, 
				"Save as Excel...", 
				"Save as Excel file", 
				"Save as Excel", 
				EXCEL_SMALL,
				EXCEL, 
				true, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);

		this.fileMenu.addSeparator();
		
		// Toolbar icon -1: this and the following report items exist only in the File menu.
		ai = this.createActionItem(258, 
				"Open report file...", 
				"Open report file", 
				"Open report file", 
				OPEN_REPORT_FILE,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);

		
		ai = this.createActionItem(259, 
				"Open scheduled report...", 
				"Open scheduled / stored report", 
				"Open scheduled report", 
				OPEN_SCHED_REPORT, 
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);

		ai = this.createActionItem(260, 
				"Save report", 
				"Save report", 
				"Save report", 
				SAVE_REPORT,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);

		ai = this.createActionItem(261, 
				"Save report as...", 
				"Save report as a file", 
				"Save report as a file", 
				SAVE_REPORT_AS,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);

		
		this.fileMenu.addSeparator();
		
		
		ai = this.createActionItem(270, 
				"Transfer data to Excel...", 
				"Transfer data to Excel", 
				"Transfer data to Excel", 
				TRANSFER_DATA_TO_EXCEL,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);

		ai = this.createActionItem(271, 
				"Transfer data from Excel...", 
				"Transfer data from Excel", 
				"Transfer data from Excel", 
				TRANSFER_DATA_FROM_EXCEL,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
	
		this.fileMenu.add(ai);		

		this.fileMenu.addSeparator();
		
		ai = this.createActionItem(47, 
				"Page setup...", 
				"Setup printer page", 
				"Printer page setup", 
				PRINTER_SETUP_SMALL,
				-1, 
				false, 
				false,
				this.parent.getMenuResponder());
		this.fileMenu.add(ai);		

		
		ai = this.createActionItem(262, 
				"Print preview...", 
				"Print preview", 
				"Print preview", 
				PRINT_PREVIEW,
				-1, 
				false, 
				false,
				this.parent.getMenuResponder());
		this.fileMenu.add(ai);		

		
		ai = this.createActionItem(38, 
				"Print", 
				"Print", 
				"Print", 
				PRINT_SMALL,
				PRINT, 
				true, 
				false,
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ctrl));
		this.fileMenu.add(ai);
	

		ai = this.createActionItem(264, 
				"E-mail...", 
				"E-mail", 
				"E-mail", 
				NOTIFICATIONS,
				-1, 
				true, 
				false,
				this.parent.getMenuResponder());
		this.fileMenu.add(ai);
		
		
		this.fileMenu.addSeparator();
		
		
		// Logout and Exit use this manager as responder, so menuSelected handles them, and
		// removeMenuItemResponders and setAllMenuItemsState leave them alone.
		ai = this.createActionItem(29, "Logout", "Logout", "Logout", APP_LOGOUT_SMALL,
				-1, 
				false, 
				false,
				this);
		this.fileMenu.add(ai);
		
		
		ai = this.createActionItem(5, "Exit", "Exit System", "Exit System", EXIT,
				-1, 
				false, 
				false,
				this);
		this.fileMenu.add(ai);
		
		// EDIT menu
		ai = this.createActionItem(32, "Cut", "Cut", "Cut", CUT_SMALL,
				CUT, 
				false, 
				false,
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ctrl));
			
		this.editMenu.add(ai);
		
		
		ai = this.createActionItem(33, "Copy", "Copy", "Copy", COPY_SMALL,
				COPY, 
				false, 
				false,
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrl));
		this.editMenu.add(ai);
		
		
		ai = this.createActionItem(34, "Paste", "Paste", "Paste", PASTE_SMALL,
				PASTE, 
				true, 
				false,
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrl));
		this.editMenu.add(ai);
		
		this.editMenu.addSeparator();


		ai = this.createActionItem(35, "Delete", "Delete", "Delete", DELETE_SMALL,
				DELETE, 
				true, 
				false,
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ctrl));		
		this.editMenu.add(ai);		

		
		ai = this.createActionItem(36, "Undo", "Undo", "Undo", UNDO_SMALL,
				UNDO, 
				false, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrl));		
		this.editMenu.add(ai);		

		
		ai = this.createActionItem(37, "Redo", "Redo", "Redo", REDO_SMALL,
				REDO, 
				false, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ctrl));		
		this.editMenu.add(ai);		

		ai = this.createActionItem(126, "Reload", "Reload", "Reload", RELOAD_SMALL,
				RELOAD, 
				true, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ctrl));		
		this.editMenu.add(ai);		
		
		
		this.editMenu.addSeparator();


		ai = this.createActionItem(129, "Find...", "Find", "Find", FIND_SMALL,
				FIND, 
				false, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ctrl));		
		this.editMenu.add(ai);		
		
		ai = this.createActionItem(131, "Find Next", "Find Next", "Find Next", FIND_AGAIN_SMALL,
				FIND_AGAIN, 
				true, 
				false, 
				this.parent.getMenuResponder());
		// Find Next uses F3 with no modifier, unlike the Ctrl-based shortcuts around it.
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));		
		this.editMenu.add(ai);		
		
		
		
		this.editMenu.addSeparator();
		
		ai = this.createActionItem(185, "Duplicate...", "Duplicate Object", "Duplicate Object", DUPLICATE_SMALL,
				DUPLICATE, 
				true, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ctrl));		
		this.editMenu.add(ai);		
		

		// VIEW menu
		
		// Create the tree manipulation buttons
		ai = this.createActionItem(168, "Expand All", "Expand All", "Expand All", EXPAND_ALL,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
		// Tree commands use Ctrl with F10, F11 and F12 and have no tool bar buttons.
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, ctrl));		
		this.viewMenu.add(ai);		

		
		ai = this.createActionItem(169, "Expand Next", "Expand Next", "Expand Next", EXPAND_NEXT,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, ctrl));		
		this.viewMenu.add(ai);		

		
		ai = this.createActionItem(170, "Collapse All", "Collapse All", "Collapse All", COLLAPSE_ALL,
				-1, 
				false, 
				false, 
				this.parent.getMenuResponder());
		ai.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, ctrl));		
		this.viewMenu.add(ai);		

		
		
		// OPTIONS
		
		
		ai = this.createActionItem(199, "User Options", "User Options", "User Options", PREFERENCES_SMALL,
				-1, 
				false, 
				false, 
				this);
		this.optionsMenu.add(ai);		
		
		
		
		// HELP Menu
		
		ai = this.createActionItem(300, "Contents", "Contents", "Contents", -1,
				-1, 
				true, 
				false, 
				this);
		// Help items pass -1 for both icons, so they are plain text entries with no buttons.
		this.helpMenu.add(ai);	
		
		this.helpMenu.addSeparator();
		
		ai = this.createActionItem(48, "About...", "About", "About", -1,
				-1, 
				false, 
				false, 
				this);
		this.helpMenu.add(ai);		
		
		// tool-bar only item, not added to a menu
		ai = this.createActionItem(301, "Clone application...", "Clone application", "Clone application", -1,
				CLONE, 
				false, 
				false, 
				this);
		// Clone is disabled in applet or report-viewer mode. Its responder is this manager, not
		// null, so setMenuItemState(301, false) leaves it disabled without forcing anything
		// further.
		if (this.application.isApplet() || this.application.isReportViewerMode())
			this.setMenuItemState(301, false);
		
	} //  END buildMenuBar()

	/**
	 * Replaces the tool bar with a new instance, so getToolBar returns the new one afterwards.
	 * Adding a button to the new bar takes it off any earlier bar, because a Swing component has
	 * only one parent.
	 */
	private void buildToolBar() { // BEGIN buildToolBar()
		
		// replace the tool bar with a new, empty one
		this.toolBar = new JToolBar(this.parent.getDisplayName());
		this.toolBar.setBorderPainted(true);
		this.toolBar.setRollover(true);
		this.toolBar.setFloatable(true);
		
		
		// get the buttons and assign to the toolbar
		Enumeration e = this.actionItems.elements();
		while (e.hasMoreElements()) {
			ActionItem ad = (ActionItem)e.nextElement();
			// Menu-only items have no button and are skipped.
			if (ad.button == null) continue;
			
			this.toolBar.add(ad.button);
			if (ad.isButtonSeparatorAfter)
				this.toolBar.addSeparator();
		}

		// add a divider at the end
		this.toolBar.addSeparator();

	} // END buildToolBar()
	
	// Build or rebuild the menu-bar for a given frame
	public JMenuBar addMenuBarToFrame(Container frame) { // BEGIN addMenuBarToFrame
		// Returns null without touching the frame when there is no menu bar.
		if (this.menuBar == null) return null;
		
		// assign the menu bar to the correct element
		if (frame instanceof AppFrame)
			((AppFrame)frame).setJMenuBar(menuBar);
		else if (frame instanceof JApplet)
			((JApplet)frame).setJMenuBar(menuBar);
		else if (frame instanceof JFrame)
			((JFrame)frame).setJMenuBar(menuBar);
		
		// Validates so the frame lays itself out again with the new menu bar.
		frame.validate();
		
		return this.menuBar;
	} // END addMenuBarToFrame

	// Build or rebuild the tool-bar for a given frame
	public JToolBar addToolBarToFrame(Container frame, String initPos) { // BEGIN addToolBarToFrame
		// initPos must not be null, since equals is called on it.
		if (this.toolBar == null) return null;

		
		// assign the tool bar to the correct element
		String pos = "North";
		// Only West and East are honored, and they make the bar vertical; any other value, South
		// included, places it North and horizontal.
		if (initPos.equals("West") || initPos.equals("East")) {
			pos = initPos;
			this.toolBar.setOrientation(JToolBar.VERTICAL);
		} else {
			this.toolBar.setOrientation(JToolBar.HORIZONTAL);
		}
		
		// Only AppFrame and AppApplet receive the bar. Their trackable layout is told to track it,
		// which removeToolBarFromFrame later uses to detect a floating bar. Other containers are
		// only validated.
		if (frame instanceof AppFrame) {
			AppFrame af = ((AppFrame)frame);
			af.getTrackableBorderLayout().setTrackComponent(this.toolBar);
			af.getContentPane().add(this.toolBar, pos);

		}
		
		if (frame instanceof AppApplet) {
			AppApplet aa = ((AppApplet)frame);
			aa.getTrackableBorderLayout().setTrackComponent(this.toolBar);
			aa.getContentPane().add(this.toolBar, pos);
		}

		
		this.toolBar.setVisible(true);
		
		frame.validate();
		
		return this.toolBar;

	} // END addToolBarToFrame
	
	/**
	 * Unlike addMenuBarToFrame, only AppFrame and AppApplet are handled here; other frame types
	 * keep their menu bar.
	 */
	public void removeMenuBarFromFrame(Container frame) { // BEGIN removeMenuBarFromFrame()
		if (this.menuBar == null) return;
		
		// assign the menu bar to the correct element
		if (frame instanceof AppFrame)
			((AppFrame)frame).setJMenuBar(null);
		else if (frame instanceof AppApplet)
			((AppApplet)frame).setJMenuBar(null);
		
	} // END removeMenuBarFromFrame() 

	
	
	public void removeToolBarFromFrame(Container frame) { // BEGIN removeToolBarFromFrame
		if (this.toolBar == null) return;
		
		// remove the tool bar from the correct element
		if (frame instanceof AppFrame) { // BEGIN AppFrame
			AppFrame af = (AppFrame)frame;
			
			// remove floating toolbar if any
			if (af.getTrackableBorderLayout().isTrackedComponentFloating())
				this.closeFloatingToolbar();
			
			// Tracking is cleared before the bar is removed, so the layout no longer refers to it.
			af.getTrackableBorderLayout().setTrackComponent(null);
			af.getContentPane().remove(this.toolBar);
			
		} // END AppFrame
		
		if (frame instanceof AppApplet) { // BEGIN AppApplet
			AppApplet aa = (AppApplet)frame;
			
			// remove floating toolbar if any
			if (aa.getTrackableBorderLayout().isTrackedComponentFloating())
				this.closeFloatingToolbar();

			aa.getTrackableBorderLayout().setTrackComponent(null);
			aa.getContentPane().remove(this.toolBar);
		} // END AppApplet

		
		this.toolBar.setVisible(true);
	
	} // END removeToolBarFromFrame

	
	// if the tool-bar has been detached, dispose the dialog that holds it
	private void closeFloatingToolbar() {
		// Climbs the parent chain to the nearest JDialog and disposes it, closing the separate
		// window a detached tool bar lives in; without a dialog ancestor nothing happens.
		Container p = this.toolBar.getParent();
		
		while (p != null) {
			if (p instanceof JDialog) {
				((JDialog)p).dispose();
				break;
			}
			p = p.getParent();
		}
		
		return;
	}
	
	// set a components font to PLAIN
	private void setPlainFont(JComponent c) { // BEGIN setPlainFont()
		
		Font font = c.getFont();
		// Already-plain fonts are kept as they are; otherwise a plain font of the same size is
		// built from the name CommonUtilities derives.
		if (font.getStyle() == Font.PLAIN) return;
		
		font = new Font(CommonUtilities.getFontPlainName(font), Font.PLAIN, font.getSize());
		c.setFont(font);
		
	} // END setPlainFont() 
	
	
	/**
	 * Passes the fixed action id to a replaceable responder; the responder is what
	 * addMenuItemResponder and the remove methods swap or clear.
	 */
	public class MenuActionListener implements ActionListener {
		private int ActionId; // the action id to be passed to the menu reponder
		private MenuResponder mr; // the original menu responder
		
		public MenuActionListener(MenuResponder mr, int ActionId) {
			this.mr = null;
			
			this.mr = mr;
			this.ActionId = ActionId;
			
		}
		
		public MenuResponder getMenuResponder() {
			 return this.mr;
		}

		
		public void actionPerformed(final ActionEvent e) {
			// A null responder makes the click do nothing; this is how detached items are
			// silenced.
			if (mr == null) return;
				
			// The wait cursor is set on the source now, and the responder runs in a later
			// event-queue turn after the current event has been handled. The default cursor is
			// restored afterwards even if the responder throws, because the exception is caught
			// and printed.
			setCursorWait(e);
			SwingUtilities.invokeLater(
					new Runnable() {

						public void run() {
							try {
								// mr is read when run executes, not when the click happened; if it
								// was cleared in between, the NullPointerException is caught below
								// and the cursor is still reset.
								mr.menuSelected(e, ActionId);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							setCursorDefault(e);
						}
					}
					);
			return;
		}

		private void setCursor(ActionEvent e, int cursor) {
			// Only JComponent sources get a cursor change; the source is the menu item or button
			// that fired.
			if (e.getSource() instanceof JComponent)
				((JComponent)e.getSource()).setCursor(Cursor
				.getPredefinedCursor(cursor));
		}
		
		private void setCursorWait(ActionEvent e) {
			setCursor(e,Cursor.WAIT_CURSOR);
		}

		private void setCursorDefault(ActionEvent e) {
			setCursor(e,Cursor.DEFAULT_CURSOR);
		}
		
		public void clearMenuResponder() {
			this.mr = null;
		}
		
		public void setMenuResponder(MenuResponder mr) {
			this.mr = mr;
		}
	}

	/**
	 * Shows an item's explanation in the message bar while it is armed (highlighted) and blanks
	 * the bar once it stops being armed.
	 */
	class MenuChangeListener
	implements ChangeListener
	{	// BEGIN MenuChangeListener
		private String explanation;
		
		public MenuChangeListener(String explanation) {
			this.explanation = explanation;
		}
		public void stateChanged(ChangeEvent e) {
			// The cast assumes the listener is attached only to menu items, as createActionItem
			// does.
			JMenuItem mi = (JMenuItem)e.getSource();

			if (mi == null || MenuManager.this.application == null) return;
			
			if (mi.isArmed() && explanation != null) {
				MenuManager.this.application.setMessageBarMessage(explanation);
				MenuManager.this.explanationDisplayed = true;
			} else {
				if (MenuManager.this.explanationDisplayed) {
					// A single space is written rather than nothing, and only when an explanation
					// was shown, so unrelated state changes leave other messages alone.
					MenuManager.this.application.setMessageBarMessage(" ");
					MenuManager.this.explanationDisplayed = false;
				}
			}
			
		}
		
	} // END MenuChangeListener
	
	
	/*
	 * Handle a menu option choice 
	 */
	public void menuSelected(ActionEvent e, int actionId) { // BEGIN menuSelected()
		
		// handle common menu options
		switch (actionId) {
		
			
			// Only the ids whose responder is this manager are handled here; any other id falls
			// through and does nothing.
			case 5 : // exit
				this.application.exitSystem();
				break;

				
			case 29 : // logout
				this.application.logout();
				break;
				
				
			case 30 : // save all
				// Saves every dirty module in the application, not just the parent.
				Enumeration en = this.application.getModuleManager().getModules().elements();
				while (en.hasMoreElements()) {
					Module mod = (Module)en.nextElement();
					if (mod.isDirty())
						mod.save();
					
					// Runs on each pass, so the last call, made after the final module, sets the
					// Save All state.
					this.setSaveAll();
				}
				
				break;
				
			case 48 : // about
				(new AboutBox(this.application)).show();
				break;
			
			case 199 : // user options
				(new UserOptions(this.application)).showUI();
				break;
				
			case 300 : // help contents
				new AppHelp(this.application);
				break;
				
			case 301 : // clone application
				this.application.cloneApplication();
				break;

			
		}

	} // END menuSelected() 
	
	
	/** BEGIN METHODS THAT PERTAIN TO THE ACTION LISTENERS **/
	public void removeMenuItemResponders() { // BEGIN removeMenuItemResponders
		
		// search the entire list of action items and clear their menu responders
		Enumeration e = this.actionItems.elements();
		// count follows the enumeration index in both branches, so setElementAt stores each item
		// back at its own slot and the list order is unchanged.
		int count = 0;
		
		while (e.hasMoreElements()) {
			ActionItem ad = (ActionItem)e.nextElement();
			// Common items owned by this manager keep their responder and stay enabled.
			if ((ad.listener.getMenuResponder() != null) && (ad.listener.getMenuResponder().equals(this))) {
				count++;
				continue;
			}

			
			// otherwise clear the menu responder
			ad.listener.clearMenuResponder();
			ad.setEnabled(false);
			if (ad.button != null)
				ad.button.setEnabled(false);
			
			// put back in the vector
			this.actionItems.setElementAt(ad, count);
			count++;
			
		}
	} // END removeMenuItemResponders() 
	
	
	public void removeMenuItemResponder(int actionId) { // BEGIN removeMenuItemResponder()
		// Probe item used only for lookup: indexOf matches it to the registered item with the same
		// id.
		ActionItem ad = new ActionItem(actionId);
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		// don't remove the default menu responder
		
		
		if (ad.listener.getMenuResponder() == null) return;
		// Items handled by this manager cannot be detached this way; removeMenuItemResponderAll
		// does that.
		if (ad.listener.getMenuResponder().equals(this)) return;
		
		ad.listener.clearMenuResponder();
		ad.setEnabled(false);
		if (ad.button != null) {
			ad.button.setEnabled(false);
			ad.button.repaint();
		}
	} // END removeMenuItemResponder() 
	
	/**
	 * Detaches only when the item's current responder equals the given one, so one module cannot
	 * clear an item another module has taken over.
	 */
	public void removeMenuItemResponder(int actionId, MenuResponder responder) { // BEGIN removeMenuItemResponder()
		ActionItem ad = new ActionItem(actionId);

		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		
		if (ad.listener.getMenuResponder() == null) return;
		
		if (ad.listener.getMenuResponder().equals(responder))
			this.removeMenuItemResponder(actionId);
		
		return;
	} // END removeMenuItemResponder()

	
	/**
	 * Unlike removeMenuItemResponder, this also clears items owned by this manager; only items
	 * with no responder are skipped.
	 */
	public void removeMenuItemResponderAll(int actionId) { // BEGIN removeMenuItemResponderAll()
		ActionItem ad = new ActionItem(actionId);
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		if (ad.listener.getMenuResponder() == null) return;
		
		ad.listener.clearMenuResponder();
		ad.setEnabled(false);
		if (ad.button != null) {
			ad.button.setEnabled(false);
			ad.button.repaint();
		}
	} // END removeMenuItemResponderAll() 

	/**
	 * mr is stored as given, even if null; a null responder leaves the item clickable but inert,
	 * and setMenuItemState will then keep it disabled.
	 */
	public void addMenuItemResponder(int actionId, MenuResponder mr, boolean enable) { // BEGIN addMenuItemResponder
		ActionItem ad = new ActionItem(actionId);
		ad.actionId = actionId;
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		
		ad.listener.setMenuResponder(mr);
		ad.setEnabled(enable);
		if (ad.button != null)
			ad.button.setEnabled(enable);
		
		
		
	} // END addMenuItemResponder 
	
	public void setMenuItemState(int actionId, boolean state) { // BEGIN setMenuItemState
		ActionItem ad = new ActionItem(actionId);
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;

		
		// get the item
		ad = this.actionItems.elementAt(i);
		// With no responder the item is forced disabled, so nothing can be enabled without someone
		// to handle it.
		if (ad.listener.mr == null) state = false;
		
		ad.setEnabled(state);
		if (ad.button != null)
			ad.button.setEnabled(state);
	} // END setMenuItemState()

	public void setMenuItemState(int actionId, boolean state, MenuResponder responder) { // BEGIN setMenuItemState
		ActionItem ad = new ActionItem(actionId);
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;

		
		// get the item
		ad = this.actionItems.elementAt(i);
		// Unlike the two-argument form, an item with no responder is left untouched rather than
		// disabled.
		if (ad.listener.mr == null) return;
		
		// only set if this is our item
		if (ad.listener.getMenuResponder().equals(responder))
			this.setMenuItemState(actionId, state);
	} // END setMenuItemState()

	
	
	/**
	 * Enables or disables all items except those owned by this manager, e.g. Exit stays usable
	 * when all module items are turned off.
	 */
	public void setAllMenuItemsState(boolean state) { // BEGIN setAllMenuItemsState
				
		// get the shared items in the list
		Enumeration e = this.actionItems.elements();
		while (e.hasMoreElements()) {
			ActionItem ad = (ActionItem)e.nextElement();
			if ((ad.listener != null) && (ad.listener.getMenuResponder() != null) && 
					(ad.listener.getMenuResponder().equals(this)))
				continue;
			
			
			ad.setEnabled(state);
			if (ad.button != null)
				ad.button.setEnabled(state);
		}
	} // END setAllMenuItemsState()
	
	public boolean getMenuItemState(int actionId) { // BEGIN getMenuItemState
		ActionItem ad = new ActionItem(actionId);
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return false;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		// Returns false for unknown ids, the same as for a disabled item.
		return ad.isEnabled();
	} // END getMenuItemState() 

	public void changeMenuText(int actionId, String text) { // BEGIN changeMenuText()
		ActionItem ad = new ActionItem(actionId);
		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		// The text is localized before use and also becomes the item's own tooltip, not just the
		// button's.
		String ltext = this.application.getLocalName(text);
		ad.setText(ltext);
		ad.setToolTipText(ltext);
		if (ad.button != null)
			ad.button.setToolTipText(ltext);
	} // END changeMenuText()

	public boolean isButtonSelected(int actionId) { // BEGIN isButtonSelected
		ActionItem ad = new ActionItem(actionId);

		
		int i = this.actionItems.indexOf(ad);
		if (i < 0) return false;
		
		// get the item
		ad = this.actionItems.elementAt(i);
		
		// The found item has this id by how equals matches. The result is the button's selection
		// only for toggle items; items without a button or with a plain button give false.
		if (ad.actionId == actionId) {
			if (ad.button == null) return false;
			if (ad.isToggleButton == false) return false;
			return ((JToggleButton)ad.button).isSelected();
		}
		
		return false;
	} // END isButtonSelected
	
	/**
	 * A menu item carrying everything needed to rebuild its tool bar button. Equality by id alone
	 * lets a bare ActionItem(id) find the registered one in actionItems and in menus.
	 */
	public class ActionItem
	 extends JMenuItem
	{
		public int actionId;
		public String description;
		public String explanation;
		public String tooltip;
		public ImageIcon menuIcon;
		public ImageIcon toolbarIcon = null;
		public AbstractButton button;
		public MenuActionListener listener;
		public boolean isButtonSeparatorAfter = false;
		public boolean isToggleButton = false;

		/**
		 * Used only as a lookup probe: no text, an empty description and no listener.
		 */
		public ActionItem(int id) {
			this.actionId = id;
			this.description = "";
			this.menuIcon = null;
		}
		
		public ActionItem(int id, String text) {
			super(text);
			this.actionId = id;
			this.menuIcon = null;

		}
		
		public ActionItem(int id, String text, ImageIcon icon) {
			super(text, icon);
			this.actionId = id;
			this.menuIcon = icon;
		}
		
		public boolean equals(Object o) {
			if (!(o instanceof ActionItem)) return false;
			// Two items with the same id are equal, so if ids repeat, every id lookup returns the
			// first one in the list.
			if (((ActionItem)o).actionId == this.actionId)
				return true;
				
			return false;
		}
		
		public String toString() {
			// Returns the description; empty for probe items, null for text-only items made
			// outside createActionItem.
			return this.description;
		}
	}

	
	/**
	 * Tool bar button carrying its action id, with equality on that id like ActionItem.
	 */
	public static class MMToolBarButton extends JButton {
		private int id;
		
		public MMToolBarButton(int id, Icon icon) {
			super(icon);
			this.id = id;
		}
		
		public int getId() {
			return id;
		}
		
		public boolean equals(Object o) {
			if (!(o instanceof MMToolBarButton)) return false;
			
			MMToolBarButton b = (MMToolBarButton)o;
			if (b.getId() == getId()) return true;
			return false;
		}
	}

	public void enableBars(boolean enable) { // BEGIN enableBars()

		// Does nothing unless both bars exist; hiding also disables them.
		if ((this.menuBar == null) || (this.toolBar == null)) return;
		
		this.menuBar.setVisible(enable);
		this.menuBar.setEnabled(enable);
		
		this.toolBar.setVisible(enable);
		this.toolBar.setEnabled(enable);
	} // END enableBars() 
	
	// enable "Save All" only if another module has unsaved changes
	public void setSaveAll() { // BEGIN setSaveAll()
		Enumeration en = this.application.getModuleManager().getModules().elements();
		while (en.hasMoreElements()) {
			Module mod = (Module)en.nextElement();
			// The parent module is skipped, e.g. parent dirty and all others clean gives Save All
			// disabled; one other dirty module enables it.
			if (mod.equals(this.parent)) continue;
			if (mod.isDirty()) {
				// Save All's responder is this manager, so setMenuItemState does not force it off.
				this.setMenuItemState(30, true);
				return;
			}
		}
		
		this.setMenuItemState(30, false);
	} // END setSaveAll() 


	// remove a menu and its action items
	public void removeMenu(JMenu removeMenu) { // BEGIN removeMenu()
		if (this.menuBar == null) return;
		// determine the menu component to find
		int i = this.menuBar.getComponentIndex(removeMenu.getComponent());
		if (i < 0) return;
		// Always takes item 0 until the menu is empty; separators come back from getItem as null
		// and are just removed, while ActionItems are also dropped from the list.
		while (removeMenu.getItemCount() > 0) {
			if (removeMenu.getItem(0) instanceof ActionItem)
				this.actionItems.removeElement(removeMenu.getItem(0));
			removeMenu.remove(0);
		}
		
		this.menuBar.remove(i);
		this.menuBar.revalidate();
		// Rebuilt so buttons of the removed items leave the tool bar.
		buildToolBar();
		
	} // END removeMenu() 

	/**
	 * Only attaches the menu; its items are not registered in actionItems, so id lookups and the
	 * tool bar do not see them.
	 */
	public void addMenu(JMenu newMenu) { // BEGIN addMenu()
		if (this.menuBar == null) return;
		this.menuBar.add(newMenu);
		this.menuBar.revalidate();
	} // END addMenu() 

	public ActionItem getActionItem(int actionId) { // BEGIN getActionItem()
		ActionItem ai = new ActionItem(actionId);
		int i = this.actionItems.indexOf(ai);
		if (i < 0) return null;
		return this.actionItems.elementAt(i);
		
	} // END getActionItem() 

	
	public ActionItem removeMenuItem(JMenu menu, int actionId) { // BEGIN removeMenuItem
		ActionItem ai = new ActionItem(actionId);
		if (ai == null) return null;
		
		// Removes only the first matching entry from the menu.
		int c = menu.getItemCount();
		if (c < 0) return null;
		for (int i = 0; i < c; i++) {
			if ((menu.getItem(i) != null) && menu.getItem(i).equals(ai)) {
				menu.remove(i);
				break;
			}
		}

		// remove item from the actionItems list
		int i = this.actionItems.indexOf(ai);
		// Returns null when the id is not registered, even if a matching entry was removed from
		// the menu above.
		if (i < 0) return null;

		ai = this.actionItems.elementAt(i);
		this.actionItems.removeElementAt(i);
		
		this.buildToolBar();
		this.menuBar.revalidate();
		
		return ai;
	} // END removeMenuItem

	/**
	 * Inserts an item next to a registered one in both the menu and the list, e.g. AFTER with
	 * relativeId 33 (Copy at menu index 1) puts the item at index 2 and its button right after
	 * Copy's. separator is used only when appending.
	 */
	public void addMenuItem(JMenu menu, ActionItem item, int relativeId,
							int relativePos, boolean separator) { // BEGIN addMenuItem
		// add the item before or after the one in the menu..
		// if relativeId is < 0, add to the end of the menu...
		
		if ((relativePos >= RELATIVE_POS_END) || (relativeId < 0) || (this.getActionItem(relativeId) == null)) {
			menu.add(item);
			if (separator)
				menu.addSeparator();
			this.actionItems.addElement(item);
			
			this.buildToolBar();
			menu.revalidate();
			return;
		}
		
		// find the position of the relative item in the menu
		int ri =0;
		// ri ends at the first matching item, or at getItemCount if the relative item is not in
		// this menu.
		for (ri = 0; ri < menu.getItemCount(); ri++) {
			if ((menu.getItem(ri) != null) && 
					(menu.getItem(ri).equals(this.getActionItem(relativeId))))
						break;
		}
		
		
		if (relativePos == RELATIVE_POS_BEFORE) {
			menu.insert(item, ri);
		} else
			menu.insert(item, ri + 1);
		
		ActionItem rai = this.getActionItem(relativeId);
		ri = actionItems.indexOf(rai);
		if (ri >= 0) {
			if (relativePos == RELATIVE_POS_BEFORE)
				this.actionItems.insertElementAt(item, ri);
			else
				this.actionItems.insertElementAt(item, ri + 1);
		}
			
			
		menu.revalidate();
		
		this.buildToolBar();
	} // END addMenuItem 

	
	
	/**
	 * Refills the Window menu from the running instances each time it opens, ticking the selected
	 * one, so the list never goes stale.
	 */
	private class WindowMenuBuilder
	 implements MenuListener
	{
	
		public void menuCanceled(MenuEvent e) {}

		public void menuDeselected(MenuEvent e) {}

		public void menuSelected(MenuEvent e) {
						
			windowMenu.removeAll();
			Application a = application;
			for (Application.RunningInstance ri : Application.getRunningInstances()) {
				JCheckBoxMenuItem mi = new JCheckBoxMenuItem(ri);
				mi.setSelected(ri.isSelected());
				windowMenu.add(mi);
			}
			
		}
		
	}

	/**
	 * Buttons added here are not in actionItems, so the next buildToolBar, for example from
	 * addMenuItem or removeMenu, leaves them off the new bar.
	 */
	public void appendButtonToToolBar(JButton button) {
		this.getToolBar().add(button);
	}

	public void removeButtonFromToolBar(JButton button) {
		this.getToolBar().remove(button);
	}
	
} // END MenuManager Class

/*
 * Builds a Swing panel that hosts an editing pane with an optional toolbar, document navigator,
 * information bars and tab row around it. The constructor creates the action handler and loads the
 * pane and its source on the calling thread. It then registers for editor events and adds tabs,
 * either on a worker borrowed from the pool or inline. In synchronous mode it also finishes setup
 * and lays out at once; otherwise performFinalInit must be called separately. Every layout pass
 * goes through performRunnable, which queues work on the Swing event thread when asynchronous and
 * runs it directly otherwise, and passes are ignored until initComplete is set. Events from the
 * command handler switch views, toggle the navigator and tear the panel down.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.navigator.DocumentNavigator;
import com.lorvoria.editlive.java2.editor.tabs.TabRow;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;
import com.lorvoria.editlive.java2.editor.ui.toolbar.EToolBar;
import com.lorvoria.editlive.languages.Languages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * This is the main class for this component. And includes a DocumentNavigatorPanel and a tabbed pane with a toolbar added
 */

public class Editor extends JPanel implements EventListener{
    private static final Log log = LogFactory.getLog(Editor.class);
    
    private JComponent winEToolBar;
    private EPane winEPane;
    private EditorCommandHandler _edCommand;
    private TabRow tabs;
    /**
     * Stacks the toolbar, navigator and info bars vertically; it is emptied and refilled on every
     * layout pass and placed in the NORTH region.
     */
    JPanel northPane = new JPanel();

    private JComponent docNav;
    /**
     * Set from configuration in createSupport and toggled by SHOW_DOCUMENT_NAVIGATOR_ACTION
     * events; read on each layout pass.
     */
    private boolean showDocNav = false;
    private boolean _showToolbar = true;
    private ActionHandler _handler;

    private boolean showTabs = true;
    /**
     * Set by the load runnable once tabs are added; until then doXMLLayout returns at once, so
     * earlier layout requests have no effect.
     */
    private boolean initComplete = false;
	/**
	 * Set true in setupGUI whether or not the pane was created; notifyLoaded broadcasts
	 * EDITOR_INITIALIZED only when it is true. Writes happen under this object's monitor.
	 */
	private boolean epaneLoaded = false;
	private Exception _epaneException;

    /**
     * Chooses between pooled worker or invokeLater execution and direct execution for loading,
     * layout and final init.
     */
    private boolean _asynchronous = true;
    /**
     * Info bar panels in the order added, shown below the navigator; addInfobar keeps each panel
     * at most once.
     */
    private List _infobars = new ArrayList();

	/**
	 * Create the editor.
	 * 
	 * @param strSourceAll	The source to display.
	 * @param strStyles		The styles to use.
	 * @param edComm		The editor command handler.
	 * @param asynchronous	If this should be loaded asynchronously.
	 * @param readOnly		If this should be read only.
	 */
	public Editor(String strSourceAll, String strStyles, EditorCommandHandler edComm, boolean asynchronous, boolean readOnly) {
		_asynchronous = asynchronous;
		_edCommand = edComm;

        createActionHandler();
        _edCommand.incrementProgress(1, "ActionHandler created");
		setupGUI(strSourceAll, strStyles, readOnly);
        _edCommand.incrementProgress(5, "GUI Initialised");

        // Registers for events, adds the tab entries, enables layout and installs layout managers;
        // only the synchronous path also runs final init and lays out here.
        Runnable loadEditor = new Runnable() {
            public void run() {
                _edCommand.registerEditorListener(Editor.this);

                addRequiredTabs();

                initComplete = true;

                setLayout();

                if (!_asynchronous) {
                    performFinalInit();
                    redoLayout();
                }
            }
        };

        // When asynchronous the constructor returns before tabs are added or initComplete is set;
        // otherwise all of that is done before it returns.
        if (asynchronous) {
            WorkerThread thread = edComm.getThreadPool().borrowObject();
            thread.setTask(loadEditor);
        } else {
            loadEditor.run();
        }
	}

    /**
     * BorderLayout holds the north stack, the center content and nothing else; the vertical
     * BoxLayout gives each north child its own row.
     */
    private void setLayout() {
        this.setLayout(new BorderLayout());

        this.northPane.setAlignmentX(Component.RIGHT_ALIGNMENT);

        this.northPane.setLayout(new BoxLayout(this.northPane, BoxLayout.Y_AXIS));
    }

	/**
	 * The exception encountered while loading.
	 * 
	 * @return Exception.  May be null.
	 */
	public Exception getEpaneException() {
		return _epaneException;
	}

    /**
     * Creates the pane through the factory, then loads source, then marks the pane loaded.
     * Progress advances by 1, 2, then 3 when source is skipped, then 1. A factory failure is
     * logged and leaves winEPane null.
     */
    protected void setupGUI(String strSourceAll, String strStyles, boolean readOnly) {
        EPaneFactory factory;

        try {
        	_edCommand.incrementProgress(1, "Creating Epane");
            factory = new EPaneFactory();
            winEPane = factory.createEPane(readOnly, _edCommand);
        } catch (Exception e) {
            log.fatal("Failed to create editor.", e);
            synchronized(this) {
            	epaneLoaded  = true;
            }
        }

        _edCommand.incrementProgress(2, "Loading content");

		// Set the source.
		_epaneException = null;
        try {
        	// If there is no source and no styles then skip setSource altogether. There's no point
			// in setting blank source data.
        	if ((strSourceAll != null && strSourceAll.length() > 0) || (strStyles != null && strStyles.length() > 0)) {
        		setEPaneSource(strSourceAll, strStyles);
        	}
        	else {
        		_edCommand.incrementProgress(3, "No initial source or styles, skipping setSource.");
        	}
        }
        catch (Exception ex) {
        	_epaneException = ex;
            log.error("Exception while setting source.", ex);
        }
		finally {
			synchronized(this) {
				epaneLoaded  = true;
				_edCommand.incrementProgress(1, "Epane loaded.");
			}
		}
    }

    /**
     * perform final initialization steps like creating the toolbar, tabs and support panels.
     */

    public void performFinalInit() {
        // The toolbar is built on the calling thread; the tab row, support panels, layout and the
        // loaded notice go through performRunnable.
        createToolbar();

        performRunnable(new Runnable() {
            public void run() {
                _edCommand.incrementProgress(1, "about to create tab row");
                createTabRow();

                _edCommand.incrementProgress(1, "about to create support panels");
                createSupport();

                _edCommand.incrementProgress(5, "Main component frame init complete");

                redoLayout();

                notifyLoaded();
            }
        });
    }

    /**
     * Broadcasts a notification if the EPane and all parts of the Editor are loaded.
	 * 
     */
    protected void notifyLoaded() {
    	// setupGUI runs in the constructor and always ends by setting this flag.
    	if (epaneLoaded) {
        	_edCommand.genericTextAction(TextEvent.EDITOR_INITIALIZED);
    	}
    }

    /**
     * With asynchronous loading the runnable is queued on the Swing event thread and runs after
     * events already queued; otherwise it runs before this method returns.
     */
    private void performRunnable(Runnable runner) {
        if (_asynchronous) {
            SwingUtilities.invokeLater(runner);
        } else {
            runner.run();
        }
    }

    /**
     * Tabs are hidden only when tabPlacement is "off" in any case; a missing value keeps them. The
     * design tab is added only if slot 0 is empty, and the source tab unless sourceEditor.enabled
     * is "false".
     */
    protected void addRequiredTabs() {
		showTabs = !"off".equalsIgnoreCase(_edCommand.getConfig().getItem("wysiwygEditor.tabPlacement"));

		// create the main tab
		if(_edCommand.getTab(0) == null)
            _edCommand.addTab(Languages.getString(855), EditorCommandHandler.DESIGN_VIEW, false);

		// If there is no source editor then there will not be a tab created.
		if(!"false".equalsIgnoreCase(_edCommand.getConfig().getItem("sourceEditor.enabled")))
			_edCommand.addTab(Languages.getString(854), EditorCommandHandler.HTML_VIEW, false);

	}

	/**
	 * Reads tab entries from index 0 until getTab returns null and labels each with the entry's
	 * first element. Placement is set to bottom only for the value "bottom"; otherwise TabRow
	 * keeps its own placement.
	 */
	protected void createTabRow() {
		if (showTabs) {
			log.debug("Creating tabs");
			tabs = new TabRow(_edCommand, winEPane);
			tabs.setName("tabs");
			for(int i=0; _edCommand.getTab(i) != null; i++){
				Object[] tab = _edCommand.getTab(i);
				tabs.addTab(tab[0].toString());
			}
			String tabPlacement = _edCommand.getConfig().getItem("wysiwygEditor.tabPlacement");
			if( "bottom".equalsIgnoreCase(tabPlacement) )
				tabs.setTabPlacement(JTabbedPane.BOTTOM);
		}
	}

	/**
	 * Builds the toolbar from the handler's actions. The runnable handed to EToolBar turns
	 * tooltips off and announces TOOLBAR_CREATED, which raiseEvent answers with revalidate.
	 */
	protected void createToolbar() {
		try {
            LorvoriaAction[] toolbars = _handler.getToolbars();

            _edCommand.incrementProgress(1, "creating toolbar");
            this.winEToolBar = new EToolBar(this._edCommand.getThreadPool(), toolbars, this._asynchronous, new Runnable() {
                public void run() {
		XMLConfig config = _edCommand.getConfig();
		if (config != null)
		{
			final String disableTooltipsString = config.getItem("wysiwygEditor.disabletooltips");

			if(disableTooltipsString != null)
			{
				// The comparison is case-sensitive, so only exactly "true" disables tooltips, and
				// it does so for the shared ToolTipManager used by every component in the JVM.
				final boolean disableTooltips = disableTooltipsString.equals("true");
				if(disableTooltips == true)
					ToolTipManager.sharedInstance().setEnabled(false);
			}
			else
				log.debug("disableTooltips was null while creating toolbar");
		}
		else
			log.debug("config file null while creating toolbar");
        log.debug("toolbars created");
                            
                    _edCommand.genericTextAction(TextEvent.TOOLBAR_CREATED);
                }
            });


            winEToolBar.setName("winEToolBar");
			// Any exception here or above is logged, and the toolbar may then be null; layout
			// skips a null toolbar.
			loadPluginsFromInlineToolbars();
		} catch (Exception e) {
			log.fatal("Failed to create toolbar.", e);
		}
	}
	
	/**
	 * Hands each child item of the root "inlinetoolbars" item to the handler in configuration
	 * order; the returned toolbars are not kept here. Without that item nothing happens.
	 */
	private void loadPluginsFromInlineToolbars()
	{
		ConfigItem	config = _edCommand.getConfig().getRootConfigItem(),
					inlineToolbars = config.getFirstChildItem("inlinetoolbars");
		
		if (inlineToolbars != null)
		{
			List	allInlineToolbars = inlineToolbars.getAllChildItems();
			for (Iterator toolbarIterator = allInlineToolbars.iterator(); toolbarIterator.hasNext();)
			{
				ConfigItem toolbar = (ConfigItem) toolbarIterator.next();
                _handler.getToolbarFromConfigItem(toolbar);
			}
		}
	}

	/**
	 * Logs the full source and styles at debug level, and if the pane rejects them shows the raw
	 * source through setInvalidSource instead.
	 */
	protected void setEPaneSource(String strSource, String styles) {
		try {

			if (log.isDebugEnabled()) {
				log.debug("Source: " + strSource);
				log.debug("Styles: " + styles);
			}

			winEPane.setSource(strSource, styles, _edCommand.getPreserveInputStructure());
		} catch (Exception e) {
			log.debug("Caught exception while setting source.", e);
			winEPane.setInvalidSource(strSource);
		}
	}

	/**
	 * The XML editor key wins unless it is null or empty, in which case the general key is used.
	 * The navigator is shown unless the chosen value is "false"; for example an empty XML key with
	 * a missing general key yields null, so it is shown.
	 */
	protected void createSupport() {
        XMLConfig config = _edCommand.getConfig();

        String sDocNav = config.getItem("wysiwygEditor.xmlEditor.showDocumentNavigator");
        if( sDocNav == null || sDocNav.equals(""))
            sDocNav = config.getItem("wysiwygEditor.showDocumentNavigator");

        showDocNav = !"false".equalsIgnoreCase(sDocNav);
        // showDocNav is already true when this event arrives, so raiseEvent sees no change and
        // does not relayout; the navigator appears through the redoLayout that follows in
        // performFinalInit.
        SwingUtilities.invokeLater( new Runnable(){ public void run(){
            if(showDocNav){
                _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION, "true", -1));
            }
        }});
	}

    /**
     * Registered with the command handler so other components can reach the same handler.
     */
    protected void createActionHandler() {
        _handler = new ActionHandler(_edCommand);
        _edCommand.setActionHandler(_handler);
    }

	/**
	 * Created once on first use and reused by later layout passes; CLEAN_UP clears it.
	 */
	protected void checkDocNav() {
		if (docNav == null)
			docNav = new DocumentNavigator(_edCommand);
	}

	/**
	 * Sets focus to the EPane.
	 */
	public void setFocusToEPane() {
		// There will not always be a pane.
		if (winEPane != null)
			winEPane.getHTMLPane().requestFocus();
	}

	/**
	 * Handles editor events; a show or hide document navigator event updates the layout accordingly.
	 * 
	 * @param e TextEvent
	 */
	public void raiseEvent(TextEvent e) {
		switch (e.getActionCommand()) {
            case TextEvent.CLEAN_UP :
            {
                // Drops all references and removes every child. createMenuBar's callback guards on
                // _edCommand being null, which this case makes possible.
                _edCommand = null;
				tabs = null;
     			winEPane = null;
				winEToolBar = null;
				docNav = null;
				this.removeAll();
                break;
            }
            case TextEvent.DESIGN_VIEW_ACTION :
            {
                redoLayout();
                break;
            }
            case TextEvent.TEXT_VIEW_ACTION :
            {
                redoLayout();
                break;
            }
            case TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION :
            {
                // Acts only when the requested state differs from the current one; the extra
                // string is compared ignoring case, and any value other than "true" or "false" is
                // ignored.
                if (!showDocNav && "true".equalsIgnoreCase(e.getExtraString())) {// we only do something if what we see is different to what we've got
                    showDocNav = true;
                    redoLayout();
                } else if (showDocNav && "false".equalsIgnoreCase(e.getExtraString())) {
                    showDocNav = false;
                    redoLayout();
                }
                break;
            }
            case TextEvent.TOOLBAR_CREATED :
            {
                revalidate();
                break;
            }
		}
	}

    /**
     * Queues the rebuild steps and then revalidate and repaint; in asynchronous mode they run in
     * that order on the event thread, so repainting follows the rebuilt layout.
     */
    protected void redoLayout() {
        doXMLLayout();
        performRunnable(new Runnable() {
            public void run() {
                revalidate();
                repaint();
            }
        });
    }

    protected void doXMLLayout() {
        if (!initComplete) return;

        performRunnable(new Runnable() {
            public void run() {
                // Rebuilds from scratch each time; the north stack order is toolbar, navigator,
                // then info bars in insertion order.
                removeAll();

                northPane.removeAll();

                if (winEToolBar != null && _showToolbar)
                    northPane.add(winEToolBar);

                if (showDocNav) {
                    checkDocNav();

                    northPane.add(docNav);
                }

                Iterator iterator = _infobars.iterator();
                while(iterator.hasNext())
                {
                    JComponent panel = (JComponent) iterator.next();
                    northPane.add(panel);
                }


                add(northPane, BorderLayout.NORTH);
            }
        });

        performRunnable(new Runnable() {
            public void run() {
                // With tabs enabled the tab row, built around the pane, fills the center, and the
                // center stays empty until createTabRow has run; without tabs the pane goes there
                // directly.
                if (showTabs) {
                  if (tabs != null) add(tabs, BorderLayout.CENTER);
                } else {
                  add(winEPane, BorderLayout.CENTER);
                }
            }
        });
    }

	public void createBackgroundSpellchecker() {
		winEPane.createBackgroundChecker();
	}

	public EMenuBar createMenuBar() {
		// The menubar is built from the handler's menubar actions; its callback announces
		// MENUBAR_CREATED.
		return new EMenuBar(_edCommand.getThreadPool(), _handler.getMenubar(), _asynchronous, new Runnable() {
            public void run() {
                if (_edCommand != null)   _edCommand.genericTextAction(TextEvent.MENUBAR_CREATED);
            }
        });
    }

	/**
	 * Shows or hides the top toolbar.
	 */
	public void setToolBarShown(boolean shown) {
		// Lays out again only when the state actually changes.
		if (_showToolbar != shown) {
			_showToolbar = shown;

            redoLayout();
		}
	}

	public JComponent getToolBar() {
		return winEToolBar;
	}

    /**
     * Removes the panel, rebuilds the layout, then returns focus to the pane.
     */
    public void removeInfobar(JPanel panel) {
        _infobars.remove(panel);

        redoLayout();

        winEPane.requestFocus();
    }

    public void addInfobar(JPanel panel) {
		// contains uses equals, so adding the same panel twice shows it once; the layout is redone
		// either way.
		if (!_infobars.contains(panel))
        	_infobars.add(panel);

		redoLayout();
    }

}

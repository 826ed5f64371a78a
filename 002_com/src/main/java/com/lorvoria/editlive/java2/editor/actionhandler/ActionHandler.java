/*
 * Builds, caches and wires the Swing actions behind the editor's menu bar, toolbars, context menu
 * and double-click handling, reading their layout from the XML config held by the command handler.
 * Each configured item name is normalized and resolved through getAction, which checks a
 * name-keyed cache and otherwise builds the action in createAction, falling back to the registered
 * action sources and the plugin loader. Built actions send TextEvents outward through one of two
 * listeners: one goes to the current command handler, which is the delegate when one is set, and
 * the other always goes to the main handler. Inbound, the instance registers itself with the
 * command handler and passes every event it receives, in registration order, to the shared enabled
 * filters, togglers and stateful actions added through addEditorEventListener. Those filter
 * instances are shared across actions rather than built per action, so each one is registered only
 * once.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.DelegatingAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.EnableInTagFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.EnableTrackChangesAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.EnableTrackChangesRenderingAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaCustomDropdownAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaFontAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaHelpAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaSelectAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ParagraphMarkersAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ResolveChangeAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.SynonymsAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.EditActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.LorvoriaActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.FileActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.FormattingActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.HelpLorvoriaActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.TableActionSource;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.mathml.MathMLUtils;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Receives editor events as an EventListener and relays each one to its own listener list.
 * Subclasses can change how actions are built by overriding createAction and
 * createDesignViewEnabledFilter.
 */
public class ActionHandler implements EventListener
{
    private static final Log log = LogFactory.getLog(ActionHandler.class);
    /**
     * Main command handler. The constructor accepts null and then skips listener registration,
     * config reading and plugin registration, but getConfigRoot, getMenubar, getDoubleClickAction
     * and several createAction branches dereference it without a check.
     */
    private EditorCommandHandler _edCommand;
    /**
     * When non-null, getCurrentCommandHandler returns it instead of _edCommand, so every event
     * sent through _delegatingEventListener goes to it.
     */
    private EditorCommandHandler _delegateCommandHandler;
    /**
     * Keys are normalized names as produced by normalizeName. A null value is stored when
     * createAction finds nothing; getActionFromCache cannot tell that from a missing key, so such
     * names are rebuilt on every lookup. Guarded by this object's monitor.
     */
    private Map _actionCache = new HashMap();
    /**
     * Assigned in the constructor through the overridable createDesignViewEnabledFilter rather
     * than at declaration, so a subclass can substitute its own instance. It is the filter most
     * design-view-only actions here add.
     */
    protected GenericEnabledFilter _designViewFilter;
    /**
     * Built from the same two numbers as the default design-view filter but in swapped order and
     * with false as the last argument. In this class only the reformat action holds it.
     */
    protected GenericEnabledFilter _codeViewFilter =
            new GenericEnabledFilter(30
                    , 29, false);
    /**
     * Modifier mask for every accelerator built here. Defaults to Event.CTRL_MASK, which is 2, and
     * may be replaced from a system property in the constructor; for example 4 selects
     * Event.META_MASK.
     */
    private int _modifierKey = Event.CTRL_MASK;
    /**
     * Receivers of raiseEvent, called in insertion order. Filters, togglers and stateful actions
     * are appended as actions are created; nothing in this class removes an entry.
     */
    private List _editorEventListeners = new LinkedList();
    /**
     * Resolves the target handler at the moment each event is raised, not when the action was
     * built.
     */
    protected EventListener _delegatingEventListener = new DelegatingEventListener();
    /**
     * Has the same arguments as the default design-view filter but is a separate instance, so an
     * override of createDesignViewEnabledFilter leaves the actions that hold this one unchanged.
     */
    protected GenericEnabledFilter _allDesignViewEnabledListener =
            new GenericEnabledFilter(29,
                    30, true);
    /**
     * Sends events to the main handler even when a delegate is set; view switching, spelling,
     * document get and set, and the toggling spelling options all go through it.
     */
    protected EventListener _mainOnlyEventListener = new MainEventListener();
    /**
     * Shared by propsection and removesection.
     */
    protected GenericEnabledFilter _inDivFilter =
            new GenericEnabledFilter(325,
                    326, false);
    /**
     * Shared by split and tableautofit, and handed to other builders through getInTableFilter.
     */
    protected GenericEnabledFilter _inTableFilter =
            new GenericEnabledFilter(12,
                    11, false);
  /**
   * Shared by hyperlink and removehyperlink; hlink fires the same event without it.
   */
  protected GenericEnabledFilter _inHyperlinkFilter =
            new GenericEnabledFilter(87,
                    88, false);
  /**
   * Held by removebookmark. editbookmark builds its own filter from the same two numbers instead
   * of sharing this instance.
   */
  protected GenericEnabledFilter _inBookmarkFilter =
            new GenericEnabledFilter(93,
                    94, false);
    /**
     * No action built in this class adds it; it is registered for events and handed out through
     * getTextSelectedEnabledFilter.
     */
    protected GenericEnabledFilter _textSelectedEnabledFilter =
            new GenericEnabledFilter(9,
                    10, false);
    /**
     * Added to every wrapper that getAction(Map) builds and to most built-in actions, which is why
     * the constructor registers it before any action exists.
     */
    protected GenericEnabledFilter _editableEnabledFilter =
            new GenericEnabledFilter(289,
                    290, true);
    /**
     * Held only by the single accept and reject change actions.
     */
    private GenericEnabledFilter _inChangeEnabledFilter =
            new GenericEnabledFilter(298, 299, false);
    /**
     * Held by next and previous change and by accept all and reject all.
     */
    private GenericEnabledFilter _haveOperationsFilter =
            new GenericEnabledFilter(317, 318, false);
    /**
     * Held by next and previous change and by the track changes dialog action.
     */
    private GenericEnabledFilter _renderingEnabledFilter =
                new GenericEnabledFilter(314, 315, false);
    /**
     * Fallback builders that createAction asks in insertion order: the five built-in sources, then
     * the plugin loader when present. The first non-null result wins.
     */
    private Collection _actionSources = new ArrayList();
    /**
     * When true, the size, style, face, hrule, instable, instablewizard, symbol and both list
     * actions skip the design-view filter, so they stay usable in code view.
     */
    private boolean _extraEnableInCodeView;

    /**
     * Order matters here. The modifier key must be set before any action is built, the design-view
     * filter must exist before it is registered, and the code-view flag is read before the action
     * sources receive this instance. Because the overridable createDesignViewEnabledFilter is
     * called from here, an override runs before any subclass field initializer and must not rely
     * on those fields.
     */
    public ActionHandler(EditorCommandHandler edCommand)
    {
        _edCommand = edCommand;
        // A value Integer.parseInt rejects, such as "ctrl", is logged at debug level and leaves
        // CTRL_MASK in place.
        if(System.getProperty("EMenuBar.modifierKey") != null)
        {
            try
            {
              _modifierKey = Integer.parseInt(System.getProperty("EMenuBar.modifierKey"));
            }
            catch(Exception e)
            {
              log.debug("Failed to set modifier key.", e);
            }
        }
        // Hands this object to the command handler as an editor listener; raiseEvent then relays
        // what it receives to the filters registered below.
        if(_edCommand != null)
        {
            _edCommand.registerEditorListener(this);
        }
        // Every shared filter is registered here so that raiseEvent reaches it. Filters created
        // later in createAction register themselves the same way; one added to an action but never
        // registered would receive no events from this class.
        _designViewFilter = createDesignViewEnabledFilter();
        addEditorEventListener(_designViewFilter);
        addEditorEventListener(_codeViewFilter);
        addEditorEventListener(_inDivFilter);
        addEditorEventListener(_inTableFilter);
        addEditorEventListener(_inHyperlinkFilter);
        addEditorEventListener(_inBookmarkFilter);
        addEditorEventListener(_allDesignViewEnabledListener);
        addEditorEventListener(_editableEnabledFilter);
        addEditorEventListener(_textSelectedEnabledFilter);
        addEditorEventListener(_inChangeEnabledFilter);
        addEditorEventListener(_haveOperationsFilter);
        addEditorEventListener(_renderingEnabledFilter);
        // The comparison is case-sensitive, so "True" leaves the flag false.
        if(_edCommand != null && _edCommand.getConfig() != null)
        {
            _extraEnableInCodeView = "true".equals(_edCommand.getConfig().getItem("sourceEditor.enableFormattingCommands"));
        }
        addActionSources();
        // The plugin loader goes after the built-in sources, so when both can build a name, the
        // built-in source is asked first and wins.
        if(_edCommand != null && _edCommand.getPluginLoader() != null)
        {
            log.debug("Registering plugin loader as an action source.");
            _actionSources.add(_edCommand.getPluginLoader());
        }
    }

    /**
     * Fixed order of the built-in sources, which is also their lookup order in createAction.
     */
    private void addActionSources()
    {
        _actionSources.add(new FormattingActionSource(this));
        _actionSources.add(new FileActionSource(this));
        _actionSources.add(new EditActionSource(this));
        _actionSources.add(new TableActionSource(this));
        _actionSources.add(new HelpLorvoriaActionSource(this));
    }

    /**
     * Default filter for design-view-only actions, with the same arguments as
     * _allDesignViewEnabledListener. It is called from the constructor, so an override must not
     * read subclass fields, which are not yet initialized.
     */
    protected GenericEnabledFilter createDesignViewEnabledFilter()
    {
        return new GenericEnabledFilter(29, 30, true);
    }

    /**
     * Builds the action for one menu, toolbar or context-menu definition. The lookup name comes
     * from "action" when present, else from "name". When any display or behaviour key is present,
     * the found action is wrapped in a new DelegatingAction carrying those settings plus the
     * editable filter. The result is cached under the normalized "name" key, so later
     * getAction(String) calls for that name return the configured wrapper. It never returns null,
     * but a definition with neither key makes normalizeName throw NullPointerException.
     */
    public LorvoriaAction getAction(Map def)
    {
        String name;
        if(def.get("action") != null)
        {
        	name = (String)def.get("action");
        }
        else
        {
        	name = (String)def.get("name");
        }
        LorvoriaAction action = getAction(name);
        //If the action was not found, it is treated as a raiseEvent custom
        //action and any plugin named in its definition is loaded.
        String actionStr = null;
        String value = null;
        String text = null;
        // Example: def {name: "myCmd"} with no built-in or source match yields a bare action named
        // "myCmd" with value "myCmd", empty text and action string "raiseEvent". The empty text
        // alone forces the wrapping branch, and a firing listener with value "myCmd" is attached
        // if CustomAction.actionFor("raiseEvent") is not negative.
        if(action == null)
        {
        	action = new LorvoriaAction(name);
        	value = name;
        	text = "";
        	actionStr = "raiseEvent";
        	name = actionStr;

        	checkForPlugin(def);
        }

        String imageURL = (String)def.get("imageURL");
        String mnemonic = (String)def.get("mnemonic");
        String accel = (String)def.get("shortcut");

        String enabled = (String)def.get("enabled");
        String selected = (String)def.get("selected");

        String tag = (String)def.get("enableintag");
        String designViewOnly = (String)def.get("designViewOnly");

        // The fallbacks set for unknown actions take precedence; definition keys only fill values
        // that are still null.
        if(text == null) {
        	text=(String)def.get("text");
        }

        if(actionStr == null) {
        	actionStr=(String)def.get("action");
        }

        if(value == null) {
        	value=(String)def.get("value");
        }

        // isAValidImageURL treats blank strings as absent, so an imageURL of "  " alone does not
        // cause wrapping.
        if(text != null || mnemonic != null || accel != null || enabled != null
                || selected != null || actionStr != null || isAValidImageURL(imageURL)
                || value != null || tag != null || designViewOnly != null)
        {
            // Each call wraps afresh. If an earlier call already cached a wrapper under this name,
            // getAction(name) returns that wrapper and the new one is built around it.
            action = new DelegatingAction(action);

            // Only the exact string "true" adds the design-view filter here; createDropdownAction
            // uses the opposite default.
            if("true".equals(designViewOnly))
            {
                action.addEnabledFilter(_designViewFilter);
            }
            // The tag is appended to the value after a colon, so value "dlg" with enableintag
            // "table" becomes "dlg:table". A new EnableInTagFilter for that tag is added to the
            // action and registered for editor events.
            if(tag != null)
            {
                value += ":" + tag;
                EnableInTagFilter enableInTagFilter = new EnableInTagFilter(tag);
                action.addEnabledFilter(enableInTagFilter);
                addEditorEventListener(enableInTagFilter);
            }
            if(text != null)
            {
                action.putValue(Action.NAME, text);
            }
            if(mnemonic != null)
            {
                action.setMnemonicFromString(mnemonic);
            }
            if(accel != null)
            {
                // KeyStroke.getKeyStroke(String) parses Swing's keystroke syntax such as "ctrl
                // shift B" and returns null for text it cannot parse, in which case null is stored
                // as the accelerator.
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accel));
            }
            if(enabled != null)
            {
                // Any value except "false" in any case enables the action, so "no" or "0" still
                // enable it.
                action.setEnabled(!enabled.equalsIgnoreCase("false"));
            }
            if(selected != null)
            {
                // Only "true", in any case, selects the action.
                action.setSelected(selected.equalsIgnoreCase("true"));
            }
            if(isAValidImageURL(imageURL))
            {
                try
                {
                    // The image URL is combined with the page URL by URLUtils.combineURL and
                    // fetched on the command handler's thread pool. The action is returned at
                    // once, and BackgroundActionImageLoader is handed the image later.
                    URL url = new URL(
                            URLUtils.combineURL(String.valueOf(_edCommand.getPageURL()), imageURL));
                    log.debug("Downloading toolbar image: " + imageURL);
                    new HttpManagerImpl().getImageAsync(url, _edCommand.getThreadPool(),
                      new BackgroundActionImageLoader(action));
                }
                catch(MalformedURLException e)
                {
                    // A malformed URL is only logged; the action is still returned, without the
                    // image.
                    log.error("Failed to load icon for action: " + def.get("name"), e);
                }
            }
            if(value != null)
            {
                action.putValue("value", value);
            }
            if(actionStr != null)
            {
                // A negative result from CustomAction.actionFor means no firing listener is
                // attached here for that action string.
                int actionInt = CustomAction.actionFor(actionStr);
                if(actionInt >= 0)
                {
                    EventFiringActionListener listener = new EventFiringActionListener(TextEvent.CUSTOM_ACTION,
                        value, actionInt);
                    action.addActionListener(listener);
                    listener.addEventListener(_delegatingEventListener);
                }
            }

            // Every wrapper gets the editable filter, whatever the definition says.
            action.addEnabledFilter(_editableEnabledFilter);
        }


        // Cached under the "name" key, not the "action" key used for lookup. A definition with
        // action "bold" and name "myBold" is stored under "mybold" and leaves the "bold" entry
        // untouched.
        String actionName = (String)def.get("name");
        if(actionName != null)
        {
        	cacheAction(normalizeName(actionName), action);
        }
        return action;
    }

	/**
	 * Runs only for actions not found by getAction(String); it loads the plugin named in the
	 * "plugin" key and does nothing without that key or without a plugin loader.
	 */
	private void checkForPlugin(Map def)
	{
		String plugin = (String)def.get("plugin");
		if(plugin != null)
		{
			PluginLoader pluginLoader = _edCommand.getPluginLoader();
			if(pluginLoader != null)
			{
				pluginLoader.loadPluginByName(plugin);
			}
		}
	}

    /**
     * Null, empty and whitespace-only strings all count as no image.
     */
    private boolean isAValidImageURL(String imageURL)
    {
        return imageURL != null && !imageURL.trim().equals("");
    }

    /**
     * The whole lookup and creation runs under this object's lock, so two threads asking for the
     * same new name get one instance. Names are normalized first, so "tlbBold", "mnuBold" and "
     * BOLD " share one entry. When createAction returns null, that null is cached and the next
     * call tries creation again.
     */
    public synchronized LorvoriaAction getAction(String name)
    {
        name = normalizeName(name);
        LorvoriaAction action = getActionFromCache(name);
        if(action == null)
        {
            action = createAction(name);
            cacheAction(name, action);
        }
        return action;
    }

    /**
     * Synchronized like getAction; the lock is reentrant, so calling it from getAction does not
     * block.
     */
    protected synchronized LorvoriaAction getActionFromCache(String name)
    {
        LorvoriaAction action = (LorvoriaAction)_actionCache.get(name);
        return action;
    }

    /**
     * Replaces any earlier entry, including an action that callers already hold.
     */
    protected synchronized void cacheAction(String name, LorvoriaAction action)
    {
        _actionCache.put(name, action);
    }

    /**
     * Builds one action per child of the toolbars element, with the toolbar's items as sub-items.
     * Children without a usable name are dropped, so the array can be shorter than the child list.
     * It returns an empty array when there is no toolbars element.
     */
    public LorvoriaAction[] getToolbars()
    {
        ConfigItem root = getConfigRoot();
        ConfigItem toolbarsNode = root.getFirstChildItem("toolbars");
        if(toolbarsNode == null)
        {
            return new LorvoriaAction[0];
        }
        List toolbars = toolbarsNode.getAllChildItems();
	List resultList = new ArrayList();
        for(int i = 0;i < toolbars.size();i++)
        {
            ConfigItem toolbar = (ConfigItem)toolbars.get(i);
            LorvoriaAction tbAction = getToolbarFromConfigItem(toolbar);
            if(tbAction != null)
            {
	        resultList.add(tbAction);
            }
        }
	LorvoriaAction[] result = new LorvoriaAction[resultList.size()];
	return (LorvoriaAction[])resultList.toArray(result);
    }

    /**
     * Both the command handler and its config are dereferenced without checks, so every
     * config-driven builder needs them present.
     */
    private ConfigItem getConfigRoot()
    {
        XMLConfig config = _edCommand.getConfig();
        return config.getRootConfigItem();
    }

    /**
     * Returns null for an unnamed toolbar. Otherwise the action carries the toolbar name, with its
     * items as sub-items and separators as null entries.
     */
    public LorvoriaAction getToolbarFromConfigItem(ConfigItem configItem)
    {
        String name = getToolbarName(configItem, configItem.getName());
        if(name == null || "".equals(name))
        {
            log.error("Ignoring toolbar with no name.");
            return null;
        }
        LorvoriaAction tbAction = new LorvoriaAction(name);
        List contents = configItem.getAllChildItems();

        List subItems = createItemsFromDefinitions(contents);
        tbAction.setSubItems(subItems);
        return tbAction;
    }

    /**
     * toolbar and inlinetoolbar elements take their name from the "name" setting. Any other
     * element name goes through getLegacyName and yields null when unknown, which makes
     * getToolbars skip the toolbar.
     */
    private String getToolbarName(ConfigItem toolbar, String itemName)
    {
        String name = null;
        if("toolbar".equalsIgnoreCase(itemName)
                || "inlinetoolbar".equalsIgnoreCase(itemName))
        {
            name = toolbar.getSetting("name");
        }
        else
        {
        	//try and get menu/tool bar name from legacy names
            name = getLegacyName(itemName);
        }
        return name;
    }

    /**
     * Matching ignores case, so FormatToolbar maps to "format" and CommandToolbar to "command".
     */
    private String getLegacyName(String itemName)
    {
        //Maps old (deprecated) menu / tool bar names to their current names.
        if("formattoolbar".equalsIgnoreCase(itemName))
        {
            return "format";
        }
        if("commandtoolbar".equalsIgnoreCase(itemName))
        {
            return "command";
        }
        return null;
    }

    /**
     * The array holds the menu children plus one slot when the about menu is shown; three menus
     * give four entries, with the icon menu at index 0 and the configured menus at 1 to 3 in
     * config order. The about menu appears unless menubar.showAboutMenu is "false" in any case, so
     * a missing setting shows it.
     */
    public LorvoriaAction[] getMenubar()
    {
        boolean showAboutMenu = !"false".equalsIgnoreCase(
                _edCommand.getConfig().getItem("menubar.showAboutMenu"));
        ConfigItem config = getConfigRoot();
        ConfigItem menuBarElement = config.getFirstChildItem("menuBar");
        if(menuBarElement == null)
        {
            return new LorvoriaAction[0];
        }
        List menus = menuBarElement.getChildItems("menu");
        int numMenus = menus.size();
        if(showAboutMenu)
        {
            numMenus++;
        }
        LorvoriaAction result[] = new LorvoriaAction[numMenus];
        int pos = 0;
        if(showAboutMenu)
        {
            // The icon-only menu has a null name. Its two entries come from getAction, so they are
            // cached like any other action.
            LorvoriaAction iconMenu = new LorvoriaAction(null,
                    getIcon(getClass().getResource("/com/lorvoria/editlive/java2/images/Small_Logo.png")));
            List subItem = new ArrayList();
            subItem.add(getAction("eljAboutELJ"));
            subItem.add(getAction("enabledebug"));
            iconMenu.setSubItems(subItem);
            result[0] = iconMenu;
            pos++;
        }
        for(Iterator i = menus.iterator(); i.hasNext();)
        {
            ConfigItem menu = (ConfigItem)i.next();
            Map settings = menu.getSettings();
            String menuName = (String)settings.get("name");
            // Unlike toolbars, a menu without a "name" setting is not skipped; it becomes an
            // action with a null name.
            LorvoriaAction menuAction = new LorvoriaAction(menuName);
            result[pos] = menuAction;
            List contents = menu.getAllChildItems();
            List menuItems = createItemsFromDefinitions(contents);
            menuAction.setSubItems(menuItems);
            pos++;
        }
        return result;
    }

    /**
     * Never returns null. Without a shortcutMenu element holding a shrtMenu child, the result is a
     * menu with an empty item list.
     */
    public LorvoriaAction getContextMenu()
    {
        ConfigItem config = getConfigRoot();
        ConfigItem shortcutMenuNode = config.getFirstChildItem("shortcutMenu");
        if(shortcutMenuNode != null)
        {
            ConfigItem shortcutMenu = shortcutMenuNode.getFirstChildItem("shrtMenu");
            if(shortcutMenu != null)
            {
                List items = createItemsFromDefinitions(shortcutMenu.getAllChildItems());
                return createMenu(items);
            }
        }
        return createMenu(new LinkedList());
    }

    /**
     * A menu root with no name or icon of its own.
     */
    private LorvoriaAction createMenu(List items)
    {
        LorvoriaAction menu = new LorvoriaAction();
        menu.setSubItems(items);
        return menu;
    }

    /**
     * Turns config children into a flat action list in the same order. The three separator tags
     * add null, which the menu and toolbar builders pass on as separators. Children without a
     * "name" setting are skipped. A group name such as "align" expands in place into several
     * actions, a customtoolbarcombobox becomes a dropdown, and anything else goes through
     * getAction(Map).
     */
    private List createItemsFromDefinitions(List contents)
    {
        List menuItems = new ArrayList();
        for(Iterator contentIterator = contents.iterator(); contentIterator.hasNext();)
        {
            ConfigItem configItem = (ConfigItem)contentIterator.next();
            Map item = configItem.getSettings();
            String tagName = configItem.getName();
            if("menuSeparator".equalsIgnoreCase(tagName)
                    || "shrtMenuSeparator".equalsIgnoreCase(tagName)
                    || "toolbarSeparator".equalsIgnoreCase(tagName))
            {
                menuItems.add(null);
            }
            else
            {
                String itemName = (String)item.get("name");
                if(itemName != null)
                {
                    // The group check comes first, so a customtoolbarcombobox named "align" still
                    // expands to the three alignment actions.
                    List groupActions = getGroupActions(itemName);
                    if(groupActions != null)
                    {
                        menuItems.addAll(groupActions);
                    }
                    else if("customtoolbarcombobox".equalsIgnoreCase(tagName))
                    {
                        createDropdownAction(item, menuItems, _edCommand.getConfig());
                    }
                    else
                    {
                        LorvoriaAction action = getAction(item);
                        if(action != null)
                        {
                            menuItems.add(action);
                        }
                    }
                }
            }
        }
        return menuItems;
    }

    /**
     * Not cached, so every call yields a new dropdown. It gets the design-view filter unless
     * designViewOnly is exactly "false", so a missing setting limits it to design view; the
     * editable filter is always added.
     */
    void createDropdownAction(Map item, List menuItems, XMLConfig config)
    {
        String itemName = (String)item.get("name");
        LorvoriaAction action = new LorvoriaCustomDropdownAction(this, config, itemName);
        action.putValue(Action.NAME, itemName);

        if(!"false".equals(item.get("designViewOnly")))
        {
            action.addEnabledFilter(_designViewFilter);

        }
        action.addEnabledFilter(_editableEnabledFilter);
        menuItems.add(action);
    }

    /**
     * Configured double-click definitions are tried first, in list order, and the first whose
     * lowercased name appears in currentTags wins, so currentTags must hold lowercase tag names.
     * Otherwise a fixed order applies: math tags, then custom, img, hr, object and form fields. It
     * returns null when nothing matches.
     */
    public LorvoriaAction getDoubleClickAction(Collection currentTags)
    {
        List definitions = _edCommand.getConfig().getList("wysiwygEditor.customTags.doubleClickActions");
        for(Iterator i = definitions.iterator(); i.hasNext();)
        {
            Map def = (Map)i.next();
            String name = (String)def.get("name");
            if(name != null && currentTags.contains(name.toLowerCase()))
            {
                // Only custompropertiesdialog definitions get the tag name folded into their
                // value; every other matching definition goes to getAction(Map) unchanged.
                if("custompropertiesdialog".equalsIgnoreCase((String)def.get("action")))
                {
                    String value = (String)def.get("value");
                    if(value != null)
                    {
                        // For example, value "dlg" on tag "foo" becomes "dlg:foo". def is a fresh
                        // copy from getList, so the config itself is not changed.
                        value += ":" + name;
                    }
                    else
                    {
                        value = name;
                    }
                    def.put("value", value);
                }
                return getAction(def);
            }
		}
        // Math tags are checked before all others, so a selection holding both math and img yields
        // the equation editor. When MathML support is unavailable, the error is logged and no
        // later branch is tried, so the result is null.
        if(currentTags.contains("elmath") || currentTags.contains("mathml") || currentTags.contains("math"))
        {
            if(MathMLUtils.mathMLAvailable(_edCommand))
            {
                return getAction("editequation");
            }
            else
            {
                log.error("Unable to edit MathML, WebEQ classes not available");
            }
        }
        else if(currentTags.contains("custom"))
        {
            return getAction("edittag");
        }
        else if(currentTags.contains("img"))
        {
            return getAction("propimage");
        }
        else if(currentTags.contains("hr"))
        {
            return getAction("prophr");
        }
        else if(currentTags.contains("object"))
        {
            return getAction("propobject");
        }
        else if(currentTags.contains("input") || currentTags.contains("select")
                || currentTags.contains("textarea"))
        {
            return getAction("propformfield");
        }
        return null;
    }

    /**
     * The name is resolved relative to EPane's package, so "Spell16.gif" is looked up as
     * images/Spell16.gif beside that class. An unknown name gives a null URL and so a null icon.
     */
    public Icon getIcon(String name)
    {
        if(name != null)
        {
            String resourceName = "images/" + name;
            URL url = EPane.class.getResource(resourceName);
            return getIcon(url);
        }
        return null;
    }

    /**
     * A null URL gives a null icon rather than an exception.
     */
    public Icon getIcon(URL url)
    {
        if(url != null)
        {
            return new LazyImageIcon(url);
        }
        return null;
    }

    /**
     * Returns null for names that are not groups, so callers can tell "not a group" from a group.
     * The name is normalized first, so "tlbAlign" also expands. Members come from getAction, so
     * they are the same cached instances any standalone use of those names receives.
     */
    public List getGroupActions(String name)
    {
        List actions;
        name = normalizeName(name);
        actions = new ArrayList();
        if(name.equals("align"))
        {
            actions.add(getAction("alignleft"));
            actions.add(getAction("aligncenter"));
            actions.add(getAction("alignright"));
        }
        else if(name.equals("list"))
        {
            actions.add(getAction("unorderedlist"));
            actions.add(getAction("orderedlist"));
        }
        else if(name.equals("sourceview"))
        {
            actions.add(getAction("designview"));
            actions.add(getAction("htmlview"));
        }
        else if(name.equals("frameview"))
        {
            actions.add(getAction("browserview"));
            actions.add(getAction("windowview"));
        }
        else if(name.equals("script"))
        {
            actions.add(getAction("superscript"));
            actions.add(getAction("subscript"));
        }
        else
        {
            actions = null;
        }
        return actions;
    }

    /**
     * Lowercases and trims, then strips at most one of the prefixes tlb, mnu and shrt. " TlbBold "
     * becomes "bold", "shrtCut" becomes "cut", and "tlbmnuX" becomes "mnux". There is no second
     * trim, so "tlb bold" becomes " bold". A null name throws NullPointerException.
     */
    protected String normalizeName(String name)
    {
        name = name.toLowerCase().trim();
        if(name.startsWith("tlb"))
        {
            name = name.substring("tlb".length());
        }
        else if(name.startsWith("mnu"))
        {
            name = name.substring("mnu".length());
        }
        else if(name.startsWith("shrt"))
        {
            name = name.substring("shrt".length());
        }
        return name;
    }

    /**
     * Listeners are called in the order added. Adding one from inside a raiseEvent dispatch on the
     * same thread passes the reentrant lock but then makes the LinkedList iterator in raiseEvent
     * throw ConcurrentModificationException on its next step, so listeners must be added outside
     * dispatch.
     */
    public synchronized void addEditorEventListener(EventListener listener)
    {
        _editorEventListeners.add(listener);
    }

    /**
     * Holds the lock for the whole dispatch, so listener calls are serialized with
     * addEditorEventListener and with getAction's creation path.
     */
    public synchronized void raiseEvent(TextEvent e)
    {
        for(Iterator i = _editorEventListeners.iterator(); i.hasNext();)
        {
            EventListener listener = (EventListener)i.next();
            listener.raiseEvent(e);
        }
    }

    public synchronized EditorCommandHandler getCommandHandler()
    {
        return _edCommand;
    }


    protected synchronized EditorCommandHandler getDelegateCommandHandler()
    {
        return _delegateCommandHandler;
    }

    /**
     * Decides on every call and logs its choice at debug level.
     */
    public synchronized EditorCommandHandler getCurrentCommandHandler()
    {
        if(getDelegateCommandHandler() != null)
        {
            log.debug("Using delegate handler.");
            return getDelegateCommandHandler();
        }
        log.debug("Using regular handler.");
        return getCommandHandler();
    }

    /**
     * Maps a normalized name to a newly built action; in this class only getAction calls it, and
     * getAction caches the result. Built-in names are tested in order and the first match wins.
     * Any other name is offered to each action source in turn. setMnemonicFromName runs last on
     * every non-null result, and null is returned when nothing matches.
     */
    protected LorvoriaAction createAction(String name)
    {
        LorvoriaAction action;
        if(name.equals("accessibility"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(1317));
            action.putValue(Action.SMALL_ICON,
                    getIcon("accessibility16.gif"));
            // The char 'W' widens to key code 87, which equals KeyEvent.VK_W, so this uses the int
            // key-code overload with the configured modifier, giving Ctrl+W under the default
            // mask.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('W', _modifierKey));
            // The char 'A' boxes to 65, the key code for A.
            action.putValue(Action.MNEMONIC_KEY, new Integer('A'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DISPLAY_ACCESSIBILITY_REPORT_ACTION, null, -1);
            // The helper wires the firer to the delegate-aware listener and adds only the
            // design-view filter, so this action carries no editable filter.
            addDefaultFiltersDesignViewOnly(action, firer);
        }
        else if(name.equals("wordcount"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.SMALL_ICON,
                    getIcon("WordCount16.gif"));
            action.putValue(Action.NAME,
            	Languages.getString(261)+"...");
            action.putValue(Action.MNEMONIC_KEY, new Integer('W'));

            // Word count gets only the all-design-view filter, with no editable filter.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.WORD_COUNT_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("spelling"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(231));
            action.putValue(Action.SMALL_ICON,
                    getIcon("Spell16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
            // F7 with no modifiers, independent of _modifierKey.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));

            // Spelling is sent to the main handler even when a delegate is set, and it is gated by
            // the editable filter alone, not by view.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SPELLING_ACTION, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("backgroundspellchecking"))
        {
            action = createBackgroundSpellingAction();
            }
            else if(name.equals("autocorrect"))
            {
              action = createAutoCorrectAction();
        }
        else if(name.equals("popout"))
        {
            action = createPopoutAction();
        }
        else if(name.equals("size") || name.equals("fontsize"))
        {
            // Both names build the same kind of action, but each name gets its own cache entry and
            // therefore its own instance. The action is itself registered for editor events.
            action = new LorvoriaFontAction(_edCommand, 2, _delegatingEventListener, null);
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
            action.putValue(Action.NAME,
                    Languages.getString(227));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(_editableEnabledFilter);
            // With formatting enabled in code view, only the editable filter applies.
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("style"))
        {
            // The style action also gets the RemoveFormatting icon passed into its constructor.
            action = new LorvoriaFontAction(_edCommand, 0, _delegatingEventListener,
                    getIcon("RemoveFormatting16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('T'));
            action.putValue(Action.NAME,
                    Languages.getString(305));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("face") || name.equals("fontface"))
        {
            action = new LorvoriaFontAction(_edCommand, 1, _delegatingEventListener, null);
            action.putValue(Action.NAME,
                    Languages.getString(306));
            action.putValue(Action.MNEMONIC_KEY, new Integer('F'));
            addEditorEventListener((EventListener)action);

            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("bookmark"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(23));
            action.putValue(Action.SMALL_ICON,
                    getIcon("InsBookmark16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('K'));

            // Bookmark and editbookmark fire the same BOOKMARK_ACTION. This one has the editable
            // and design-view filters, while editbookmark adds its own filter on top.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.BOOKMARK_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("removebookmark"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(1456));
            action.putValue(Action.SMALL_ICON,
                getIcon("DelBookmark16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('K'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REMOVE_BOOKMARK_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            // Besides the default filters, it also needs the shared bookmark filter.
            action.addEnabledFilter(_inBookmarkFilter);
        }
        else if(name.equals("hrule"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(281));
            action.putValue(Action.SMALL_ICON,
                    getIcon("InsertHR16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('L'));

            // Sent through the delegate-aware listener; the design-view filter is skipped when
            // formatting is enabled in code view.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_HR_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("hlink"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(271) + "...");
            action.putValue(Action.SMALL_ICON,
                    getIcon("HyperLink16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('H'));
            action.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke('K', _modifierKey));

            // hlink and hyperlink fire the same HYPERLINK_ACTION. hlink carries the K accelerator,
            // while hyperlink is also gated by _inHyperlinkFilter.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.HYPERLINK_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("hyperlink"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(76));
            action.putValue(Action.SMALL_ICON,
                getIcon("HyperLink16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('H'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.HYPERLINK_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(_inHyperlinkFilter);
        }
        else if(name.equals("removehyperlink"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(1131));
            action.putValue(Action.SMALL_ICON,
                getIcon("RemoveHyperlink.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('H'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REMOVE_HYPERLINK_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(_inHyperlinkFilter);
        }
        else if(name.equals("propimage"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(83) + "...");
            // The filter below is created for this action alone and registered through
            // addEditorEventListener; without that it would receive no events from raiseEvent.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.IMAGE_PROPERTIES_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter = new GenericEnabledFilter(89,
                    90, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("editbookmark"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(329));
            action.putValue(Action.SMALL_ICON,
                    getIcon("InsBookmark16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.BOOKMARK_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Same two numbers as the shared bookmark filter, but a separate instance.
            GenericEnabledFilter filter = new GenericEnabledFilter(93,
                    94, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("edittag"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(60));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.EDIT_CUSTOM_TAG_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // A separate filter instance, built and registered the same way as propimage's.
            GenericEnabledFilter filter = new GenericEnabledFilter(91,
                92, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("insertcomment"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(1116) + "...");
            action.putValue(Action.MNEMONIC_KEY, new Integer('C'));
            action.putValue(Action.SMALL_ICON,
                    getIcon("comment16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_COMMENT, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("editequation"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                    Languages.getString(316) + "...");
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.EDIT_MATHML_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Unlike most per-action filters here, this one is built with true as its last
            // argument.
            GenericEnabledFilter filter = new GenericEnabledFilter(255,
                    256, true);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("instable"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(94) + "...");
            action.putValue(Action.SMALL_ICON,
                getIcon("InsTable16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('I'));

            // Like hrule, it skips the design-view filter when formatting is enabled in code view.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_TABLE_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("instablewizard"))
        {
            // The wizard variant is built in createTableWizardAction and fires only when given a
            // Dimension.
            action = createTableWizardAction();
        }
        else if(name.equals("imagelocal"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(105));
            action.putValue(Action.MNEMONIC_KEY, new Integer('M'));
            // imagelocal has no icon, unlike imageserver.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_LOCAL_IMAGE_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("imageserver"))
        {
          action = new LorvoriaAction();
          action.putValue(Action.NAME,
            Languages.getString(90) + "...");
          action.putValue(Action.SMALL_ICON,
              getIcon("InsertImage16.gif"));
          action.putValue(Action.MNEMONIC_KEY, new Integer('I'));
          EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_IMAGE_ACTION, null, -1);
          addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("symbol"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(93) + "...");
            action.putValue(Action.SMALL_ICON,
                getIcon("InsSymbol16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_SYMBOL_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("increaseindent"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(294));
            action.putValue(Action.SMALL_ICON,
                getIcon("Indent16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('N'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INDENT_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("decreaseindent"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(295));
            action.putValue(Action.SMALL_ICON,
                getIcon("Outdent16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('D'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.OUTDENT_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("split"))
        {
            // The name and icon are set through the constructor. Its filter uses merge's numbers
            // in reverse order with the opposite flag, and _inTableFilter is added as well.
            action = new LorvoriaAction(Languages.getString(297),
                getIcon("Split16.gif"));
            action.addEnabledFilter(_inTableFilter);
            GenericEnabledFilter filter = new GenericEnabledFilter(195,
                196, true);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            // Adds the design-view and editable filters without a firer; the firer is attached
            // separately below.
            addDefaultEditableOnlyFilters(action);
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));


            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SPLIT_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
        }
        else if(name.equals("merge"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(298));
            action.putValue(Action.SMALL_ICON,
                getIcon("Merge16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('M'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.MERGE_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Reverse of split's numbers, with false instead of true.
            GenericEnabledFilter filter = new GenericEnabledFilter(196,
                195, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("insertequation"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(317));
            action.putValue(Action.SMALL_ICON,
                getIcon("Equation16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('E'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_MATHML_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inserthtmlatcursor"))
        {
            action = new LorvoriaAction();
            // No display name is set; the firer raises CUSTOM_ACTION with INSERT_HTML_ACTION and
            // null data.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.CUSTOM_ACTION, null,
                    TextEvent.CustomAction.INSERT_HTML_ACTION);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("scrollto"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.SCROLL_TO);
            // Goes to the main handler only and stays enabled regardless of editability.
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("insertinlinetag"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.INSERT_INLINE_TAG_ACTION);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insertandeditinlinetag"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.INSERT_AND_EDIT_INLINE_TAG_ACTION);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inserthyperlinkatcursor"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.INSERT_HYPERLINK_ACTION);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("raiseevent"))
        {
            // No enabled filter is added, so nothing here disables it by view or editability.
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.RAISE_EVENT);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
        }
        else if(name.equals("getdocument"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.GET_DOCUMENT);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("getstyles"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.GET_STYLES);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            // getstyles uses the design-view filter, while getdocument, getbody and setdocument
            // use the all-design-view one.
            action.addEnabledFilter(_designViewFilter);
        }
        else if(name.equals("getbody"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.GET_BODY);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("setbody"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.SET_BODY);
            // setbody goes through the delegate-aware listener, unlike setdocument, which goes to
            // the main handler.
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("setdocument"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.SET_DOCUMENT);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("custompropertiesdialog"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer;
            firer = new EventFiringActionListener(TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG);
            // Enabled in design view on editable content like the other insert commands.
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("getwordcount"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.GET_WORD_COUNT);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("getcharactercount"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.GET_CHARACTER_COUNT);
            // getcharactercount fires through the delegate-aware listener, unlike getwordcount,
            // which goes to the main handler.
            addDefaultFiltersDesignViewOnly(action, firer);
        }
        else if(name.equals("postdocument"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer = new EventFiringActionListener(
                    TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.POST_DOCUMENT);
            // No enabled filter, so posting is never disabled here.
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
        }
        else if(name.equals("removeformatting"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(333));
            action.putValue(Action.SMALL_ICON,
                getIcon("RemoveFormatting16.gif"));
            // Space with the configured modifier, Ctrl+Space under the default mask.
            action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, _modifierKey));
            action.putValue(Action.MNEMONIC_KEY, new Integer('R'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REMOVE_FORMATTING_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("reformat"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(1058));
            // Enabled by the code-view filter only.
            action.addEnabledFilter(_codeViewFilter);
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REFORMAT, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
        }
        else if(name.equals("proplist"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(338) + "...");
            action.putValue(Action.MNEMONIC_KEY, new Integer('P'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.LIST_PROPERTIES_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // A separate instance built for the list properties action and registered below.
            GenericEnabledFilter filter =
                new GenericEnabledFilter(106,
                    13, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("strike"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.SMALL_ICON,
                getIcon("Strike16.gif"));
            action.putValue(Action.NAME,
                Languages.getString(344));
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.STRIKE_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            // showcheckmark marks it as a checkable item. The toggler is registered for editor
            // events with STRIKE_UPDATE_ON and STRIKE_UPDATE_OFF.
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(_designViewFilter);
            ActionToggler toggler = new ActionToggler(action, TextEvent.STRIKE_UPDATE_ON, TextEvent.STRIKE_UPDATE_OFF);
            addEditorEventListener(toggler);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("paragraphmarker"))
        {
            // The action is itself an editor listener and sends through the main-only listener.
            action = new ParagraphMarkersAction(_mainOnlyEventListener, getIcon("ParagraphMarker.gif"));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(_allDesignViewEnabledListener);
        }
        else if(name.equals("select"))
        {
            // Built with the command handler's element namer and registered for editor events;
            // only the editable filter gates it.
            action = new LorvoriaSelectAction(Languages.getString(851),
                _delegatingEventListener, _edCommand.getElementNamer());
            action.putValue(Action.MNEMONIC_KEY, new Integer('E'));
            addEditorEventListener((LorvoriaSelectAction)action);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("prophr"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(1135) + "...");
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.HR_PROPERTIES_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // A separate filter instance for horizontal rule properties.
            GenericEnabledFilter filter = new GenericEnabledFilter(247,
                248, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("insertobject"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1156));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_OBJECT_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("propobject"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1139) + "...");
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.OBJECT_PROPERTIES_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // A separate filter instance for object properties, used by the double-click path for
            // object tags.
            GenericEnabledFilter filter = new GenericEnabledFilter(249,
                250, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("formatpainter"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1168));
            // Starts unselected. The accelerator is C with Shift plus the configured modifier,
            // Ctrl+Shift+C under the default mask.
            action.setSelected(false);
            action.putValue(Action.SMALL_ICON, getIcon("FormatPainter.gif"));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('C', InputEvent.SHIFT_MASK | _modifierKey));
            action.putValue("showcheckmark", Boolean.TRUE);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.FORMAT_PAINTER_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            ActionToggler toggler = new ActionToggler(action, TextEvent.FORMAT_PAINTER_ON, TextEvent.FORMAT_PAINTER_OFF);
            addEditorEventListener(toggler);
        }
        else if(name.equals("datetime"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1201) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("insdatetime16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('T'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_DATE_TIME_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            }
            else if(name.equals("print"))
            {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1204) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("print.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('P'));

            // No enabled filter is added, so printing is available in any view.
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.PRINT_ACTION, null, -1);
                  firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
        }
        else if(name.equals("propform"))
        {
          action = new LorvoriaAction();
        action.putValue(Action.NAME, Languages.getString(1265) + "...");
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.FORM_PROPERTIES_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Uses insform's filter numbers in reverse order.
            GenericEnabledFilter filter = new GenericEnabledFilter(262,
                263, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("propformfield"))
        {
        action = new LorvoriaAction();
        action.putValue(Action.NAME, Languages.getString(1266) + "...");
          EventFiringActionListener firer = new EventFiringActionListener(TextEvent.FORM_FIELD_PROPERTIES_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Reached from getDoubleClickAction for input, select and textarea tags.
            GenericEnabledFilter filter = new GenericEnabledFilter(264,
                265, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("insform"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1290));
        action.putValue(Action.MNEMONIC_KEY, new Integer('F'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_FORM_ACTION, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Reverse of propform's numbers; addDefaultEditableOnlyFilters then adds the
            // design-view filter a second time along with the editable one.
            GenericEnabledFilter filter = new GenericEnabledFilter(263,
                262, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            addDefaultEditableOnlyFilters(action);
        }
        else if(name.equals("instextfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1291));
            action.putValue(Action.MNEMONIC_KEY, new Integer('T'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_TEXT_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inspasswordfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1292));
        action.putValue(Action.MNEMONIC_KEY, new Integer('P'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_PASSWORD_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inshiddenfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1293));
            action.putValue(Action.MNEMONIC_KEY, new Integer('H'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_HIDDEN_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insfilefield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1294));
            action.putValue(Action.MNEMONIC_KEY, new Integer('I'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_FILE_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insbuttonfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1295));
            action.putValue(Action.MNEMONIC_KEY, new Integer('B'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_BUTTON_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inssubmitfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1297));
        action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_SUBMIT_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insresetfield"))
        {
        action = new LorvoriaAction();
        action.putValue(Action.NAME, Languages.getString(1299));
        action.putValue(Action.MNEMONIC_KEY, new Integer('R'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_RESET_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inscheckboxfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1301));
        action.putValue(Action.MNEMONIC_KEY, new Integer('C'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_CHECKBOX_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insradiofield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1302));
        action.putValue(Action.MNEMONIC_KEY, new Integer('A'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_RADIO_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("instextareafield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1303));
        action.putValue(Action.MNEMONIC_KEY, new Integer('E'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_TEXTAREA_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insselectfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1304));
        action.putValue(Action.MNEMONIC_KEY, new Integer('L'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_SELECT_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insimagefield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1305));
        action.putValue(Action.MNEMONIC_KEY, new Integer('I'));
        EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_IMAGE_FIELD_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("superscript"))
        {
            // The name and icon come through the constructor. Superscript and subscript each have
            // their own toggler with SCRIPT_UPDATE_SUP_* or SCRIPT_UPDATE_SUB_* updates.
            action = new LorvoriaAction(Languages.getString(330),
                getIcon("Sup16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SUP_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(_designViewFilter);
            ActionToggler toggler = new ActionToggler(action, TextEvent.SCRIPT_UPDATE_SUP_ON, TextEvent.SCRIPT_UPDATE_SUP_OFF);
            addEditorEventListener(toggler);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("subscript"))
        {
            action = new LorvoriaAction(Languages.getString(331),
                getIcon("Sub16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SUB_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(_designViewFilter);
            ActionToggler toggler = new ActionToggler(action, TextEvent.SCRIPT_UPDATE_SUB_ON, TextEvent.SCRIPT_UPDATE_SUB_OFF);
            addEditorEventListener(toggler);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("browserview"))
        {
            action = new LorvoriaAction(Languages.getString(277));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.BROWSER_MODE, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            // Browserview starts selected and windowview unselected. Their togglers take the same
            // two events in opposite roles, and getGroupActions returns them together under
            // "frameview".
            action.setSelected(true);
            ActionToggler toggler = new ActionToggler(action, TextEvent.BROWSER_MODE, TextEvent.WINDOW_MODE);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('B'));
        }
        else if(name.equals("windowview"))
        {
            action = new LorvoriaAction(Languages.getString(278));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.WINDOW_MODE, null, -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler = new ActionToggler(action, TextEvent.WINDOW_MODE, TextEvent.BROWSER_MODE);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('W'));
        }
        else if(name.equals("designview"))
        {

            action = new LorvoriaAction(Languages.getString(276));
            EventFiringActionListener firer =
                new EventFiringActionListener(TextEvent.DESIGN_VIEW_ACTION, "true", -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            // Design view starts selected, matching the togglers' pairing of DESIGN_VIEW_ACTION
            // with TEXT_VIEW_ACTION.
            action.setSelected(true);
            ActionToggler toggler =
                new ActionToggler(action, TextEvent.DESIGN_VIEW_ACTION,
                TextEvent.TEXT_VIEW_ACTION);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('D'));
        }
        else if(name.equals("htmlview"))
        {
            action = new LorvoriaAction(Languages.getString(275));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.TEXT_VIEW_ACTION, "false", -1);
            firer.addEventListener(_mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler = new ActionToggler(action, TextEvent.TEXT_VIEW_ACTION, TextEvent.DESIGN_VIEW_ACTION);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('H'));
        }
        else if(name.equals("alignleft"))
        {
            action = new LorvoriaAction(Languages.getString(285),
                getIcon("AlignLeft16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ALIGN_LEFT_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            // The toggler takes this action's own update and an array of the other alignment
            // updates; aligncenter and alignright use the same scheme with their own update first.
            ActionToggler toggler = new ActionToggler(action, TextEvent.ALIGN_UPDATE_LEFT, new int[]
                { TextEvent.ALIGN_UPDATE_RIGHT, TextEvent.ALIGN_UPDATE_CENTER, TextEvent.ALIGN_UPDATE_NONE });
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('L'));
            // 'L' widens to 76, KeyEvent.VK_L, giving Ctrl+L under the default mask.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('L', _modifierKey));
            addDefaultEditableOnlyFilters(action);
        }
        else if(name.equals("aligncenter"))
        {
            action = new LorvoriaAction(Languages.getString(286),
                getIcon("AlignCenter16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ALIGN_CENTER_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action, TextEvent.ALIGN_UPDATE_CENTER,
                new int[]{TextEvent.ALIGN_UPDATE_RIGHT, TextEvent.ALIGN_UPDATE_LEFT, TextEvent.ALIGN_UPDATE_NONE });
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('C'));
            // Ctrl+E under the default mask; enabletrackchanges uses E with Shift added.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('E', _modifierKey));
            addDefaultEditableOnlyFilters(action);
        }
        else if(name.equals("alignright"))
        {
            action = new LorvoriaAction(Languages.getString(287),
                getIcon("AlignRight16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ALIGN_RIGHT_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action, TextEvent.ALIGN_UPDATE_RIGHT,
                new int[]{TextEvent.ALIGN_UPDATE_LEFT, TextEvent.ALIGN_UPDATE_CENTER, TextEvent.ALIGN_UPDATE_NONE });
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('R'));
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('R', _modifierKey));
            addDefaultEditableOnlyFilters(action);
        }
        else if(name.equals("unorderedlist"))
        {
            action = new LorvoriaAction(Languages.getString(289),
                getIcon("UnorderedList16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.UNORDERED_LIST_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            // The toggler pairs the unordered update with the none and ordered updates;
            // orderedlist mirrors it.
            ActionToggler toggler =
                new ActionToggler(action, TextEvent.LIST_UPDATE_UNORDERED,
                new int[]{TextEvent.LIST_UPDATE_NONE, TextEvent.LIST_UPDATE_ORDERED });
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('T'));
            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
        else if(name.equals("orderedlist"))
        {
            action = new LorvoriaAction(Languages.getString(288),
                getIcon("OrderedList16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ORDERED_LIST_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action, TextEvent.LIST_UPDATE_ORDERED,
                new int[]{TextEvent.LIST_UPDATE_NONE, TextEvent.LIST_UPDATE_UNORDERED });
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer('O'));
            action.addEnabledFilter(_editableEnabledFilter);
            if(!_extraEnableInCodeView)
            {
                action.addEnabledFilter(_designViewFilter);
            }
        }
		else if(name.equals("showdocumentnavigator"))
		{
			action = createDocumentNavigatorAction();
		}
        else if(name.equals("thesaurus"))
        {
            // Only the editable filter, so the thesaurus dialog is available in either view.
            action = new LorvoriaAction(new StringBuffer().append(
                    Languages.getString(1440)).append("...").toString());
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.THESAURUS_DIALOG_ACTION, null, -1);
            firer.addEventListener(_delegatingEventListener);
            action.addActionListener(firer);
            action.putValue(Action.MNEMONIC_KEY, new Integer('T'));
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("synonyms"))
        {
            // Built with this handler and the delegate-aware listener, gated by the editable
            // filter only.
            action = new SynonymsAction(this, _delegatingEventListener);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("tableautofit"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1435));
            action.putValue(Action.MNEMONIC_KEY, new Integer('F'));
            action.putValue(Action.SMALL_ICON, getIcon("fit_to_content_16.png"));
            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.TABLE_AUTOFIT, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            // Needs the table filter on top of the defaults.
            action.addEnabledFilter(_inTableFilter);
        }
        else if(name.equals("showhelp"))
        {
            action = createHelpAction();
        }
        else if (name.equals("enabletrackchanges"))
        {
            // Registered directly with _edCommand, not through addEditorEventListener, so it
            // receives events from the command handler without passing through raiseEvent.
            // _edCommand must be non-null here.
            action = new EnableTrackChangesAction();
            ((EnableTrackChangesAction) action).addEventListener(_mainOnlyEventListener);
            _edCommand.registerEditorListener((EventListener) action);
            // E with Shift plus the configured modifier, Ctrl+Shift+E under the default mask.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('E', InputEvent.SHIFT_MASK | _modifierKey));
            action.putValue(Action.SMALL_ICON, getIcon("enable_disable_track_changes_16.png"));
            action.addEnabledFilter(_designViewFilter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if (name.equals("enablechangerendering"))
        {
            // Registered the same way as enabletrackchanges, but it has no accelerator.
            action = new EnableTrackChangesRenderingAction();
            ((EnableTrackChangesRenderingAction) action).addEventListener(_mainOnlyEventListener);
            _edCommand.registerEditorListener((EventListener) action);
            action.putValue(Action.SMALL_ICON, getIcon("show_hide_track_changes_mark_up_16.png"));
            action.addEnabledFilter(_designViewFilter);
            action.addEnabledFilter(_editableEnabledFilter);
        }
        else if(name.equals("acceptchange"))
        {
            action = createResolveChangeAction(true);
        }
        else if(name.equals("acceptallchanges"))
        {
            action = createAcceptAllChangesAction();
        }
        else if(name.equals("rejectallchanges"))
        {
            action = createRejectAllChangesAction();
        }
        else if(name.equals("rejectchange"))
        {
            action = createResolveChangeAction(false);
        }
        else if (name.equals("showtrackchangesdialog"))
        {
            action = createShowTrackChangesDialog();
        }
        else if(name.equals("setusername"))
        {
            action = createSetUsernameAction();
        }
        else if (name.equals("nextchange"))
        {
            action = createNextChangeAction();
        }
        else if (name.equals("previouschange"))
        {
            action = createPrevChangeAction();
        }
        else if (name.equals("iwwcmimage"))
        {
            // The numeric event id is passed straight to the firer; the helper adds the icon and
            // the editable-only defaults.
            action = createAction(new StringBuffer().append(Languages.getString(1550)).append("...").toString(),
                    "websphereInsertImage.GIF", 310);
        }
        else if (name.equals("iwwcmlink"))
        {
            action = createAction(new StringBuffer().append(Languages.getString(1551)).append("...").toString(),
                    "websphereHyperLink.GIF", 311);
        }
                else if (name.equals("quickrimage"))
                {
                        action = createAction(new StringBuffer().append(Languages.getString(90)).append("...").toString(),
            	   "websphereInsertImage.GIF", 330);
                }
                else if (name.equals("quickrlink"))
                {
                        action = createAction(
                                        new StringBuffer()
                                                        .append(Languages.getString(1589))
                                                        .append("...").toString(),
                            "quickrLink.gif",
                            331);
                }
                else if (name.equals("quickrlocal"))
                {
                        action = createAction(
                                        new StringBuffer()
                                                        .append(Languages
                                                                        .getString(1588))
                                                        .append("...").toString(),
                            "quickrDocument.gif",
                            334);
                }
                else if (name.equals("quickrexternal"))
                {
                        action = createAction(
                                        new StringBuffer()
                                                        .append(Languages
                                                                        .getString(1587))
                                                        .append("...").toString(),
                            "HyperLink16.gif",
                            335);
                }
                else if (name.equals("quickrremote"))
                {
                        action = createAction(
                                        new StringBuffer()
                                                        .append(Languages
                                                                        .getString(1590))
                                                        .append("...").toString(),
                            "remoteDocument.gif",
                            336);
                }
        else if (name.equals("iwwcmdominoimage"))
        {
            action = createAction(new StringBuffer().append(Languages.getString(1552)).append("...").toString(),
                    "NotesImage.gif", 320);
        }
        else if (name.equals("iwwcmdominolink"))
        {
            action = createAction(new StringBuffer().append(Languages.getString(1553)).append("...").toString(),
                    "NotesHyperlink.gif", 321);
        }
        else if (name.equals("iwwcmdominofile"))
        {
            action = createAction(new StringBuffer().append(Languages.getString(1554)).append("...").toString(),
                    "NotesFile.gif", 322);
        }
        else if(name.equals("importworddocument"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, new StringBuffer().append(
                    Languages.getString(1504)).append("...").toString());
            // Only enable this item on Windows OS
            action.setEnabled(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0);

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.IMPORT_WORD_DOCUMENT, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("propsection"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, new StringBuffer().append(Languages.getString(1546)).append("...").toString());
            action.putValue(Action.MNEMONIC_KEY, new Integer('D'));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.SECTION_PROPERTIES_ACTION, null, -1);

            addDefaultFiltersEditableOnly(action, firer);
            // Section properties also need the div filter; createsection does not.
            action.addEnabledFilter(_inDivFilter);
        }
        else if (name.equals("createsection"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1548));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.CREATE_SECTION_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("removesection"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1549));

            EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REMOVE_SECTION_ACTION, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(_inDivFilter);
        }
        else
        {
            // When every source returns null, createAction returns null, and getAction caches that
            // null.
            action = null;
            //Now, iterate over any action sources (which can be plugins) to see
            //if there's an action for the name we're looking for.
            for(Iterator i = _actionSources.iterator(); i.hasNext();)
            {
                LorvoriaActionSource source = (LorvoriaActionSource)i.next();
                action = source.create(name);
                if(action != null)
                {
                    break;
                }
            }
        }
        if(action != null)
        {
            // Runs on every non-null result, whether built here or by a source.
            action.setMnemonicFromName();
        }
        return action;
    }

    /**
     * Helper for commands that fire a bare event id with null data, carry an icon from getIcon and
     * use the editable-only defaults.
     */
    private LorvoriaAction createAction(String actionName, String gifName, int eventId)
    {
        LorvoriaAction action = new LorvoriaAction();
        action.putValue(Action.NAME, actionName);
        action.putValue(Action.SMALL_ICON, getIcon(gifName));
        EventFiringActionListener firer = new EventFiringActionListener(eventId, null, -1);
        addDefaultFiltersEditableOnly(action, firer);
        return action;
    }

    /**
     * Sends the firer's events through the delegate-aware listener, attaches it, and adds the
     * design-view and editable filters.
     */
    private void addDefaultFiltersEditableOnly(LorvoriaAction action, EventFiringActionListener firer)
    {
        firer.addEventListener(_delegatingEventListener);
        action.addActionListener(firer);
        addDefaultEditableOnlyFilters(action);
    }

    /**
     * Adds only filters; callers attach their firer separately.
     */
    private void addDefaultEditableOnlyFilters(LorvoriaAction action)
    {
        action.addEnabledFilter(_designViewFilter);
        action.addEnabledFilter(_editableEnabledFilter);
    }

    /**
     * Like addDefaultFiltersEditableOnly but without the editable filter; most callers add
     * _editableEnabledFilter or their own filter afterwards.
     */
    private void addDefaultFiltersDesignViewOnly(LorvoriaAction action, EventFiringActionListener firer)
    {
        firer.addEventListener(_delegatingEventListener);
        action.addActionListener(firer);
        action.addEnabledFilter(_designViewFilter);
    }

    /**
     * Enabled explicitly and given no filters, so help is available in any view. It needs
     * _edCommand for the download URL.
     */
    LorvoriaAction createHelpAction()
    {
        // The download URL's external form is handed to the help action as its directory.
        String downloadDir = URLUtils.getExternalForm(_edCommand.getDownloadURL());
        LorvoriaAction action = new LorvoriaHelpAction(new StringBuffer().append(
                Languages.getString(1436)).append("...").toString(),
                getIcon("Help16.gif"), _mainOnlyEventListener, downloadDir);
        action.setEnabled(true);
        return action;
    }

    private LorvoriaAction createPrevChangeAction()
    {
        // Needs the rendering, operations and design-view filters together; createNextChangeAction
        // mirrors it with its own id.
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1483));
        addGenericEventFiringListener(action, 306);

        action.addEnabledFilter(_renderingEnabledFilter);
        action.addEnabledFilter(_haveOperationsFilter);
        action.addEnabledFilter(_designViewFilter);
        action.putValue(Action.SMALL_ICON, getIcon("previous_change_16.png"));
        action.putValue(Action.MNEMONIC_KEY, new Integer('P'));

        return action;
    }

    private LorvoriaAction createNextChangeAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1482));
        addGenericEventFiringListener(action, 305);

        action.addEnabledFilter(_renderingEnabledFilter);
        action.addEnabledFilter(_haveOperationsFilter);
        action.addEnabledFilter(_designViewFilter);
        action.putValue(Action.SMALL_ICON, getIcon("next_change_16.png"));
        action.putValue(Action.MNEMONIC_KEY, new Integer('N'));

        return action;
    }

    private LorvoriaAction createSetUsernameAction()
    {
        // Only the editable filter, so setting the user name works in either view.
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1489));

        addGenericEventFiringListener(action, 303);

        action.putValue(Action.MNEMONIC_KEY, new Integer('S'));
        action.addEnabledFilter(_editableEnabledFilter);

        return action;
    }

    private LorvoriaAction createAcceptAllChangesAction()
    {
        // Unlike the single accept action, it uses _haveOperationsFilter rather than
        // _inChangeEnabledFilter.
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1508));

        action.addEnabledFilter(_haveOperationsFilter);
        action.addEnabledFilter(_designViewFilter);

        addGenericEventFiringListener(action, 313);

        action.putValue(Action.MNEMONIC_KEY, new Integer('E'));

        return action;
    }

    private LorvoriaAction createRejectAllChangesAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1511));

        action.addEnabledFilter(_haveOperationsFilter);
        action.addEnabledFilter(_designViewFilter);

        addGenericEventFiringListener(action, 316);

        action.putValue(Action.MNEMONIC_KEY, new Integer('L'));

        return action;
    }

    /**
     * One factory for both accept and reject: isAccept picks the icon and is passed to the action.
     * The action sends through the delegate-aware listener and is registered directly with
     * _edCommand for editor events.
     */
    private LorvoriaAction createResolveChangeAction(boolean isAccept)
    {
        Icon icon;
        if (isAccept)
        {
            icon = getIcon("accept_change_16.png");
        }
        else
        {
            icon = getIcon("reject_change_16.png");
        }

        ResolveChangeAction action = new ResolveChangeAction(isAccept);

        action.addEnabledFilter(_inChangeEnabledFilter);
        action.addEventListener(_delegatingEventListener);
        action.addEnabledFilter(_designViewFilter);
        action.putValue(Action.SMALL_ICON, icon);

        _edCommand.registerEditorListener(action);
        return action;
    }

    private LorvoriaAction createShowTrackChangesDialog()
    {
        // Enabled by the rendering and design-view filters, without the operations filter.
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1487));

        addGenericEventFiringListener(action, 302);

        action.addEnabledFilter(_renderingEnabledFilter);
        action.addEnabledFilter(_designViewFilter);

        action.putValue(Action.MNEMONIC_KEY, new Integer('V'));

        return action;
    }

    /**
     * Fires the given id with null data and -1 for the custom action, through the delegate-aware
     * listener.
     */
    private void addGenericEventFiringListener(LorvoriaAction action, int event)
    {
        EventFiringActionListener listener = new EventFiringActionListener(event, null, -1);
        listener.addEventListener(_delegatingEventListener);
        action.addActionListener(listener);
    }

    /**
     * Resolution order is wysiwygEditor.xmlEditor.showDocumentNavigator, then
     * wysiwygEditor.showDocumentNavigator, then "true". Only "true" in any case shows the
     * navigator, so "yes" hides it. The toggler is registered with the command handler directly,
     * and clicks broadcast to the main handler.
     */
    private LorvoriaAction createDocumentNavigatorAction()
    {
      String sDocNav = null;
      if(getCommandHandler() != null && getCommandHandler().getConfig() != null)
      {
        //get the value from the new docnav configuration value
        sDocNav = getCommandHandler().getConfig().getItem("wysiwygEditor.xmlEditor.showDocumentNavigator");

        //if there is something, use it, if not, fall back to the old
        //value that used to be used for the display of the docnav
        if (sDocNav == null || sDocNav.equals(""))
        {
          sDocNav = getCommandHandler().getConfig().getItem("wysiwygEditor.showDocumentNavigator");
        }
      }

      //if there is still no value, use the default, true!
      if(sDocNav == null || sDocNav.equals(""))
      {
        sDocNav = "true";
      }
      boolean showDocNav = "true".equalsIgnoreCase(sDocNav);

      LorvoriaAction action = new LorvoriaAction(Languages.getString(858));
      action.setSelected(showDocNav);
      action.putValue("showcheckmark", Boolean.TRUE);
      action.putValue(Action.MNEMONIC_KEY, new Integer('N'));

      ActionToggler toggler = new ActionToggler(action, TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION);

      // getCommandHandler() must be non-null here, even though the config lookups above are
      // guarded.
      getCommandHandler().registerEditorListener(toggler);
      final LorvoriaAction showDocNavAction = action;
      action.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          // Sends the requested state: "false" when the action is selected, "true" when it is not.
          String show = String.valueOf(!showDocNavAction.isSelected());
          getCommandHandler().broadcastEditorEvent(
              new TextEvent(this, TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION, show, -1));
        }
      });

      action.addEnabledFilter(_editableEnabledFilter);

      return action;
    }

    private LorvoriaAction createTableWizardAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(94),
                getIcon("InsTable16.gif"));
        //Marks this as the dimension based table wizard action.
        action.putValue("tablewizard", Boolean.TRUE);

        // Acts only on ActionEvents whose source is a Dimension, such as a 3 by 4 size from a
        // picker, which becomes the event data; any other source is ignored.
        action.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() instanceof Dimension)
                {
                    Dimension size = (Dimension)e.getSource();
                    _delegatingEventListener.raiseEvent(new TextEvent(this, TextEvent.INSERT_TABLE_WIZARD_ACTION, size, -1));
                    }
            }
        });
        action.addEnabledFilter(_editableEnabledFilter);
        if (!_extraEnableInCodeView)
            action.addEnabledFilter(_designViewFilter);

        return action;
    }

    private LorvoriaAction createPopoutAction()
    {
        // Declared final so the anonymous listener can read its selection when clicked.
        final LorvoriaAction action =
                new LorvoriaAction(Languages.getString(278), getIcon("maximize_16.png"));
        EventFiringActionListener listener =
                new EventFiringActionListener()
                {
                    // The event is chosen at click time from the current selection: selected sends
                    // BROWSER_MODE, unselected sends WINDOW_MODE.
                    protected TextEvent createEvent(Object source)
                    {
                        if (action.isSelected())
                        {
                            return new TextEvent(source, TextEvent.BROWSER_MODE, null, -1);
                        }
                        else
                        {
                            return new TextEvent(source, TextEvent.WINDOW_MODE, null, -1);
                        }
                    }
                };

        action.addActionListener(listener);
        action.putValue("showcheckmark", Boolean.TRUE);
        listener.addEventListener(_mainOnlyEventListener);
        // The toggler takes WINDOW_MODE and BROWSER_MODE in the same roles as windowview's.
        ActionToggler toggler =
                new ActionToggler(action, TextEvent.WINDOW_MODE, TextEvent.BROWSER_MODE);
        addEditorEventListener(toggler);
        return action;
    }

    private LorvoriaAction createBackgroundSpellingAction()
    {
        // The config key spellCheck.startBackgroundChecking sets the starting state and label.
        LorvoriaAction action = createTogglingEventAction(243,
                "spellCheck.startBackgroundChecking", 1134,
                1133, getIcon("CheckAsType.gif"),
                new Integer('B'));

        action.addEnabledFilter(_editableEnabledFilter);
        return action;
    }

    private LorvoriaAction createAutoCorrectAction()
    {
      // Built with no icon and no mnemonic, so both null checks in createTogglingEventAction skip
      // them.
      LorvoriaAction action = createTogglingEventAction(333,
              "spellCheck.startAutoCorrect", 1574,
              1573, null ,
              null);

      action.addEnabledFilter(_editableEnabledFilter);
      return action;
    }

    /**
     * Builds a checkable action whose selection and label follow one event id. Clicks send the
     * requested state to the main handler, and a toggler plus a label listener, registered in that
     * order, react when that event reaches raiseEvent.
     */
    private LorvoriaAction createTogglingEventAction(final int textEvent, String startCheckingAttribute,
            final int startedString, final int stoppedString, Icon icon, final Integer nmemonic)
    {
        // True only when the handler and config exist and the item is not "false" in any case, so
        // a missing item starts the feature; with no handler or config it starts off.
        boolean started = _edCommand != null && _edCommand.getConfig() != null && !"false".equalsIgnoreCase(_edCommand.getConfig().getItem(startCheckingAttribute));
        final String initialName;
        if (started)
        {
            initialName = Languages.getString(startedString);
        }
        else
        {
            initialName = Languages.getString(stoppedString);
        }

        final LorvoriaAction action;
        if (icon != null)
        {
          action = new LorvoriaAction(initialName, icon);
        }
        else
        {
          action = new LorvoriaAction(initialName);
        }

        action.setSelected(started);

        if (nmemonic != null)
        {
          action.putValue(Action.MNEMONIC_KEY, nmemonic);
        }

        action.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Data is the negation of the current selection; a selected action sends "false".
                _mainOnlyEventListener.raiseEvent(
                        new TextEvent(action, textEvent, String.valueOf(!action.isSelected()), -1));
            }
        });

        ActionToggler toggler = new ActionToggler(action, textEvent);
        addEditorEventListener(toggler);
        addEditorEventListener(new EventListener()
        {
            public void raiseEvent(TextEvent e)
            {
                if (e.getActionCommand() == textEvent)
                {
                    String newName;
                    // The toggler registered before this listener has already set the selection
                    // from the event, so the label follows it.
                    if (action.isSelected())
                    {
                        newName = Languages.getString(startedString);
                    }
                    else
                    {
                        newName = Languages.getString(stoppedString);
                    }
                    action.putValue(Action.NAME, newName);
                }
            }
        });
        action.addEnabledFilter(_allDesignViewEnabledListener);
        return action;
    }

    /**
     * Looks up the handler on every event, so a change of delegate affects existing actions
     * without rebuilding them.
     */
    protected class DelegatingEventListener implements EventListener
    {

        public void raiseEvent(TextEvent e)
        {
            EditorEventBroadcaster edCommand = getCurrentCommandHandler();
            edCommand.broadcastEditorEvent(e);
        }
    }

    // forwards events only to the main command handler
    protected class MainEventListener implements EventListener
    {
        /**
         * Requires _edCommand to be non-null.
         */
        public void raiseEvent(TextEvent e)
        {
            getCommandHandler().broadcastEditorEvent(e);
        }
    }

  /**
   * The same instance the built-in actions use, so anything that sends through it follows the
   * current delegate.
   */
  public EventListener getDelegatingEventListener()
  {
    return _delegatingEventListener;
  }

  /**
   * Returns the modifier mask used for accelerator keys.
   **/
  public int getModifierKey()
  {
    return _modifierKey;
  }

  /**
   * Returns whatever createDesignViewEnabledFilter produced, including a subclass override.
   */
  public EnabledFilter getDesignViewFilter()
  {
    return _designViewFilter;
  }

  /**
   * The shared editable filter that every getAction(Map) wrapper holds.
   */
  public EnabledFilter getEditableEnabledFilter()
  {
    return _editableEnabledFilter;
  }

  /**
   * The shared table filter, already registered for editor events.
   */
  public EnabledFilter getInTableFilter()
  {
    return _inTableFilter;
  }

  /**
   * A separate instance from getDesignViewFilter, even though the default arguments match.
   */
  public EnabledFilter getAllDesignViewEnabledListener()
  {
    return _allDesignViewEnabledListener;
  }

  /**
   * Sends to the main handler whether or not a delegate is set.
   */
  public EventListener getMainOnlyEventListener()
  {
    return _mainOnlyEventListener;
  }

  /**
   * Registered for editor events, though no action built here holds it.
   */
  public EnabledFilter getTextSelectedEnabledFilter()
  {
    return _textSelectedEnabledFilter;
  }

  /**
   * Reflects the sourceEditor.enableFormattingCommands setting as read once in the constructor.
   */
  public boolean getEnableFormattingInCodeView()
  {
	  return _extraEnableInCodeView;
  }
}

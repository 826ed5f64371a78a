/*
 * Builds a modal dialog for inserting or editing an HTML object element: a type combo box above
 * four tabs (location, properties, params, advanced), with Ok and Cancel buttons. Callers load an
 * element with setProperties, show the dialog, check okay() and then read getProperties, which
 * returns attribute values keyed by HTML.Attribute plus a nested parameter map under
 * HTML.Tag.PARAM. Media types come from the editor configuration as PredefinedType entries.
 * Choosing one fills the class id and codebase, limits the parameter names offered, and keeps one
 * parameter row mirroring the URL field. The fields _type, _url, _lastType and the params table
 * model are shared by several listeners, so the order in which init builds them matters.
 */
package com.lorvoria.editlive.java2.editor.object;

import org.apache.commons.httpclient.Header;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.apache.webdav.lib.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.AlignmentComboBox;
import com.lorvoria.editlive.util.guiutils.ButtonPanel;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.SpecSizePanel;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTML;

/**
 * Modal dialog whose widgets are built in init; the same instance both shows the values and turns
 * them back into a property map after it closes.
 */
public class ObjectProperties extends JDialog {
  private static final Log log = LogFactory.getLog(ObjectProperties.class);

  /**
   * Source of the media-type configuration, the page URL used for WebDAV repositories, the thread
   * pool, and the HTTP client.
   */
  private EditorCommandHandler _edCommand;

  /**
   * Editable combo box: its selected item is either a PredefinedType from configuration or a plain
   * string the user typed.
   */
  private JComboBox _type;
  /**
   * Location of the object data; edits here fire two document listeners, one that auto-selects a
   * type by file extension and one that updates the URL parameter row.
   */
  private JTextField _url;

  /**
   * Switches between the local-file card and the optional WebDAV card, keyed by the action command
   * of the matching button.
   */
  private CardLayout _switchLayout;
  private JPanel _switchPanel;

  private SpecSizePanel _widthPanel;
  private SpecSizePanel _heightPanel;
  private JTextField _border;
  private JComboBox _alignment;
  private JTextField _alt;

  private JTable _params;
  private DefaultTableModel _paramsModel;
  /**
   * Cell editor for the parameter-name column; its editability follows the selected type's
   * allowOtherParams flag.
   */
  private JComboBox _paramNameEditor;
  /**
   * Created at declaration because createParamsPanel, which runs inside init, builds
   * _paramNameEditor from this model.
   */
  private DefaultComboBoxModel _paramNameEditorModel = new DefaultComboBoxModel();

  private JTextField _name;
  private JTextField _classID;
  private JTextField _codetype;
  private JTextField _codebase;
  private JTextField _archive;
  private JTextField _standby;

  /**
   * Stays false unless Ok is pressed, so closing the window or pressing Escape reports a cancel.
   */
  private boolean _okay = false;
  /**
   * The predefined type whose URL parameter row is currently in the table; updateParams and the
   * type listener read it to remove that row before it is replaced.
   */
  private PredefinedType _lastType;

  /**
   * Modal dialog owned by another dialog; insertMode decides which tab opens first.
   */
  public ObjectProperties(Dialog owner, EditorCommandHandler edCommand, boolean insertMode) {
    super(owner, Languages.getString(1139), true);
    init(edCommand, insertMode);
  }

  /**
   * Create a new ObjectProperties dialog with the given parent, used for getting and setting properties of an object element.
   * 
   * @param owner the owner of this dialog
   */
  public ObjectProperties(Frame owner, EditorCommandHandler edCommand, boolean insertMode) {
    // Same as the Dialog-owner constructor, but for a Frame owner.
    super(owner, Languages.getString(1139), true);
    init(edCommand, insertMode);
  }

  /**
   * Find out if the user clicked Ok or if they clicked Cancel or closed the dialog.
   * 
   * @return true if they clicked Ok, false if they clicked Cancel or closed the dialog
   */
  public boolean okay() {
    return _okay;
  }

  /**
    * Get the object properties as specified in the dialog.
    * 
    * @return a Map containing HTML Attribute keys and values (Strings)
    */
  public Map getProperties() {
    // TYPE, ALIGN, HEIGHT and WIDTH are always put; the other text attributes are put only when
    // their field is not empty.
    Map props = new HashMap();
    Object typeObj = _type.getSelectedItem();
    // A predefined type contributes its MIME type string; a typed-in value is stored exactly as
    // entered.
    if(typeObj instanceof PredefinedType)
      props.put(HTML.Attribute.TYPE, ((PredefinedType)typeObj).type);
    else
       props.put(HTML.Attribute.TYPE, typeObj);
    props.put(HTML.Attribute.ALIGN, _alignment.getSelectedItem());
    
    if(!_alt.getText().equals("")) props.put(HTML.Attribute.ALT, _alt.getText());
    if(!_archive.getText().equals("")) props.put(HTML.Attribute.ARCHIVE, _archive.getText());
    if(!_border.getText().equals("")) props.put(HTML.Attribute.BORDER, _border.getText());
    if(!_classID.getText().equals("")) props.put(HTML.Attribute.CLASSID, _classID.getText());
    if(!_codebase.getText().equals("")) props.put(HTML.Attribute.CODEBASE, _codebase.getText());
    if(!_codetype.getText().equals("")) props.put(HTML.Attribute.CODETYPE, _codetype.getText());
    props.put(HTML.Attribute.HEIGHT, _heightPanel.getSizeValue());
    if(!_name.getText().equals("")) props.put(HTML.Attribute.NAME, _name.getText());
    if(!_standby.getText().equals("")) props.put(HTML.Attribute.STANDBY, _standby.getText());
    if(!_url.getText().equals("")) props.put(HTML.Attribute.DATA, _url.getText());
    props.put(HTML.Attribute.WIDTH, _widthPanel.getSizeValue());
    // Ends any open cell edit first, so a value still being typed into the table is written to the
    // model before the rows are read.
    if (_params.getCellEditor() != null) {
      _params.getCellEditor().stopCellEditing();
    }
    // Rows become name-to-value pairs in a HashMap, so a repeated name keeps only the later row's
    // value; for example rows ("a","1") and ("a","2") give a map holding "a" -> "2".
    Map params = new HashMap();
    for(int i = 0; i < _paramsModel.getRowCount(); i++) {
      params.put(_paramsModel.getValueAt(i, 0), _paramsModel.getValueAt(i, 1));
    }
    props.put(HTML.Tag.PARAM, params);
    return props;
  }

  /**
    * Set the object properties to use in this dialog.
    *
    * @param map the properties map, must contain HTML Attribute keys and values (Strings)
    */
  public void setProperties(Map map) {
    // Precondition: the map must hold a Map under HTML.Tag.PARAM, because that map is iterated
    // below; missing attributes become null through getAsString.
    String type = getAsString(map.get(HTML.Attribute.TYPE));
    // Selects the raw type string first, then the loop swaps in the first predefined type whose
    // type matches ignoring case, so "Video/MP4" still selects a predefined "video/mp4" entry.
    _type.setSelectedItem(type);
    for (int i = 0; i < _type.getItemCount(); i++) {
      Object item = _type.getItemAt(i);
      if (item instanceof PredefinedType) {
        PredefinedType predef = (PredefinedType)item;
        if(predef.type != null && predef.type.equalsIgnoreCase(type)) {
          // Changing the selection fires the _type action listener, which fills the class id and
          // codebase; those lines run before the CLASSID and CODEBASE values below, so the map's
          // values win.
          _type.setSelectedItem(predef);
          break;
        }  
      }
    }
    // Setting the URL fires both document listeners, which can change the selected type and the
    // URL parameter row before the other fields are filled.
    _url.setText(getAsString(map.get(HTML.Attribute.DATA)));
    _alignment.setSelectedItem(getAsString(map.get(HTML.Attribute.ALIGN)));
    _alt.setText(getAsString(map.get(HTML.Attribute.ALT)));
    _archive.setText(getAsString(map.get(HTML.Attribute.ARCHIVE)));
    _border.setText(getAsString(map.get(HTML.Attribute.BORDER)));
    _classID.setText(getAsString(map.get(HTML.Attribute.CLASSID)));
    _codebase.setText(getAsString(map.get(HTML.Attribute.CODEBASE)));
    _codetype.setText(getAsString(map.get(HTML.Attribute.CODETYPE)));
    _heightPanel.setSizeValue(getAsString(map.get(HTML.Attribute.HEIGHT)));
    _name.setText(getAsString(map.get(HTML.Attribute.NAME)));
    _standby.setText(getAsString(map.get(HTML.Attribute.STANDBY)));
    _widthPanel.setSizeValue(getAsString(map.get(HTML.Attribute.WIDTH)));
    Map params = (Map)map.get(HTML.Tag.PARAM);
    // Rows are appended to whatever rows are already in the table, not put in place of them.
    for(Iterator i = params.keySet().iterator(); i.hasNext();) {
      Object key = i.next();
      Object value = params.get(key);
      _paramsModel.addRow(new Object[]{key, value});
    }
    // Runs updateParams for the final type so that the name suggestions and the URL parameter row
    // match the loaded element.
    if (_type.getSelectedItem() instanceof PredefinedType) {
      updateParams((PredefinedType)_type.getSelectedItem());
    }
  }

  /**
   * Converts attribute values to text while keeping null as null, so absent attributes reach the
   * setters as null rather than the text "null".
   */
  private String getAsString(Object obj) {
    if(obj == null)
      return null;
    else
      return obj.toString();
  }

  /**
    * Initialize this ObjectProperties dialog.
    */
  private void init(EditorCommandHandler edCommand, boolean insertMode) {
    // The tab panels are created first because they construct _url, _params, _paramNameEditor,
    // _classID and _codebase, which the listeners and updateParams below rely on.
    _edCommand = edCommand;

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(Languages.getString(1137), createLocationPanel());
    tabs.addTab(Languages.getString(1147), createPropertiesPanel());
    tabs.addTab(Languages.getString(1148), createParamsPanel());
    tabs.addTab(Languages.getString(1155), createAdvancedPanel());
    // Index 1 is the properties tab; insert mode keeps the default first tab, where the location
    // is chosen.
    if(!insertMode) tabs.setSelectedIndex(1); // Select the "Properties" tab if we're not in "insertMode"

    // The "url" field event change listener; auto-select the predefined type whose extension matches the url
    _url.getDocument().addDocumentListener(new DocumentListener() {
      // Scans types in configuration order and selects the first whose extension ends the URL; for
      // example "clip.swf" matches a type with extension "swf". The match is case sensitive, and
      // no match leaves the selection unchanged.
      private void changeMade() {
        String url = _url.getText();
        for(int i = 0; i < _type.getItemCount(); i++) {
          Object item = _type.getItemAt(i);
          if(item instanceof PredefinedType) {
            PredefinedType type = (PredefinedType)item;
            if(url.endsWith("." + type.extension)) {
              _type.setSelectedItem(item);
              return;
            }
          }
        }
      }
      public void changedUpdate(DocumentEvent e) {changeMade();}
      public void insertUpdate(DocumentEvent e) {changeMade();}
      public void removeUpdate(DocumentEvent e) {changeMade();}
    });

    // _type is created only after the _url listeners are registered, so _url must not be edited
    // before this point, since both listeners read _type.
    JLabel typeLabel = new JLabel(Languages.getString(1138));
    _type = new JComboBox();

    // Each configured type is a map that may carry name, type, extension, classid, codebase,
    // allowCustomParams and urlParam entries.
    Collection types = _edCommand.getConfig().getList("mediaSettings.multimedia.types");
    for (Iterator i = types.iterator(); i.hasNext();) {
      Map typeDef = (Map)i.next();
      PredefinedType type = new PredefinedType((String)typeDef.get("name"),
                                               (String)typeDef.get("type"), 
                                               (String)typeDef.get("extension"),
                                               (String)typeDef.get("classid"),
                                               (String)typeDef.get("codebase"));
      _type.addItem(type);
      
      // Parameter names are looked up by the type's name, so an unnamed type gets no suggested
      // parameter names.
      if (typeDef.get("name") != null) {
        Collection params = _edCommand.getConfig().getListWithName("mediaSettings.multimedia.types.type", (String)typeDef.get("name"));
        for (Iterator iter = params.iterator(); iter.hasNext();) {
          Map param = (Map)iter.next();
          String paramName = (String)param.get("name");
          if (paramName != null)
            type.params.add(paramName);
        }
      }
      // Only the exact string "false" turns off custom parameter names; a missing or other value
      // leaves them allowed.
      if ("false".equals(typeDef.get("allowCustomParams")))
        type.allowOtherParams = false;
      
      type.urlParam = (String)typeDef.get("urlParam");
    }
    _type.setEditable(true);
    // Fires on each selection change, including changes made by setSelectedItem in setProperties
    // and by the URL-extension listener.
    _type.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object obj = _type.getSelectedItem();
        if (obj instanceof PredefinedType) {
          PredefinedType type = (PredefinedType)obj;
          _classID.setText(type.classid);
          _codebase.setText(type.codebase);
          // updateParams must run before _lastType is reassigned, because it uses _lastType to
          // find the previous type's URL row to remove.
          updateParams(type);
          _lastType = type;
        } else {
          // A typed-in type has no URL parameter, so the previous predefined type's URL row is
          // removed and nothing replaces it.
          if (_lastType != null && _lastType.urlParam != null) {
            if (_params.getCellEditor() != null) {
              _params.getCellEditor().stopCellEditing();
            }
            for (int i = 0; i < _paramsModel.getRowCount(); i++) {
              if (_lastType.urlParam.equals(_paramsModel.getValueAt(i, 0))) {
                // Only the first row with that name is removed; the break also avoids skipping a
                // row after the indexes shift.
                _paramsModel.removeRow(i);
                break;
              }
            }
          }
          _lastType = null;
        }
      }
    });

    JButton ok = new JButton(Languages.getString(200));
    JButton cancel = new JButton(Languages.getString(29));
    JPanel buttonPanel = JComponentFactory.createButtonPanel(ok, cancel);

    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okay = true;
        dispose();
      }
    });

    ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _okay = false;
        dispose();
      }
    };
    cancel.addActionListener(cancelListener);
    // Escape runs the same listener as Cancel, so it also sets _okay to false and disposes the
    // dialog.
    UIUtils.registerEscape(this, cancelListener);

    // The combo box selects the first item added, so this is the first configured type, or null
    // when the configuration lists none.
    PredefinedType type = (PredefinedType) _type.getSelectedItem();
    if (type != null) {
      _classID.setText(type.classid);
      _codebase.setText(type.codebase);
      updateParams(type);
      _lastType = type;
    }

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.top = 20;
    gbc.insets.left = 20;
    gbc.insets.right = 4;
    contentPane.add(typeLabel, gbc);
    // The type combo box takes the rest of the first row, to the right of its label.
    DialogLayoutUtils.layoutX1WidthRemainderAnchorCenterFillHorizontalLeft0Right20(gbc, contentPane, _type);


    // RELATIVE height makes the tabs the next-to-last row and weighty 1 gives them all spare
    // vertical space; the gridheight of 0 below equals REMAINDER, which puts the buttons in the
    // last row.
    gbc.gridheight = GridBagConstraints.RELATIVE;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;

    gbc.insets.top = 10;
    gbc.insets.left = 20;
    gbc.insets.bottom = 12;
    contentPane.add(tabs, gbc);

    gbc.gridheight = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.bottom = 20;
    DialogLayoutUtils.layoutButtonPanel(contentPane, buttonPanel, gbc);

    setResizable(false);

    // Making Ok the root pane's default button lets Enter confirm the dialog.
    ok.setDefaultCapable(true);
    getRootPane().setDefaultButton(ok);
    pack();
    UIUtils.positionDialog(this);
  }

  /**
   * Order matters: open edits are stopped first, then the previous type's URL row is removed, then
   * the name suggestions are reloaded, and finally updateURLParam adds or refreshes the new type's
   * URL row.
   */
  protected void updateParams(PredefinedType type) {
    // Stopping the edit before rows are removed keeps an open editor from writing its value into a
    // row whose index has shifted.
    if (_params.getCellEditor() != null) {
      _params.getCellEditor().stopCellEditing();
    }
    
    if (_lastType != null && _lastType.urlParam != null) {
      for (int i = 0; i < _paramsModel.getRowCount(); i++) {
        if (_lastType.urlParam.equals(_paramsModel.getValueAt(i, 0))) {
          _paramsModel.removeRow(i);
          break;
        }
      }
    }
    
    // When the type disallows other parameters, the name editor accepts only the listed names.
    _paramNameEditor.setEditable(type.allowOtherParams);
    _paramNameEditorModel.removeAllElements();
    for (Iterator i = type.params.iterator(); i.hasNext();) {
      _paramNameEditorModel.addElement(i.next());
    }
    
    updateURLParam();
  }
  
  /**
   * Six labelled text fields in a two-column grid; each label takes one cell and each field takes
   * the rest of its row.
   */
  protected JComponent createAdvancedPanel() {
    JPanel panel = new JPanel();

    JLabel nameLabel = new JLabel(Languages.getString(1149));
    JLabel classIDLabel = new JLabel(Languages.getString(1150));
    JLabel codetypeLabel = new JLabel(Languages.getString(1151));
    JLabel codebaseLabel = new JLabel(Languages.getString(1152));
    JLabel archiveLabel = new JLabel(Languages.getString(1153));
    JLabel standbyLabel = new JLabel(Languages.getString(1154));
    _name = JComponentFactory.createTextField();
    _classID = JComponentFactory.createTextField();
    _codetype = JComponentFactory.createTextField();
    _codebase = JComponentFactory.createTextField();
    _archive = JComponentFactory.createTextField();
    _standby = JComponentFactory.createTextField();

    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.top = 10;
    gbc.insets.left = 10;
    gbc.insets.right = 4;
    panel.add(nameLabel, gbc);
    centerComponentLayoutWithRemainder(panel, gbc, _name);

    gbc.insets.top = 6;
    westComponentLayout(panel, gbc, classIDLabel);
    centerComponentLayoutWithRemainder(panel, gbc, _classID);

    westComponentLayout(panel, gbc, codetypeLabel);
    centerComponentLayoutWithRemainder(panel, gbc, _codetype);

    westComponentLayout(panel, gbc, codebaseLabel);
    centerComponentLayoutWithRemainder(panel, gbc, _codebase);

    westComponentLayout(panel, gbc, archiveLabel);
    centerComponentLayoutWithRemainder(panel, gbc, _archive);

    // The last row gets weighty 1 and a NORTHWEST anchor, so extra height falls below it and the
    // rows above stay packed at the top.
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 10;
    gbc.insets.bottom = 10;
    gbc.insets.right = 4;
    panel.add(standbyLabel, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 10;
    panel.add(_standby, gbc);
    return panel;
  }

  /**
   * Sets up a label cell: one column wide, no stretching, left aligned, with a 10 pixel left
   * margin.
   */
  private void westComponentLayout(JPanel panel, GridBagConstraints gbc, Component component) {
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 10;
    gbc.insets.right = 4;
    panel.add(component, gbc);
  }

  /**
   * Sets up a field cell that takes the rest of the row and stretches horizontally, ending the
   * row.
   */
  private void centerComponentLayoutWithRemainder(JPanel panel, GridBagConstraints gbc, Component component) {
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 10;
    panel.add(component, gbc);
  }

  /**
   * A two-column name/value table with Add and Remove buttons stacked on its right; only one row
   * can be selected at a time.
   */
  protected JComponent createParamsPanel() {
    JPanel panel = new JPanel();

    JButton add = new JButton(Languages.getString(1052));
    JButton remove = new JButton(Languages.getString(844));
    _paramsModel = new DefaultTableModel(new String[] {Languages.getString(114), Languages.getString(300)}, 0);
    _params = new JTable(_paramsModel);
    _params.setRowSelectionAllowed(true);
    _params.setColumnSelectionAllowed(false);
    _params.setCellSelectionEnabled(false);
    _params.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    _paramNameEditor = new JComboBox(_paramNameEditorModel);
    _paramNameEditor.setEditable(true);
    // The name column edits through the shared combo model, so updateParams changing that model
    // changes the names offered in every row.
    _params.getColumn(_paramsModel.getColumnName(0)).setCellEditor(new DefaultCellEditor(_paramNameEditor));

    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // New rows start with empty name and value; if kept, they reach getProperties as an
        // empty-named parameter.
        _paramsModel.addRow(new String[] {"", ""});
      }
    });

    remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (_params.getSelectedRow() >= 0) {
          // Open editors on the selected row are cancelled before removal, so no pending edit is
          // written back after the row is gone.
          _params.getCellEditor(_params.getSelectedRow(), 0).cancelCellEditing();
          _params.getCellEditor(_params.getSelectedRow(), 1).cancelCellEditing();
          _paramsModel.removeRow(_params.getSelectedRow());
        }
      }
    });

    JScrollPane paramScroll = new JScrollPane(_params, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // A zero preferred size stops the table's content from deciding the dialog size; the scroll
    // pane grows only through the layout weights.
    paramScroll.setPreferredSize(new Dimension(0, 0));

    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // REMAINDER height lets the table span every row of the button column to its right.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 10;
    gbc.insets.left = 10;
    gbc.insets.bottom = 10;
    gbc.insets.right = 6;
    panel.add(paramScroll, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.bottom = 6;
    gbc.insets.right = 10;
    panel.add(add, gbc);
    gbc.gridwidth = 1;
    // weighty 1 on the Remove button takes the spare height, and the NORTH anchor keeps both
    // buttons at the top.
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.insets.top = 0;
    gbc.insets.bottom = 0;
    panel.add(remove, gbc);
    return panel;
  }

  /**
   * Width and height size panels side by side on top, then rows for border, alignment and alt
   * text.
   */
  protected JComponent createPropertiesPanel() {
    JPanel panel = new JPanel();

    _widthPanel = new SpecSizePanel(Languages.getString(230));
    _heightPanel = new SpecSizePanel(Languages.getString(228));
    Box sizePanel = Box.createHorizontalBox();
    sizePanel.add(_widthPanel);
    sizePanel.add(Box.createHorizontalGlue());
    sizePanel.add(_heightPanel);

    JLabel borderLabel = new JLabel(Languages.getString(24));
    JLabel alignmentLabel = new JLabel(Languages.getString(15));
    JLabel altLabel = new JLabel(Languages.getString(1157));
    _border = JComponentFactory.createTextField(5);
    // The border field uses a WholeNumberDocument as its document.
    _border.setDocument(new WholeNumberDocument());
    _alt = JComponentFactory.createTextField();
    _alignment = new AlignmentComboBox(true);

    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets.top = 16;

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    gbc.insets.left = 10;
    gbc.insets.right = 10;
    panel.add(sizePanel, gbc);

    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.right = 4;
    panel.add(borderLabel, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 10;
    panel.add(_border, gbc);

    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 10;
    gbc.insets.right = 4;
    panel.add(alignmentLabel, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 10;
    panel.add(_alignment, gbc);

    gbc.gridwidth = 1;
    // weighty 1 on the last row pushes the spare height beneath the alt row, keeping the rows
    // above at the top.
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 10;
    gbc.insets.bottom = 10;
    gbc.insets.right = 4;
    panel.add(altLabel, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 10;
    panel.add(_alt, gbc);
    return panel;
  }

  /**
   * Keeps the selected type's URL parameter row equal to the URL field. For example, with urlParam
   * "src" and URL "a.swf", an existing "src" row gets value "a.swf", otherwise a ("src", "a.swf")
   * row is appended. Types without urlParam and typed-in types are left alone.
   */
  protected void updateURLParam() {
    Object obj = _type.getSelectedItem();
    if (obj instanceof PredefinedType) {
      PredefinedType type = (PredefinedType)obj;
      if (type.urlParam != null) {
        boolean found = false;
        for (int i = 0; i < _paramsModel.getRowCount(); i++) {
          // Only the first row with the matching name is updated.
          if (type.urlParam.equals(_paramsModel.getValueAt(i, 0))) {
            found = true;
            _paramsModel.setValueAt(_url.getText(), i, 1);
            break;
          }
        }
        
        if (!found)
          _paramsModel.addRow(new Object[] {type.urlParam, _url.getText()});
      }
    }
  }
  
  private JComponent createLocationPanel() {
    JPanel panel = new JPanel();

    _url = JComponentFactory.createTextField();
    // Every insert, removal or attribute change in the URL field refreshes the URL parameter row.
    _url.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {updateURLParam();}
      public void insertUpdate(DocumentEvent e) {updateURLParam();}
      public void removeUpdate(DocumentEvent e) {updateURLParam();}
    });

    ButtonPanel buttonPanel = new ButtonPanel();
    buttonPanel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each button's action command is the name of its card, so "localFile" or "webdav" brings
        // that card to the front.
        _switchLayout.show(_switchPanel, e.getActionCommand());
      }
    });
    buttonPanel.addButton("localFile", Languages.getString(1140),
                          new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/mycomputer.gif")));

    _switchLayout = new CardLayout();
    _switchPanel = new JPanel(_switchLayout);
    _switchPanel.add(createLocalFilePanel(), "localFile");

    WebDavRepositoryLoader repositoryLoader = new WebDavRepositoryLoader(_edCommand.getConfig(),
                                                                         "mediaSettings.multimedia.webdav",
                                                                         _edCommand.getPageURL());
    // The WebDAV card and its button are added together only when repositories are configured; if
    // the panel cannot be built, the error is logged and only the local-file card remains.
    if(repositoryLoader.hasRepositories()) {
      try {
        _switchPanel.add(createWebdavPanel(repositoryLoader), "webdav");
        buttonPanel.addButton("webdav", Languages.getString(1141),
                              new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/webdav.gif")));
      } catch(Exception e) {
        log.error("Failed to create webdav panel.  Ensure webdav was enabled in the javascript.", e);
      }
    }
    buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());

    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    // The button column spans all rows on the left; the card panel and the URL field stack in the
    // remaining column.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.VERTICAL;

    gbc.insets.top = 10;
    gbc.insets.left = 10;
    gbc.insets.bottom = 10;
    gbc.insets.right = 10;
    panel.add(buttonPanel, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // RELATIVE height with weighty 1 lets the card panel take the spare height, leaving the URL
    // field as the last row.
    gbc.gridheight = GridBagConstraints.RELATIVE;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.left = 0;
    gbc.insets.bottom = 0;
    panel.add(_switchPanel, gbc);

    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 6;
    gbc.insets.bottom = 10;
    panel.add(_url, gbc);

    return panel;
  }

  /**
   * Create the localFile panel.
   * 
   * @return the page containing the local file components
   */
  protected Component createLocalFilePanel() {
    // The label text is prefixed with "<html><body>" so JLabel renders it as HTML.
    Box localPanel = Box.createVerticalBox();
    localPanel.add(new JLabel("<html><body>" + Languages.getString(1142)));
    JButton browse = new JButton(Languages.getString(28));
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // show() blocks until the user picks a file or cancels; getFile() returns null on cancel,
        // which leaves the URL unchanged.
        FileDialog dialog = new FileDialog(JOptionPane.getFrameForComponent(ObjectProperties.this), "", FileDialog.LOAD);
        dialog.show();
        if (dialog.getFile() != null) {
          File file = new File(dialog.getDirectory(), dialog.getFile());
          try {
            // The chosen file is written as a file URL, and setting it runs the URL listeners just
            // as typing would.
            _url.setText(file.toURL().toString());
          } catch (MalformedURLException ex) {
            log.error("Failed to create an URL for: " + file, ex);
          }
        }
      }
    });
    localPanel.add(browse);
    return localPanel;
  }

  /**
   * Create the WebDAV panel.
   * 
   * @return the page containing the WebDAV browser
   */
  protected JComponent createWebdavPanel(WebDavRepositoryLoader repositoryLoader) {
    // Both assignments set static fields, so they affect every WebDAV session and resource, not
    // only this dialog; each request gets an extra header with value "object".
    WebdavSession.client = EditorCommandHandler.getHttpClient();
    WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "object");

    final WebDAVBrowser browser = new WebDAVBrowser(_edCommand.getThreadPool(), "", null, null, null, null);
    browser.setName("WebDAVBrowser");
    browser.setListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Selecting an entry in the browser copies its URL into the URL field, which in turn
        // updates the type and the URL parameter row.
        _url.setText(browser.getSelectedURL());
      }
    });
    // Repositories are registered here, but the connection waits for componentShown, which fires
    // when the WebDAV card is first brought to the front.
    repositoryLoader.load(browser);

    browser.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        browser.connect();
      }
    });
    return browser;
  }

  /**
   * A media type loaded from configuration. init fills params, allowOtherParams and urlParam after
   * construction; urlParam names the parameter row that mirrors the URL field.
   */
  protected static class PredefinedType {
    public String displayName;
    public String type;
    public String extension;
    public String classid;
    public String codebase;
    public boolean allowOtherParams = true;
    public List params = new ArrayList();
    public String urlParam;
    
    public PredefinedType(String displayName, String type, String extension, String classid, String codebase) {
      this.displayName = displayName;
      this.type = type;
      this.extension = extension;
      this.classid = classid;
      this.codebase = codebase;
    }

    /**
     * The combo box shows this display name, so a type with no configured name shows as empty.
     */
    public String toString() {
      return displayName;
    }
  }
}

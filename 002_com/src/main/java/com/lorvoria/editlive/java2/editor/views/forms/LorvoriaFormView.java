/*
 * Renders an HTML form control (input, select or textarea) in the editor by building a Swing
 * component from the element's attributes and the model the document stores for it, then stamping
 * that component into the view's bounds with the pane's renderer rather than adding it as a live
 * child. The component is created lazily by setPropertiesFromAttributes, which runs from setParent
 * and before every document update, and which also re-syncs it with the current attributes:
 * columns, rows, checked state, button text, and switching a select between a drop-down and a
 * scrolling list. Preferred spans are cached until the next sync. For editable content, a Resizer
 * matching the control kind is created; it gets its parent in setParent and its bounds on each
 * paint, and turns a new width or height into attribute changes.
 */
package com.lorvoria.editlive.java2.editor.views.forms;

import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.forms.LorvoriaOptionListModel;
import com.lorvoria.editlive.java2.editor.views.LorvoriaView;
import com.lorvoria.editlive.java2.editor.views.Resizer;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.TrackChangesUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Constructor;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * getCursorForView always gives the default cursor over any form control this view draws.
 */
public class LorvoriaFormView extends LorvoriaView implements CursorChangeView {
    /**
     * Null when the element is not in editable content, and for buttons, checkboxes, radios and
     * hidden inputs, which get no resizer; setParent and paint check it before use.
     */
    private Resizer _resizer;
    /**
     * -1 means not yet computed; both caches are reset to -1 on each attribute sync so the next
     * getPreferredSpan reads the component again.
     */
    private float _cachedPrefWidth=-1;
    private float _cachedPrefHeight=-1;
    /**
     * The component being drawn; an attribute sync may replace it with a new instance when a
     * select switches between combo box and list.
     */
    private JComponent _currentComponent;
    /**
     * When set, these lengths take precedence over the component's preferred size in
     * getPreferredSpan.
     */
    private ELengthValue _width;
    private ELengthValue _height;
    /**
     * Set only for TEXTAREA, so ROWS and COLS can be reapplied on later syncs.
     */
    private JTextArea _textArea;
    /**
     * Holds the list while a select is shown as a scrolling list; cleared when it becomes a combo
     * box.
     */
    private JList _list;
    /**
     * Created only for hidden inputs; painted last in paint and refreshed at the end of each
     * attribute sync.
     */
    private BorderPainter border;
    /**
     * The text field inside a file input's box, kept so SIZE can be reapplied to it.
     */
    private JTextField _field;

    public LorvoriaFormView(Element elt) {
        super(elt);
    }

    /**
     * Picks the component by tag; an INPUT of type "button" is built here, and every other input
     * type goes to createInputComponent, which also sets the resizer for its text kinds.
     */
    protected void createComponent()
    {
        AttributeSet attr = getElement().getAttributes();
        HTML.Tag t = (HTML.Tag)attr.getAttribute(StyleConstants.NameAttribute);
        // The document keeps a model per form element under this key (a ButtonModel, a Document,
        // or a list or combo model); reusing it shares state between the component and the
        // document.
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);
        
        JComponent c = null;
        if (t == HTML.Tag.INPUT) {
            String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
            if (type.equals("button")) {
                String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
                if (value == null) {
                    value = "";
                }
                JButton button = new JButton(value);
                if (model!=null)
                    button.setModel((ButtonModel)model);
                // Whether the button loses its background depends on the platform; see
                // makeButtonTransparent.
                makeButtonTransparent(button);
                c = button;
            }
            else {
                // otherwise, the input is based on the 
                // type attribute
                c = createInputComponent(attr, model);
            }
        }
        else if(t == HTML.Tag.SELECT) {
            // The model is cast to both ListModel and ListSelectionModel below, so a list model
            // here must implement both.
            if(model instanceof DefaultListModel) {
                JList list = new JList((ListModel) model);
                // With no SIZE attribute the list shows 4 rows.
                int size = HTML.getIntegerAttributeValue(attr,HTML.Attribute.SIZE,4);
                list.setVisibleRowCount(size);
                list.setSelectionModel((ListSelectionModel)model);
                c = new JScrollPane(list);
                _list = list;
            }
            else {
                // Any model that is not a DefaultListModel must be a ComboBoxModel for this cast
                // to hold.
                c = new JComboBox((ComboBoxModel) model);
                makeButtonTransparent(c);
            }
            
            // The resizer gets the outer component (scroll pane or combo box), whose font
            // SelectResizer uses to turn a height into a row count.
            _resizer = createSelectResizer(c);
        } else if (t == HTML.Tag.TEXTAREA) {
          
          // The area shares the element's Document, so its text is the form element's content;
          // ROWS defaults to 1 and COLS to 20.
          _textArea = JComponentFactory.createTextArea((Document)model);
          _textArea.setLineWrap(true);
          _textArea.setWrapStyleWord(true);
          int rows = HTML.getIntegerAttributeValue(attr,HTML.Attribute.ROWS,1);
          _textArea.setRows(rows);
          int cols = HTML.getIntegerAttributeValue(attr, HTML.Attribute.COLS, 20);
          _textArea.setColumns(cols);
          // With line wrap on and no horizontal bar, text wraps at the column width instead of
          // scrolling sideways.
          c = new JScrollPane(_textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
          // The resizer needs both parts so it can subtract the scroll pane's extra size before
          // converting to rows and columns.
          _resizer = createTextAreaResizer(_textArea, (JScrollPane) c);
        }

        if (c != null) {
            c.setAlignmentY(1f);
            _currentComponent = c;
        }
    }

    /**
     * The resizer's parent is set first; the attribute sync after super.setParent is also where
     * the component is first created.
     */
    public void setParent(View p) {
        if (_resizer != null) {
            _resizer.setParent(p);
        }
        super.setParent(p);
        setPropertiesFromAttributes();
    }

    /**
     * The component is painted into the allocation rather than added to the container; then
     * track-changes marks, the selection and, for hidden inputs, the dashed border are drawn over
     * it in that order.
     */
    public void paint(Graphics g, Shape a) {
        if (_resizer != null) {
            // Refreshed on each paint so the resizer works with the view's current allocation.
            _resizer.setBounds(a);
        }
        Rectangle bounds = a.getBounds();

        ((HTMLPane)getContainer()).getRendererForPane().paintComponent(
                g, _currentComponent, getContainer(),
            bounds.x, bounds.y, bounds.width, bounds.height, true);
        TrackChangesUtils.paintTrackChangesViewInfo(this, g, bounds);
        ViewUtils.paintSelection(this, g, bounds, _resizer);
        if (border != null) border.paint(g, a);
    }

    /**
     * A fixed 0.75 on both axes, whatever the component.
     */
    public float getAlignment(int axis) {
        return 0.75f;
    }

    /**
     * X uses _width when set, else the component's preferred width; Y does the same with _height.
     * For example, a field preferring 164 px wide returns 164 until the next sync clears the
     * cache.
     */
    public float getPreferredSpan(int axis) {
        if (axis == X_AXIS) {

            if (_cachedPrefWidth == -1) {
                Dimension pref = _currentComponent.getPreferredSize();
                if (axis == X_AXIS) {
                    float width;
                    if (_width != null) {
                        width = _width.getValue();
                    } else {
                        width = pref.width;
                    }
                    _cachedPrefWidth = width;
                }

            }
            return _cachedPrefWidth;
        } else {
            if (_cachedPrefHeight == -1) {
                Dimension pref = _currentComponent.getPreferredSize();
                if (_height != null) {
                    _cachedPrefHeight = _height.getValue();
                } else {
                    _cachedPrefHeight = pref.height;
                }
            }
            return _cachedPrefHeight;
        }
    }

    public Cursor getCursorForView() {
        return Cursor.getDefaultCursor();
    }

    /**
     * Each of these factories asks the document, at the time the component is built, whether the
     * element's start offset is editable, and returns null otherwise so read-only controls get no
     * resizer.
     */
    protected Resizer createTextAreaResizer(JTextArea ta, JScrollPane js) {
        if (((LorvoriaHTMLDocument)getDocument()).isContentEditable(getStartOffset())) {
            return new TextAreaResizer(this, ta, js);
        }
        else {
            return null;
        }
    }

    protected Resizer createTextFieldResizer(JTextField tf) {
        if (((LorvoriaHTMLDocument)getDocument()).isContentEditable(getStartOffset())) {
            return new TextFieldResizer(this, tf);
        }
        else {
            return null;
        }
    }

    protected Resizer createSelectResizer(JComponent jc) {
        if (((LorvoriaHTMLDocument)getDocument()).isContentEditable(getStartOffset())) {
            return new SelectResizer(this, jc);
        }
        else {
            return null;
        }
    }

    /**
     * The file resizer also gets the box so it can subtract the strut and browse button from a
     * width before counting columns.
     */
    protected Resizer createFileResizer(Box b, JTextField tf) {
        if (((LorvoriaHTMLDocument)getDocument()).isContentEditable(getStartOffset())) {
            return new FileResizer(this, b, tf);
        }
        else {
            return null;
        }
    }

    /**
     * The component must exist before the type-specific casts below, so it is created first if
     * missing; clearing the caches makes the next layout read the updated component.
     */
    protected void setPropertiesFromAttributes() {
        if (_currentComponent == null) {
            createComponent();
        }
        _cachedPrefHeight = -1;
        _cachedPrefWidth = -1;
        AttributeSet elAttr = getElement().getAttributes();
        HTML.Tag t = (HTML.Tag) elAttr.getAttribute(StyleConstants.NameAttribute);
        if (t == HTML.Tag.SELECT) {
            Object model = elAttr.getAttribute(StyleConstants.ModelAttribute);
            // -1 when SIZE is absent.
            int size = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.SIZE, -1);
            boolean multiple = false;
            if (elAttr.getAttribute(HTML.Attribute.MULTIPLE) != null) {
                multiple = true;
            }
            // A drop-down with SIZE above 1 or MULTIPLE becomes a scrolling list; for example
            // size="3" gives a 3-row list.
            if ((size > 1 || multiple) && _currentComponent instanceof JComboBox) {

                if (!(model instanceof DefaultListModel)) {
                    // createOptionListModel copies entries only when the old model is a
                    // ComboBoxModel.
                    model = createOptionListModel((AbstractListModel)model);
                }
                _list = new JList((ListModel)model);
                _list.setSelectionModel((ListSelectionModel)model);
                _list.setVisibleRowCount(size);
                // The new scroll pane replaces the drawn component; the previous one is no longer
                // used.
                _currentComponent = new JScrollPane(_list);
            } else if (size == 1 && !multiple && _currentComponent instanceof JScrollPane) {
                if (!(model instanceof ComboBoxModel)) {
                    model = createOptionComboBoxModel(model);
                }
                _currentComponent = new JComboBox((ComboBoxModel)model);
                makeButtonTransparent(_currentComponent);
                _list = null;
            }

            // Rebinds the component to the element's current model when the document holds a
            // different one, and only when that model has the type the component needs.
            if (_currentComponent instanceof JComboBox) {
                if (((JComboBox)_currentComponent).getModel() != model) {
                    if (model instanceof ComboBoxModel)
                        ((JComboBox)_currentComponent).setModel((ComboBoxModel)model);
                }
            } else {
                // Here the component is a list, so _list is set; a missing SIZE falls back to the
                // 4 rows used at creation.
                _list.setVisibleRowCount(size > 0 ? size : 4);
                _list.revalidate();
                if (_list.getModel() != model) {
                    // A replacement list model must implement both interfaces; otherwise the list
                    // keeps its old one.
                    if (model instanceof ListModel && model instanceof ListSelectionModel) {
                        _list.setModel((ListModel)model);
                        _list.setSelectionModel((ListSelectionModel)model);
                    }

                }
            }

        }

        // Uses the same defaults as createComponent (1 row, 20 columns), so ROWS or COLS set by
        // TextAreaResizer take effect here.
        if (_currentComponent instanceof JScrollPane && _textArea != null) {
          int rows = HTML.getIntegerAttributeValue(elAttr,HTML.Attribute.ROWS,1);
          _textArea.setRows(rows);
          int cols = HTML.getIntegerAttributeValue(elAttr, HTML.Attribute.COLS, 20);
          _textArea.setColumns(cols);
        }

        if (t == HTML.Tag.INPUT &&
                (elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("text") ||
                 elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("password"))) {
            // SIZE sets columns with 20 as the fallback, and a present VALUE is written back into
            // the field.
            int size = HTML.getIntegerAttributeValue(elAttr,HTML.Attribute.SIZE,-1);
            ((JTextField)_currentComponent).setColumns(size > 0 ? size : 20);
            String value = (String)elAttr.getAttribute(HTML.Attribute.VALUE);
            if (value!=null)
                ((JTextField)_currentComponent).setText(value);
        }

        if (t == HTML.Tag.INPUT &&
            (elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("checkbox") ||
                    elAttr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("radio"))) {

            // Selection follows whether CHECKED is defined at all, not its value.
            if(elAttr.isDefined(HTML.Attribute.CHECKED)) {
                ((JToggleButton)_currentComponent).setSelected(true);
            }
            else {
                ((JToggleButton)_currentComponent).setSelected(false);
            }
        } else if (t == HTML.Tag.INPUT && _currentComponent instanceof AbstractButton) {
            String value = (String) elAttr.getAttribute(HTML.Attribute.VALUE);
            // String.valueOf gives "null" for a missing TYPE, so the comparisons below do not
            // throw; submit and reset fall back to the look and feel's default labels.
            String type = String.valueOf(elAttr.getAttribute(HTML.Attribute.TYPE));
            if (value == null) {
                if (type.equals("submit")) {
                    value = UIManager.getString("FormView.submitButtonText");
                }
                else if (type.equals("reset")) {
                    value = UIManager.getString("FormView.resetButtonText");
                }
            }
            ((AbstractButton)_currentComponent).setText(value);
        }

        // Only file inputs are built as a Box, so _field is set here; SIZE is reapplied with 20 as
        // the fallback.
        if (_currentComponent instanceof Box) {
           int size = HTML.getIntegerAttributeValue(elAttr,HTML.Attribute.SIZE,-1);
            _field.setColumns(size > 0 ? size : 20);
        }
        if (border != null) {
            border.update();
        }
    }

    /**
     * Builds the Swing HTML package's option combo model by reflection because that class is not
     * public. If it cannot be built, the trace is printed and an empty plain model is returned.
     */
    private DefaultComboBoxModel createOptionComboBoxModel(Object objModel) {
        DefaultComboBoxModel newModel = null;
        try {
            Class c = Class.forName("javax.swing.text.html.OptionComboBoxModel");
            Constructor con = c.getDeclaredConstructor(null);
            con.setAccessible(true);
            newModel = (DefaultComboBoxModel) con.newInstance(null);
            if (objModel instanceof AbstractListModel) {
                AbstractListModel oldModel = (AbstractListModel) objModel;
                // Each selected option becomes the selected item in turn, so the last one wins;
                // with A and B both selected, B ends up selected.
                for (int i = 0; i < oldModel.getSize(); i++) {
                    Option o = (Option) oldModel.getElementAt(i);
                    newModel.addElement(o);
                    if (o.isSelected()) {
                        newModel.setSelectedItem(o);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while copying leaves newModel non-null, and the partly filled model is
            // returned.
            if (newModel == null) newModel = new DefaultComboBoxModel();
        }
        return newModel;
    }

    /**
     * Copies a ComboBoxModel's entries in order; any other input yields an empty model, and this
     * method does not itself copy selection.
     */
    private DefaultListModel createOptionListModel(Object oldModel) {
        LorvoriaOptionListModel model = new LorvoriaOptionListModel();
        if (oldModel instanceof ComboBoxModel) {
            ComboBoxModel cmbModel = (ComboBoxModel) oldModel;
            for (int i = 0; i < cmbModel.getSize(); i++) {
                model.addElement(cmbModel.getElementAt(i));
            }
        }
        return model;
    }

    /**
     * Chooses the control by TYPE; password, file and the fallback text field get a resizer here,
     * while buttons, checkboxes, radios and hidden inputs do not.
     */
    JComponent createInputComponent(AttributeSet attr, Object model) {
        JComponent c;
        String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
        if (type.equals("submit") || type.equals("reset")) {
            String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
            if (value == null) {
                if (type.equals("submit")) {
                    value = UIManager.getString("FormView.submitButtonText");
                }
                else {
                    value = UIManager.getString("FormView.resetButtonText");
                }
            }
            JButton button = new JButton(value);
            if (model!=null)
                button.setModel((ButtonModel)model);
            makeButtonTransparent(button);
            c = button;
        }
        else if (type.equalsIgnoreCase("checkbox")) {
            c = new JCheckBox();
            makeButtonTransparent((JCheckBox)c);
            if (model!=null) {
                // CHECKED is written into the shared toggle model before it is attached, so the
                // model reflects the markup.
                boolean checked = attr.getAttribute(HTML.Attribute.CHECKED)!=null;
                ((JToggleButton.ToggleButtonModel)model).setSelected(checked);
                ((JCheckBox)c).setModel((JToggleButton.ToggleButtonModel)model);
            }
        }
        else if (type.equalsIgnoreCase("radio")) {
            c = new JRadioButton();
            makeButtonTransparent((JRadioButton)c);
            ((JRadioButton)c).setSelected(attr.getAttribute(HTML.Attribute.CHECKED)!=null);
        }
        else if (type.equals("password")) {
            JPasswordField field = new JPasswordField();
            c = field;
            
            if (model!=null)
                field.setDocument((Document)model);
            int size = HTML.getIntegerAttributeValue(attr, HTML.Attribute.SIZE, -1);
            field.setColumns(size > 0 ? size : 20);
            String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
           // An empty or absent VALUE shows the literal text "password", which the field masks.
           if (value != null && value.length() > 0) {
                field.setText(value);
            }
            else{
                field.setText("password");
           }
            _resizer = createTextFieldResizer((JTextField) c);
        } else if (type.equals("file")) {
            // A text field, a 5-pixel strut and a browse button labelled from the look and feel,
            // laid out in a horizontal box.
            JTextField field = JComponentFactory.createTextField();
            if (model!=null)
                field.setDocument((Document)model);
            int size = HTML.getIntegerAttributeValue(attr, HTML.Attribute.SIZE, -1);
            field.setColumns(size > 0 ? size : 20);
            JButton browseButton = new JButton(UIManager.getString("FormView.browseFileButtonText"));
            makeButtonTransparent(browseButton);
            Box box = Box.createHorizontalBox();
            box.add(field);
            box.add(Box.createHorizontalStrut(5));
            box.add(browseButton);
            c = box;
            _field = field;
            _resizer = createFileResizer(box, field);
        } else if (type.equals("hidden")) {
            // Drawn as a borderless, italic, gray localized label; the dashed outline comes from
            // BorderPainter using the border getAttributes adds.
            JTextField field = JComponentFactory.createTextField("  " + Languages.getString(1264) + "  ");
            Font f = field.getFont().deriveFont(Font.ITALIC);
            field.setForeground(Color.GRAY);
            field.setFont(f);
            field.setBorder(BorderFactory.createEmptyBorder());
            border = new BorderPainter(getElement(), this);
            border.update();
            c = field;
        }
        else {
            // Any other type, including "text", becomes a text field of SIZE columns, or 20 when
            // SIZE is absent or not positive.
            int size = HTML.getIntegerAttributeValue(attr,HTML.Attribute.SIZE,-1);
            JTextField field;
            if (size > 0) {
                field = JComponentFactory.createTextField();
                field.setColumns(size);
            }
            else {
                field = JComponentFactory.createTextField();
                field.setColumns(20);
            }
            c = field;
            if (model!=null)
                field.setDocument((Document)model);
            String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
            if (value != null) {
                field.setText(value);
            }
            _resizer = createTextFieldResizer((JTextField) c);
        }
        return c;
    }

    /**
     * On Mac every component passed here is made non-opaque; elsewhere only non-JButton components
     * (checkboxes, radios, combo boxes) are, so JButtons keep their background.
     */
    private void makeButtonTransparent(JComponent button) {
        if (EditorCommandHandler.IS_MAC || !(button instanceof JButton)) {
            button.setOpaque(false);
        }
    }

    /**
     * For hidden inputs a new set is built on each call with a "1 dashed gray" CSS border added,
     * leaving the element's own attributes unchanged.
     */
    public AttributeSet getAttributes()
    {
        AttributeSet attr = getElement().getAttributes();
        HTML.Tag t = (HTML.Tag)attr.getAttribute(StyleConstants.NameAttribute);

        if (t == HTML.Tag.INPUT&&attr.getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase("hidden")) {
             SimpleAttributeSet sas = new SimpleAttributeSet(super.getAttributes());
             sas.addAttribute(CSS.Attribute.BORDER, "1 dashed gray");
             return sas;
        }
        return super.getAttributes();

    }

    /**
     * Each update re-syncs the component and clears the cached spans before the superclass handles
     * the event.
     */
    public void changedUpdate(DocumentEvent dce, Shape shape, ViewFactory vf) {
        setPropertiesFromAttributes();
        super.changedUpdate(dce, shape, vf);
    }

    public void insertUpdate(DocumentEvent dce, Shape shape, ViewFactory vf) {
        setPropertiesFromAttributes();
        super.insertUpdate(dce, shape, vf);
    }

    public void removeUpdate(DocumentEvent dce, Shape shape, ViewFactory vf) {
        setPropertiesFromAttributes();
        super.removeUpdate(dce, shape, vf);
    }
}

package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Lets the user pick a bullet or numbering style for the list being edited. The chosen values are
 * written back into the two attribute sets passed to the constructor, which the getters return as
 * the same objects.
 */
public class ListPropertiesDialog extends OkCancelDialogBase
    implements ItemListener, ChangeListener {

    JTabbedPane tabbedPane;
    private JPanel unorderedPanel;
    JPanel numberingPanel;
    JPanel orderedPanel;

    JToggleButton ulDefault, ulDisc, ulCircle, ulSquare, olDefault, olDecimal,
            olUpperAlpha, olLowerAlpha, olUpperRoman, olLowerRoman;

    JLabel numberingLabel;
    JSeparator numberingSeperator;
    private JLabel startAtLabel;
    StartValueField startAtField;
    private JLabel valueSelectedLabel;
    StartValueField valueSelectedField;

    private ButtonGroup olGroup = new ButtonGroup();
    private ButtonGroup ulGroup = new ButtonGroup();

    private Dimension buttonDim = new Dimension(141,141);
    private MutableAttributeSet _listProps;
    private MutableAttributeSet _listItemProps;
    private XMLConfig _config;

    /** Creates new form ListPropertiesDialog. */
    public ListPropertiesDialog(Component owner, MutableAttributeSet listProps,
            MutableAttributeSet listItemProps, XMLConfig config) {
        // Parents the dialog on the frame that holds the owner component rather than on the
        // component itself.
        super(JOptionPane.getFrameForComponent(owner));
        _listProps = listProps;
        _listItemProps = listItemProps;
        _config = config;

        initGUI();
        // Must run after initGUI because it selects tabs and buttons that initGUI creates. The
        // change listener is added only afterwards, so choosing the tab here does not reset the
        // selection to the default button.
        applySettings(listProps, listItemProps);
        tabbedPane.addChangeListener(this);
        tabbedPane.setName("tabs");
    }

    private void initUnorderedPanel() {
        // The dialog title is set here because this panel is built last in initGUI.
        setTitle(Languages.getString(338));
        unorderedPanel = new JPanel();

        ulDefault = createToggleButton(
                "images/default.gif", "default", ulGroup);
        ulDefault.setName("ulDefault");
        ulDisc = createToggleButton(
                "images/uldisc.gif", "disc", ulGroup);
        ulCircle = createToggleButton(
                "images/ulcircle.gif", "circle", ulGroup);
        ulSquare = createToggleButton(
                "images/ulsquare.gif", "square", ulGroup);

        unorderedPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // All buttons share one row until gridy changes, and only the last button in the row gets
        // a right inset so the outer edges are padded.
        gbc.insets.top = 5;

        gbc.insets.left = 5;
        unorderedPanel.add(ulDefault, gbc);
        unorderedPanel.add(ulDisc, gbc);

        gbc.insets.right = 5;
        unorderedPanel.add(ulCircle, gbc);

        gbc.gridy = 1;
        gbc.insets.right = 0;
        // The fourth button goes to the second row. gridx stays RELATIVE, so it sits in the first
        // column.
        unorderedPanel.add(ulSquare, gbc);
    }

    private JToggleButton createToggleButton(String image, String actionCommand,
                                             ButtonGroup group) {
        // Throws if the image resource is missing, because getResource then yields null.
        JToggleButton btn = new JToggleButton(new ImageIcon(getClass().getResource(image)));
        btn.setBorder(BorderFactory.createLineBorder(Color.black));
        btn.setBackground(Color.white);
        btn.setBorderPainted(true);
        btn.setPreferredSize(buttonDim);
        // Each button reports to itemStateChanged, which repaints it and retypes the number
        // fields. The action command is what ends up as the CSS list-style-type.
        btn.addItemListener(this);
        btn.setActionCommand(actionCommand);
        btn.setName("button"+actionCommand);
        // Adding the button to a group keeps at most one style selected per tab.
        group.add(btn);
        return btn;
    }

    private void initOrderedPanel() {
        orderedPanel = new JPanel();
        numberingPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        olDefault = createToggleButton(
                "images/default.gif", "default", olGroup);
        olDefault.setName("olDefault");

        olDecimal = createToggleButton(
                "images/oldecimal.gif", "decimal", olGroup);

        olUpperAlpha = createToggleButton(
                "images/olupperalpha.gif", "upper-alpha", olGroup);

        olLowerAlpha = createToggleButton(
                "images/olloweralpha.gif", "lower-alpha", olGroup);

        olUpperRoman = createToggleButton(
                "images/olupperroman.gif", "upper-roman", olGroup);

        olLowerRoman = createToggleButton(
                "images/ollowerroman.gif", "lower-roman", olGroup);

        numberingLabel = new JLabel(Languages.getString(341));
        numberingSeperator = new JSeparator();

        startAtLabel = new JLabel(Languages.getString(342));
        startAtField = new StartValueField(4);
        startAtField.setName("startValue");
        valueSelectedLabel= new JLabel(Languages.getString(343));
        valueSelectedField = new StartValueField(4);
        valueSelectedField.setName("valueSelected");

        numberingPanel.add(startAtLabel);
        numberingPanel.add(startAtField);
        numberingPanel.add(valueSelectedLabel);
        numberingPanel.add(valueSelectedField);

        orderedPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Each button spans two columns, so the single-column numbering label below can sit under
        // the first half of a button.
        gbc.gridwidth = 2; // two columns
        gbc.insets.top = 5;

        gbc.insets.left = 5;
        orderedPanel.add(olDefault, gbc);
        orderedPanel.add(olDecimal, gbc);

        gbc.insets.right = 5;
        orderedPanel.add(olUpperAlpha, gbc);

        gbc.gridy = 2;
        gbc.insets.right = 0;
        orderedPanel.add(olLowerAlpha, gbc);

        orderedPanel.add(olUpperRoman, gbc);
        gbc.insets.right = 5;
        orderedPanel.add(olLowerRoman, gbc);

        // The numbering fields are only laid out when the strict XHTML filter is off. They are
        // still created, so the code that reads them keeps working.
        if (!"true".equalsIgnoreCase(_config.getItem("htmlFilter.xhtmlStrict"))) {
            addNumberingOptions(gbc);
        }
    }

    private void addNumberingOptions(final GridBagConstraints gbc) {
        // Reuses the button constraints, so every field that the buttons changed must be reset
        // here.
        gbc.gridy = 3;
        gbc.gridwidth = 1; // single column
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 4;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        orderedPanel.add(numberingLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER; // last column
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 8;
        orderedPanel.add(numberingSeperator, gbc);

        // RELATIVE puts the numbering panel on the row below the label and separator.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.top = 0;
        gbc.insets.left = 12;
        gbc.insets.right = 0;
        orderedPanel.add(numberingPanel, gbc);
    }

    private void initGUI() {
        tabbedPane = new JTabbedPane(SwingConstants.TOP);

        initOrderedPanel();
        initUnorderedPanel();

        // Tab index 0 must be the unordered tab and index 1 the ordered tab, since applySettings,
        // the getters and stateChanged all rely on these indexes.
        tabbedPane.addTab(Languages.getString(339), unorderedPanel);
        tabbedPane.addTab(Languages.getString(340), orderedPanel);

        final JPanel buttons = initialiseAndCreateButtons();

        // pack the component so we get the size of the contents.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.BOTH;
        getContentPane().add(tabbedPane, gbc);

        gbc.fill = GridBagConstraints.NONE;
        getContentPane().add(buttons, gbc);

        // The dialog is packed before it is positioned, so positioning uses its real size.
        pack();
        setResizable(false);
        UIUtils.positionDialog(this);
    }

    void applySettings(MutableAttributeSet listProps, MutableAttributeSet listItemProps) {
        if (listProps.containsAttribute(AttributeSet.NameAttribute, HTML.Tag.UL)) {
            tabbedPane.setSelectedIndex(0);

            String sType = getListType(listProps);

            // Matches on the first character only, so any type starting with 'd' selects disc.
            // getListType never returns an empty string, but an empty attribute value would throw
            // here.
            switch (sType.charAt(0)) {
            case 'd':
                ulDisc.setSelected(true);
                drawButtonOn(ulDisc);
                break;
            case 'c':
                ulCircle.setSelected(true);
                drawButtonOn(ulCircle);
                break;
            case 's':
                ulSquare.setSelected(true);
                drawButtonOn(ulSquare);
                break;
            default:
                ulDefault.setSelected(true);
                drawButtonOn(ulDefault);
                break;
            }
        } else if (listProps.containsAttribute(AttributeSet.NameAttribute, HTML.Tag.OL)) {
            tabbedPane.setSelectedIndex(1);

            String sType = getListType(listProps);

            // CSS names become one-letter HTML types so that both kinds of input share the switch
            // below.
            sType = convertToHtmlType(sType);

            // this is a hack because the CSS types are different from the type values
            switch (sType.charAt(0)) {
            case '1':
                olDecimal.setSelected(true);
                drawButtonOn(olDecimal);
                break;
            case 'A':
                olUpperAlpha.setSelected(true);
                drawButtonOn(olUpperAlpha);
                break;
            case 'i':
                olLowerRoman.setSelected(true);
                drawButtonOn(olLowerRoman);
                break;
            case 'I':
                olUpperRoman.setSelected(true);
                drawButtonOn(olUpperRoman);
                break;
            case 'a':
                olLowerAlpha.setSelected(true);
                drawButtonOn(olLowerAlpha);
                break;
            default:
                olDefault.setSelected(true);
                drawButtonOn(olDefault);
                break;
            }
            // Set the start at field.
            if (listProps.getAttribute(HTML.Attribute.START) != null) {
               // START is applied after the style button is selected, so setDecimalValue can
               // convert it to that style, for example 3 shown as "c".
               startAtField.setDecimalValue(listProps.getAttribute(HTML.Attribute.START).toString());
            }
        }

        // VALUE is read whatever the list kind is, but it is only written back for ordered lists.
        if (listItemProps.getAttribute(HTML.Attribute.VALUE) != null) {
            valueSelectedField.setDecimalValue(listItemProps.getAttribute(HTML.Attribute.VALUE).toString());
        }
    }

    /**
     * Hack to get list styles types working.  We should be more proper
     * ... or even use ListTypeConverter rather than storing all these strings.
     *
     * The HTML types = 1 A a I i
     *
     * @param type The type to convert to an HTML type.  We are
     * lenient enough to let HTML be sent through too.
     */
    private String convertToHtmlType(String type) {

        // Any single character is passed through unchecked, and unknown letters fall into the
        // default case of the switch.
        if (type.length() == 1) {
            // If it's only one character, it must be a valid HTML type.
            return type;
        }

        // Lower-casing makes CSS names case-insensitive. Single-character HTML types are returned
        // before this step because they are case-sensitive ("A" and "a" differ).
        type = type.toLowerCase();

        if ("decimal".equals(type)) {
            return "1";
        }

        if ("upper-alpha".equals(type)) {
            return "A";
        }

        if ("lower-alpha".equals(type)) {
            return "a";
        }

        if ("upper-roman".equals(type)) {
            return "I";
        }

        if ("lower-roman".equals(type)) {
            return "i";
        }

        // They specified something other than bullet, but it isn't one of the bullets.
        return " ";
    }

    /** Get the list type based on if its UL or OL
     *  Taking account of the css style values before considering the HTML type value.
     * @param listProps set of properties.
     * @return String value for the attribute.
     */
    private String getListType(MutableAttributeSet listProps) {

        // Throws ClassCastException if the CSS value is stored as a non-String object.
        final String cssType = (String)
                listProps.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        if (cssType != null) {
            return cssType;
        }

        // CSS didn't have an answer, so lets see what the regular HTML type gave us
        final String htmlType = (String)
                listProps.getAttribute(HTML.Attribute.TYPE);
        if (htmlType != null) {
            return htmlType;
        }

        // Neither css of HTML gave us any info, so just return a default type
        return " ";
    }

    /** Called when the state of one of the toggle buttons is changed.
     *  @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {
        // Assumes that only the toggle buttons are registered for this listener.
        JToggleButton jtb = (JToggleButton) e.getSource();

        if (jtb.isSelected()) {
            drawButtonOn(jtb);
            // The fields understand HTML types, so map the CSS style names onto them.
            String type = convertToHtmlType(jtb.getActionCommand());
            // A space means the command has no HTML letter, as with "default". The raw command is
            // passed on instead, and its first character decides the field state: 'd' gives
            // decimal, anything else disables the field.
            if (" ".equals(type)) {
                type = jtb.getActionCommand();
            }
            startAtField.setType(type);
            valueSelectedField.setType(type);
        } else {
            drawButtonOff(jtb);
        }
    }


    void drawButtonOn(JToggleButton jtb) {
        jtb.setBorder(BorderFactory.createLineBorder(Color.black));
        jtb.setBackground(UIManager.getColor("Tree.selectionBackground"));
        jtb.setForeground(UIManager.getColor("Tree.selectionForeground"));
    }

    void drawButtonOff(JToggleButton jtb) {
        jtb.setBorder(BorderFactory.createLineBorder(Color.black));
        jtb.setBackground(Color.white);
        jtb.setForeground(null);
    }

    /** Get the List Settings
     *  @return attributeSet
     */
    public MutableAttributeSet getListSettings() {
        // Relies on one button in each group being selected. The dialog guarantees this by
        // selecting a default whenever a tab is shown.
        if (tabbedPane.getSelectedIndex() == 0) {
            // ListProperties for Unordered list
            String sType = ulGroup.getSelection().getActionCommand();
            getListSettings(HTML.Tag.UL, sType);
        }
        else {
            // ListProperties for  Ordered list
            String sType = olGroup.getSelection().getActionCommand();
            getListSettings(HTML.Tag.OL, sType);

            // if we have an entry for OL's start field then add it as an HTML attribute.
            // The reason for not putting this in getListSettings(tagName, sType) above
            // is because this is only valid for OL lists
            if ( startAtField.getDecimalValue() != -1 ) {
                // getDecimalValue is called twice. If the text overflows an int, the first call
                // clears the field, so the second call returns -1.
                _listProps.addAttribute(HTML.Attribute.START, String.valueOf(startAtField.getDecimalValue()));
            }
        }

        return _listProps;
    }

    /** get the List settings
     * @param tagName the list tag, UL or OL
     * @param sType String associated with either UL or OL
     */
    private void getListSettings(HTML.Tag tagName, String sType) {
        // Writes the tag name and type back into the caller's set, replacing whatever type was
        // there before.
        _listProps.addAttribute(SimpleAttributeSet.NameAttribute, tagName);

        // remove current type, whether its CSS or HTML
        _listProps.removeAttribute(HTML.Attribute.TYPE);
        _listProps.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);

        // add a type attribute for the selected list style if it isnt a default list
        if (!sType.equals("default")) {
            // The style is always written as CSS, even if the list originally used the HTML type
            // attribute.
            _listProps.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, sType);
        }

        // START is always cleared here, so for ordered lists it must be re-added after this call.
        _listProps.removeAttribute(HTML.Attribute.START);
    }

    /** get the List Item settings
     * @return AttributeSet assoiated with listItem
     */
    public MutableAttributeSet getListItemSettings () {
        // Note that we only need to process this if we're on the numbered page
        // -- in fact, we can't.
        _listItemProps.removeAttribute(HTML.Attribute.VALUE);
        // The old VALUE is removed first, so clearing the field or switching to bullets drops it.
        if(tabbedPane.getSelectedIndex() == 1 &&
           valueSelectedField.getDecimalValue() != -1) {
            _listItemProps.addAttribute(HTML.Attribute.VALUE,
                                        String.valueOf(valueSelectedField.getDecimalValue()));
        }
        return _listItemProps;
    }

    // Upadate the state of the toggle buttons as the selected pane is changed.
    public void stateChanged(ChangeEvent e) {
        // Switching tabs always resets the selection to that tab's default style.
        if (tabbedPane.getSelectedIndex() == 0) {
            ulDefault.setSelected(true);
        } else {
            olDefault.setSelected(true);
        }
    }
}

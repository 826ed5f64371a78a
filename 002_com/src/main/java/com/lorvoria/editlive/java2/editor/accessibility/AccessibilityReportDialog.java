/*
 * Shows a modeless dialog that lists accessibility check results, with checkbox filters for error
 * level and guideline standard and a detail pane for the selected result. The constructor reads
 * the per-check config items into a map. initGUI then restores the checkbox bit mask from the
 * registry, applies the config overrides, lays out only the enabled boxes, builds the table and
 * detail panel, and runs the first filter pass. Each checkbox change or setErrors call reruns
 * updateFilters, which saves the mask to the registry and pushes the matching errors into the
 * table model. Selecting a row fills the detail pane and broadcasts an editor event that selects
 * the offending element or moves the caret.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class AccessibilityReportDialog 
    extends JDialog
{
    /**
     * Commons logger
     */
    private static final Log log =
        LogFactory.getLog(AccessibilityReportDialog.class);

    
    /**
     * Supplies the config, and carries the select-node, caret and link-click events back to the
     * editor.
     */
    private EditorCommandHandler _edCommand;
    
    private JTable _resultsTable;
    private AccessibilityErrorTableModel _model;
    /**
     * Unfiltered result list; updateFilters casts each element to AccessibilityError, so any other
     * element type throws ClassCastException there.
     */
    private List _errors;

    private JCheckBox _showErrors =
        JComponentFactory.createCheckBox(Languages.getString(1318), true);
    private JCheckBox _showWarnings =
        JComponentFactory.createCheckBox(Languages.getString(1319), true);
    private JCheckBox _showManual =
        JComponentFactory.createCheckBox(Languages.getString(1320), false);

    /**
     * Of the guideline boxes, only WCAG1, WCAG2 and Section 508 have bits in the saved mask;
     * setCheckboxStates disables the other three unconditionally.
     */
    private JCheckBox _showWCAG1 =
        JComponentFactory.createCheckBox(Languages.getString(1307), true);
    private JCheckBox _showWCAG2 =
        JComponentFactory.createCheckBox(Languages.getString(1308), true);
    private JCheckBox _showWCAG3 =
        JComponentFactory.createCheckBox(Languages.getString(1437), true);
    private JCheckBox _showSection508 =
        JComponentFactory.createCheckBox(Languages.getString(1309), true);
    private JCheckBox _showBITV1 =
        JComponentFactory.createCheckBox(Languages.getString(1438), true);
    private JCheckBox _showBITV2 =
        JComponentFactory.createCheckBox(Languages.getString(1439), true);

    private JLabel _typeLabel;
    private JLabel _errorLevelLabel;
    private JLabel _guidelinesLabel;
    private JLabel _standard;
    private JLabel _checkName;
    private JLabel _priority;
    private JLabel _link;
    private JTextPane _description; 
    /**
     * Maps a key from checks to its raw config string; keys whose item is missing or blank are
     * never put, so they keep their registry or default state.
     */
    private HashMap _enabledSettings;

    /**
     * Config item names read by initAccessibilityOptions; the same literals are passed one by one
     * in setCheckboxStates.
     */
    private static final String[] checks =
        new String[]
            {
                "accessibilityChecks.errors",
                "accessibilityChecks.warnings", 
                "accessibilityChecks.manual",
                "accessibilityChecks.WCAG1",
                "accessibilityChecks.WCAG2",
                "accessibilityChecks.WCAG3",
                "accessibilityChecks.section508",
                "accessibilityChecks.BITV1",
                "accessibilityChecks.BITV2"
            };
    
    private final HTMLPane _htmlPane;

    
    
    public AccessibilityReportDialog(EditorCommandHandler edCommand, HTMLPane htmlPane, Frame parent, List errors)
    {
        // Passing false makes the dialog modeless, so the user can keep editing while results stay
        // open.
        super(parent, Languages.getString(1306), false);

        _edCommand = edCommand;
        _htmlPane = htmlPane;
        _errors = errors;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Must run before initGUI, because setCheckboxStates reads _enabledSettings built here.
        initAccessibilityOptions();
        initGUI();
    }


    /**
     * Enabled Accessibility settings from the EditLive properties file
     * manipulate the calls to accessibility plugin.  Values are one of
     * the following strings:
     *
     *        hidden         -- disabled in results window
     *        true           -- enabled, and checked in results window
     *        false          -- enabled, but unchecked in results window
     */
    private void initAccessibilityOptions()
    {
        _enabledSettings=new HashMap();

        XMLConfig config = _edCommand.getConfig();
        // With no config the map stays empty, and every box keeps its registry or field default.
        if (config != null)
        {
            for (int i=0; i<checks.length; i++)
            {
                String item = config.getItem(checks[i]);

                // Whitespace-only values count as unset, so they never reach setCheckboxState as
                // an invalid option.
                if (item != null && !item.trim().equals(""))
                {
                    _enabledSettings.put(checks[i], item);
                }
            }
        }
    }

    private void initGUI()
    {
        ActionListener filterChangeListener = new FilterChangeListener();
        
        _errorLevelLabel = new JLabel(Languages.getString(1396));
        _guidelinesLabel = new JLabel(Languages.getString(1397));

        // Registry values are applied first and config values second, so a config "true", "false"
        // or "hidden" overrides the saved user choice.
        retrieveSettingsFromRegistry();
        setCheckboxStates();
        
        // listen for changes in any of the check boxes
        _showErrors   .addActionListener(filterChangeListener);
        _showWarnings .addActionListener(filterChangeListener);
        _showManual   .addActionListener(filterChangeListener);
        _showWCAG1    .addActionListener(filterChangeListener);
        _showWCAG2    .addActionListener(filterChangeListener);
        _showWCAG3    .addActionListener(filterChangeListener);
        _showSection508.addActionListener(filterChangeListener);
        _showBITV1    .addActionListener(filterChangeListener);
        _showBITV2    .addActionListener(filterChangeListener);

        JPanel detailPanel = createDetailPanel();
        
        // The model must exist before updateFilters runs below, since that method ends by calling
        // _model.setData.
        _model = new AccessibilityErrorTableModel(_errors);
        _resultsTable = new AlternatingRowJTable(_model);
        _resultsTable.setName("resultsTable");
        _resultsTable.setColumnSelectionAllowed(false);
        _resultsTable.setCellSelectionEnabled(false);
        _resultsTable.setRowSelectionAllowed(true);
        _resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultsTable.setShowHorizontalLines(false);
        _resultsTable.setShowVerticalLines(true);
        _resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // listen for selection changes to update the detail panel
        _resultsTable.getSelectionModel().addListSelectionListener(new DetailUpdater());
        TableColumnModel colModel = _resultsTable.getColumnModel();
        // make the first column of the results table a fixed-width column
        TableColumn column = colModel.getColumn(0);
        // Column 0 is pinned at 21 pixels; the loop below re-pins it at its preferred width, which
        // is also 21.
        column.setMaxWidth(21);
        column.setMinWidth(21);
        column.setPreferredWidth(21);
        // fix the width of every column except the last
        for (int i=0; i<colModel.getColumnCount()-1; i++)
        {
            column = colModel.getColumn(i);
            column.setMinWidth(column.getPreferredWidth());
            column.setMaxWidth(column.getPreferredWidth());
        }
        _resultsTable.getTableHeader().setReorderingAllowed(false);
        // Reordering is off, so a header x position maps to the same column index in view and
        // model, which SortListener depends on.
        _resultsTable.getTableHeader().setResizingAllowed(false);
        _resultsTable.getTableHeader().addMouseListener(new SortListener());
        
        // Keeps the preferred width but sets the visible height to ten rows; with a row height of
        // 16 that is 160 pixels.
        _resultsTable.setPreferredScrollableViewportSize(new Dimension(_resultsTable.getPreferredScrollableViewportSize().width, _resultsTable.getRowHeight()*10));

        JScrollPane resultsScroll =
                new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // ExpandingViewport stretches the table to the viewport height, so AlternatingRowJTable
        // can draw column lines to the bottom.
        resultsScroll.setViewport(new ExpandingViewport());
        resultsScroll.setViewportView(_resultsTable);
        
        // GUI layour
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        
        // gbc is shared and mutated by both helpers; the results panel inherits gridwidth
        // REMAINDER, top inset 0 and right inset 20 left by addGuidelines, so it spans a full row.
        addErrorLevels(gbc);
        addGuidelines(gbc);
        // add results panel _____________________________________________________________________
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 20;
        gbc.insets.bottom = 0;
        getContentPane().add(resultsScroll, gbc);
        // add details panel ____________________________________________________________________
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weighty = 0;
        gbc.insets.top = 8;
        gbc.insets.bottom = 20;
        getContentPane().add(detailPanel, gbc);
        
        // Initial pass: fills the table from the restored checkbox states and writes the mask back
        // to the registry.
        updateFilters();
        
        pack();
        
        UIUtils.registerEscape(this, new ActionListener(){
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        addWindowListener(new WindowAdapter(){
            public void windowClosed(WindowEvent e) 
            { 
                // On close, stops showing the editor caret while the editor lacks focus, and hands
                // focus back to the HTML pane.
                _htmlPane.getECaret().setShowWhenNotFocussed(false);
                _htmlPane.requestFocus();
            }
        });
    }

    /**
     * Adds the first grid row: a label and three cells of error-level checkboxes.
     */
    private void addErrorLevels(GridBagConstraints gbc)
    {
        // add error level options _______________________________________________________________
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 6;
        gbc.insets.left = 20;
        gbc.insets.bottom = 6;
        gbc.insets.right = 4;
        getContentPane().add(_errorLevelLabel, gbc);
        // Three placeholder labels keep the row at four cells even when boxes are disabled;
        // enabled boxes are packed left over them.
        JComponent[] row = new JComponent[]{
                new JLabel(),
                new JLabel(),
                new JLabel(),
        };
        int i=0;
        // Disabled ("hidden") boxes are skipped; with warnings hidden the row becomes errors,
        // manual, then an empty label.
        if (_showErrors.isEnabled()) row[i++] = _showErrors;
        if (_showWarnings.isEnabled()) row[i++] = _showWarnings;
        if (_showManual.isEnabled()) row[i++] = _showManual;


        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(row[0], gbc);
        getContentPane().add(row[1], gbc);
        // REMAINDER on the third cell ends the row; addGuidelines later resets gridwidth to 1.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(row[2], gbc);
    }

    /**
     * Adds one or two rows of guideline checkboxes, three per row, after a label, packing the
     * enabled boxes into the first free slots.
     */
    private void addGuidelines(GridBagConstraints gbc)
    {
        // add guideline options _________________________________________________________________
        JComponent[] boxes = new JComponent[]{new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel()};
        int i = 0;

        // i counts the enabled boxes and is the index of the first slot still holding a
        // placeholder.
        if (_showWCAG1.isEnabled()) boxes[i++] = _showWCAG1;
        if (_showWCAG2.isEnabled()) boxes[i++] = _showWCAG2;
        if (_showWCAG3.isEnabled()) boxes[i++] = _showWCAG3;
        if (_showSection508.isEnabled()) boxes[i++] = _showSection508;
        if (_showBITV1.isEnabled()) boxes[i++] = _showBITV1;
        if (_showBITV2.isEnabled()) boxes[i++] = _showBITV2;

        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        getContentPane().add(_guidelinesLabel, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(boxes[0], gbc);
        getContentPane().add(boxes[1], gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(boxes[2], gbc);
        // With at most two boxes enabled the first row already holds them all, so no second row is
        // added.
        if (i<=2)
        {
            return ;
        }

        // The second row starts with an empty label in the label column, so boxes 3 to 5 line up
        // under boxes 0 to 2.
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        getContentPane().add(new JLabel(), gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        getContentPane().add(boxes[3], gbc);
        getContentPane().add(boxes[4], gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        getContentPane().add(boxes[5], gbc);
    }


    /**
     * Configures the state of the checkboxes in the GUI:
     *
     *    checked    --  property("true")
     *    unchecked  --  property("false")
     *    disabled   --  property("hidden")
     *    default    --  no value retrieved from properties file
     */
    private void setCheckboxStates()
    {
        setCheckboxState(_showErrors,    "accessibilityChecks.errors");
        setCheckboxState(_showWarnings,  "accessibilityChecks.warnings");
        setCheckboxState(_showManual,    "accessibilityChecks.manual");
        setCheckboxState(_showWCAG1,     "accessibilityChecks.WCAG1");
        setCheckboxState(_showWCAG2,     "accessibilityChecks.WCAG2");
        // always hidden, regardless of configuration
           _showWCAG3.setSelected(false);
           _showWCAG3.setEnabled(false);
        setCheckboxState(_showSection508,"accessibilityChecks.section508");
        // always hidden, regardless of configuration
           _showBITV1.setSelected(false);
           _showBITV1.setEnabled(false);
           _showBITV2.setSelected(false);
           _showBITV2.setEnabled(false);
    }

    /**
     * Applies one config value: "true" checks, "false" unchecks, and "hidden" unchecks and
     * disables the box. A disabled box is then left out of the layout, and because unchecked it
     * removes its bit from the filter mask.
     */
    private void setCheckboxState(JCheckBox box, String configValue)
    {
        // An absent key leaves the box in the state set by the registry or by its field
        // initializer.
        if (_enabledSettings.containsKey(configValue))
        {
            Object value = _enabledSettings.get(configValue);
            if("true".equals(value))
                box.setSelected(true);
            else if("false".equals(value) )
                box.setSelected(false);
            else if("hidden".equals(value) ) {
                box.setSelected(false);
                box.setEnabled(false);
            }
            else {
                // Unrecognised values leave the box unchanged and are only logged at debug level.
                log.debug("warning: invalid option '"+value+"' specified for Accessibility Check "+configValue);
            }
        }
    }
    
    /**
     * Builds the panel holding the reference label, the clickable link label and the scrolling
     * description.
     */
    private JPanel createDetailPanel()
    {
        // add error details panel _______________________________________________________________
        JPanel detailPanel = new JPanel();
        _typeLabel = new JLabel(" ");
        _standard = new JLabel(" ");
        _checkName = new JLabel(" ");
        _priority = new JLabel(" ");
        _link = new JLabel(" ");
        doubleHeight(_link);
        // A click broadcasts the link only when DetailUpdater has set HTML text, so the blank " "
        // placeholder sends nothing.
        _link.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (_link.getText().startsWith("<html>"))
                {
                    String url = _link.getText();
                    // The URL is everything after the last '>', i.e. the text DetailUpdater
                    // appended after the anchor tag; a text ending in ">page.htm" yields
                    // "page.htm". A '>' inside the URL would cut it short.
                    url = url.substring(url.lastIndexOf('>') + 1);
                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.LINK_CLICKED, url, -1));
                }
            }
        });
        _description = new JTextPane();
        _description.setEditable(false);
        JLabel referenceLabel = new JLabel(Languages.getString(1398));
        doubleHeight(referenceLabel);
        final JScrollPane descriptionScroll =
                new JScrollPane(_description,
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Width 1 lets the GridBag fill decide the width, while the height is held at 100 pixels
        // minimum and preferred.
        Dimension size = new Dimension(1, 100);
        descriptionScroll.setPreferredSize(size);
        descriptionScroll.setMinimumSize(size);


        detailPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.right = 4;
        detailPanel.add(referenceLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 6;
        gbc.insets.bottom = 6;
        gbc.insets.right = 0;
        detailPanel.add(_link, gbc);
        // RELATIVE makes the description the next-to-last row of the panel grid; with weightx and
        // weighty at 1 it takes the panel's spare space.
        gbc.gridheight = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        detailPanel.add(descriptionScroll, gbc);

        return detailPanel;
    }

    /**
     * Despite the name, triples the label's single-line preferred height, top-aligning the text so
     * a wrapped link fits; a 16-pixel label becomes 48.
     */
    private void doubleHeight(JLabel label)
    {
        label.setVerticalAlignment(JLabel.NORTH);
        Dimension labelSize = label.getPreferredSize();
        labelSize.setSize(labelSize.width, labelSize.height*3); // this seems to be what it needs to be
        label.setMinimumSize(labelSize);
        label.setPreferredSize(labelSize);
    }

    /**
     * Replaces the unfiltered list and immediately refilters, so the table shows the new results
     * under the current checkbox states.
     */
    public void setErrors(List errors)
    {
        _errors = errors;
        updateFilters();
    }
    
    private void retrieveSettingsFromRegistry() 
    {
        try 
        {
            // The key is the OS user name with "reportDialogOptions" appended, so each user keeps
            // separate filter settings.
            String value = EditorCommandHandler.getRegistry().getProperty(System.getProperty("user.name") + "reportDialogOptions");
                
            if (value != null && !value.equals(""))
            {
                try
                {
                    // The value is a decimal bit mask written by updateFilters; "41" is 0x29,
                    // which checks errors (1), WCAG1 (8) and Section 508 (0x20) and unchecks the
                    // other three.
                    int iValue = Integer.parseInt(value);
                    
                    _showErrors   .setSelected((iValue & 1)    != 0);
                    _showWarnings .setSelected((iValue & 2)    != 0);
                    _showManual   .setSelected((iValue & 4)    != 0);
                    _showWCAG1    .setSelected((iValue & 8)    != 0);
                    _showWCAG2    .setSelected((iValue & 0x10) != 0);
                    _showSection508.setSelected((iValue & 0x20) != 0);
                    /** @todo save the state of the WCAG3 and BITV checkboxes */
                }
                catch (NumberFormatException e) 
                {
                    log.error("Invalid registry settings for accessibility report toggles.", e);
                }
            }
        }
        catch (Exception e) 
        {
            log.error("Failed to restore dialog state.", e);
        }
    }

    
    /**
     * Builds a mask from the checked boxes, persists it, and shows only errors that match both a
     * selected level and a selected standard.
     */
    protected void updateFilters()
    {
        List filteredData = new ArrayList();
        
        // bit mask of the selected error types and standards
        int enabled = 0;
        // Level bits 1, 2 and 4 and standard bits 8, 0x10 and 0x20 share one int, matching the
        // layout read back by retrieveSettingsFromRegistry.
        if (_showErrors   .isSelected()) enabled |= 1;
        if (_showWarnings .isSelected()) enabled |= 2;
        if (_showManual   .isSelected()) enabled |= 4;
        if (_showWCAG1    .isSelected()) enabled |= 8;
        if (_showWCAG2    .isSelected()) enabled |= 0x10;
        if (_showSection508.isSelected()) enabled |= 0x20;
        
        
        try 
        {
            // Runs on every filter change, including the initial pass from initGUI, so the
            // registry always holds the latest choice.
            EditorCommandHandler.getRegistry().addProperty(System.getProperty("user.name") + "reportDialogOptions",
                String.valueOf(enabled));
        }
        catch (Exception e) 
        {
            log.error("Failed to write dialog state to registry.", e);
        }
        
        
        Iterator i = _errors.iterator();
        while (i.hasNext())
        {
            AccessibilityError error = (AccessibilityError)i.next();
            // Both tests must pass: with the mask 1|8 = 9, an error with type 1 and standard 8 is
            // shown, but one with standard 0x10 is hidden because 0x10 & 9 is 0.
            if ((error.getErrorType() & enabled) > 0 && (error.getStandard() & enabled) > 0)
            {
                filteredData.add(error);
            }
        }

        // The model receives a new list each time; the unfiltered _errors list itself is never
        // modified.
        _model.setData(filteredData);
    }

    /**
     * Table whose column grid lines extend to the bottom of the component
     * when there are fewer rows than screen space.
     */
    private static class AlternatingRowJTable extends JTable
    {

        public AlternatingRowJTable(TableModel model)
        {
            super(model);
            // clear selection if the user clicks outside of any row
            addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    int row = rowAtPoint(e.getPoint());
                    if (row == -1)
                    {
                        clearSelection();
                    }
                }
            });
        }

        /**
         * Paints the table normally, then extends each column divider from the end of the last row
         * down to the bottom of the component.
         */
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Dimension s = getSize();
            int rh = getRowHeight();
            int n = getRowCount();
            // Total height of the rows: 3 rows of 16 pixels give 48, so in a 200-pixel-tall table
            // lines run from y=48 to 200.
            int th = n*rh;
            if (th < s.height)
            {
                // draw vertical extensions of the column dividers if there aren't enough rows
                g.setColor(getGridColor());
                TableColumnModel cm = getColumnModel();
                n = cm.getColumnCount();
                int y = th;
                int x = 0;
                for (int i=0; i<n; i++)
                {
                    TableColumn col = cm.getColumn(i);
                    // x accumulates column widths to reach each column's right edge; widths 21 and
                    // 100 give lines at x=20 and x=120, one pixel inside each edge.
                    x += col.getWidth();
                    g.drawLine(x-1, y, x-1, s.height);
                }
            }
        }
    }

    /**
     * Viewport whose view is never shorter than the viewport itself
     */
    private static class ExpandingViewport extends JViewport
    {
        /**
         * Raises a requested view height to the viewport's own height; a 48-pixel table in a
         * 160-pixel viewport is sized to 160, leaving the width unchanged.
         */
        public void setViewSize(Dimension newSize)
        {
            Dimension s = getSize();
            if (newSize.height < s.height)
            {
                newSize = new Dimension(newSize.width, s.height);
            }
            super.setViewSize(newSize);
        }
    }

    /**
     * Listener that triggers updates of filter options
     */
    private class FilterChangeListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            updateFilters();
        }
    }

    /**
     * Listener that triggers updates of the detail panel
     */
    private class DetailUpdater implements ListSelectionListener
    {
        /**
         * Reads the current row instead of the event indices, and bounds-checks it against the
         * model so a stale selection after a refilter yields no error.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            int row = _resultsTable.getSelectedRow();
            AccessibilityError error = null;
            if (row >= 0 && row < _model.getRowCount())
            {
                error = _model.getErrorForRow(row);
            }
            if (error != null)
            {
                _typeLabel    .setIcon(error.getErrorTypeIcon());
                _typeLabel    .setText(error.getErrorTypeText());
                if (error.getLinkURL() != null)
                {
                    // The URL is appended after an unclosed anchor tag; the link click handler
                    // relies on this layout to cut the URL back out after the last '>'.
                    _link.setText("<html><body><a href=\"\">"+error.getLinkURL());
                    _link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                else
                {
                    _link.setText(" ");
                    _link.setCursor(Cursor.getDefaultCursor());
                }
                _standard     .setText(error.getStandardName());
                _priority     .setText(error.getPriorityText());
                _description  .setText(error.getDescription());
                _checkName    .setText(error.getCheckName());

                Position pos = error.getPosition();
                Element errorTriggeringElement = error.getElement();

                // An element is preferred over a position: the editor is asked to select the node,
                // and only without one is the caret moved to the stored position.
                if(errorTriggeringElement != null)
                {
                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.SELECT_NODE_ACTION, errorTriggeringElement, -1));
                }
                else if (pos != null)
                {
                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.SET_CARET_POSITION, pos, -1));
                }
            }
            else
            {
                // Blank " " text instead of an empty string keeps each label's height, so the
                // layout does not jump when the selection clears.
                _typeLabel    .setIcon(null);
                _typeLabel    .setText(" ");
                _link         .setText(" ");
                _link         .setCursor(Cursor.getDefaultCursor());
                _standard     .setText(" ");
                _priority     .setText(" ");
                _description  .setText(" ");
                _checkName    .setText(" ");
            }
        }
    }

    /**
     * Listener that sorts the columns of the table
     */
    private class SortListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // The column under the click is passed straight to the model's sort, since reordering
            // is disabled and view and model column indices match.
            int colIndex = _resultsTable.getColumnModel().getColumnIndexAtX(e.getX());
            ((AccessibilityErrorTableModel)_resultsTable.getModel()).sort(colIndex);
        }
    }
}

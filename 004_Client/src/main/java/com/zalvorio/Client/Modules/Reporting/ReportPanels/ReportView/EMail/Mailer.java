/*
 * Collects recipients, attachment formats and a message for one report in a modal dialog, then
 * passes them to the reporting data model, which sends the mail on a background thread. The
 * panel's Swing fields are bound by numeric ids to three fields through the inner wired data
 * model: the recipient text, a list of format suffixes and the message. updateWiredComponents
 * pushes those fields into the widgets before the dialog opens. The wiring then keeps the fields
 * current while the user edits, and mailReport reads them once the dialog closes with OK.
 * setupPanel runs in the constructor, so the chooser and the wired widgets exist before mailReport
 * uses them.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.EMail;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.EMailChooser.EMailChooserButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class Mailer extends AbstractWiredPanel {

    /**
     * Recipients as typed, with spaces already stripped by the wiring; line breaks are turned into
     * ';' separators only when mailing.
     */
    private String toAddresses = "";
    /**
     * Selected format suffixes; updateSuffix keeps each suffix at most once, and the constructor
     * seeds "fwo".
     */
    private List<String> suffixes = new ArrayList<String>();
    /**
     * Free message text; when it is blank, the report id is sent instead.
     */
    private String message = "";

    /**
     * OK button of the current dialog; it stays null until mailReport builds one, which
     * setComponentStates checks for.
     */
    private JButton email;
    private ReportingDataModel dataModel;
    private EMailChooserButton chooser;

    public Mailer(Application application, ReportingDataModel dataModel) {
        super(application, null);
        this.dataModel = dataModel;
        setWiring(new MailerWiredDataModel());
        // Because "fwo" is already in the list, getObject(203) returns true and its checkbox shows
        // ticked once the widgets are refreshed.
        suffixes.add("fwo"); // internal format is selected by default
        setupPanel();
    }

    /**
     * Returns true both on cancel and after starting the send, so the return value does not tell
     * the caller whether mailing worked; the worker thread reports failures. Each call builds a
     * new StdDialog and moves this same panel into it.
     */
    public boolean mailReport(final Report report) {
        updateWiredComponents();

        // The chooser's user list is refreshed on every call from the report set's design
        // elements, since setupPanel gave it an empty vector.
        chooser.setUsers(dataModel.getReportSet().getReportDesignElements().getAllUsers());


        StdDialog dlg = new StdDialog(getApplication().getAppFrame(), getApplication(), getApplication().getLocalName("E-Mail report"), true);
        try {
            // If setupWindow fails, the error is only printed and the dialog setup carries on.
            dlg.setupWindow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // customise dialog buttons !

        ComponentFactory.createFixedSizeNoBorderComponent(100, 22, dlg.getCancelButton());
        dlg.getCancelButton().setText(getApplication().getLocalName("Close"));
        email = dlg.getOkButton();
        email.setText(getApplication().getLocalName("Mail report"));
        email.setIcon(getApplication().getImage(UIConstants.NOTIFICATIONS));
        ComponentFactory.createFixedSizeNoBorderComponent(140, 22, email);
        // Sets the Mail button's enabled state now that it exists; before this, setComponentStates
        // returned early because email was null.
        setComponentStates();

        // insert our panel in the middle of the dialog

        dlg.getTopPanel().remove(dlg.getTabbedPane());
        // The dialog's tabbed pane is removed and this panel takes the centre of its top panel.
        dlg.getTopPanel().add(this, BorderLayout.CENTER);

        // start the dialog

        dlg.pack();
        dlg.centerDialog();
        // The dialog was created modal, so this call blocks until the user closes it, and only
        // then is the status read.
        dlg.setVisible(true);

        // check the status

        if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
            return true; // e-mailing was cancelled.
        }

        getApplication().repaintAppPanelNow();

        // e-mail processing

        final String to = toAddresses.replace("\n", ";").replace(";;", ";");
        // A message of only whitespace counts as blank and is replaced by the report id; a
        // non-blank message is sent untrimmed.
        final String aMessage = message.trim().length() > 0 ? message : report.getReportId();

        new Thread(new Runnable() {
            public void run() {
                // Runs off the Swing thread, so the dialog is already closed while the data model
                // sends the mail.
                boolean ret = dataModel.mailReport(report, to, suffixes, aMessage);
                if (ret == false) {
                    getApplication().Msg("Report e-mailing failed");
                }
            }
        }).start();

        // mailing runs on its own thread, which shows an error message in case of failure.

        return true;
    }

    /**
     * Builds a 3x3 SpringLayout grid filled row by row: the To label, text area and chooser; then
     * the Formats label, checkbox box and an empty strut; then the Message label, text area and an
     * empty strut. makeCompactGrid needs exactly nine children in this order, so adding or
     * removing one means changing its row and column counts.
     */
    protected void setupPanel() {
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setLayout(new SpringLayout());

        // to: field customisation

        add(getLabelPanel("To:"));

        JTextArea to = new JTextArea();
        to.setWrapStyleWord(true);
        to.setLineWrap(true);
        add(ComponentFactory.createFixedSizeTextArea(250, 100, to));

        // The chooser gets the To text area, so the addresses it picks land in the same field that
        // the wiring reads.
        chooser = new EMailChooserButton(getApplication(), new Vector<>(), to);
        ComponentFactory.createFixedSizeNoBorderComponent(STD_COMPONENT_HEIGHT + 2,
                STD_COMPONENT_HEIGHT + 2, chooser);
        add(ComponentFactory.createTopLeftPanel(chooser));

        // report formats to include

        add(getLabelPanel("Formats:"));

        Box formats = new Box(BoxLayout.Y_AXIS);
        add(formats);

        JCheckBox formatFWW = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT,
                getApplication().getLocalName("FMW Web portable report format"));
        JCheckBox formatXML = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT,
                getApplication().getLocalName("FMW Web XML report format"));
        JCheckBox formatFWO = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT,
                getApplication().getLocalName("FMW Web temporary report format"));
        JCheckBox formatXLS = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT,
                getApplication().getLocalName("FMW Web report in Excel format (2003)"));
        JCheckBox formatXLSX = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT,
                getApplication().getLocalName("FMW Web report in Excel format (2007)"));
        JCheckBox formatPDF = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT,
                getApplication().getLocalName("FMW Web report in PDF format"));

        formats.add(formatFWW);
        formats.add(formatFWO);
        formats.add(formatXLS);
        formats.add(formatXLSX);
        formats.add(formatPDF);

        // 3rd column

        add(Box.createHorizontalStrut(0));

        add(getLabelPanel("Message:"));

        JTextArea messageTA = new JTextArea();
        messageTA.setWrapStyleWord(true);
        messageTA.setLineWrap(true);
        add(ComponentFactory.createFixedSizeTextArea(250, 100, messageTA));

        add(Box.createHorizontalStrut(0));

        // The grid starts at 0,0, with 2 pixels between columns and 5 between rows.
        SpringUtilities.makeCompactGrid(this, 3, 3, 0, 0, 2, 5);

        // component wiring
        addWiredComponent(to, 101);
        addWiredComponent(formatFWW, 201);
        addWiredComponent(formatXML, 202);
        addWiredComponent(formatFWO, 203);
        addWiredComponent(formatXLS, 204);
        addWiredComponent(formatPDF, 205);
        addWiredComponent(formatXLSX, 206);
        addWiredComponent(messageTA, 301);
    }

    /**
     * The label is right-aligned and 75 pixels wide. It is placed NORTH so that it stays level
     * with the top of tall cells such as the 100-pixel text areas.
     */
    private JPanel getLabelPanel(String text) {
        JLabel label = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(text), 75,
                STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        return panel;
    }

    protected void setComponentLists() {
    }

    /**
     * The Mail button is enabled only when the recipient text is not blank and at least one format
     * is selected.
     */
    protected void setComponentStates() {
        if (email == null) {
            return;
        }
        email.setEnabled(toAddresses.trim().length() > 0 && suffixes.size() > 0);
    }

    // wiring between components and their data holders

    private class MailerWiredDataModel extends AbstractWiredDataModel {
        /**
         * Converts the incoming value by type, and values of other types leave the defaults. For
         * example, a non-String value for id 101 would set the recipients to "". Unknown ids are
         * ignored.
         */
        public void updateObject(int objectId, Object o) {
            int i = 0;
            boolean b = false;
            String s = "";
            if (o != null) {
                if (o instanceof Number) {
                    i = ((Number) o).intValue();
                }
                if (o instanceof Boolean) {
                    b = (Boolean) o;
                }
                if (o instanceof String) {
                    s = o.toString();
                }
            }

            switch (objectId) {

                case 101:
                    toAddresses = s.replace(" ", "");
                    break;

                case 201:
                    updateSuffix(b, "fww");
                    break;

                case 202:
                    updateSuffix(b, "xml");
                    break;

                case 203:
                    updateSuffix(b, "fwo");
                    break;

                case 204:
                    updateSuffix(b, "xls");
                    break;

                case 205:
                    updateSuffix(b, "pdf");
                    break;

                case 206:
                    updateSuffix(b, "xlsx");
                    break;

                case 301:
                    message = s;
                    break;
            }
        }

        /**
         * Adding a suffix that is already present changes nothing, so the list holds no
         * duplicates. Removing a suffix that is absent is a no-op.
         */
        private void updateSuffix(boolean add, String suffix) {
            if (add) {
                if (suffixes.contains(suffix)) {
                    return;
                }
                suffixes.add(suffix);
            } else {
                suffixes.remove(suffix);
            }
        }

        /**
         * Checkbox states come from list membership, so the widgets always mirror the suffixes
         * list. Unknown ids return null.
         */
        public Object getObject(int objectId) {
            switch (objectId) {
                case 101:
                    return toAddresses;
                case 201:
                    return suffixes.contains("fww");
                case 202:
                    return suffixes.contains("xml");
                case 203:
                    return suffixes.contains("fwo");
                case 204:
                    return suffixes.contains("xls");
                case 205:
                    return suffixes.contains("pdf");
                case 206:
                    return suffixes.contains("xlsx");
                case 301:
                    return message;
                default:
                    return null;
            }
        }
    }

}

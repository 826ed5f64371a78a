/*
 * Panel for choosing where imported data comes from and for showing the messages an import
 * returns. Two grouped radio buttons pick database or Excel. Choosing Excel enables the file path
 * field and its browse button, and the browse button fills the field with the chosen file's
 * absolute path. setMessages turns each import message into a DeletionRelatedObject, sorts them,
 * and replaces the status area with a new table. ImportUI reads isImportFromExcel and getExcelFile
 * when it builds its parameters.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObjectTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ImportPanel extends JPanel implements ActionListener {
    private Application application;

    private JRadioButton fromDatabaseButton;
    private JRadioButton fromExcelButton;
    private JTextField excelFileTextField;

    private List<ImportMessage> importMessages;

    private JButton fileSearchButton;

    private JPanel messagePanel;

    public ImportPanel(Application application) {
        this.application = application;
        initialize();
    }

    private void initialize() {
        setLayout(new BorderLayout());

        JPanel modePanel = new JPanel();
        modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.Y_AXIS));
        fromDatabaseButton = new javax.swing.JRadioButton(application.getLocalName("From Database"));
        fromExcelButton = new javax.swing.JRadioButton(application.getLocalName("From Excel"));

        fromDatabaseButton.addActionListener(this);
        fromExcelButton.addActionListener(this);

        ButtonGroup grp = new ButtonGroup();
        grp.add(fromDatabaseButton);
        grp.add(fromExcelButton);
        // Database is the default source, which is why the file field and browse button start
        // disabled below.
        fromDatabaseButton.setSelected(true);

        modePanel.add(fromDatabaseButton);
        modePanel.add(fromExcelButton);

        JPanel modeGroupPanel = new JPanel(new BorderLayout(4, 4));
        modeGroupPanel.add(modePanel, BorderLayout.WEST);

        JPanel filePanel = new JPanel();
        excelFileTextField = ComponentFactory.createFixedSizeTextField(400, 22);
        excelFileTextField.setEnabled(false);
        fileSearchButton = ComponentFactory.createFixedSizeButton(application.getLocalName("..."), null, 30, 22);
        fileSearchButton.setEnabled(false);
        // The browse button shares actionPerformed with the radio buttons, and the handler tells
        // them apart by event source.
        fileSearchButton.addActionListener(this);

        filePanel.add(excelFileTextField);
        filePanel.add(fileSearchButton);

        JPanel selPanel = new JPanel(new BorderLayout(4, 4));

        selPanel.add(modeGroupPanel, BorderLayout.NORTH);
        selPanel.add(filePanel, BorderLayout.CENTER);
        selPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Data Source")));

        messagePanel = new JPanel(new BorderLayout(4, 4));
        messagePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Import Status")));
        // Starting with an empty list means the status area shows an empty table from the start
        // instead of staying blank.
        setMessages(new ArrayList<ImportMessage>());

        add(selPanel, BorderLayout.NORTH);
        add(messagePanel, BorderLayout.CENTER);
    }

    public void setMessages(List<ImportMessage> importMessages) {
        this.importMessages = importMessages;
        // A null list is stored but leaves the existing table on screen.
        if (importMessages == null)
            return;

        List<DeletionRelatedObject> messages = new ArrayList<DeletionRelatedObject>();
        for (ImportMessage message : importMessages) {
            // Each message's object type and text are wrapped in a DeletionRelatedObject so the
            // existing deletion table model can display them.
            messages.add(new DeletionRelatedObject(message.getObjectType(), message.getMessage()));
        }
        // Sorted by DeletionRelatedObject's natural ordering, so rows need not appear in the order
        // they were received.
        Collections.sort(messages);
        BaseTable list = new BaseTable(new DeletionRelatedObjectTableModel(application, messages));
        list.setPreferredScrollableViewportSize(new Dimension(400, 200));
        list.setRowHeight(20);
        list.setHeaderHeight(20);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(list), BorderLayout.CENTER);

        // Swaps out the previous table completely; revalidate and repaint are needed because the
        // children change after the panel may already be on screen.
        messagePanel.removeAll();
        messagePanel.add(tablePanel);
        messagePanel.revalidate();
        messagePanel.repaint();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fromDatabaseButton || e.getSource() == fromExcelButton) {
            // Both radio buttons land here, and the enabled state follows whichever one ends up
            // selected; for example, clicking From Excel enables both the field and the browse
            // button.
            excelFileTextField.setEnabled(fromExcelButton.isSelected());
            fileSearchButton.setEnabled(fromExcelButton.isSelected());
        }
        if (e.getSource() == fileSearchButton) {
            try {
                // A null result leaves the current path text unchanged.
                File file = new FileManager(application).chooseFile(0, false);
                if (file != null) {
                    excelFileTextField.setText(file.getAbsolutePath());
                }
            } catch (Exception ex) {
                // Resets the cursor before reporting the failure.
                application.setCursorDefault();
                ex.printStackTrace();
                application.Msg("Choose file failed");
            }
        }
    }

    public boolean isImportFromExcel() {
        return fromExcelButton.isSelected();
    }

    public File getExcelFile() {
        // Blank or whitespace-only text gives null, which ImportUI reports as no file specified;
        // otherwise the trimmed text becomes the path, and nothing checks that the file exists.
        if (excelFileTextField.getText().trim().length() == 0)
            return null;
        return new File(excelFileTextField.getText().trim());
    }
}

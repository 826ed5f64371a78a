package com.zalvorio.Client.Modules.SystemAdmin.ParametersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredSpinner;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * This class provides views of process monitor and messenger parameters.
 */
public class ParametersComponent
        extends ModuleComponentBase
        implements WiredDataModel, ActionListener {

    /**
     * The data model holds the shared process monitor and messenger parameter objects; this
     * component reads and writes them through getObject and updateObject.
     */
    private SystemAdminDataModel dm;
    private Module module;
    /**
     * Every wired control is kept here so enter() can refresh all of them from the model in one
     * pass.
     */
    private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();

    private JSpinner daysSpinner = null;
    private JCheckBox daysCheckBox;
    private JLabel daysLabel;

    private JSpinner messengerSecsSpinner = null;
    private JCheckBox activateMessengerCheckBox;

    /**
     * Constructor.
     */
    public ParametersComponent(Application application, Module module,
                               SystemAdminDataModel dm, LayoutManager lm) {
        super(application, module, lm);
        this.dm = dm;
        this.module = module;
    }

    /**
     * Called by the container to initialize the component.
     * Here the process monitor and messenger fields are
     * created and laid out.
     */
    public void initialize() {

        // Process monitors
        setBorder(BorderFactory.createLineBorder(Color.gray) );
        JPanel paramsPanel = new FocusTraversalPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.Y_AXIS));
        add(paramsPanel, BorderLayout.WEST);

        JPanel processMonitorPanel = new JPanel(new SpringLayout());
        paramsPanel.add(processMonitorPanel);
        processMonitorPanel.setBorder(
                ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Process Monitor"))
        );

        daysLabel =
                ComponentFactory
                        .createFixedSizeLabel(" ", 250, 20, SwingConstants.RIGHT, false);

        processMonitorPanel.add(daysLabel);

        daysCheckBox = new JCheckBox();
        daysCheckBox.addActionListener(this);
        processMonitorPanel.add(daysCheckBox);
        // Id 100 must match the auto-clear case in updateObject and getObject; the ids are the
        // only link between a control and its field.
        wiredComponents.add(
                new WiredCheckBox(daysCheckBox,
                        100, this)
        );

        JPanel spnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        daysSpinner = ComponentFactory.createFixedSizeSpinner(60, 20);
        // Retention days default to 10 and are kept between 1 and 99999 by the spinner model.
        SpinnerNumberModel smodel = new SpinnerNumberModel(10, 1, 99999, 1);
        daysSpinner.setModel(smodel);
        wiredComponents.add(
                new WiredSpinner(daysSpinner, 101,
                        this)
        );
        spnl.add(daysSpinner);
        processMonitorPanel.add(spnl);
        // One row of three cells: label, check box and spinner panel.
        SpringUtilities.makeCompactGrid(processMonitorPanel, 1, 3,
                5, 5, 5, 10);

        // Messenger
        JPanel messengerPanel = new JPanel(new SpringLayout());
        paramsPanel.add(messengerPanel);
        messengerPanel.setBorder(
                ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Messenger"))
        );
        JLabel activateLabel =
                ComponentFactory
                        .createFixedSizeLabel(
                                getApplication().getLocalName("Activate Messenger") + "   ",
                                150, 20, SwingConstants.RIGHT, false);
        messengerPanel.add(activateLabel);

        activateMessengerCheckBox = new JCheckBox();
        activateMessengerCheckBox.addActionListener(this);
        messengerPanel.add(activateMessengerCheckBox);
        wiredComponents.add(
                new WiredCheckBox(activateMessengerCheckBox,
                        200, this)
        );

        JLabel pollMessengerSecondsLabel =
                ComponentFactory
                        .createFixedSizeLabel(
                                getApplication().getLocalName("Poll Messenger (seconds)   "),
                                150, 20, SwingConstants.RIGHT, false);
        messengerPanel.add(pollMessengerSecondsLabel);

        JPanel mspnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        messengerSecsSpinner = ComponentFactory.createFixedSizeSpinner(60, 20);
        // Poll interval defaults to 3 seconds, limited to 1 to 20.
        SpinnerNumberModel msmodel = new SpinnerNumberModel(3, 1, 20, 1);
        messengerSecsSpinner.setModel(msmodel);
        wiredComponents.add(
                new WiredSpinner(messengerSecsSpinner,
                        201, this)
        );
        mspnl.add(messengerSecsSpinner);
        messengerPanel.add(mspnl);

        // Two rows of two cells, so the four components added above must stay in label, control,
        // label, control order.
        SpringUtilities.makeCompactGrid(messengerPanel, 2, 2,
                5, 5, 5, 10);


        paramsPanel.add(ComponentFactory.createVerticalFiller());

        // Runs after every control exists, since it reads both check boxes and writes both
        // spinners and the days label.
        setControlStates();

    }

    /**
     * Register a change in the form. Changes are tracked
     * through updateObject, so nothing is done here.
     *
     * @param state true if a change has been made
     */
    public void registerChange(boolean state) {
    }

    /**
     * Called by a contained component when it an update to an object
     * owned by this component.
     */
    public void updateObject(int objectId, Object newObject) {

        ProcessMonitorParams pmParams = dm.getPmParams();
        MessengerParams mParams = dm.getMsgParams();
        switch (objectId) {
            // A value of another type leaves the parameter unchanged, yet the form is still marked
            // dirty.
            case (201):
                if (newObject instanceof Integer) {
                    mParams.setPollIntervalInSeconds((Integer) newObject);
                }
                setIsDirty(true);
                break;

            case (200):
                if (newObject instanceof Boolean) {
                    mParams.setEnabled((Boolean) newObject);
                }
                setIsDirty(true);
                // Only the check box cases refresh control states, because they alone decide which
                // spinners are enabled.
                setControlStates();
                break;

            case (100):
                if (newObject instanceof Boolean) {
                    pmParams.setAutoClear((Boolean) newObject);
                }
                setIsDirty(true);
                setControlStates();
                break;

            case (101):
                if (newObject instanceof Integer) {
                    pmParams.setNoDays((Integer) newObject);
                }
                setIsDirty(true);
                break;
        }

    }

    /**
     * Called by a contained component when it needs access to
     * an object owned by this component.
     */
    public Object getObject(int objectId) {

        ProcessMonitorParams pmParams = dm.getPmParams();
        MessengerParams mParams = dm.getMsgParams();

        if (objectId == 100) {
            return pmParams.isAutoClear();
        } else if (objectId == 101) {
            // Both Integer paths keep the spinners' number models fed with Integer values; the
            // Boolean paths rely on autoboxing.
            return new Integer(pmParams.getNoDays());
        } else if (objectId == 200) {
            return mParams.isEnabled();
        } else if (objectId == 201) {
            return new Integer(mParams.getPollIntervalInSeconds());
        }

        // An unknown id yields null, which the wired control receives as its value.
        return null;
    }

    /**
     * Called when this component gains focus.
     * If it currently has no unsaved changes, it
     * will have the dm load the parameters.
     */
    public void enter() {

        super.enter();

        // Unsaved edits are kept across focus changes; reloading would overwrite them with stored
        // values.
        if (!isDirty()) {
            dm.loadParamsComponent(this);
        }

        // Controls are refreshed after the load so they show the newly loaded parameters rather
        // than stale ones.
        for (WiredComponent w : wiredComponents) {
            w.updateComponentFromModel();
        }

        setControlStates();

        daysSpinner.requestFocusInWindow();

    }

    /**
     * Called by the state controller when it is time
     * for an array table to take action if it is
     * currently in an edit cell.
     */
    public void endEditing() {
    }

    /**
     * Called when this component looses focus.
     */
    public void exit() {
        super.exit();

        // Text typed into a spinner but not yet committed reaches the model only through
        // commitEdit; an unparsable entry is discarded silently.
        try {
            daysSpinner.commitEdit();
            messengerSecsSpinner.commitEdit();
        } catch (Exception ex) {

        }

    }

    /**
     * Returns the name of this component.
     */
    public String getDisplayName() {
        return getApplication().getLocalName("Parameters");
    }

    /**
     * Returns the component identifier associated with this component.
     */
    public String getId() {
        return "Parameters";
    }

    /**
     * Returns a small image that represents this component.
     */
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.PREFERENCES);
    }

    /**
     * Called when it is time to save changed data.
     */
    public boolean save() {

        // Both spinners are committed first, and a clean form skips saving entirely.
        try {
            daysSpinner.commitEdit();
        } catch (Exception ex) {

        }
        try {
            messengerSecsSpinner.commitEdit();
        } catch (Exception ex) {

        }
        if (isDirty()) {
            boolean ret = dm.saveParamsComponent();
            if (ret) {
                setIsDirty(false);
            }
        }

        // Returns true whether or not the data model save succeeded; a failed save only leaves the
        // dirty flag set.
        return true;
    }

    /**
     * Set the state of dirty flag.
     */
    public void setIsDirty(boolean state) {
        super.setIsDirty(state);
        // Only a true state is passed on, so clearing the flag here never clears the data model's
        // updated flag.
        if (state) {
            dm.setParamsUpdated(state);
        }
    }

    // ********************************
    // MENU HANDLERS
    // ********************************

    public void menuSelected(ActionEvent e, int actionId) {
    }

    public void actionPerformed(ActionEvent actionEvent) {
        setControlStates();
    }

    /**
     * See what controls should be enabled or disabled based on
     * form data.
     */
    public void setControlStates() {

        daysSpinner.setEnabled(daysCheckBox.isSelected());

        messengerSecsSpinner.setEnabled(activateMessengerCheckBox.isSelected());

        String message;

        // The label text switches with the check box so it describes the retention that applies in
        // each state.
        if (daysCheckBox.isSelected()) {
            message = getApplication().getLocalName("Clear process monitor after number of days") + "   ";
        } else {
            message =
                    getApplication().getLocalName("Process monitor will be cleared after 100 " +
                            "days") + "   ";
        }

        daysLabel.setText(message);

    }

}

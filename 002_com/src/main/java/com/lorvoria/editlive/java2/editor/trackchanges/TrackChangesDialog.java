/*
 * Shows a small non-modal window for stepping through tracked changes, with buttons built from the
 * actions of a TrackChangesDialogModel and labels for the current operation's type, author and
 * date. The model does the work behind every button. The dialog lays out the components and
 * registers itself as the model's property change listener, then copies the model's three strings
 * back into its labels whenever the model reports a new operation. Reading the model's strings
 * during construction can make the model fetch its first operation, so the listener is registered
 * only after every label exists.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.DateUtils;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class TrackChangesDialog extends JDialog implements PropertyChangeListener {
    /**
     * The value labels are kept as fields so propertyChange can replace their text in place.
     */
    private JLabel _opType;
    private TrackChangesDialogModel _model;
    private JLabel _user;
    private JLabel _dateChanged;

    public TrackChangesDialog(Frame owner, TrackChangesDialogModel model) {
        super( owner );
        _model = model;

        setResizable( false );
        // Being non-modal, the dialog does not block input to the rest of the application's
        // windows while it is open.
        setModal( false );

        setTitle( Languages.getString( 1486 ) );


        // Closing from the window frame disposes the dialog, as the Escape handler registered
        // below does.
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );

        // various buttons
        JButton accept = new JButton(model.getAcceptAction());
        // Each button gets a component name that does not depend on its localized text.
        accept.setName("accept");
        JButton acceptAll = new JButton(model.getAcceptAllAction());
        acceptAll.setName("acceptAll");
        JButton reject = new JButton(model.getRejectAction());
        reject.setName("reject");
        JButton rejectAll = new JButton(model.getRejectAllAction());
        rejectAll.setName("rejectAll");
        JButton nextChange = new JButton(model.getNextChangeAction());
        nextChange.setName("nextChange");
        JButton prevChange = new JButton(model.getPrevChangeAction());
        prevChange.setName("prevChange");

        JComponent buttons[] = new JComponent[] { nextChange, prevChange, accept, reject, acceptAll, rejectAll };
        // All six buttons share one preferred size, so the stacked buttons and the navigation row
        // line up whatever their labels are.
        UIUtils.setPrefSize( buttons, UIUtils.BUTTON_SIZE );

        // the type info widgets; this label is reused for every operation shown in the dialog.
        _opType = new JLabel( model.getOperationType() );
        _opType.setName( "Type" );
        JLabel opTypeLabel = new JLabel( Languages.getString( 1481 ) );
        // Ties each caption to its value label for accessibility.
        opTypeLabel.setLabelFor(_opType);

        // the date/time of the change; may be empty if there is no current operation.
        _dateChanged = new JLabel(model.getOperationDate());
        _dateChanged.setName( "Date" );
        JLabel dateLabel = new JLabel(Languages.getString(1515));
        dateLabel.setLabelFor(_dateChanged);

        // vbox with the accept buttons.
        Box verticalButtons = Box.createVerticalBox();

        verticalButtons.add( accept );
        verticalButtons.add( Box.createVerticalStrut( 4 ) );
        verticalButtons.add( acceptAll );

        verticalButtons.add( Box.createVerticalStrut( 4 ) );
        verticalButtons.add( reject );

        verticalButtons.add( Box.createVerticalStrut( 4 ) );
        verticalButtons.add( rejectAll );

        // The user text and label...
        JLabel userLabel = new JLabel(Languages.getString(1488));
        _user = new JLabel( _model.getOperationAuthor() );
        _user.setName("Author");
        userLabel.setLabelFor( _user );

        // do layout.
        doLayout(opTypeLabel, verticalButtons, nextChange, prevChange, _opType, userLabel, _user, dateLabel, _dateChanged);

        // Registered only now because earlier model reads may already have selected an operation;
        // a listener set before the labels existed would be called while _opType is still null.
        model.setPropertyChangeListener( this );

        // size the dialog with a sample date so that later dates fit
        if (_dateChanged.getText().length() == 0) {
            _dateChanged.setText(DateUtils.getReadableDate(new Date()));
            pack();
            // Clears the sample text after packing. The sample-based size stays, since the dialog
            // is not resizable and nothing here packs it again.
            _dateChanged.setText("");
        } else {
            pack();
        }
        UIUtils.positionDialog( this );
        // Escape hides and disposes the dialog, matching the window close operation.
        UIUtils.registerEscape(this, new ActionListener() { public void actionPerformed(ActionEvent e) { setVisible(false); dispose(); }});
    }

    /**
     * Ignores the event's old and new values and re-reads all three strings from the model. Each
     * getter returns an empty string when the model ends up with no operation.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        _opType.setText(_model.getOperationType());
        _user.setText(_model.getOperationAuthor());
        _dateChanged.setText(_model.getOperationDate());
    }
    /**
     * One GridBagConstraints object is reused for every add. GridBagLayout copies the constraints
     * when a component is added, so each step only changes the fields that differ for the next
     * component, but any field left unchanged carries over.
     */
    private void doLayout( JLabel typeLabel, JComponent acceptButtons, JButton next, JButton prev, JLabel type, JLabel userLabel, JLabel user, JLabel dateLabel, JLabel date ) {
        Box bottomButtons = Box.createHorizontalBox();
        // The previous button is added before next, so it sits on the left.
        bottomButtons.add(prev);
        bottomButtons.add(Box.createHorizontalStrut(4));
        bottomButtons.add(next);

        Container contentPane = getContentPane();

        contentPane.setLayout( new GridBagLayout() );

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;

        // this comes first -- the name of the author of the change.
        // constraints for the label.
        gbc.anchor = GridBagConstraints.LINE_START;
        // Only this first row gets the 20-pixel top margin.
        gbc.insets.top = 20; gbc.insets.left = 20; gbc.insets.bottom = 12; gbc.insets.right = 4;
        contentPane.add( userLabel, gbc );

        DialogLayoutUtils.layoutLabel( gbc, user, contentPane);
        // Next we stick in the accept/reject buttons.
        // negative one will result in a growth by one
        gbc.gridx = -1; gbc.gridy = 0;
        // With gridx RELATIVE (-1) the box goes into the next column of row 0. A gridheight of 4
        // makes it span the first four rows, and VERTICAL fill stretches it to their height.
        gbc.gridwidth = 1; gbc.gridheight = 4; gbc.fill = GridBagConstraints.VERTICAL;
        // insets.top is not reset here, so it keeps the 20 from the author row and the box's top
        // lines up with that row.
        gbc.insets.left = 24; gbc.insets.bottom = 20; gbc.insets.right = 20;

        // don't stretch this guy horizontally.
        gbc.weightx = 0.0;

        contentPane.add( acceptButtons, gbc );

        // now we constrain horizontally. and add the date.
        gbc.gridx = 0; gbc.gridy = -1; gbc.gridheight = 1; gbc.anchor = GridBagConstraints.LINE_START;
        // gridy RELATIVE lets GridBagLayout put this row below the earlier ones instead of at a
        // fixed index. The top inset drops to 0 because the row above already supplies a 12-pixel
        // bottom gap.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0; gbc.insets.left = 20; gbc.insets.bottom = 12; gbc.insets.right = 4;
        contentPane.add( dateLabel, gbc );
        // layoutLabel receives the same constraints object, so the type row that follows sets
        // gridx, gridwidth, anchor, fill and weightx again explicitly.
        DialogLayoutUtils.layoutLabel( gbc, date, contentPane);

        // next the type.
        // in this column.
        gbc.gridx = 0; gbc.gridwidth = 1; gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        // A smaller bottom inset keeps the type row close to the navigation buttons below it.
        gbc.insets.left = 20; gbc.insets.bottom = 4; gbc.insets.right = 4; gbc.weightx = 0.0;
        contentPane.add( typeLabel, gbc );

        // the type value itself.
        gbc.gridx = 1; gbc.gridwidth = 2; gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // weightx 1.0 lets this cell take extra width, and HORIZONTAL fill stretches the value
        // label across its two columns.
        gbc.insets.left = 0; gbc.insets.bottom = 4; gbc.insets.right = 8; gbc.weightx = 1.0;
        contentPane.add( type, gbc );

        // constraints for the button bar.
        gbc.gridx = 0; gbc.gridwidth = 3; gbc.gridheight = GridBagConstraints.REMAINDER; gbc.anchor = GridBagConstraints.SOUTH;
        // gridwidth 3 and gridheight REMAINDER make the navigation box the final row across the
        // columns, anchored to the bottom. insets.right keeps the 8 set for the type value and
        // insets.top stays 0.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20; gbc.insets.bottom = 20; gbc.weightx = 0.0;
        contentPane.add( bottomButtons, gbc );


    }
}

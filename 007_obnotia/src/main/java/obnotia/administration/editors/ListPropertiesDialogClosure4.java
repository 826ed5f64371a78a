package obnotia.administration.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that cancels the given dialog when it fires.
 */
class ListPropertiesDialogClosure4 implements ActionListener {

    private final ListPropertiesDialog dialog;

    ListPropertiesDialogClosure4(ListPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        ListPropertiesDialog.access$300(dialog, evt);
    }
}

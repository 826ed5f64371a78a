/*
 * Cancels the given ListPropertiesDialog when its action fires, by calling
 * ListPropertiesDialog.cancelDialog with the same event.
 */
package obnotia.administration.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ListPropertiesCancelListener implements ActionListener {

    private final ListPropertiesDialog dialog;

    ListPropertiesCancelListener(ListPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        ListPropertiesDialog.cancelDialog(dialog, evt);
    }
}

/*
 * Sets a default Subledger segment of "000000" on cell keys of the "Requests" class when that
 * segment is missing or blank. Keys of any other class are returned unchanged.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer;

/*
 * Server-side default key segments: fills in a default Subledger
 * segment for keys of the Requests class when none is set.
 */
public class DefaultKeyGeneratorServer implements AddInKeySegmentGeneratorServer {

    public void genMissingKeySegments(Application application, DBConnection dbc, User user, ClassOutline co, CellKey cellKey) {
        try {
            if (!co.getClassId().equals("Requests")) {
                return;
            }

            ElementItem subledger = cellKey.getSegmentItem((new Element("Subledger")));
            // A segment counts as missing when it is absent or holds only whitespace, so "  " is
            // replaced as well.
            if (subledger == null || subledger.getElementItem().trim().length() == 0) {
                Element element = co.getKeyElement(new Element("Subledger"));
                subledger = new ElementItem(element, "000000");
                cellKey.addKeySegmentItem(subledger, co);
                // The key id is rebuilt only after the new segment is added, so that the id
                // reflects the default.
                cellKey.updateKeyIdFromItems();
            }
        } catch (Exception ex) {
            application.log(ex);
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
    }
}

/*
 * Maps an object-type name to a blank instance of the matching secureable class, and filters
 * element items by their security level in a given context. The two static helpers share no state
 * and can be called in any order.
 */
package com.zalvorio.ClientServer.Utilities;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.util.Vector;

public class SecurityUtilities {

    /**
     * Type names match ignoring case, so "tree" and "TREE" both give a Tree. Each result is built
     * with an empty name, or with no argument for WorkflowSet, and an unlisted name returns null,
     * which callers must handle.
     */
    public static Secureable getSecurableForObjectType(String type) {
        if (type.equalsIgnoreCase("Element")) {
            return new Element("");
        }
        if (type.equalsIgnoreCase("Tree")) {
            return new Tree("");
        }
        if (type.equalsIgnoreCase("Class")) {
            return new ClassOutline("");
        }
        if (type.equalsIgnoreCase("Version")) {
            return new Version("");
        }
        if (type.equalsIgnoreCase("Workflow")) {
            return new WorkflowSet();
        }
        if (type.equalsIgnoreCase("Report")) {
            return new Report("");
        }
        if (type.equalsIgnoreCase("Import")) {
            return new Import("");
        }
        if (type.equalsIgnoreCase("Export")) {
            return new Export("");
        }
        if (type.equalsIgnoreCase("Reforecast")) {
            return new Reforecast("");
        }
        if (type.equalsIgnoreCase("Add-in Routine")) {
            return new AddInRoutine("");
        }
        if (type.equalsIgnoreCase("Allocation")) {
            return new Allocation("");
        }
        if (type.equalsIgnoreCase("Calculation")) {
            return new Calculation("");
        }
        return null;
    }

    /**
     * Keeps items whose level in context is strictly above level, in list order: with level 2, an
     * item at 3 is kept and one at 2 is not. Items with no security object are always skipped.
     */
    public static Vector<ElementItem> getItemsForSecurityExceedingLevel(Vector<ElementItem> fullList, int context,
            int level) {
        Vector<ElementItem> out = new Vector<ElementItem>();

        for (ElementItem item : fullList) {
            ObjectSecurity os = item.getSecurityAccess();
            if (os != null) {
                if (os.getContextSecLevel(context) > level) {
                    out.add(item);
                }
            }
        }
        return out;
    }

}

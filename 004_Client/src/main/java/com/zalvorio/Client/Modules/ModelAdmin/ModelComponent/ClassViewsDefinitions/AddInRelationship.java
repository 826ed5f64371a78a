/*
 * Wraps one add-in together with a flag saying whether it is related to the current view. Ordering
 * and equality both go only by the wrapped add-in, so a fresh wrapper can be used as a lookup key
 * to find a stored one and flip its flag.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

public class AddInRelationship implements Comparable {
    private AddIn addin;
    private boolean related = false;

    public AddInRelationship(AddIn addin) {
        this.addin = addin;
    }

    public int compareTo(Object o) {
        if (o instanceof AddInRelationship) {
            return getAddIn().compareTo(((AddInRelationship)o).getAddIn());
        }

        // Any object that is not a relationship compares as equal instead of throwing.
        return 0;
    }

    public boolean equals(Object o) {
        if (o instanceof AddInRelationship)
            return getAddIn().equals(((AddInRelationship)o).getAddIn());
        return false;
    }

    public AddIn getAddIn() {
        return addin;
    }

    public boolean isRelated() {
        return related;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }
}

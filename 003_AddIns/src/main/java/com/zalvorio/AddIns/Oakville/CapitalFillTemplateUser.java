/*
 * Returns the capital objects that fall outside every range of the finance chart elements, leaving
 * out the first two finance elements after sorting. CapitalUtilities supplies both the object list
 * and the chart. RangeUtilities picks out the objects that lie in the collected ranges, and those
 * are subtracted from a copy of the full list.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CapitalFillTemplateUser extends CapitalFillTemplate {
    @Override
    protected List<ElementItem> getCapitalObjects(Application application, DBConnection dbc, Session session) throws Exception {
        List<ElementItem> objects = new CapitalUtilities().getCapitalObjects(application, dbc, session);
        List<Range> invalidRanges = new ArrayList<>();
        Chart chart = new CapitalUtilities().getChart(application, dbc);

        // after sorting, the first two finance elements are skipped
        Collections.sort(chart.getFinances());
        // The chart comes from a fresh getChart call, so dropping elements here changes only this
        // local chart. Two calls to remove(0) discard the two lowest-sorted finance elements.
        chart.getFinances().remove(0);
        chart.getFinances().remove(0);
        for (ChartElement e : chart.getFinances()) {
            invalidRanges.addAll(e.getElementRanges());
        }

        List<ElementItem> invalidObjects = RangeUtilities.getElementItemsInRange(new Vector<>(objects), new Vector<>(invalidRanges));

        // The list is copied before removeAll so that the list returned by getCapitalObjects,
        // which can be the session-cached one, is left unchanged. Removal matches items by equals.
        List<ElementItem> validObjects = new ArrayList<>(objects);
        validObjects.removeAll(invalidObjects);

        return validObjects;
    }
}

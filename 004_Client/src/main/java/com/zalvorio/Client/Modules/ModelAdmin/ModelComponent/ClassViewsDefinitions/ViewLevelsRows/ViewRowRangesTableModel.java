/*
 * Connects a ranges table to the view-definition wiring under component id 504. Loading takes a
 * Vector of ranges from the wiring, or an empty list when the value is absent or not a Vector.
 * Every action event raised by the base ranges model writes the whole current range list back.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesTableModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;

public class ViewRowRangesTableModel extends RangesTableModel implements WiredComponent, ActionListener {
    private ViewDefinitionWiring wiring;

    public ViewRowRangesTableModel(Application app, ViewDefinitionWiring wiring) {
        super(app);
        this.wiring = wiring;
        // Listens to its own events, so each range change reaches the wiring at once. That is why
        // updateModelFromComponent can stay empty.
        addActionListener(this);
    }

    public void updateModelFromComponent() {
    }

    public void updateComponentFromModel() {
        Object o = wiring.getObject(getBaseComponentId());
        if (o != null && o instanceof Vector) {
            setRanges((Vector) o);
        }
        else setRanges(new Vector<>());
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }

    public int getBaseComponentId() {
        return 504;
    }

    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    public void actionPerformed(ActionEvent e) {
        wiring.updateObject(getBaseComponentId(), getRanges());
    }
}

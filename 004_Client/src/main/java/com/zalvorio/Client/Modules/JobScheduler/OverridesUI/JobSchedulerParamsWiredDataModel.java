/*
 * Maps wired component ids onto a JobSchedulerOverridesCommon. updateObject writes a component's
 * value into the overrides and marks them changed. getObject reads a value back, preferring any
 * update still held in the delayed queue. Ids 101 to 103 carry booleans for the version, class and
 * year flags; 201 carries a VersionClassYear.
 */
package com.zalvorio.Client.Modules.JobScheduler.OverridesUI;

import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;

public class JobSchedulerParamsWiredDataModel extends AbstractWiredDataModel
{
    private JobSchedulerOverridesCommon overrides;

    public JobSchedulerParamsWiredDataModel(JobSchedulerOverridesCommon overrides)
    {
        this.overrides = overrides;
    }

    public JobSchedulerOverridesCommon getData()
    {
        return overrides;
    }

    public void updateObject(int objectId, Object o)
    {
        if(!isProcessChange()){ return;}
        if (overrides == null){ return;}

        // Now all the objects we might update
        int i=0; 
        boolean b=false; 
        String s="";

        if (o != null)
        {
            if (o instanceof Number)
            {
                i = ((Number) o).intValue();
            }
            if (o instanceof Boolean)
            {
                b = ((Boolean) o).booleanValue();
            }
            if (o instanceof String)
            {
                s = o.toString();
            }
        }

        // While updates are delayed, the raw value is queued instead of applied and the changed
        // flag is left alone, so the editor panel's getData reports no change until the value is
        // applied.
        if (isDelayUpdates())
        {
            addDelayedUpdate(objectId, o);
            return; // don't trigger change.
        }

        switch (objectId)
        {
            case 101: 
            { 
                overrides.setRunTimeVersion(b);
                break;
            }
            case 102: 
            { 
                overrides.setRunTimeClass(b);
                break;
            }
            case 103: 
            { 
                overrides.setRunTimeYear(b);
                break;
            }
            case 201:
            {
                // A value for 201 that is not a VersionClassYear is skipped, but the changed flag
                // below is still set.
                if(o instanceof VersionClassYear)
                {
                    overrides.setVersionClassYear((VersionClassYear)o);
                }
                break;
            }
        }
        overrides.setChanged(true);
    }

    public Object getObject(int objectId)
    {
        if (overrides == null){ return null;}

        // If a delayed update waiting then use it
        Object o = getObjectFromDelayedUpdates(objectId);
        if(o != null)
        {
            return o;
        }

        switch (objectId)
        {
            case 101: 
            { 
                return overrides.isRunTimeVersion();
            }
            case 102: 
            { 
                return overrides.isRunTimeClass();
            }
            case 103: 
            { 
                return overrides.isRunTimeYear();
            }
            case 201:
            {
                return overrides.getVersionClassYear();
                
            }
            default:
            {
                return null;
            }
        }
    }
}

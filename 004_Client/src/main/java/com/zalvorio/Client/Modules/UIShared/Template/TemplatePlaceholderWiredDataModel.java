package com.zalvorio.Client.Modules.UIShared.Template;

import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;

//This WiredDataModel implementation is just a no-op, used for testing only
public class TemplatePlaceholderWiredDataModel extends AbstractWiredDataModel 
{
	public void updateObject(int index, Object newObject)
	{
	}

	/**
	 * Every index yields null, so anything wired through this model sees no data.
	 */
	public Object getObject(int index)
	{
		return null;
	}
}

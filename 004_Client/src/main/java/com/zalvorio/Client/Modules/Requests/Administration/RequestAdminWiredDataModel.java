/*
 * Extends the administration wiring with one request-specific object id, 100, the add-in used for
 * posting; every other id is passed to the parent. updateObject writes that add-in into the data
 * set's RequestMapping, and getObject reads it back by resolving it against the data set's list of
 * posting add-ins.
 */
package com.zalvorio.Client.Modules.Requests.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.List;

public class RequestAdminWiredDataModel extends AdministrationWiredDataModel
{
	public RequestAdminWiredDataModel(Application application, RequestDataModel dataModel)
	{
		super(application, dataModel);
	}

	public RequestDataModel getDataModel()
	{
		return (RequestDataModel)super.getDataModel();
	}

	public void updateObject(int objectId, Object o)
	{
		// This check comes first, so when change processing is off, updates are dropped and never
		// queued as delayed updates.
		if (!isProcessChange())
			return;

		if (isDelayUpdates())
		{
			addDelayedUpdate(objectId, o);
			return;
		}

		// Only id 100 uses this mapping; it is still fetched before the switch for every id.
		RequestMapping mapping = getDataModel().getModelDataSet().getMapping();
		switch (objectId)
		{
			// add-in used for posting
			case 100:
			{
				// A value that is not an AddIn, such as null, leaves the mapping untouched, yet
				// the model is still marked dirty below; for example updateObject(100, null) with
				// change registration on changes nothing but sets dirty.
				if (o instanceof AddIn)
				{
					mapping.setAddInForPosting((AddIn)o);
					mapping.setChanged(true);
				}
				if (isRegisterChange())
					getDataModel().setDirty();
				break;
			}

			default:
				super.updateObject(objectId, o);
				break;
		}
	}

	public Object getObject(int objectId)
	{
		RequestMapping mapping = getDataModel().getModelDataSet().getMapping();
		// The posting add-in list is fetched on every call, even for ids the parent handles.
		List<AddIn> postingAddins = getDataModel().getModelDataSet().getAddInsForPosting();

		switch (objectId)
		{
			case 100:
				return mapping.getAddInForPosting(postingAddins);

			default:
				return super.getObject(objectId);
		}
	}
}

package com.zalvorio.AddIns.Kamloops.JDEExport;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The file the client writes the JDE export to (run-time side), and the records the server
 * read for it, which come back to the client in the same object as the routine's return value.
 */
public class JDEInterfaceParams implements AddInRoutineRunTimeParams, AddInRoutineReturnValue
{
	private String path = "";
	private List<String> records = new ArrayList<String>();

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public List<String> getRecords()
	{
		return records;
	}

	public void setRecords(List<String> records)
	{
		this.records = records;
	}
}

/*
 * Carries the settings for one JE import run: the id, format, source path and full text of the
 * chosen file, the chosen transaction type id, and the list of transaction types on offer. One
 * class serves as both run-time and static params: the server puts the type list into a static
 * instance, and the UI reads that list, then builds a run-time instance that the server reads to
 * fill the interface table.
 */
package com.zalvorio.AddIns.UCSC.JEImport;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import java.util.ArrayList;
import java.util.List;

public class JEImportParams implements AddInRoutineRunTimeParams, AddInRoutineStaticParams
{
	private String fileContents;
	private String format;
	private String jeId;
	private String path;
	private List<ElementItem> txnTypes = new ArrayList<>();
	/**
	 * Starts as a single space, the same value the UI sends when no type is selected, so the
	 * server inserts a space rather than null.
	 */
	private String txnId = " ";

	public String getFileContents()
	{
		return fileContents;
	}

	public String getFormat()
	{
		return format;
	}

	public String getJeId()
	{
		return jeId;
	}

	public String getPath()
	{
		return path;
	}

	public void setFileContents(String fileContents)
	{
		this.fileContents = fileContents;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setJeId(String jeId)
	{
		this.jeId = jeId;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String toString()
	{
		// Id, format, path and contents, one per line; the two transaction type fields are left
		// out.
		return getJeId() + "\n" + getFormat() + "\n" + getPath() + "\n" + getFileContents();
	}
	
	public JEImportParams()
	{
		// The defaults
		jeId = "In File";
		// These defaults match the first format in the UI and the locked "In File" id it shows for
		// that format.
		format = "Interlocation TOF";
		path = "";
		fileContents = "";
	}

	public List<ElementItem> getTxnTypes()
	{
		return txnTypes;
	}

	public void setTxnTypes(List<ElementItem> txnTypes)
	{
		// Keeps the caller's list itself, not a copy.
		this.txnTypes = txnTypes;
	}

	public String getTxnId()
	{
		return txnId;
	}

	public void setTxnId(String txnId)
	{
		this.txnId = txnId;
	}
	
}

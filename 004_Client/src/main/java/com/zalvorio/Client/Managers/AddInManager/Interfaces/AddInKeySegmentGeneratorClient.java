/*
 * Declares a hook, returning nothing, that receives a class outline and a cell key to generate
 * missing key segments for.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

public interface AddInKeySegmentGeneratorClient {
	public void genMissingKeySegments(Application application, ClassOutline classOutline, CellKey cellKey);
}

/*
 * Marker for parameters supplied at run time; it only requires Serializable.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import java.io.Serializable;

public interface AddInRoutineRunTimeParams extends Serializable {
	//marker interface
}

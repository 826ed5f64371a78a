/*
 * Empty interface; implementers have no methods to supply.
 */
package com.zalvorio.ClientServer.Data.FreeFormReports;

public interface UIManagerDataSet {

}

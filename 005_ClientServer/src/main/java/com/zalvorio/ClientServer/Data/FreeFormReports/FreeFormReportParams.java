/*
 * Serializable report parameters; implementations supply only a starting page.
 */
package com.zalvorio.ClientServer.Data.FreeFormReports;

import java.io.Serializable;

public interface FreeFormReportParams extends Serializable {

    int getStartingPage();
    
}

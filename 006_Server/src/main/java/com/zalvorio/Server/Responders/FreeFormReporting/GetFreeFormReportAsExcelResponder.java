/*
 * Converts a JasperReports print sent by the client into an Excel workbook in memory and returns
 * its bytes. No database or datasource is used; the work is done by the JExcelApi exporter writing
 * to a byte array stream.
 */
package com.zalvorio.Server.Responders.FreeFormReporting;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.GetFreeFormReportAsExcelRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.GetFreeFormReportAsExcelResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JExcelApiExporterParameter;

public class GetFreeFormReportAsExcelResponder implements Responder
{
    public Response processRequest(Request request, Application app, DBConnection dbs, Locale locale, Session session) throws Exception
    {
        if(!(request instanceof GetFreeFormReportAsExcelRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetFreeFormReportAsExcelRequest req = (GetFreeFormReportAsExcelRequest)request;

        JasperPrint print = req.getPrint();

        byte[] bytes = new byte[0];
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            JExcelApiExporter exporterXLS = new JExcelApiExporter();
            exporterXLS.setParameter(JExcelApiExporterParameter.JASPER_PRINT, print);
            exporterXLS.setParameter(JExcelApiExporterParameter.OUTPUT_STREAM, os);
            // Cell-type detection writes numeric report values as typed spreadsheet cells,
            // one-page-per-sheet puts every report page on its own worksheet, and the font size
            // fix shrinks fonts so text fits the cells.
            exporterXLS.setParameter(JExcelApiExporterParameter.IS_DETECT_CELL_TYPE, true);
            exporterXLS.setParameter(JExcelApiExporterParameter.IS_ONE_PAGE_PER_SHEET, true);
            exporterXLS.setParameter(JExcelApiExporterParameter.IS_FONT_SIZE_FIX_ENABLED, true);
            exporterXLS.exportReport();
            // The bytes are taken before flush and close; for an in-memory stream the copy is
            // already complete at this point.
            bytes = os.toByteArray();
            os.flush();
            os.close();
        }
        catch(Exception e)
        {
            // Export errors are logged, not rethrown: the response then carries the initial
            // zero-length array rather than an error response.
            app.log(e);
        }
        return new GetFreeFormReportAsExcelResponse(bytes);
    }
}

package com.zalvorio.ClientServer.Data.Reporting.Printing;

public class ReportPrinterServer implements java.io.Serializable {
}

package com.zalvorio.ClientServer.Data.Reporting.Definition;

public class ReportDistributionTarget implements java.io.Serializable {
}

package com.zalvorio.ClientServer.Data.Reporting.File;

public class ReportObjectInputStream implements java.io.Serializable {
}

package com.zalvorio.ClientServer.Data.General.SimpleReport;

public class Location implements java.io.Serializable {
}

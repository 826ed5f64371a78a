package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

public class TableColumnResizer implements java.io.Serializable {
}

package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

public class TableColumnAutoResizer implements java.io.Serializable {
}

package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

public class TableRowResizer implements java.io.Serializable {
}

package com.zalvorio.ClientServer.UIComponents.Border;

public class DoubleUnderlineBorder implements java.io.Serializable {
}

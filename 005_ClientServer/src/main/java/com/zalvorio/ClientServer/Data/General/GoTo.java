package com.zalvorio.ClientServer.Data.General;

public class GoTo implements java.io.Serializable {
}

package com.zalvorio.ClientServer.Utilities.Encryption;

public class DH implements java.io.Serializable {
}

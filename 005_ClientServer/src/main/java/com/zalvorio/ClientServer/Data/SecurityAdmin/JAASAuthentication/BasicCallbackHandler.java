package com.zalvorio.ClientServer.Data.SecurityAdmin.JAASAuthentication;

public class BasicCallbackHandler implements java.io.Serializable {
}

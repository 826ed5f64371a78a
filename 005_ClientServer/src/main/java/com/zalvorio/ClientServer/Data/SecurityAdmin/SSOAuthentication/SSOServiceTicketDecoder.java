package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

public class SSOServiceTicketDecoder implements java.io.Serializable {
}

package com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication;

public class SSOServiceTicketGenerator implements java.io.Serializable {
}

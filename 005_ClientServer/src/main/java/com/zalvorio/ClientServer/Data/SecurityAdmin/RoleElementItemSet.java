package com.zalvorio.ClientServer.Data.SecurityAdmin;

public class RoleElementItemSet implements java.io.Serializable {
}

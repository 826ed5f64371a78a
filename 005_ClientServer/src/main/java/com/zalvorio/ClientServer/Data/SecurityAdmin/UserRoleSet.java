package com.zalvorio.ClientServer.Data.SecurityAdmin;

public class UserRoleSet implements java.io.Serializable {
}

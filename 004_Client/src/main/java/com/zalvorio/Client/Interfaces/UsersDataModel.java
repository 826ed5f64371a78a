package com.zalvorio.Client.Interfaces;

import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Vector;

/**
 * A data model that holds the users, as the users table edits them.
 */
public interface UsersDataModel
{
	public Vector<User> getUsers();

	public Vector getUserDeletes();

	public Vector<AppModule> getAppModules();

	public int getMaxNamedUsers();
}

/*
 * Tomcat DBCP data source factory. It passes the username and password entries of a JNDI Reference
 * through EncryptedDataSourceFactoryUtils.findDecryptAndReplace before BasicDataSourceFactory
 * builds the data source from that Reference.
 */
package com.zalvorio.Server.Database.Tomcat;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;

import org.apache.tomcat.dbcp.dbcp.BasicDataSourceFactory;

public class EncryptedDataSourceFactory extends BasicDataSourceFactory {
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		// Any other object reaches the parent factory untouched.
		if (obj instanceof Reference) {
			EncryptedDataSourceFactoryUtils utils = new EncryptedDataSourceFactoryUtils();
			utils.findDecryptAndReplace("username", (Reference)obj);
			utils.findDecryptAndReplace("password", (Reference)obj);
		}
		return super.getObjectInstance(obj, name, nameCtx, environment);
	}
}

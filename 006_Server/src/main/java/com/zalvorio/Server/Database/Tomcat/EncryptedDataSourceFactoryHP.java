/*
 * Counterpart of EncryptedDataSourceFactory for the Tomcat JDBC pool DataSourceFactory. The
 * username and password entries of a Reference pass through findDecryptAndReplace, in that order,
 * before the parent factory creates the pool.
 */
package com.zalvorio.Server.Database.Tomcat;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;

public class EncryptedDataSourceFactoryHP extends DataSourceFactory {
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		// Objects that are not a Reference skip the replacement.
		if (obj instanceof Reference) {
			EncryptedDataSourceFactoryUtils utils = new EncryptedDataSourceFactoryUtils();
			utils.findDecryptAndReplace("username", (Reference)obj);
			utils.findDecryptAndReplace("password", (Reference)obj);
		}
		return super.getObjectInstance(obj, name, nameCtx, environment);
	}
}

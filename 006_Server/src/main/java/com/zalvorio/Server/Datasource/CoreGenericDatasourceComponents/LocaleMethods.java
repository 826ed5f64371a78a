/*
 * Reads and writes localized system messages, each identified by a key plus a language and a
 * country. Reading groups all messages into one LocaleStrings per Locale; updating replaces a
 * single message by deleting it and inserting it again.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Locale.LocaleStrings;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResultSet;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Locale;
import java.util.Vector;

public class LocaleMethods
{

	/**
	 * Row fields: 0 key, 1 language, 2 country, 3 localized text, 4 terminology. Vector.indexOf
	 * finds an existing group through equals on a probe built for the same locale, so rows for a
	 * locale seen earlier join that group, and groups appear in first-seen order.
	 */
	static public Vector getSystemMessages(Application application, DBConnection connection) throws Exception
	{
		Vector v = new Vector();
		DBResultSet rs = connection.createStatement(0, "SYSTEM_MESSAGE_GETALL").execute().getResultSet(0);

		while (rs.hasMoreRows())
		{
			DBRow row = rs.getNextRow();

			Locale locale = new Locale(row.getField(1).getSData(), row.getField(2).getSData());
			
			LocaleStrings ls = new LocaleStrings(locale);
			
			int i = v.indexOf(ls);
			
			if (i < 0)
			{
				v.addElement(ls);			
			}
			else
			{
				ls = (LocaleStrings) v.elementAt(i);
			}
			
			LocaleString s = new LocaleString(row.getField(0).getSData(), locale, row.getField(3).getSData(), row.getField(4).getSData());
			
			ls.getLocaleStrings().add(s);
		}

		return v;
	}

	/**
	 * Deleting before the insert lets this call work whether or not a message with this key,
	 * language and country is already stored.
	 */
	static public void updateSystemMessage(Application application, DBConnection connection, LocaleString localeString) throws Exception
	{
		deleteSystemMessage(application, connection, localeString);
		DBStatement stmt = connection.createStatement(0, "SYSTEM_MESSAGE_UPDATE");
		stmt.addParameter(localeString.getKey());
		stmt.addParameter(localeString.getLocale().getLanguage());
		stmt.addParameter(localeString.getLocale().getCountry());
		stmt.addParameter(localeString.getLocalString());
		stmt.addParameter(localeString.getLocalTerminology());

		stmt.execute();
	}

	static public void deleteSystemMessage(Application application, DBConnection connection, LocaleString localeString) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "SYSTEM_MESSAGE_DELETE");
		stmt.addParameter(localeString.getKey());
		stmt.addParameter(localeString.getLocale().getLanguage());
		stmt.addParameter(localeString.getLocale().getCountry());

		stmt.execute();
	}
}

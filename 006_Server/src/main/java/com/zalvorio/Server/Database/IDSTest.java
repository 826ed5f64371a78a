/*
 * Connects through the IDS JDBC driver and runs the first three queries on one plain Statement,
 * then runs the fourth through a PreparedStatement. Each result prints as a row of column names,
 * an underline row and then the data rows. A failing plain query prints its SQLException and the
 * run carries on, while errors elsewhere propagate out of main. A URL passed as the first argument
 * replaces the default.
 */
package com.zalvorio.Server.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Command-line test of the IDS JDBC driver: runs a few queries and prints
 * their results. The connection URL may be given as the first argument.
 */

public class IDSTest
{
	static String url =
	 "jdbc:ids://localhost:12/conn?dbms=sqlserver&dsn=RACLAPPL/FMWW&uid=sa&pwd=<password>";
	
	static String[] query = 
	{
	 "select * from class_key_elements", 
	 "select * from system_module",
	 "select * from system_module",
	 "select * from system_module"
	};

	static private String line = "------------------------------";
	
	static public void main(String[] args)
	 throws Exception
	{
		if(args.length > 0)
		 url = args[0];
		
		// Loading the driver class lets it register with DriverManager, which the getConnection
		// call below needs.
		Class.forName("ids.sql.IDSDriver").newInstance();
		
		Connection connection = DriverManager.getConnection(url);
		Statement statement = connection.createStatement();
		
		
		// Only indexes 0 to 2 run here; the last query runs as a prepared statement after this
		// loop.
		for(int i=0; i<3; i++)
		{
			try
			{
				println();
				println(query[i]);
				ResultSet resultSet = statement.executeQuery(query[i]);
				printQuery(resultSet);
			}
			catch(SQLException sqlException)
			{
				println(sqlException.toString());
			}
		}
		
		// The plain statement is closed before the prepared one is made; both share the one
		// connection, which is closed last.
		statement.close();
		println();
		println(query[3]);

		PreparedStatement preparedStatement = connection.prepareStatement(query[3]);
		preparedStatement.setShort(1, (short)300);
		ResultSet preparedResultSet = preparedStatement.executeQuery();
		printQuery(preparedResultSet);
		preparedStatement.close();
		
		connection.close();
	}
	
	
	static void printQuery(ResultSet resultSet)
	 throws SQLException
	{
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		for(int i=1; i<=columnCount; i++)
		 print(metaData.getColumnName(i) + " ");
		println();
		for(int i=1; i<=columnCount; i++)
		{
			String columnName = metaData.getColumnName(i);
			print(line.substring(0, columnName.length()) + " ");
		}
		println();

		// print all rows
		while(resultSet.next())
		{
			for(int i=1; i<=columnCount; i++)
			{
				// SQL NULL prints as <null>; other values are trimmed, so padding in fixed-width
				// columns is dropped.
				String s = resultSet.getString(i);
				if(s == null)
				 s = "<null>";
				print(s.trim() + " ");
			}
			println();
		}
	}
	
	
	static void print(String s)
	{
		System.out.print(s);
	}

	static void println(String s)
	{
		System.out.println(s);
	}
	
	static void println()
	{
		System.out.println();
	}
}

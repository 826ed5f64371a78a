package com.zalvorio.Server.Database;

import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * MS-SQL Server-specific stuff.
 */
 
public class MSSQLServerDatabase extends GenericDatabase{


	public String toString(){
		return "MS-SQL Server Database";
	}

	/**
	 * Create a callable statement on connection. Returns the generated JDBC statement object
	 */
	public CallableStatement createCallStatement(Connection connection, DBExecutableObject eo) 
	throws Exception {
		// generated SQL is of the form {?=call <statement>(?,?,...)} or {call <statement>(?,?,...)}
		StringBuffer callStmt = new StringBuffer();
		if(eo.isReturnParameter()){
			callStmt.append("{?=call ");
		}
		else{
			callStmt.append("{call ");
		}
		callStmt.append(eo.getStatement());
		// Same form as the generic class: no extra slots for result sets, and no parentheses
		// without parameters.
		if(eo.getNoParameters()>0){
			callStmt.append("(");
			for(int i=0;i<eo.getNoParameters();i++){
				callStmt.append("?");
				if(i!=eo.getNoParameters()-1){
					callStmt.append(",");
				}				
			}
			callStmt.append(")");
		}
		callStmt.append("}");
		
		return connection.prepareCall(callStmt.toString());
	}

	
}

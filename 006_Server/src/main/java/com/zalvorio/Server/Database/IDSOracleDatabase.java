package com.zalvorio.Server.Database;

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * IDS-Oracle-specific stuff.
 */
 
public class IDSOracleDatabase extends GenericDatabase{
	public String toString(){
		return "IDS-Oracle Database";
	}
	
	/**
	 * Create a callable statement on connection. 
	 * Returns the generated JDBC statement object
	 */
	public CallableStatement createCallStatement(Connection connection, DBExecutableObject eo) 
	throws Exception {
		// generated SQL is of the form {?=call <statement>(?,?,...)}; one extra ? is
		// added for each expected result set
		StringBuffer callStmt = new StringBuffer();
		if(eo.isReturnParameter()){
			callStmt.append("{?=call ");
		}
		else{
			callStmt.append("{call ");
		}
		callStmt.append(eo.getStatement());
		// The parentheses appear if there are parameters or result sets, so 0 and 1 still give
		// {call proc(?)}.
		if(eo.getNoParameters()>0 || eo.getNoResultSets()>0){
			callStmt.append("(");
			for(int i=0;i<eo.getNoParameters()+eo.getNoResultSets();i++){
				callStmt.append("?");
				if(i!=eo.getNoParameters()+eo.getNoResultSets()-1){
					callStmt.append(",");
				}				
			}
			callStmt.append(")");
		}
		callStmt.append("}");
		
		return connection.prepareCall(callStmt.toString());
	}

	/**
	 * Set the parameters into the prepared or callable statement
	 * Custom for IDS-Oracle
	 */
	protected void setParameters(PreparedStatement statement, Vector<DBParameter> params, int startParamNo) 
	throws Exception {
		int i  = startParamNo;
		Enumeration eParams = params.elements();
		while(eParams.hasMoreElements()){
			DBParameter param = (DBParameter)eParams.nextElement();
			// if parameter is nulled then just set the param to be null
			if(param.isNull()){
				statement.setNull(i, param.getType());
				i++;
				continue;
			}
			if(param.isIsObject()){
				statement.setObject(i, param.getOData(), param.getType());
				i++;
				continue;
			}
			switch(param.getType()){
				case Types.DOUBLE:
					statement.setDouble(i, param.getFData());
					break;
				case Types.DATE:
					statement.setDate(i, param.getDDataSQL());
					break;
				case Types.TIMESTAMP:
					statement.setTimestamp(i, param.getTsDataSQL());
					break;
				case Types.TIME:
					statement.setTime(i, param.getTDataSQL());
					break;
				case Types.INTEGER:
					statement.setInt(i, param.getIData());
					break;
				case Types.LONGVARBINARY:
					ByteArrayInputStream byteStream = new ByteArrayInputStream(param.getBData());
					statement.setBinaryStream(i, byteStream, param.getBData().length);
					break;
				case Types.VARBINARY:
				case Types.BINARY:
					statement.setBytes(i, param.getBData());
					break;
				case Types.LONGNVARCHAR:
				case Types.NVARCHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					statement.setObject(i, param.getSData(), param.getType());
					break;
				// BLOB slots are set to null before the stream is bound to the same position.
				case Types.BLOB: // set null first, then the stream
					byteStream = new ByteArrayInputStream(param.getBData());					
					statement.setNull(i, Types.BLOB); 
					statement.setBinaryStream(i, byteStream, param.getBData().length);
					break;
				case Types.CLOB:
					statement.setObject(i, param.getSData(), param.getType());				
					break;
				default:
					statement.setObject(i, param.getOData(), param.getType());
					break;
			}
			i++;
		}	
		
	}

	/**
	 * Execute the generic callable statement with the supplied Vectors of input and output parameters.
	 * Parameters are cleared after the return code and out values are read.
	 */
	public DBResults executeCallableStatement(CallableStatement statement, 
			Vector<DBParameter> inparams, Vector<DBParameter> outparams, DBExecutableObject eo) 
	throws Exception {
		int paramIndex = 1; 
		if(eo.isReturnParameter()){
			// first register the integer return value
			statement.registerOutParameter(1, Types.INTEGER);
			paramIndex ++;
		}
		
		setParameters(statement, inparams, paramIndex);
		registerOutParameters(statement, outparams);
		DBResults dbResults = executePreparedStatement(statement, eo);
		
		// now set up return value
		int retCode = 0;		
		if(eo.isReturnParameter()){			
			retCode = statement.getInt(1);
			dbResults.setReturnCode(retCode);
		}
		// now get out values
		getOutParameterValues(statement, outparams);
		// Cleared after out values are read, so the statement holds no bound values when returned.
		clearParameters(statement);
		return(dbResults);
	}


	

}

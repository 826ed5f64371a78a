package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Generic database that can be used for most databases. Uses JDBC.
 */
 
public class GenericDatabase implements Database{

	/**
	 * Cap in bytes passed to setMaxFieldSize for queries whose cache size is zero or negative;
	 * 1024000 is 1000 x 1024.
	 */
	private int maxFieldSize = 1024000; // about 1 MB
	private Application application;
	/**
	 * When true, CLOB and BLOB columns are read with getString/getBytes instead of through
	 * Clob/Blob streams.
	 */
	private boolean lobDirect = false;
	
	/**
	 * This class always binds values through statement parameters, so it reports false.
	 */
	public boolean convertToLiterals(){
		return false;
	}
	
	public String toString(){
		return "Generic Database";
	}
	
	public void addApplicationReference(Application application){
		this.application = application;
	}
	
	/**
	 * Return a new connection to the datasource using JDBC.
	 */
	
	public synchronized Connection getConnection(String jdbcDatasource) throws Exception {
		Context ctx = new InitialContext();
		if(ctx == null ){
			throw new Exception("No Initial Context");
		}
		DataSource ds = (DataSource)ctx.lookup(jdbcDatasource);
		if(ds == null ){
			throw new Exception("Cannot create datasource " + jdbcDatasource);
		}
		return ds.getConnection();
	}

	/**
	 * Close the connection.
	 */
	public void closeConnection(Connection connection) throws Exception {
		connection.close();
	}
	
	/**
	 * A failed commit is printed and then rethrown, so callers see the SQLException.
	 */
	public void commit(Connection connection) throws Exception {
		try{
			if(!connection.getAutoCommit()) connection.commit(); // PostgreSQL refuses a commit in autocommit mode
		}
		catch(SQLException ex){
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * A failed rollback is printed and not rethrown.
	 */
	public void rollback(Connection connection) throws Exception {
		try{
			if(!connection.getAutoCommit()) connection.rollback();
		}
		catch(SQLException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Set autocommit state.
	 */
	public void setAutoCommit(Connection connection, boolean state) throws Exception {
		connection.setAutoCommit(state);
	}
		
	/**
	 * Set the fetch size of the statement.
	 */	
	public void setFetchSize(Statement statement, int cacheSize) throws Exception {
		statement.setFetchSize(cacheSize);
	}
	
	/**
	 * Create a statement on connection. Returns the generated JDBC statement object
	 */	
	public Statement createStatement(Connection connection, DBExecutableObject eo) throws Exception {
		return connection.createStatement();
	}
	
	/**
	 * Create a prepared statement on connection. Returns the generated JDBC statement object
	 */	
	public PreparedStatement createPrepStatement(Connection connection, DBExecutableObject eo) throws Exception {
		// Every '?' in the text, including any inside string literals, counts toward the parameter
		// total; a mismatch fails before the driver sees the statement.
		if(CommonUtilities.noStringsInString(eo.getStatement(), "?") != eo.getNoParameters()){
			throw new DBStatement.StatementNotCreatedException(eo.getStatement() + 
				" No. parameters specified (" + eo.getNoParameters() + ") in ex. " 
				+"object do not match ?'s in statement)");
		}
		return connection.prepareStatement(eo.getStatement());
	}
	
	/**
	 * Create a callable statement on connection. Returns the generated JDBC statement object
	 */
	public CallableStatement createCallStatement(Connection connection, DBExecutableObject eo) 
	throws Exception {
		// generated SQL is of the form {?=call <statement>(?,?,...)} or {call <statement>(?,?,...)}
		StringBuilder callStmt = new StringBuilder();
		// With a return parameter, the leading '?' takes position 1 and the argument markers start
		// at 2.
		if(eo.isReturnParameter()){
			callStmt.append("{?=call ");
		}
		else{
			callStmt.append("{call ");
		}
		callStmt.append(eo.getStatement());
		// With no parameters the parentheses are left out, giving for example {call proc}; with 3
		// it is {call proc(?,?,?)}.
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
	/**
	 * Clear parameters from prepared statement.
	 */
	public void clearParameters(PreparedStatement statement) throws Exception {
		if(statement != null){
			statement.clearParameters();
		}
	}
	
	
	
	/**
	 * Execute the generic statement. NB Prepared and Callable statements are executed with 
	 * their respective execute methods
	 */
	 
	public DBResults executeStatement(Statement statement, DBExecutableObject eo) throws Exception {
		// Action 1 runs as an update and yields empty results; action 0 runs as a query; any other
		// action does nothing and also yields empty results.
		if(eo.getStmtAction() == 1){ // insert, update or delete
			statement.executeUpdate(eo.getStatement());
			return(new DBResults());
		}
		else if(eo.getStmtAction() == 0){ // query
			// A cache size of 0 sets both the fetch size and the field cap; a positive size sets
			// only the fetch size; a negative size sets only the cap.
			if(eo.getCacheSize() >= 0){
				statement.setFetchSize(eo.getCacheSize());
			}
			if(eo.getCacheSize() <= 0){
				statement.setMaxFieldSize(maxFieldSize);
			}
			ResultSet rs = statement.executeQuery(eo.getStatement());
			return(getDBResults(statement, rs, eo));				
		}
		return(new DBResults());		
	}
	
	/**
	 * Execute the generic prepared statement. 
	 */
	public DBResults executePreparedStatement(PreparedStatement statement, DBExecutableObject eo) 
	throws Exception {
		// Action 2 runs execute() and discards any result sets it produces.
		if(eo.getStmtAction() == 2){ // generic execute
			statement.execute();
			return(new DBResults());
		}
		else if(eo.getStmtAction() == 1){ // insert, update or delete
			statement.executeUpdate();
			return(new DBResults());
		}
		else if(eo.getStmtAction() == 0){ // query
			if(eo.getCacheSize() >= 0){
				statement.setFetchSize(eo.getCacheSize());
			}
			if(eo.getCacheSize() <= 0){
				statement.setMaxFieldSize(maxFieldSize);
			}
			ResultSet rs = statement.executeQuery();
			return(getDBResults(statement, rs, eo));				
		}
		return(new DBResults());		
	}
	
	/**
	 * Execute the generic prepared statement with the supplied Vector of input parameters
	 */
	public DBResults executePreparedStatement(PreparedStatement statement, 
			Vector<DBParameter> params, DBExecutableObject eo) 
	throws Exception {
		// Parameters are bound from position 1, so the vector order must match the order of '?'
		// markers.
		setParameters(statement, params, 1);
		DBResults dbResults = executePreparedStatement(statement, eo);
		return(dbResults);
	}
	
	/** 
	 * Add the supplied params to the batch
	 */
	public void addBatch(PreparedStatement statement, Vector<DBParameter> params, DBExecutableObject eo) 
	throws Exception {
		setParameters(statement, params, 1);		
		statement.addBatch();
	}

	/** 
	 * Execute the batch and clear it when finished
	 */
	public DBResults executeBatch(PreparedStatement statement) 
	throws Exception {
		// The batch is cleared only if executeBatch returns; on an exception it stays queued on
		// the statement.
		statement.executeBatch();
		statement.clearBatch();		
		return(new DBResults());
	}

	
	/**
	 * Execute the generic callable statement with the supplied Vectors of input and output parameters
	 */
	public DBResults executeCallableStatement(CallableStatement statement, 
			Vector<DBParameter> inParams, Vector<DBParameter> outParams, DBExecutableObject eo) 
	throws Exception {
		// Input parameters follow the return slot, so their first position is 2 when a return
		// value is expected and 1 otherwise.
		int paramIndex = 1; 
		if(eo.isReturnParameter()){
			// first register the integer return value
			statement.registerOutParameter(1, Types.INTEGER);
			paramIndex ++;
		}
		setParameters(statement, inParams, paramIndex);
		// Out parameters use their own stored positions, not the running input index, so those
		// positions must not overlap the input slots.
		registerOutParameters(statement, outParams);
		DBResults dbResults = executePreparedStatement(statement, eo);
		// now set up return value
		int retCode = 0;		
		// The return code is read only after execution, and out values only after that.
		if(eo.isReturnParameter()){			
			retCode = statement.getInt(1);
			dbResults.setReturnCode(retCode);
		}
		// now get out values
		getOutParameterValues(statement, outParams);
		return(dbResults);
	}
		
		
	/**
	 * Set the parameters into the prepared or callable statement
	 */
	protected void setParameters(PreparedStatement statement, Vector<DBParameter> params, int startParamNo) 
	throws Exception {
		// Each parameter takes exactly one position, including nulls and object parameters, so
		// positions stay in step with the vector.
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
			// Object parameters skip the type switch and let the driver convert getOData to the
			// declared type.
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
				case Types.BLOB:
					// Long binary and BLOB values are sent as a stream whose length is the full
					// byte array length.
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
				case Types.CLOB:
					// Character and CLOB types go through setObject with the declared type, so the
					// driver picks the conversion.
					statement.setObject(i, param.getSData(), param.getType());
					break;
				default:
					// using object to allow database to convert to correct type
					statement.setObject(i, param.getOData(), param.getType());
					break;
			}
			i++;
		}	
		
	}


	/**
	 * Register the out parameters on the prepared statement
	 */
	protected void registerOutParameters(CallableStatement statement, Vector<DBParameter> params) 
	throws Exception {
		Iterator iter = params.iterator();
		while(iter.hasNext()){
			DBParameter param = (DBParameter)iter.next();
			statement.registerOutParameter(param.getPosition(), param.getType());
		}
	}
	
	/** 
	 * Get the values of output parameters
	 */
	protected void getOutParameterValues(CallableStatement statement, Vector<DBParameter> params) 
	throws Exception {
		// Only character, numeric and integer-like types are copied back; out parameters of any
		// other type keep their earlier values.
		int pos;
		Iterator iter = params.iterator();
		while(iter.hasNext()){
			DBParameter param = (DBParameter)iter.next();
			pos = param.getPosition();
			switch(param.getType()){
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					param.setSData(statement.getString(pos));
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					param.setFData(statement.getDouble(pos));
					// keep int value in step with float value
					param.setIData((int)param.getFData());
					break;
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.BIT: // TRUE = 1, FALSE = 0
				case Types.BOOLEAN:
					param.setIData(statement.getInt(pos));
					param.setFData((double)param.getIData());
					break;				
			}				
		}
	} 
	
	/**
	 * Convert From java sql ResultSet to Internal databaseObject.ResultSet
	 */
	protected DBResults getDBResults(Statement statement, ResultSet firstResultSet, 
			DBExecutableObject eo) throws Exception {
		DBResults results = new DBResults();
		ResultSet rs = firstResultSet;
		// A null first result set yields results with no result sets.
		if (rs == null) return results;
		int rsNo=1;
		
		// now check if more ResultSet objects than those expected in executable object. If so ignore
		
		do{
			DBResultSet dbResultSet;
			// From the second pass on, the next result set is taken from the statement after
			// getMoreResults.
			if (rsNo > 1){
				rs = statement.getResultSet();
			}
			if (rs == null) return results;
			// Result sets beyond the expected count are read past and closed but not kept.
			if( rsNo<=eo.getNoResultSets()){
				// The row estimate is never below 100, so a cache size of 0 or 20 gives 100 and
				// 500 gives 500.
				dbResultSet = getDBResultSet(rs, Math.max(100, eo.getCacheSize()));
				results.getResultSets().addElement(dbResultSet);
			}
			rs.close();
			rsNo++;
		}while(statement.getMoreResults());
		return results;
	}

	/**
	 * Convert From java sql ResultSet to DBResultSet as defined by DBResults object.
	 * @param resultSet ResultSet to convert.
	 * @param estimatedRows Estimated number of rows in the result set.
	 */
	protected DBResultSet getDBResultSet(ResultSet resultSet, int estimatedRows) throws Exception {
		DBResultSet dbResultSet = new DBResultSet();
		
		ResultSetMetaData metaData = resultSet.getMetaData();
		// JDBC columns are 1-based, hence f+1 against the 0-based field list.
		for(int f=0;f <metaData.getColumnCount(); f++ ){
			DBField field = new DBField();
			field.setName(metaData.getColumnName(f+1));
			field.setType(metaData.getColumnType(f+1));
			// long and LOB columns get no length
			if(field.getType() == Types.LONGNVARCHAR || field.getType() == Types.LONGVARCHAR 
			|| field.getType() == Types.LONGVARBINARY || field.getType() == Types.CLOB 
			|| field.getType() == Types.BLOB || field.getType() == Types.NCLOB){
				field.setLength(0);
			}
			else{
				field.setLength(metaData.getPrecision(f+1));
			}
			// Every column starts as a known type; getDBRow marks each row copy unknown when its
			// type falls outside the switch.
			field.unknownType = false;
			dbResultSet.getFieldMetadata().add(field);
		}
		int rowCount = 0;
		while(resultSet.next()){
			dbResultSet.getRows().add(getDBRow(dbResultSet.getFieldMetadata(), resultSet, rowCount));
			rowCount++;
		}
		return(dbResultSet);
	}
		
	protected DBRow getDBRow(ArrayList fieldMetadata, ResultSet resultSet, int rowNo) 
	throws Exception {
		DBRow row = new DBRow(fieldMetadata);
		for(int f=1;f<=fieldMetadata.size(); f++){
			DBField field = (DBField)fieldMetadata.get(f-1);
			// Each row holds its own copy of the column metadata so setting values does not change
			// the shared field list.
			DBField rowField = (DBField)field.clone();
			row.fields.add(rowField);
			switch(field.getType()){
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.TINYINT: 
				case Types.SMALLINT:
				case Types.BIT: // TRUE = 1, FALSE = 0
				case Types.BOOLEAN:
					// getInt returns 0 for SQL NULL, so null integer columns read as 0 and "0".
					rowField.setIData(resultSet.getInt(f));
					rowField.setFData(rowField.getIData());
					rowField.setSData(Integer.toString(rowField.getIData()));
					break;
				case Types.LONGNVARCHAR:
				case Types.LONGVARCHAR:
					rowField.setSData(resultSet.getString(f));
					break;				
				case Types.VARBINARY:
				case Types.BINARY:
					rowField.setBData(resultSet.getBytes(f));
					break;
				case Types.LONGVARBINARY:
					rowField.setBData(resultSet.getBytes(f));
					break;
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.VARCHAR:
				case Types.CHAR:
					rowField.setSData(resultSet.getString(f));
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:				
					rowField.setFData(resultSet.getDouble(f));
					// keep int value in step with float value
					rowField.setIData(new Double( rowField.getFData()).intValue() );
					rowField.setSData(Integer.toString(rowField.getIData()));
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					// Date, time and timestamp columns are all read as timestamps, and the date
					// and time forms are derived from the same instant.
					rowField.setTsData(resultSet.getTimestamp(f));
					if(rowField.getTsData() != null){
						Date sqlDate = new Date(rowField.getTsData().getTime());
						rowField.setDData(sqlDate);
						rowField.setTData(new Time(sqlDate.getTime()));
					}
					else{
						// When the timestamp is null, the direct date and time reads are tried and
						// any failure leaves them unset.
						try{
							rowField.setDData(resultSet.getDate(f));
							rowField.setTData(resultSet.getTime(f));
						}catch(Exception ex){
							// date and time are left unset
						}
					}
					break;
				case Types.CLOB:
				case Types.NCLOB:
					if(isLobDirect()){
						rowField.setSData(resultSet.getString(f));
					}
					else{
						Clob clob = resultSet.getClob(f);
						if(clob == null) break;
						Reader reader = clob.getCharacterStream();
						if(reader == null) break;
						// An empty CLOB leaves the string unset rather than setting an empty
						// string.
						if(clob.length() > 0){
							// The buffer is sized from the CLOB length, which is cast to int, and
							// is filled until full or end of stream.
							char[] chars = new char[(int)clob.length()];
							// read until the buffer is full or the stream ends
							int read = 0;
							while(read < chars.length){
								int n = reader.read(chars, read, chars.length - read);
								if(n < 0) break;
								read += n;
							}
							// If the stream ends early, the unread tail of the buffer stays as
							// zero chars in the string.
							rowField.setSData(new String(chars));
						}
						reader.close();
						clob.free();
					}
					break;
				case Types.BLOB: 
					if(isLobDirect()){
						rowField.setBData(resultSet.getBytes(f));
					}
					else{
						Blob blob = resultSet.getBlob(f);
						if(blob == null) { // just put in a null field
							break;
						}
						InputStream blobStream = blob.getBinaryStream();
						if(blobStream == null) {// just put in a null field
							break;
						}
						// An empty BLOB leaves the byte data unset; a shorter stream leaves
						// trailing zero bytes.
						if(blob.length() > 0){						
							rowField.setBData(new byte[(int)blob.length()]);
							byte[] data = rowField.getBData();
							// read until the buffer is full or the stream ends
							int read = 0;
							while(read < data.length){
								int n = blobStream.read(data, read, data.length - read);
								if(n < 0) break;
								read += n;
							}
						}
						blobStream.close();
						blob.free();
					}
					break;
				default:
					// Columns of unlisted types carry no value and are flagged so callers can tell
					// them apart.
					rowField.unknownType = true;
					break;
			}
		}
		return(row);
	}		
	
	

	
	
	/**
	 * Return a reference to the application
	 */
	public Application getApplication(){
		return(application);
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.Server.Database.Database#setSessionInfo(com.zalvorio.Server.Database.DBConnection, com.zalvorio.ClientServer.Data.Session.Session)
	 */
	public void setSessionInfo(DBConnection connection, Session session)
	{}

	/**
	 * Returns the lobDirect.
	 */
	public boolean isLobDirect() {
		return lobDirect;
	}
	/**
	 * Sets the lobDirect.
	 * @param lobDirect The lobDirect to set
	 */
	public void setLobDirect(boolean lobDirect) {
		this.lobDirect = lobDirect;
	}
}

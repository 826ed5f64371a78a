/*
 * Runs a database stored procedure once for each selected project and reports the outcome for each
 * project in the shared message buffer. The run-time parameters are checked first. Then each
 * project gets its own statement, whose parameters combine the routine's version and year, the
 * project code, the column, shift and year settings, the run id, the process record id and the
 * user name. Two output parameters return a status flag and message text, and the loop stops at
 * the first project whose status is not a success. The three parameter hooks are empty.
 */
package com.zalvorio.AddIns.Oakville.CapitalShift;

import com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

/**
 * <P>
 * Shift project
 */
public class CapitalShiftServer implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer
{

    public boolean processRoutine(	com.zalvorio.Server.Application application , 
										com.zalvorio.Server.Database.DBConnection connection ,
										com.zalvorio.ClientServer.Data.Session.Session session,
										com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine addInRoutine,
										int runId,
										StringBuffer messages,
										java.util.Locale locale,
										com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord processRecord
									)
    {
        //	test to make sure we have run-time parameters
	    if ((addInRoutine.getRunTimeParams() == null) || 
	    		!(addInRoutine.getRunTimeParams() instanceof CapitalShiftRunTimeParams) )
	    {
    		// A missing or wrongly typed parameter object is rejected here, before the cast below
    		// could fail on it.
    		messages.append("No run-time params supplied" );
			return false;
	    }
	    CapitalShiftRunTimeParams params = (CapitalShiftRunTimeParams)addInRoutine.getRunTimeParams();
	    
	    // An empty project list counts as a failure, not as a run with nothing to do.
	    if (params.getProjects().isEmpty()) {
    		messages.append("No projects" );
			return false;
	    }

        try 
		{
        	for (ElementItem project : params.getProjects()) {
        		com.zalvorio.Server.Database.DBExecutableObject eo = new com.zalvorio.Server.Database.DBExecutableObject( 
    	        	0,
    	        	"",
    	        	1,
    	        	1,
    	        	13,
    	        	false,
    	        	0,
    	        	0,

    	        	"addin_oak_shift_project_sp",

    	        	""
    	          );
    		
    	        // Parameters are bound by position: the eleven inputs below fill slots 1 to 11,
    	        // which is why the output slots start at 12.
    	        com.zalvorio.Server.Database.DBStatement stmt = connection.createStatement( eo );
    	        
    	        //	parameters for query
    	        stmt.addParameter( addInRoutine.getVersionClassYear().getVersion().getVersionId() );
    	        stmt.addParameter( addInRoutine.getVersionClassYear().getYear().getYear() );
    	        stmt.addParameter( project.getElementItem());
    	        stmt.addParameter( params.getFromCol() );
    	        stmt.addParameter( params.getToCol() );
    	        stmt.addParameter( params.getShiftBy() );
    	        stmt.addParameter( params.getFromYear() );
    	        stmt.addParameter( params.getToYear() );
	        	stmt.addParameter( runId );
    	        stmt.addParameter(processRecord.getUniqueId());
                stmt.addParameter(session.getUser().getUserName());

    			// Slots 12 and 13 each get a blank placeholder and are registered as string
    			// outputs; slot 12 is read back as the status flag and slot 13 as message text.
    			for (int p = 12; p <= 13; p++) {
	                //	messages
	                stmt.addParameter( " " );
	                stmt.registerOutParameterString( p );
    			}

    			//	execute query
    			stmt.execute();
    	        
    			//	handle messages
    	        String isOk = stmt.getOutputParameterString( 12 );
    	        // Any <nl> token in the returned text becomes a real newline before the text
    	        // reaches the caller.
    	        String dmessages = stmt.getOutputParameterString( 13 );
    	        if ( dmessages != null )
    	        	dmessages = dmessages.replace( "<nl>", "\n" );
    	        
    	        // Only a status of Y, ignoring case and surrounding spaces, counts as success.
    	        // Anything else returns at once, so later projects are never sent and the
    	        // procedure's text is the last message added.
    	        if (isOk.trim().equalsIgnoreCase( "Y" )) {
    	        	messages.append("Project ").append(project.getElementItem()).append(" shifted\n" );
    	        } else {
    				if ( dmessages != null )
    					messages.append( dmessages );
        	        return false;
    	        }
        	}
			return true;
        }
		catch (Exception ex) {
			// The buffer is cleared first, so success lines for projects already processed are
			// dropped and the caller sees only the failure notice.
			messages.setLength(0);
			messages.append("AddIn Failed - addin_oak_shift_project_sp" );
			application.appendDispatchMessage("AddIn Failed - addin_oak_shift_project_sp" );
			application.log(ex);
			application.appendDispatchMessage( com.zalvorio.ClientServer.Utilities.CommonUtilities.ExceptionToString(ex));
			return false;
		}
    }

	/**
	 * Left empty, so loading or saving parameters through these hooks has no effect for this
	 * routine.
	 */
	public void retrieveStaticParams(	com.zalvorio.Server.Application application , 
										com.zalvorio.Server.Database.DBConnection connection ,
										com.zalvorio.ClientServer.Data.Session.User user,
										com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine addInRoutine
									 )
	{

	}

	public void saveStaticParams(	com.zalvorio.Server.Application application , 
									com.zalvorio.Server.Database.DBConnection connection ,
									com.zalvorio.ClientServer.Data.Session.User user,
									com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine addInRoutine
								 )
	{

	}

	public void saveRunTimeParams(	com.zalvorio.Server.Application application , 
									com.zalvorio.Server.Database.DBConnection connection ,
									com.zalvorio.ClientServer.Data.Session.User user,
									com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine addInRoutine,
									int runId
								  )
	{

	}



}

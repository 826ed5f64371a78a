package @RequestResponseBase@.@RequestResponsePackage@;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class @Name@Request implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	private RequestBatch batch;

	public @Name@Request() {
	}

	public String getResponderClass() {
		return "@ResponderBase@."+
			   "@ResponderPackage@.@Name@Responder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch=batch;
	}
	
	public boolean requireValidSession() {
		return @RequireValidSession@;
	}
	
	public boolean requireValidUser() {
		return @RequireValidSession@;
	}
	
    public int getMajorRoleRequirement() {
        return User.@MajorRole@;
    }
    
    public int getApplicationArea() {
        return User.@ApplicationArea@;
    }
    
    public int[] getApplicationAreas() {
        int[] areas=new int[1];
        areas[0]=getApplicationArea();
        return areas;
    }

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}
}

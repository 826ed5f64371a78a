package @RequestResponseBase@.@RequestResponsePackage@;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class @Name@Response implements Response,Serializable {

    private static final long serialVersionUID=50000l;

	public @Name@Response() {
	}

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "@Name@Response";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String str) {
		return false;
	}

}

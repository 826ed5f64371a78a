/*
 * Returns one GalleryImage, held by reference as given; getPicture hands back that same object, so
 * a caller that changes it changes what this response holds.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class LoadEmployeePictureResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;
	/**
	 * May be null, since the constructor stores its argument without a check, and it must be
	 * serializable for the response to serialize.
	 */
	private GalleryImage picture;
	
	
	
	public LoadEmployeePictureResponse(GalleryImage picture)
	{
		this.picture = picture;
	}
	
	
	
	@Override
	public String toString()
	{
		return "";
	}
	@Override
	public boolean isError()
	{
		return false;
	}
	@Override
	public String getIdentifier()
	{
		return "LoadEmployeePictureResponse";
	}



	@Override
	public String toXML() 
	{
		return "";
	}
	@Override
	public boolean fromXML(String xml) 
	{
		return false;
	}
	
	
	
	public GalleryImage getPicture()
	{
		return this.picture;
	}
}

/*
 * Holds the login form's values (selected service, user name, password, remember-password flag and
 * known services) and exposes them to wired UI components through object ids 0 to 5. Saved login
 * preferences fill the model during construction, and the service list is sorted afterwards. Every
 * updateObject call, whatever the id, ends by asking the login module to refresh component state.
 * Changes to service, locale or look and feel also trigger calls into the login module or
 * application managers.
 */
package com.zalvorio.Client.Modules.Login;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.LookAndFeel.LookAndFeelInstaller;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.Locale.XLocale;
import com.zalvorio.ClientServer.Data.Session.Service;

import java.util.Collections;
import java.util.Vector;

public class LoginDataModel implements WiredDataModel
{
	private Service service;
	private String userName = "";
	private String password = "";
	private Vector<Service> services = new Vector();
	private Application application;
	private LoginModule loginModule;
	private boolean rememberPassword = false;

	public LoginDataModel( Application application, LoginModule loginModule )
	{
		this.application = application;
		this.loginModule = loginModule;
		application.getPreferencesManager().loadLoginPreferences( this );
		// Sorting happens after loading, so services read from preferences appear in order;
		// services added later with addService are appended at the end.
		Collections.sort( services );
	}

	public void saveInPreferences()
	{
		application.getPreferencesManager().saveLoginPreferences( this );
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public String getPassword()
	{
		// Longer values are cut to 30 characters, so a 35-character password returns only its
		// first 30, while the stored field keeps its full length.
		if ( password.length() > 30 )
			return password.substring( 0, 30 );
		return password;
	}

	public void setUserName( String userName )
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		if ( userName.length() > 30 )
			return userName.substring( 0, 30 );
		return userName;
	}

	public void setService( Service service )
	{
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}

	public boolean isRememberPassword()
	{
		// Always false during single sign-on, whatever the stored flag says.
		return rememberPassword && !loginModule.isSSOLogin();
	}

	public void setRememberPassword( boolean rememberPassword )
	{
		this.rememberPassword = rememberPassword;
	}

	public Vector<Service> getServices()
	{
		return services;
	}

	public void addService( Service service )
	{
		// A service equal to one already held is ignored.
		int i = services.indexOf( service );
		if ( i >= 0 )
			return;

		services.addElement( service );
	}

	public void removeService( Service service )
	{
		int i = services.indexOf( service );
		if ( i < 0 )
			return;

		services.removeElementAt( i );
	}

	public boolean containsService( Service service )
	{
		if ( services.contains( service ) )
			return true;
		else
			return false;
	}

	public Service findService( String serviceId )
	{
		// Searches with a probe Service that carries only the id, so a match depends on Service
		// equality comparing that id.
		Service lservice = new Service();
		lservice.setServiceId( serviceId );

		int i = services.indexOf( lservice );
		if ( i < 0 )
			return null;
		else
			return services.get( i );
	}

	public void registerChange( boolean state )
	{
	}

	public Object getObject( int objectId )
	{
		switch ( objectId )
		{
		case 0: // service
			return service;

		case 1: // user
			return userName;

		case 2: // password
			// During single sign-on the password is exposed as empty.
			if ( loginModule.isSSOLogin() )
				return "";
			else
				return password;

		case 3: // locale
			return new XLocale( application.getLocaleManager().getLocale(), "" );
			
		case 4: // look and feel
			return application.getLookAndFeelManager().getCurrentLookAndFeel();
			
		case 5: // remember password
			// Gated by the preferences setting here, whereas isRememberPassword is gated by single
			// sign-on.
			return rememberPassword && application.getPreferencesManager().isAllowRememberPassword();
		}
		return null;
	}

	public void updateObject( int objectId, Object newObject )
	{
		switch ( objectId )
		{
		case 0: // service
			if ( newObject instanceof Service )
				service = (Service) newObject;
			// A new service ticket is requested even when the new value is not a Service.
			loginModule.generateSSOServiceTicket();
			break;

		case 1: // user
			if ( newObject instanceof String )
				userName = (String) newObject;
			break;

		case 2: // password
			// Null clears the password; any other non-String value leaves it unchanged.
			if ( newObject == null )
				password = "";
			else if ( newObject instanceof String )
				password = (String) newObject;
			break;
		case 3: // locale
			if ( newObject instanceof XLocale )
			{	
				try
				{
					application.getLocaleManager().changeLocale( ((XLocale) newObject).getLocale() );
				}
				catch( Exception ex )
				{
					// a failed locale change is ignored
				}
			}			
			break;
			
		case 4: // look and feel
			if ( newObject instanceof LookAndFeelInstaller )
			{
				application.getLookAndFeelManager().setLookAndFeel( ((LookAndFeelInstaller)newObject).id );
				// The login module readjusts only after the new look and feel has been set.
				loginModule.adjustLandF();
			}
			break;
		case 5: // remember password
			if ( newObject instanceof Boolean )
				rememberPassword = (Boolean) newObject;
			break;
		}

		loginModule.setComponentState();
	}
}

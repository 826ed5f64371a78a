package com.zalvorio.AddIns.UCSC;

import com.zalvorio.ClientServer.Data.SecurityAdmin.DefaultPasswordPolicy;

/**
	Server-side password policy implementing the UCSC password rules
*/
public class UCSCPasswordPolicy extends DefaultPasswordPolicy{
	
	public UCSCPasswordPolicy(){
			
	}
	//implementation
	//***************************Password Policy********************************
	/**
	* Does the passed in password conform to Policy
	* @return true if the password conforms, false if it is null or does not conform
	*/
	public boolean passwordConformsToPolicy(String password){
		// Rules: no spaces, 1 to 30 characters after trimming, at least two character classes; 2
		// classes need 10 characters, 3 or 4 need 8.
		if(password==null){
			return false;
		}
		//Here you implement your password rules
		//Minimum is to exists 
		//UCSC rules
		//If password has characters from 3 or 4 classes of 1>lower 2>caps 3>spaceless special chars 4>digits then 8 characters
		//Classes = 2 then 10 characters
		//Otherwise password invalid
		if(password.trim().length()==0)
		{
			return false;
		}
		//No spaces allowed
		if (password.contains(" "))
		{
			// Any space fails, which also means trim only ever removes other leading or trailing
			// whitespace.
			return false;
		}
		//Limit to 30 chars
		if(password.trim().length()>30){
			return false;
		}
		//1>lower 2>caps 3>digits 4spaceless special chars
		boolean containsLower=false;
		boolean containsUpper=false;
		boolean containsDigit=false;
		boolean containsSpecial=false;
	    // Any character that is not lower, upper or digit counts as special, including tabs and
	    // non-Latin symbols.
	    for(int i =0;i<=password.trim().length()-1;i++) 
	    { 
	        if(Character.isLowerCase(password.charAt(i)))
	    	{ 
	           containsLower=true;
	        }
	        else if(Character.isUpperCase(password.charAt(i))) 
	        { 
	           containsUpper=true; 
	        }
	        else if(Character.isDigit(password.charAt(i)))
	        { 
	           containsDigit=true;
	        }
	        else
	        { 
			   containsSpecial=true;
	        } 
	    }
		//Count number of true
		int trues =0;
		if(containsLower)
		{
			trues++;
		}
		if(containsUpper)
		{
			trues++;
		}
		if(containsDigit)
		{
			trues++;
		}
		if(containsSpecial)
		{
			trues++;
		}
		if(trues<2)
		{
			return false;
		}
		// Example: "abcdefgh12" has 2 classes and 10 characters and passes; "abcdef12" has 8 and
		// fails.
		if(trues==2 && password.trim().length()<10)
		{
			return false;
		}			
		//Minimum of 8 characters
		if(password.trim().length()<8)
		{
			// With 3 or 4 classes, 8 characters is enough: "Abcdef1!" passes.
			return false;
		}
		return true;
	}
	/**
	* Supply a description of the password policy
	*/
	public String getPolicyDescription(){
		return "Password character sets are 1> lower case 2> upper case 3> numbers 4> special characters (?>&! etc)\n"
		 + "If password contains charcters from 3 or 4 sets, minimum password length  is 8\n"
		 + "If password contains characters from 2 sets, minimum password length is 10\n"
		 + "Otherwise password is invalid";
	}
	/**
	* Get the initial password used for either starting or resetting a password
	* @return password Start point for a password
	*/
	public String getInitialPassword(){
		//UCSC - start off with zalvorio password
 		return "zalvorio111";
	}	
}

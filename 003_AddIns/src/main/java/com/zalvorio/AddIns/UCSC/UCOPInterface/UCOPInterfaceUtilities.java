/*
 * Converts between Dates and six-digit yyMMdd strings, reading a leading 9 as 19xx and any other
 * digit as 20xx, e.g. "980315" is 15 March 1998 and "050101" is 1 January 2005.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UCOPInterfaceUtilities
{
	public static Date getDate(String dateS)
	{
		try
		{
			// Null, wrong-length or unparseable input yields the current date.
			if (dateS == null || dateS.length() != 6)
				return new Date();
			if (dateS.startsWith("9"))
				dateS = "19" + dateS;
			else
				dateS = "20" + dateS;
			return new SimpleDateFormat("yyyyMMdd").parse(dateS);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return new Date();
		}
	}

	public static String getDateAsString(Date date)
	{
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			return df.format(date).substring(2);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "090909";
		}
	}

}

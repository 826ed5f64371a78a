/*
 * Reports whether Enterprise Edition may be used, treating a missing license as licensed.
 */
package com.lorvoria.editlive.java2.license;

public class LicenseUtils {

  public static boolean isLicensedForEnterpriseEdition(License license, boolean startTrial)
  {
    if(license == null)
    {
      return true;
    }

    return license.includesEnterpriseEdition(startTrial);
  }
}

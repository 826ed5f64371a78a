/*
 * Holds one license's settings, given directly or read from a Hashtable of attribute names to
 * string values, and answers questions about them mostly from the key's leading characters and the
 * domain string. Timed licenses carry their expiry date as the last eight characters of the
 * domain, which TimedDomainParser reads for the warning and days-left checks. The Enterprise
 * Edition answer falls back to a trial recorded in the editor registry and may show a dialog while
 * doing so, or store the message in UIUtils when testing mode is on. ServerRegister overwrites the
 * MathML and Enterprise Edition flags with what the key itself proves.
 */
package com.lorvoria.editlive.java2.license;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.RegistryUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class License
{
    private String _accountID;
    private String _organization;
    private String _domain;
    private String _key;
    private String _activationURL;
    private boolean _forcedActivation;
    private boolean _allowMathML = false;
    private String _version;
    private boolean _includesEnterpriseEdition;
    /**
     * -1 means no timed expiry warning; both constructors start here and only a parseable
     * timedWarningPeriod attribute changes it.
     */
    private int _warningPeriod;

    private static final Log log = LogFactory.getLog(License.class);


    public License(String accountid, String activationurl, String domain, boolean forceActivation, String key, String organization)
    {
        _domain = "";
        _key = "";
        _warningPeriod =  -1;
        _accountID = accountid;
        _activationURL = activationurl;
        _domain = domain;
        _forcedActivation = forceActivation;
        _key = key;
        _organization = organization;
    }

    /**
     * Attribute names match case-insensitively and unknown names are ignored. Values are cast to
     * String, so a non-String value throws ClassCastException. Hashtable enumeration order is
     * unspecified, so if both productivityPack and enterpriseEdition are present, whichever is
     * enumerated last sets the flag.
     */
    public License(Hashtable license)
    {
        _domain = "";
        _key = "";
        _warningPeriod =  -1;
        for(Enumeration eLicense = license.keys(); eLicense.hasMoreElements();)
        {
            String sKey = (String)eLicense.nextElement();
            if(sKey.equalsIgnoreCase("domain"))
            {
                _domain = (String)license.get(sKey);
                continue;
            }
            if(sKey.equalsIgnoreCase("activationURL"))
            {
                _activationURL = (String)license.get(sKey);
                continue;
            }
            if(sKey.equalsIgnoreCase("licensee"))
            {
                _organization = (String)license.get(sKey);
                continue;
            }
            if(sKey.equalsIgnoreCase("forceActive"))
            {
                _forcedActivation = "true".equalsIgnoreCase((String)license.get(sKey));
                continue;
            }
            if(sKey.equalsIgnoreCase("accountID"))
            {
                _accountID = (String)license.get(sKey);
                continue;
            }
            if(sKey.equalsIgnoreCase("key"))
            {
                // Surrounding whitespace is removed so the prefix checks below see the key's first
                // real character.
                _key = ((String)license.get(sKey)).trim();
                continue;
            }
            if(sKey.equalsIgnoreCase("eqeditor"))
            {
                _allowMathML = "true".equalsIgnoreCase((String)license.get(sKey));
                continue;
            }
            if(sKey.equalsIgnoreCase("productivityPack") ||
                    sKey.equalsIgnoreCase("enterpriseEdition"))
            {
                _includesEnterpriseEdition = "true".equalsIgnoreCase((String)license.get(sKey));
                continue;
            }
            if(sKey.equalsIgnoreCase("timedWarningPeriod"))
                try
                {
                    _warningPeriod = Integer.parseInt((String)license.get(sKey));
                }
                catch(NumberFormatException e)
                {
                    log.warn("Unable to parse trial warning period, warning message will not be shown");
                }
        }
    }

    public boolean isLocalHostLicense()
    {
        return _domain.equalsIgnoreCase("localhost");
    }

    /**
     * No activation for an empty key, keys starting with 0, 5, 6 or 9, keys starting with 4A or 4B
     * in either case, or watermark keys. For example "2F31" or "4F31" needs activation, while
     * "4a31" does not.
     */
    public boolean requiresActivation()
    {
        return !getKey().equals("") && !getKey().startsWith("0") && !getKey().startsWith("5") && !getKey().startsWith("6") && !getKey().startsWith("9") && !getKey().toUpperCase().startsWith("4A") && !getKey().toUpperCase().startsWith("4B") && !isWatermarkLicense();
    }

    public String getAccountID()
    {
        return _accountID;
    }

    public String getActivationURL()
    {
        return _activationURL;
    }

    public String getDomain()
    {
        return _domain;
    }

    public String getKey()
    {
        return _key;
    }

    public String getOrganization()
    {
        return _organization;
    }

    public boolean isActivationForced()
    {
        return _forcedActivation;
    }

    public boolean allowsMathML()
    {
        return _allowMathML;
    }

    void setAllowsMathML(boolean allowMathML)
    {
        _allowMathML = allowMathML;
    }

    public boolean isWatermarkLicense()
        //Watermark ELJ licenses start with '8'. All other ELJ licenses do not.
    {
        String key = getKey();
        // An empty key is never a watermark license.
        if(key.length() > 0)
            return key.charAt(0) == '8';
        else
            return false;
    }

    public String getVersion()
    {
        return _version;
    }

    public void setVersion(String version)
    {
        _version = version;
    }

    public void setIncludesEnterpriseEdition(boolean includesEnterpriseEdition)
    {
        _includesEnterpriseEdition = includesEnterpriseEdition;
    }

    /**
     * Returns true at once when the flag is set. Otherwise it returns whether a 30-day trial for
     * "ProdPack6.0" on this domain is available, passing startTrial through to RegistryUtils.
     * Message 1537 is shown as a warning when a trial is available but not yet started, and
     * message 1527 as an error when a trial was requested but is unavailable. Any exception is
     * logged and yields false, since the flag is false on that path.
     */
    public boolean includesEnterpriseEdition(boolean startTrial)
    {
        if(_includesEnterpriseEdition)
            return _includesEnterpriseEdition;
        //check for an Enterprise Edition trial
        try
        {
            boolean hasTrial = hasEnterpriseEditionTrialStarted();
            boolean isProductivtyPackTrialAvailable = RegistryUtils.is30DayTrialAvailable("ProdPack6.0", getDomain(), startTrial);
            if(isProductivtyPackTrialAvailable && !hasTrial)
                if(UIUtils._testingMode)
                    UIUtils._message = Languages.getString(1537);
                else
                    JOptionPane.showMessageDialog(null, Languages.getString(1537), Languages.getString(1536), 2);
            if(startTrial && !isProductivtyPackTrialAvailable)
                if(UIUtils._testingMode)
                    UIUtils._message = Languages.getString(1527);
                else
                    JOptionPane.showMessageDialog(null, Languages.getString(1527), Languages.getString(1536), 0);
            return isProductivtyPackTrialAvailable;
        }
        catch(Exception e)
        {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
        }
        return _includesEnterpriseEdition;
    }

    public String toString()
    {
        // Builds an XML-like license element; the enterpriseEdition attribute calls
        // includesEnterpriseEdition(false), so formatting may query the registry and show the
        // trial dialog.
        return (new StringBuffer()).append("<license accountID=\"").append(getAccountID()).append("\" activationURL=\"").append(getActivationURL()).append("\" domain=\"").append(getDomain()).append("\" forceActive=\"").append(isActivationForced()).append("\" key=\"").append(getKey()).append("\" licensee=\"").append(getOrganization()).append("\" eqEditor=\"").append(allowsMathML()).append("\" enterpriseEdition=\"").append(includesEnterpriseEdition(false)).append("\" />").toString();
    }

    public boolean hasEnterpriseEditionTrialStarted()
    {
        try
        {
            // The registry entry is "ProdPack6.0-" plus the domain, the same product id used for
            // the trial check; any lookup failure counts as no trial started.
            String trialType = (new StringBuffer()).append("ProdPack6.0").append("-").append(getDomain()).toString();
            AbstractRegistry registry = EditorCommandHandler.getRegistry();
            boolean hasTrial = registry.contains(trialType);
            return hasTrial;
        }
        catch(Exception e)
        {
            log.debug("Unable to detect Enterprise Edition trial, denying access", e);
        }
        return false;
    }

    public boolean isTimedLicense()
    {
        String key = getKey().toUpperCase();
        // Compared on the upper-cased key, so "4b" also counts as timed.
        return key.startsWith("9") || key.startsWith("4B") || key.startsWith("09");
    }

    public boolean showTimedExpiryWarning()
    {
        // A warning is due only for timed keys with a configured period; with a period of 14 it
        // returns true at 10 days left and false at 20.
        if(isTimedLicense() && _warningPeriod > -1)
        {
            TimedDomainParser timedDomain = new TimedDomainParser(_domain);
            int daysLeft = timedDomain.getDaysLeft();
            return daysLeft <= _warningPeriod;
        }
        return false;
    }

    public int getTimedLicenseDaysRemaining()
    {
        // Does not check isTimedLicense; a domain without a trailing date is logged by
        // TimedDomainParser and measured from the current time.
        TimedDomainParser timedDomain = new TimedDomainParser(_domain);
        return timedDomain.getDaysLeft();
    }
}

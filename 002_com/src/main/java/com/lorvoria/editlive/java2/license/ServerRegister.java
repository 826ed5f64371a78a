/*
 * Validates a License against the page's parent domain by recomputing an MD5-based hash and
 * comparing it with the key. checkLicense picks the license type from the key's first one or two
 * hex characters and applies that type's domain rule, then checkKey tries each known product
 * version and variant until a pre-hash string's digest matches the key after its first four
 * characters. Some types also need a per-machine local license stored in the registry, and timed
 * types need an unexpired date in the domain. Results are 1 for valid and 0 for invalid; failed
 * domain, key, version and expiry checks leave a localized reason in getErrorMessage, and a
 * successful checkKey copies the key's MathML and Enterprise Edition entitlements onto the
 * License.
 */
package com.lorvoria.editlive.java2.license;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.languages.Languages;

import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.tools.crypt.Md5;

public class ServerRegister
{
    /**
     * These hold upper-cased, trimmed copies made by the constructor; _key keeps only hex digits.
     */
    String _domain;
    String _parentDomain;
    String _company;
    String _key;
    /**
     * Fixed suffix built in the static block and appended to both the license pre-hash string and
     * the local-license hash input.
     */
    static final String eljDummy;
    /**
     * Tried in this order by detectLicenseTypeFromKey, newest first.
     */
    private static final String[] ELJ_VERSION_LIST = {
        "6.0", "5.0", "4.0", "3.0", "2.0", "1.0"
    };
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.license.ServerRegister");
    private String _errorMessage;
    private License _license;
    private AbstractRegistry _registry;

    public ServerRegister(AbstractRegistry registry, License license, String strParentDom)
    {
        _license = license;
        _company = license.getOrganization();
        // _company may stay null; getPreHashString then appends the text "null".
        if(_company != null)
            _company = _company.toUpperCase(Locale.ENGLISH).trim();
        _domain = license.getDomain().toUpperCase(Locale.ENGLISH).trim();
        // Dropping non-hex characters means dashes or spaces in the entered key do not affect
        // hashing or the prefix switch in checkLicense.
        _key = reduceToHex(license.getKey().toUpperCase(Locale.ENGLISH));
        _parentDomain = strParentDom.toUpperCase(Locale.ENGLISH).trim();
        log.debug((new StringBuffer()).append("Company: ").append(_company).toString());
        log.debug((new StringBuffer()).append("sDomain: ").append(_domain).toString());
        log.debug((new StringBuffer()).append("sKey: ").append(_key).toString());
        log.debug((new StringBuffer()).append("sParentDom: ").append(_parentDomain).toString());
        _registry = registry;
    }

    static String reduceToHex(String input)
    {
        // Example: "ab-12 z" becomes "AB-12 Z" and then "AB12".
        return Pattern.compile("[^0-9A-F]").matcher(input.toUpperCase()).replaceAll("");
    }

    /**
     * type is the license type word placed into the pre-hash string.
     */
    int checkKey(String type)
    {
        License detectedLicense = detectLicenseTypeFromKey(type);
        if(detectedLicense == null)
        {
            _errorMessage = Languages.getString(1189, _domain);
            log.debug("Key doesn't match.");
            return 0;
        }
        
        log.debug("Using ELJ Licensing");        
        String version = "6.0";
        // Older-version keys are still detected so the user gets message 1190 naming both versions
        // instead of a plain mismatch.
        if(!detectedLicense.getVersion().equals(version))
            return incorrectVersionLicensed(version, detectedLicense);
        // The key, not the declared attribute, decides Enterprise Edition: a mismatch is logged
        // and the License is overwritten with the key's value.
        if(detectedLicense.includesEnterpriseEdition(false) != _license.includesEnterpriseEdition(false))
        {
            if(detectedLicense.includesEnterpriseEdition(false))
            {
                log.warn("License supports the Enterprise Edition but does not include enterpriseEdition=\"true\".");
            } else
            {
                log.error("License claims to include the Enterprise Edition but the key does not include the Enterprise Edition component.");
            }
            _license.setIncludesEnterpriseEdition(detectedLicense.includesEnterpriseEdition(false));
        }
        checkMathMLSupport(detectedLicense);
        log.debug((new StringBuffer()).append("Valid license detected as: ").append(detectedLicense).toString());
        return 1;
    }

    private int incorrectVersionLicensed(String version, License detectedLicense)
    {
        log.error((new StringBuffer()).append("Incorrect license version. This is version '").append(version).append("' but license is for version '").append(detectedLicense.getVersion()).append("'.").toString());
        String versions[] = {
            detectedLicense.getVersion(), version
        };
        _errorMessage = Languages.getString(1190, versions);
        return 0;
    }

    private void checkMathMLSupport(License detectedLicense)
    {
        // Same reconciliation for MathML; the warning is skipped for Enterprise Edition keys
        // because the PRODUCTIVITY variant grants MathML too.
        if(detectedLicense.allowsMathML() != _license.allowsMathML())
        {
            if(detectedLicense.allowsMathML())
            {
                if(!detectedLicense.includesEnterpriseEdition(false))
                    log.warn("License supports the equation editor but does not include eqEditor=\"true\".");
            } else
            {
                log.error("License claims to include the equation editor but the key does not include the equation editor component.");
            }
            _license.setAllowsMathML(detectedLicense.allowsMathML());
        }
    }

    String getPreHashString(String type, String version, String dummy, String variant)
    {
            // Order matters for the hash: version "6.0", type "UNLIMITED", company "CO", domain
            // "HOST" and variant "MATHML" give "6.0UNLIMITEDCOHOSTMATHML" followed by the fixed
            // suffix.
            return (new StringBuffer()).append(version).append(type).append(_company).append(_domain).append(variant).append(dummy).toString();
    }

    private boolean keyMatchesExpectedForString(String expectedString)
    {
        String expectedHash = generateHashForString(expectedString);
        // The first four key characters are not hashed; a shorter key cannot match, and one of
        // exactly four leaves an empty string, which never equals the 12-character hash.
        if(_key.length() < 4)
            return false;
        return expectedHash.equalsIgnoreCase(_key.substring(4));
    }

    String generateHashForString(String prehashString)
    {
        Md5 md5 = new Md5(prehashString);
        md5.processString();
        // Only the first 12 digest characters are compared with the key.
        String sGeneratedKey = md5.getStringDigest().substring(0, 12);
        return sGeneratedKey;
    }

    public int checkLicense() throws UnableToReadRegistryException
    {
        int bReturn = 0;
        int type = 0;
        char firstCharacter;
        // An empty key maps to 'z', which no case handles, so the result stays 0.
        if(_key != null && _key.length() > 0)
            firstCharacter = _key.charAt(0);
        else
            firstCharacter = 'z';
        // Keys starting with 7 or A to F reach the default branch and return 0 without an error
        // message.
        switch(firstCharacter)
        {
        case 48: // '0'
            // 09 is a custom timed key and 0F a custom key; any other second character returns 0.
            switch(_key.charAt(1))
            {
            case 57: // '9'
                bReturn = checkTimedKey("CUSTOMTIMED");
                break;

            case 70: // 'F'
                bReturn = checkKey("CUSTOM");
                break;

            default:
                break;
            }
            break;

        case 51: // '3'
            // Keys starting with 3 are valid only on the DEVELOPER domain and also need a matching
            // local license.
            if(_domain.equalsIgnoreCase("DEVELOPER"))
            {
                type = checkKey("");
                if(type != 0)
                    bReturn = isLegalLocal(type);
            } else
            {
                reportIncorrectDomain(_domain);
            }
            break;

        case 55: // '7'
        default:
            break;

        case 52: // '4'
            switch(_key.charAt(1))
            {
            case 65: // 'A'
                if(_domain.equalsIgnoreCase("LOCALAPPLICATION"))
                    bReturn = checkKey("APPUNLIMITED");
                else
                    reportIncorrectDomain(_domain);
                break;

            case 66: // 'B'
                // Timed application keys carry the date after LOCALAPPLICATION, so only the prefix
                // is compared and the error message drops the eight date characters.
                if(_domain.startsWith("LOCALAPPLICATION"))
                    bReturn = checkTimedKey("APPUNLIMITED");
                else
                    reportIncorrectDomain(_domain.substring(0, _domain.length() - 8));
                break;

            case 70: // 'F'
                if(_domain.equalsIgnoreCase("LOCALAPPLICATION"))
                {
                    type = checkKey("");
                    if(type != 0)
                        bReturn = isLegalLocal(type);
                } else
                {
                    reportIncorrectDomain(_domain);
                }
                break;

            default:
                break;
            }
            break;

        case 53: // '5'
            // Subdomains allowed and no local license needed.
            if(isCorrectDomain(true, false))
                bReturn = checkKey("SUBDOMUNLIMITED");
            break;

        case 54: // '6'
            // Needs an exact domain match and no local license.
            if(isCorrectDomain(false, false))
                bReturn = checkKey("UNLIMITED");
            break;

        case 56: // '8'
            // Watermark keys skip the domain check entirely.
            bReturn = checkKey("DEMOWATERMARK");
            break;

        case 57: // '9'
            // The domain rule ignores the trailing date; checkTimedKey then checks that date.
            if(isCorrectDomain(true, true))
                bReturn = checkTimedKey("UNLIMITED");
            break;

        case 49: // '1'
            // Keys starting with 1 and 2 are the subdomain and exact-domain forms that also
            // require a matching local license in the registry.
            if(isCorrectDomain(true, false))
            {
                type = checkKey("SUBDOM");
                if(type != 0)
                    bReturn = isLegalLocal(type);
            }
            break;

        case 50: // '2'
            if(isCorrectDomain(false, false))
            {
                type = checkKey("");
                if(type != 0)
                    bReturn = isLegalLocal(type);
            }
            break;
        }
        log.debug((new StringBuffer()).append("ServerRegister returns: ").append(bReturn).toString());
        return bReturn;
    }

    /**
     * Expiry is checked only after the hash matches; message 1188 names the domain without its
     * eight date characters.
     */
    int checkTimedKey(String typeString)
    {
        int type = checkKey(typeString);
        if(type != 0)
        {
            TimedDomainParser timedDomain = new TimedDomainParser(_domain);
            if(timedDomain.hasExpired())
            {
                _errorMessage = Languages.getString(1188, _domain.substring(0, _domain.length() - 8));
                return 0;
            } else
            {
                return type;
            }
        } else
        {
            return type;
        }
    }

    /**
     * Returns 1 only when the registry holds a non-empty Component ID and the given local license
     * equals, ignoring case, the hash of the domain plus that id; otherwise 0.
     */
    public static int isLegalLocal(String license, String sDomain, AbstractRegistry registry) throws UnableToReadRegistryException {
        int returnVal = 0;
        String machineID = registry.getProperty("Component ID");
        if(!machineID.equals("") && !license.equals("") && license.equalsIgnoreCase(getExpectedLocalLicense(sDomain, machineID)))
        {            
            returnVal = 1;
        }
        return returnVal;
    }

    static String getExpectedLocalLicense(String sDomain, String machineID)
    {
        // Hash input is domain, machine id, then the fixed suffix; the first 12 digest characters
        // form the expected value.
        Md5 md5 = new Md5((new StringBuffer()).append(sDomain).append(machineID).append(eljDummy).toString());
        md5.processString();
        String expectedComponentId = md5.getStringDigest().substring(0, 12);
        return expectedComponentId;
    }

    /**
     * checkKey and the static check each yield only 0 or 1, and this is called only with a nonzero
     * type, so it returns 1 exactly when the stored License_<domain> entry matches this machine.
     */
    int isLegalLocal(int type) throws UnableToReadRegistryException
    {
        int local = 0;
        String license = _registry.getProperty((new StringBuffer()).append("License_").append(_domain).toString());
        log.debug((new StringBuffer()).append("Local license: ").append(license).toString());
        // An empty stored entry means no local license, so local stays 0 and the check fails.
        if(!license.equals(""))
            local = isLegalLocal(license, _domain, _registry);
        log.debug((new StringBuffer()).append("Local licensed for: ").append(local).toString());
        if(local == type)
        {
            return type;
        } else
        {
            log.debug("Incorrect local license type.");
            return 0;
        }
    }

    public License detectLicenseTypeFromKey(String licenseType)
    {
        License license = null;
        // Stops at the first version whose hash matches; null means no version and variant
        // matched.
        for(int i = 0; license == null && i < ELJ_VERSION_LIST.length; i++)
            license = detectLicenseForVersionFromKey(licenseType, ELJ_VERSION_LIST[i], eljDummy);
        return license;
    }

    private License detectLicenseForVersionFromKey(String licenseType, String versionToTest, String dummy)
    {
        // Each variant is hashed in turn; PRODUCTIVITY grants Enterprise Edition and MathML,
        // MATHML grants MathML only, and the empty variant grants neither.
        String variants[] = {
            "", "MATHML", "PRODUCTIVITY"
        };
        int variantCount = variants.length;
        for(int i = 0; i < variantCount; i++)
        {
            String preHash = getPreHashString(licenseType, versionToTest, dummy, variants[i]);
            if(keyMatchesExpectedForString(preHash))
            {
                // The detected License carries the account id, normalized key and company, with no
                // activation URL or domain.
                License license = new License(_license.getAccountID(), null, null, false, _key, _company);
                license.setVersion(versionToTest);
                if(variants[i].equals("PRODUCTIVITY"))
                {
                    license.setIncludesEnterpriseEdition(true);
                    license.setAllowsMathML(true);
                } else
                if(variants[i].equals("MATHML"))
                    license.setAllowsMathML(true);
                return license;
            }
        }

        return null;
    }

    public String getErrorMessage()
    {
        return _errorMessage;
    }

    static
    {
        // Built at class load; changing it changes every expected key hash and local-license hash.
        StringBuffer dummyBuff = new StringBuffer();
        dummyBuff.append('P');
        dummyBuff.append('L');
        dummyBuff.append('A');
        dummyBuff.append('C');
        dummyBuff.append('E');
        dummyBuff.append('H');
        dummyBuff.append('O');
        dummyBuff.append('L');
        dummyBuff.append('D');
        dummyBuff.append('R');
        eljDummy = dummyBuff.toString();
    }

    public boolean isCorrectDomain(boolean bAllowSubdomains, boolean isTimedLicense)
    {
        String domain;
        boolean result;
        domain = _domain;
        // A timed domain ends with an eight-character date that is removed before comparing; a
        // domain of eight characters or fewer is compared whole.
        if(isTimedLicense && domain.length() > "YYYYmmDD".length())
            domain = domain.substring(0, domain.length() - "YYYYmmDD".length());
        if(bAllowSubdomains)
        {
            log.debug("Checking domain with subdomains allowed.");
            // The subdomain form accepts any parent domain ending with the licensed one, such as
            // parent SUB.HOST against licensed HOST.
            result = _parentDomain.endsWith(domain);
        } else
        {
            log.debug("Checking domain with subdomains not allowed.");
            result = domain.equals(_parentDomain);
        }
        if(!result)
            reportIncorrectDomain(domain);
        return result;
    }

    private void reportIncorrectDomain(String expectedDomain)
    {
        // Message 1187 receives the expected domain and then the parent domain.
        String[] args = { expectedDomain, _parentDomain };
        _errorMessage = Languages.getString(1187, args);
        log.warn((new StringBuffer()).append("License is not valid because domain does not match. Expected: ").append(expectedDomain).append(" but was: ").append(_parentDomain).append(".").toString());
    }
}

package com.lorvoria.editlive.java2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.util.LocaleUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class URLUtils
{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.URLUtils");

    private URLUtils()
    {
    }

    /**
     * Combines a URL and a relative URL, returning the absolute URL.
     * A relative URL can be from a different domain or an entirely
     * different path.
     * 
     * @param base The base URL, or null to use the relative URL as is
     * @param relativeURLString The relative URL (an absolute URL or a
     * different domain is allowed)
     * 
     * @return The absolute URL, or null if it could not be created.
     */
    public static URL combineURL(final URL base, final String relativeURLString)
    {
        // A null base passes the string straight to new URL; any malformed result is logged and
        // gives null.
        String absoluteURLString = base == null ? relativeURLString : combineURL(base.toExternalForm(), relativeURLString);
        URL absoluteURL = null;
        try 
        {
            absoluteURL = new URL(absoluteURLString);
        }
        catch (MalformedURLException mue) 
        {
            log.debug("Failed to create URL from string: " + relativeURLString + " on base: " + base, mue);
        }
        return absoluteURL;
    }

  
    /**
     * Combines a URL and a relative URL, returning the absolute URL.
     * A relative URL can be from a different domain or an entirely
     * different path.
     * 
     * @param absoluteURLString The base URL
     * @param relativeURLString The relative URL (an absolute URL or a
     * different domain is allowed)
     * 
     * @return The absolute URL.
     */
    public static String combineURL(String absoluteURLString, String relativeURLString)
    {
        if (relativeURLString == null)
        	return null;
    	
    	if (relativeURLString.equals(""))
    		return absoluteURLString; 

    	// Any colon marks the string as already absolute, so "mailto:x" or "a:b" is returned
    	// unchanged.
    	if(relativeURLString.indexOf(":") >= 0){
    	    return relativeURLString;
    	}
    
        if(absoluteURLString.equalsIgnoreCase("http:")){
            return relativeURLString;
        }
        
        // Add the / to absoluteURLString if necessary.
        if (!absoluteURLString.endsWith("/") && absoluteURLString.indexOf("/") >= 0)
        {
            if(absoluteURLString.indexOf(".", absoluteURLString.lastIndexOf("/")) < 0){
                absoluteURLString += "/";
            }
        }
        
        // Read before the trim below, so a leading space sends the string to the default case.
        char	cFirstChar = relativeURLString.charAt(0);
        URL	uAbsoluteURL;
        String	sURLToReturn = "";
        
        if(relativeURLString.toLowerCase().startsWith("file:")){
        	return relativeURLString;
        }

        relativeURLString = relativeURLString.trim();
        
        String	sURL;
        try
        {
            uAbsoluteURL = new URL (absoluteURLString); 
            sURL = uAbsoluteURL.toString();
            
            // The query is cut from the base so it never ends up in front of the relative part.
            if (sURL.indexOf("?") > 0)
                sURL = sURL.substring(0,sURL.indexOf("?"));
            
            // Append a trailing slash when the URL has an empty path
            if (uAbsoluteURL.getPath().equalsIgnoreCase(""))
            {
                sURL += "/";
            }
        }
        catch (Exception ex)
        {
            log.error("Exception caught in URLUtils: ",ex);
            return "";
        }
            
        switch (cFirstChar)
        {
        case '.':
            // Resolve "../" and "./" against the base directory.
            if(sURL.lastIndexOf('.') > sURL.lastIndexOf('/')){
    			sURL = sURL.substring(0, sURL.lastIndexOf('/'));
    		}
    		if(sURL.charAt(sURL.length()-1)=='/'){
    			sURL = sURL.substring(0, sURL.length()-1);
    		}
        	while(relativeURLString.startsWith("../")){
        		// Climbing past the host would reach the "//" after the scheme, so an empty string
        		// is returned.
        		if(sURL.charAt(sURL.lastIndexOf('/')-1)=='/'){
        		    return new String();
        		}
        		sURL = sURL.substring(0,sURL.lastIndexOf('/'));
        		relativeURLString = relativeURLString.substring(relativeURLString.indexOf('/')+1);
        	}
        	if(relativeURLString.startsWith("./")){
        	    relativeURLString = relativeURLString.substring(relativeURLString.indexOf('/')+1);
        	}
            sURLToReturn = sURL +"/"+ relativeURLString;
            break;
            
        case '/':
            // Root-relative: protocol and authority (host, port, user info) are kept and the base
            // path is dropped.
            if (uAbsoluteURL.getAuthority() != null)
            {
                sURLToReturn = uAbsoluteURL.getProtocol()
                            + "://" 
                            + uAbsoluteURL.getAuthority()
                            + relativeURLString;
            }
            else
            {
                sURLToReturn = uAbsoluteURL.getProtocol()
                            + "://" 
                            + relativeURLString;
            }

            break;

        default:
            // If we have a doc type assume it isn't a folder, else assume it is.

            if (sURL.lastIndexOf('.') < sURL.lastIndexOf('/'))
            {
                sURLToReturn = sURL + relativeURLString;
            }
            else
            {
                sURLToReturn = sURL.substring(0,sURL.lastIndexOf('/') + 1) + relativeURLString;
            }

            break;
        }

        return sURLToReturn;
    }

    /** Array indicating whether a character can be used un-encoded */
    static BitSet dontNeedEncoding;
    
    /** The gap between lower and upper case characters */
    static final int caseDiff = ('a' - 'A');
    
    /** String representation of the default encoding */
    static String dfltEncName = null;

    static{
        /* Letters, digits and the RFC 2396 marks - _ . ! ~ * ' ( ),
         * plus ':' and '/', are left unencoded.
         */
    
        dontNeedEncoding = new BitSet(256);
        int i;
        for (i = 'a'; i <= 'z'; i++)
        {
            dontNeedEncoding.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++)
        {
            dontNeedEncoding.set(i);
        }
        for (i = '0'; i <= '9'; i++)
        {
            dontNeedEncoding.set(i);
        }
    
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
        dontNeedEncoding.set('~');
        dontNeedEncoding.set('!');
        dontNeedEncoding.set('(');
        dontNeedEncoding.set(')');
        
        dontNeedEncoding.set(':');
        dontNeedEncoding.set('/');
        dontNeedEncoding.set('\'');

        dfltEncName = System.getProperty("file.encoding");
    }

    /**
     * Encodes a string, leaving the characters listed above unencoded.
     * This uses the file.encoding system property for character encoding.
     * 
     * @param s the string to encode
     * @returns the encoded string
     */
    public static String encode(String s) {
        String str = null;
        str = encode(s, dfltEncName);
        return str;
    }
    
    /**
     * Encodes a string, leaving the characters listed above unencoded.
     *  
     * @param s the string to encode
     * @param enc The name of a supported character encoding.
     * @returns the encoded string
     */
    public static String encode(String s, String enc) {
        return encode(s, dontNeedEncoding, enc);
    }
    
    /**
     * Characters in safe are copied as they are; all others are encoded with enc and written as
     * "%XX" per byte, so "é" in UTF-8 gives "%C3%A9". A null safe or enc falls back to the
     * defaults.
     */
    public static String encode(String s, BitSet safe, String enc) {
        if (s == null) {
            return null;
        }
        
        // If safe is null, use dontNeedEncoding.
        if (safe == null) {
            safe = dontNeedEncoding;
        }
        
        // If enc is null, use file.encoding.
        if (enc == null) {
            enc = System.getProperty("file.encoding");            
        }         
        
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;
        // This is only the starting capacity; the byte stream grows as needed.
        int maxBytesPerChar = 10;
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
        OutputStreamWriter writer;
        
        try {
            writer = new OutputStreamWriter(buf, enc);
        } 
        catch (Exception e) {
            log.warn("Unsupported encoding.", e);
            // An unsupported enc falls back to the platform default charset for this writer.
            writer = new OutputStreamWriter(buf);
        }
        
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (safe.get(c)) {
                out.append((char)c);
                wroteUnencodedChar = true;
            } 
            else {
                try {
                    // Don't reinitialize the writer unnecessarily.
                    if(wroteUnencodedChar){
                        writer = new OutputStreamWriter(buf, enc);
                        wroteUnencodedChar = false;
                    }

                    writer.write(c);
                    // For high order surrogates, need to put 'em
                    // together.
                    if (c >= 0xD800 && c <= 0xDBFF)
                    {
                        if ( (i+1) < s.length())
                        {
                            int d = (int)s.charAt(i+1);
                            if (d >= 0xDC00 && d <= 0xDFFF)
                            {
                                writer.write(d);
                                i++;
                            }
                        }
                    }
                    
                    writer.flush();
                } 
                catch(IOException e) {
                    // A character that fails to encode is dropped from the output, and its partial
                    // bytes are discarded.
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                // The shared buffer must be emptied so the next character's bytes are not written
                // twice.
                buf.reset();
                needToChange = true;
            }
        }
        
        // When nothing was encoded, the input string itself is returned.
        return (needToChange? out.toString() : s);
    }

    /**
     * Decodes a <code>x-www-form-urlencoded</code> string which most
     * likely came from JavaScript's escape. The default encoding
     * (file.encoding) is used and the plus sign is treated as a space.
     * 
     * @param s the <code>String</code> to decode
     * @return the newly decoded <code>String</code> 
     */
    public static String decode(String s) {
        return decode(s, true);
    }

    /**
     * Decodes a string which most likely came from JavaScript's escape.
     * The default encoding (file.encoding) is used.
     * 
     * @param s the <code>String</code> to decode
     * @param plus Indicates if the plus sign should be left as a plus
     *             sign or encoded as a space.  Pass <code>true</code> If the
     *             URL Encoding used to encode the string follows the
     *             application/x-www-form-urlencoded rules.
     * @return the newly decoded <code>String</code> 
     */
    public static String decode(String s, boolean plus) {
        String str = null;
        try {
            str = decode(s, dfltEncName, plus);
        } 
        catch (UnsupportedEncodingException e) {
            // Ignore as dfltEncName should always be accepted
        }
        // Returns null if the default encoding name is rejected.
        return str;
    }

    /**
     * Decodes a string which most likely came from JavaScript's escape.
     * The plus sign is treated as a space.
     * 
     * @param s the <code>String</code> to decode
     * @param enc The name of a supported character encoding.
     * @return the newly decoded <code>String</code> 
     */
    public static String decode(String s, String enc)
        throws UnsupportedEncodingException
    {
        return decode(s, enc, true);        
    }
    
    /**
     * Decodes a string which most likely came from JavaScript's escape.
     * Both "%XX" byte escapes and "%uXXXX" character escapes are handled.
     * 
     * @param str the <code>String</code> to decode
     * @param enc The encoding to use for decoding the URL. If this is null
     * the encoding will default to the file.encoding system property. If it
     * is empty or an unknown encoding, an exception will be thrown.
     * @param plus Indicates if the plus sign should be left as a plus
     *             sign or encoded as a space.  Pass <code>true</code> If the
     *             URL Encoding used to encode the string follows the
     *             application/x-www-form-urlencoded rules.
     * @return the newly decoded <code>String</code> 
     */
    
    public static String decode(String str, String enc, boolean plus)
        throws UnsupportedEncodingException
    {
        // set enc to the default if null
        if (enc == null) {
            enc = dfltEncName;
        }
        
        if (str == null) {
            return null;
        }

        // With plus true, '+' becomes a space; otherwise it stays '+'.
        char plusCharacter = '+';
        if (plus)
            plusCharacter = ' ';

        boolean needToChange = false;
        StringBuffer sb = new StringBuffer();
        int numChars = str.length();
        int i = 0;

        // An empty enc is rejected even when the string contains no escapes.
        if (enc.length() == 0) {
            throw new UnsupportedEncodingException(
                "URLDecoder: empty string enc parameter");
        }
        // Each byte escape takes three characters, so numChars / 3 is the most bytes a run can
        // hold.
        byte[] bytes = new byte[numChars / 3];
        while (i < numChars) {
            char c = str.charAt(i);
            switch (c) {
            case '+':
                sb.append(plusCharacter);
                i++;
                needToChange = true;
                break;
            case '%':
                char next = str.charAt(i+1);
                if (next == 'u'){
                    // "%uXXXX" is four hex digits read as one UTF-16 unit, so "%u00E9" gives 'é'.
                    int num = Integer.parseInt(str.substring(i+2, i+6), 16);
                    i += 6;
                    if (i < numChars) {
                        c = str.charAt(i);
                    }
                    
                    sb.append((char)num);
                }else{
                    /*
                     * Starting from this spot the string with % encoding
                     * will be translated into the encoding passed in.
                     */
    
                    try {
                        int pos = 0;
    
                        // Consecutive "%XX" escapes are collected and decoded together, so a
                        // multi-byte sequence such as "%C3%A9" in UTF-8 becomes one character. A
                        // run stops at "%u" or at any other character.
                        while (((i + 2) < numChars) && (c == '%') && (str.charAt(i+1) != 'u')) {
                            bytes[pos++] = (byte) Integer.parseInt(str.substring(i+1,i+3), 16);
                            i += 3;
    
                            if (i < numChars) {
                                c = str.charAt(i);
                            }
                        }
    
                        /*
                         * A trailing, incomplete byte encoding such as "%x" will
                         * cause an exception to be thrown
                         */
                        if ((i < numChars) && (c == '%') && (str.charAt(i+1) != 'u')) {
                            throw new IllegalArgumentException(
                                "URLDecoder: Incomplete trailing escape (%) pattern");
                        }
                        
                        sb.append(new String(bytes, 0, pos, enc));
                    }
                    catch (NumberFormatException e) {
                        // Bad hex digits are reported as IllegalArgumentException with the
                        // position of the escape.
                        throw new IllegalArgumentException(
                        "URLDecoder: Illegal hex characters at position " + i + " in escape (%) pattern - "
                        + e.getMessage());
                    }
                }
                needToChange = true;
                break;
            default:
                sb.append(c);
                i++;
                break;
            }
        }
    
        return (needToChange ? sb.toString() : str);
    }
    
     /**
     *  Returns the spell check dictionary URL, either the configured one
     *  relative to the page URL, or a locale specific one relative to the
     *  download URL.
     */
    public static String getSpellCheckURL(EditorCommandHandler w){
        XMLConfig c = w.getConfig();
        String codeBaseStr = c.getItem("spellCheck.jar");
        
        // A configured dictionary is resolved against the page URL and takes precedence over the
        // locale choice.
        if (codeBaseStr != null && !"".equals(codeBaseStr))
            return combineURL(String.valueOf(w.getPageURL()), codeBaseStr);

        if (w.getDownloadURL() != null)
        {
            String downPath = w.getDownloadURL().toString();

            if (LocaleUtils.isLocale("sv"))
                return (combineURL(downPath,"dictionaries/sw_4_0.jar"));

            if (LocaleUtils.isLocale("es"))
                return (combineURL(downPath,"dictionaries/sp_4_0.jar"));

            // "pt_pt" is tested before "pt", so the more specific match wins if both apply.
            if (LocaleUtils.isLocale("pt_pt"))
                return (combineURL(downPath,"dictionaries/po_4_0.jar"));

            if (LocaleUtils.isLocale("pt"))
                return (combineURL(downPath,"dictionaries/pb_4_0.jar"));

            if (LocaleUtils.isLocale("nb"))
                return (combineURL(downPath,"dictionaries/no_4_0.jar"));

            if (LocaleUtils.isLocale("it"))
                return (combineURL(downPath,"dictionaries/it_4_0.jar"));

            if (LocaleUtils.isLocale("de"))
                return (combineURL(downPath,"dictionaries/ge_4_0.jar"));

            if (LocaleUtils.isLocale("fr"))
                return (combineURL(downPath,"dictionaries/fr_4_0.jar"));

            if (LocaleUtils.isLocale("fi"))
                return (combineURL(downPath,"dictionaries/fi_4_0.jar"));

            if (LocaleUtils.isLocale("nl"))
                return (combineURL(downPath,"dictionaries/du_4_0.jar"));

            if (LocaleUtils.isLocale("da"))
                return (combineURL(downPath,"dictionaries/da_4_0.jar"));

            if (LocaleUtils.isBritishEnglish())
                return (combineURL(downPath,"dictionaries/en_br_4_0.jar"));

            // Default behavior for unsupported locales is to default to
            // U.S. English...
            return (combineURL(downPath,"dictionaries/en_us_4_0.jar"));
        }
        
        // Reached only when no dictionary is configured and there is no download URL.
        return null;
    }
    
		/**
		 * Everything from the first '?' onward is removed.
		 */
		public static String stripQueryFromURL(String imgName){
			if(imgName.indexOf('?') >= 0){
			    imgName = imgName.substring(0,imgName.indexOf('?'));
			}
			return imgName;
		}
		
		private static final List LOCAL_PROTOCOLS = Arrays.asList(new Object[] {"file", "jar", "bundleresource", "bundleentry"});
		
		/**
		 * An exact, case-sensitive match against the list; a null protocol gives false.
		 */
		public static boolean isLocalFileProtocol(String protocol){
		    return LOCAL_PROTOCOLS.contains(protocol);
		}
    
		// Null-safe form of URL.toExternalForm().
		public static String getExternalForm(URL url){
			if(url != null){
				return url.toExternalForm();
			}
			return null;
		}
}

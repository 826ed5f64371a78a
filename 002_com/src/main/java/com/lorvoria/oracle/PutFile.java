/*
 * Sends HTTP requests to a portal server and keeps the results for the caller. A cookie map is
 * shared across all requests: get stores Set-Cookie values in it, and BuildCookie turns chosen
 * entries into each request's Cookie header. put posts a multipart form with one file part and
 * seven empty slots, then follows a 302 to the same host through get. On success both methods read
 * the body through ReadResponseHtml, which saves the page and its $CS= token for getPageBody and
 * getCurrentCS. Protocol, host and port must be set before any request.
 */
package com.lorvoria.oracle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class to supoort uploading files to Oracle.
 * This can be used as a exmple of uploading files to Oracle Portal.
 */
public class PutFile {

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.oracle.PutFile");

    String PROTOCOL = "http";
    String HOSTNAME;
    int PORT;
    /**
     * Maps cookie name to value. The map-taking constructor stores the given map itself, so
     * cookies learned here show up in the caller's map.
     */
    Map hmCookie;
    /**
     * Every multipart part starts with twoHyphens plus this value, and the Content-Type header in
     * put names it.
     */
    String boundary = "-----------------7d481f60643";
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    /**
     * These three values are sent twice, in the UploadX fields and again in the Fake_UploadX
     * fields.
     */
    String sOverwriteOption = "SAVE_VERSION";
    String sLanguage = "ENGLISH";
    String sCharset = "ISO8859_1";

    /**
     * These two are replaced on each successful read. After a failed request they still hold the
     * previous page.
     */
    String currentPageBody;
    String current_cs;

    public PutFile() {
        hmCookie = new HashMap();
    }

    public PutFile(Map hm) {
        hmCookie = hm;
    }

    public void setProtocol(String sPROTOCOL) {
        this.PROTOCOL = sPROTOCOL;
    }

    public void setHostname(String sHOSTNAME) {
        this.HOSTNAME = sHOSTNAME;
    }

    public void setPort(int iPort) {
        this.PORT = iPort;
    }

    public String getCurrentCS() {
        return current_cs;
    }

    public String getPageBody() {
        return currentPageBody;
    }

    /**
     * Returns 1 once the request completes, or -1 if a network or server error stopped it;
     * callers must inspect getPageBody() afterwards.
     */
    public int put(String targetURL, InputStream fileInputStream, String sFileName, String sDescription) {
        String newuri = null;
        int code = 0;
        try {
            // targetURL is appended right after the port, so it must begin with "/".
            URL u = new URL(PROTOCOL + "://" + HOSTNAME + ":" + PORT + targetURL);
            HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            huc.setDoInput(true);
            huc.setDoOutput(true);
            huc.setUseCaches(false);
            huc.setRequestMethod("POST");
            huc.setRequestProperty("Cookie", BuildCookie());
            huc.setRequestProperty("Host", HOSTNAME);
            // Redirects are not followed here, so the Location header and the 302 code can be read
            // below.
            huc.setInstanceFollowRedirects(false);
            huc.setRequestProperty("Connection", "Keep-Alive");
            huc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(huc.getOutputStream());

            WriteData(dos, "UploadLanguage", sLanguage);
            WriteData(dos, "UploadCharset", sCharset);
            WriteData(dos, "UploadOverwrite1", sOverwriteOption);
            WriteData(dos, "UploadName1", "");
            WriteData(dos, "UploadDescription1", sDescription);

            // The file part has the same layout as a text part, but also carries the file name and
            // its own content type.
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"UploadFile1\"; filename=\""
                + sFileName + "\"" + lineEnd);
            dos.writeBytes("Content-Type: text/plain" + lineEnd);
            dos.writeBytes(lineEnd);

            // create a buffer sized to the available bytes, at most maxBufferSize
            int maxBufferSize = 1024 * 1024;
            // Each pass sizes the read to what available() reports, capped at 1 MiB. The loop
            // stops when a read returns 0 or -1.
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            // close the input stream
            fileInputStream.close();

            // Ends the file bytes with CRLF so that the next boundary line starts on its own line.
            dos.writeBytes(lineEnd);

            WriteData(dos, "Fake_UploadName1", "");
            WriteData(dos, "Fake_UploadDescription1", "");

            // Covers slots 2 to 8, seven in all. Each slot gets the overwrite option, empty name
            // and description fields, a file part with an empty file name and the two Fake fields.
            for (int i = 2; i < 9; i++) {
                WriteData(dos, "UploadOverwrite" + i, sOverwriteOption);
                WriteData(dos, "UploadName" + i, "");
                WriteData(dos, "UploadDescription" + i, "");

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"UploadFile" + i + "\";"
                    + " filename=\"\"" + lineEnd);
                dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.writeBytes(lineEnd);

                WriteData(dos, "Fake_UploadName" + i, "");
                WriteData(dos, "Fake_UploadDescription" + i, "");
            }

            WriteData(dos, "Fake_UploadLanguage", sLanguage);
            WriteData(dos, "Fake_UploadCharset", sCharset);

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.flush();
            dos.close();

            // getResponseCode finishes the request once the body has been written and closed.
            code = huc.getResponseCode();
            int n = 1;
            String headerKey, headerVal;
            boolean done = false;
            // Index 0 is the status line, whose key is null, so the walk starts at 1. It ends when
            // both key and value are null.
            while (!done) {
                headerKey = huc.getHeaderFieldKey(n);
                headerVal = huc.getHeaderField(n);
                if ((headerKey == null) && (headerVal == null)) {
                    done = true;
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug(headerKey + "=" + headerVal);
                    }
                    // Names are compared case-sensitively, so only a header spelled exactly
                    // "Location" is taken.
                    if (headerKey.equals("Location")) {
                        newuri = headerVal;
                    }
                }

                n++;
            }

            // On an error status, getInputStream throws, so put returns -1 and the saved page is
            // left unchanged.
            ReadResponseHtml(huc);

            huc.disconnect();
        } catch (IOException e) {
            System.out.println(e.toString());
            return -1;
        }

        if (code == 302) {
            if (newuri != null) {
                int h = newuri.indexOf(HOSTNAME);
                if (h > -1 && newuri.indexOf('/', h) > -1) {
                    newuri = newuri.substring(newuri.indexOf('/', h));
                }

                // A Location without HOSTNAME is kept whole and is followed only if it is already
                // a path.
                if (newuri.startsWith("/")) {
                    get(newuri);
                }
            }
        }

        return 1;
    }

    /**
     * Writes one text part: the boundary line, the disposition line, a blank line, then the value
     * and CRLF. writeBytes keeps only the low eight bits of each char.
     */
    private void WriteData(DataOutputStream dos, String formname, String formvalue) throws IOException {
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + formname + "\"" + lineEnd);
        dos.writeBytes(lineEnd);
        dos.writeBytes(formvalue + lineEnd);
    }

    /**
     * Returns 1 on success, -1 on IOException, and -4 for any status outside 200 to 299. With -4
     * the page body, CS and cookies stay unchanged.
     */
    public int get(String targetURL) {
        try {
            log.debug("Get URL: " + targetURL);
            URL u = new URL(PROTOCOL + "://" + HOSTNAME + ":" + PORT + targetURL);
            HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            huc.setRequestMethod("GET");
            huc.setRequestProperty("Cookie", BuildCookie());
            huc.setRequestProperty("Host", HOSTNAME);
            huc.setInstanceFollowRedirects(false);
            huc.connect();

            // Redirects are not followed, so a 3xx response gives -4.
            int code = huc.getResponseCode();
            if (!((code >= 200) && (code < 300))) {
                return -4;
            }

            int n = 1;
            String headerKey, headerVal;
            boolean done = false;
            while (!done) {
                headerKey = huc.getHeaderFieldKey(n);
                headerVal = huc.getHeaderField(n);
                if ((headerKey == null) && (headerVal == null)) {
                    done = true;
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug(headerKey + "=" + headerVal);
                    }
                    if (headerKey.equals("Set-Cookie")) {
                        // For "A=v; path=/", eq is 1 and eq2 is 3, and the stored value is "v",
                        // the text up to the first ';' or the end of the header.
                        int eq = headerVal.indexOf('=');
                        int eq2 = headerVal.indexOf(';', eq);
                        // A later cookie with the same name replaces the earlier value.
                        hmCookie.put(headerVal.substring(0, eq),
                            eq2 > -1 ? headerVal.substring(eq + 1, eq2) : headerVal.substring(eq + 1));
                    }
                }
                n++;
            }

            ReadResponseHtml(huc);

            huc.disconnect();
        } catch (IOException e) {
            System.out.println(e.toString());
            return -1;
        }

        return 1;
    }

    /**
     * Each line is stored with "\n", so CRLF line endings become LF. The reader uses the platform
     * default charset.
     */
    private void ReadResponseHtml(HttpURLConnection huc) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(huc.getInputStream()));
        StringBuffer sbPageBody = new StringBuffer();
        String line;
        while ((line = rd.readLine()) != null) {
            sbPageBody.append(line);
            sbPageBody.append("\n");
        }
        rd.close();

        String sPageBody = sbPageBody.toString();
        if (log.isDebugEnabled()) {
            log.debug(sPageBody);
        }

        current_cs = GetCS(sPageBody);
        currentPageBody = sPageBody;
    }

    /**
     * For "a$CS=ab12?event=x" the text from "$CS=" is kept, the four marker characters are
     * skipped, and it stops at '?', giving "ab12". '>' ends the token only when there is no '?'.
     * With neither, the text from "$CS=" to the end is returned. A page without the marker gives
     * "".
     */
    private String GetCS(String sHtml) {
        String s = "";
        if (sHtml.indexOf("$CS=") > -1) {
            s = sHtml.substring(sHtml.indexOf("$CS="));
        }

        if (s.length() > 0) {
            if (s.indexOf('?') > -1) {
                s = s.substring(4, s.indexOf('?'));
            } else if (s.indexOf('>') > -1) {
                s = s.substring(4, s.indexOf('>'));
            }
        }

        return s;
    }

    /**
     * Only four names are sent: orasso, JSESSIONID, APP-host-port and OHS-host-port. For
     * {JSESSIONID=a, x=b} the result is "JSESSIONID=a", and an empty map gives "". The order
     * follows the map's iteration.
     */
    private String BuildCookie() {
        String sCookies = "";
        String sKey, sValue;
        Iterator iter = hmCookie.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            sKey = (String) e.getKey();
            sValue = (String) e.getValue();
            if (sKey.equals("orasso") || sKey.equals("JSESSIONID") || sKey.equals("APP-" + HOSTNAME + "-" + PORT)
                || sKey.equals("OHS-" + HOSTNAME + "-" + PORT)) {
                sCookies = sCookies + sKey + "=" + sValue + "; ";
            }
        }
        // drop the trailing "; " separator
        if (sCookies.length() >= 2) {
            sCookies = sCookies.substring(0, sCookies.length() - 2);
        }
        return sCookies;
    }

    /**
     * For `<form action="/f/Up?e=1">` the first quote after "action=" and the next '?' give
     * "/f/Up". The result is null when there is no quote or no '?' after it. Without "action=",
     * the negative index is treated as 0 and the search starts at the beginning.
     */
    public String GetUploadURL(String sHtml) {
        String sReturn = null;
        int iact = sHtml.indexOf("action=");
        int iq1 = sHtml.indexOf('\"', iact);
        int iq2 = sHtml.indexOf('?', iq1 + 1);
        if ((iq1 > 0) && (iq2 > iq1)) {
            sReturn = sHtml.substring(iq1 + 1, iq2);
        }
        return sReturn;
    }
}

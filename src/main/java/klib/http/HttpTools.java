/*
 * Static helpers for HTTP requests to a list of fallback URLs, for wrapping and unwrapping
 * payloads with CryptText, and for small URL chores. httpPOST and httpBIN share one flow: send the
 * request, read the whole body, decrypt it if it has no "<result" tag, then hand the XML from that
 * tag onward to an XMLParser. Failures are written into the parser's m_strCode and m_strMessage
 * fields and the next URL is tried. encrypt and decrypt share the static check code, so
 * setCheckCode must be called with the same value before either side runs.
 */
package klib.http;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import klib.other.CryptText;
import klib.util.KUtil;

import org.json.JSONObject;

public class HttpTools
{
    /**
     * Once set by enableLogging, stays true for the life of the process; nothing in this class
     * resets it.
     */
    private static boolean s_isLogging = false;

    /**
     * Appended by encrypt and required by decrypt as the start of the third part, so both sides
     * must be given the same value through setCheckCode.
     */
    private static String s_CheckCode = "";

    public static void enableLogging()
    {
        s_isLogging = true;
    }

    public static void setCheckCode(final String sCheckCode) { s_CheckCode = sCheckCode; }

    /**
     * Passes the current time in milliseconds, in base 16, to the boundary template (255 ms would
     * give "ff"), so the result changes between calls made in different milliseconds.
     */
    private static String createBoundary()
    {
        return String.format(Locale.US,
                "",
                Long.toString(System.currentTimeMillis(), 16));
    }

    /**
     * Returns "" both for null or empty input and for any exception, so callers cannot tell a
     * failure from empty input.
     */
    @NonNull
    public static String encrypt(@Nullable final String sSrc)
    {
        if (sSrc == null || sSrc.isEmpty()) { return ""; }
        try
        {
            final CryptText ct = new CryptText();
            // Formats a random int, the source text and the check code, in that order, then
            // encrypts the bytes in the platform default charset.
            byte[] byEncryptText = ct.encrypt(String.format(Locale.US,
                    new String(new byte[] {}),
                    KUtil.genRandInt(),
                    sSrc,
                    s_CheckCode).getBytes());
            // NO_WRAP keeps the Base64 output on one line, so it can be sent as a single form
            // value.
            byte[] byEncrypt = Base64.encode(byEncryptText, Base64.NO_WRAP);
            return new String(byEncrypt);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reverses encrypt: Base64 decode, CryptText decrypt, UTF-8 text, then split into parts; any
     * failure or mismatch yields "".
     */
    @NonNull
    public static String decrypt(@Nullable final String sSrc)
    {
        if (sSrc == null || sSrc.isEmpty()) { return ""; }
        try
        {
            final CryptText ct = new CryptText();
            byte[] byDecrypt = Base64.decode(sSrc, 0);
            byte[] byDecryptText = ct.decrypt(byDecrypt);
            String sDecrypt = new String(byDecryptText, StandardCharsets.UTF_8);
            // The text must split into exactly three parts, matching the three values encrypt
            // formats: the random number, the payload and the check code.
            String sParts[] = sDecrypt.split(new String(new byte[] {}));
            // Returns the middle part only when the third part begins with the current check code.
            if (sParts.length == 3 && s_CheckCode.equals(sParts[2].substring(0, s_CheckCode.length())))
            { return sParts[1]; }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    private static final char PARAMETER_DELIMITER = '&';
    private static final char PARAMETER_EQUALS_CHAR = '=';

    /**
     * Returns null for a null map and "" for an empty map; each pair is written as name=value and
     * joined with '&'.
     */
    private static String buildQueryString(Map<String, String> map)
    {
        String s = null;

        if (map != null)
        {
            StringBuilder builder = new StringBuilder();

            boolean firstParameter = true;

            // Pairs follow the map's own iteration order, so {a:"x y", b:"1"} may give "a=x+y&b=1"
            // or "b=1&a=x+y".
            for (String name : map.keySet())
            {
                if (!firstParameter) { builder.append(PARAMETER_DELIMITER); }

                try
                {
                    // Only values are URL-encoded, names go in as they are. The name and '=' are
                    // appended before encoding runs, so a value that throws here, such as null,
                    // leaves "name=" with nothing after it.
                    builder.append(name).append(PARAMETER_EQUALS_CHAR).append(URLEncoder.encode(map.get(name), StandardCharsets.UTF_8.name()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                firstParameter = false;
            }

            s = builder.toString();
        }

        return s;
    }

    /**
     * Connect and read timeouts in milliseconds, 10 s and 30 s, shared by every request in this
     * class.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Returns null when neither key pattern occurs in sURL, "" when the match ends the string, and
     * otherwise the text after the match up to the next '&'. The value is not URL-decoded.
     */
    public static String fetchParamFromURL(String sURL, String sKey)
    {
        String sParam = String.format(Locale.US, "", sKey);
        int nPos = sURL.indexOf(sParam);
        if (nPos < 0)
        {
            // Tried only when the first pattern is not found.
            sParam = String.format(Locale.US, "", sKey);
            nPos = sURL.indexOf(sParam);
            if (nPos < 0)
            { return null; }
        }

        String sValues = sURL.substring(nPos + sParam.length());
        if (sValues.length() == 0)
        { return ""; }

        // The limit of -1 keeps empty parts, so remaining text "&x=1" gives "" and "42&x=1" gives
        // "42".
        String[] sParams = sValues.split("&", -1);
        return sParams[0];
    }

    /**
     * Asks the system to view the URL; when no activity can handle it the call does nothing, but
     * other exceptions from startActivity still reach the caller.
     */
    public static void openURL(Context ctx, String sURL)
    {
        final Uri uri = Uri.parse(sURL);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        { ctx.startActivity(intent); }
        catch (ActivityNotFoundException ignored) { }
    }

    /**
     * Obtains a shortened link, given a long one.
     * @param sLongURL The long URL for which you want to obtain a shortened url.
     * @param sKey Your API key.
     * @return A shortened url.
     */
    public static String shortenURL(String sLongURL, String sKey)
    {
        disableConnectionReuseIfNecessary();

        // JSONObject.quote adds the quotes and escapes, so the long URL can hold any characters.
        final String sData =
                String.format(Locale.US,
                        "{\"longUrl\": %s}",
                        JSONObject.quote(sLongURL));

        HttpURLConnection conn = null;
        PrintWriter writer = null;
        BufferedInputStream is = null;
        try
        {
            conn = (HttpURLConnection)(new URL("https://www.googleapis.com/urlshortener/v1/url?key=" + sKey).openConnection());
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The fixed length tells the connection how many body bytes to expect before the
            // writer sends them.
            conn.setFixedLengthStreamingMode(sData.getBytes().length);
            conn.setRequestProperty("Content-Type", "application/json");
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8")), true);
            writer.print(sData);
            writer.close();
            writer = null;
            // On a non-200 status the error stream is read instead, so the server's error body can
            // become the exception message below.
            boolean isSuccess = (conn.getResponseCode() == 200);
            is = new BufferedInputStream((isSuccess) ? conn.getInputStream() : conn.getErrorStream());
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int iRead;
            while ((iRead = is.read(buff, 0, buff.length)) != -1)
            { bo.write(buff, 0, iRead); }
            is.close();
            is = null;
            final String sContent = new String(bo.toByteArray(), "UTF-8");
            // The exception, like every other failure in this method, is caught and printed, so
            // the caller only sees the null return.
            if (!isSuccess)
            { throw new RuntimeException(sContent); }
            final JSONObject jResponse = new JSONObject(sContent);
            // Returns the expected field when the JSON response has it; any other JSON response is
            // treated as an error.
            if (jResponse.has(""))
            { return jResponse.getString(""); }
            throw new RuntimeException(String.format(Locale.US, "Unknown response: %s", sContent));
        }
        catch (SocketTimeoutException ex)
        { ex.printStackTrace(); }
        catch (UnknownHostException ex)
        { ex.printStackTrace(); }
        catch (Exception ex)
        { ex.printStackTrace(); }
        finally
        {
            if (conn != null)
            { conn.disconnect(); }
            if (writer != null)
            { writer.close(); }
            if (is != null)
            {
                try
                { is.close(); }
                catch (IOException ex) { ex.printStackTrace(); }
            }
        }
        return null;
    }

    /**
     * Codes written into XMLParser.m_strCode when a request fails, so callers can tell a timeout
     * from a bad HTTP status or a body without a result tag.
     */
    public static final int ERROR_TIMEOUT = 1001;
    public static final int ERROR_BADSTATUS = 1002;
    public static final int ERROR_BADRESULT = 1003;
    public static final int ERROR_UNKNOWNHOST = 1004;

    public static final int RESPONSE_OK = 100;

    /**
     * Both short overloads pass null for the arguments they omit, so no parsing or pre-load
     * callback takes place.
     */
    public static String httpPOST(String[] sURLs, Map<String, String> mapParams)
    { return httpPOST(sURLs, mapParams, null); }

    public static String httpPOST(String[] sURLs, Map<String, String> mapParams, XMLParser xmlParser)
    { return httpPOST(sURLs, mapParams, xmlParser, null); }

    /**
     * Returns the response text, decrypted when needed, from the first URL that succeeds, or null
     * after all URLs fail. The parser then holds the code and message of the failures.
     */
    public static String httpPOST(String[] sURLs, Map<String, String> mapParams, XMLParser xmlParser, Runnable rPreLoadXML)
    {
        disableConnectionReuseIfNecessary();

        // A null map yields null data, which skips the body below, so the request goes out with
        // the connection's default method.
        String sData = buildQueryString(mapParams);

        HttpURLConnection conn = null;
        PrintWriter writer = null;
        BufferedInputStream is = null;
        String sContent = null;
        URL url;
        // Try each URL in turn until one returns a usable result
        for (int i = 0; i < sURLs.length; i++)
        {
            try
            {
                url = new URL(sURLs[i]);
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                if (sData != null)
                {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setFixedLengthStreamingMode(sData.getBytes().length);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8")), true);
                    writer.print(sData);
                    writer.close();
                    writer = null;
                }
                // Getting the response code sends the request and waits for the reply, so connect
                // and read timeouts surface here as SocketTimeoutException.
                int iStatus = conn.getResponseCode();
                if (iStatus != 200)
                {
                    String sMsg = String.format(Locale.US, "Status Code: %d", iStatus);
                    if (xmlParser != null)
                    {
                        xmlParser.m_strCode = String.valueOf(ERROR_BADSTATUS);
                        xmlParser.m_strMessage = sMsg;
                    }
                    // The general catch below keeps a message that is already set, so the status
                    // text set here is not overwritten by the exception's own text.
                    throw new RuntimeException(sMsg);
                }
                is = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int iRead;
                while ((iRead = is.read(buff, 0, buff.length)) != -1)
                { bo.write(buff, 0, iRead); }
                is.close();
                is = null;

                sContent = new String(bo.toByteArray(), "UTF-8");
                if (s_isLogging)
                { Log.i("", sContent); }

                // Plain responses contain the result tag; otherwise the body is encrypted
                int nPos = sContent.indexOf("<result");
                if (nPos < 0)
                {
                    // decrypt returns "" on failure, so an undecryptable body ends up in the "Bad
                    // result" branch.
                    sContent = decrypt(sContent);
                    nPos = sContent.indexOf("<result");
                }
                if (s_isLogging)
                {
                    Log.i("", conn.getURL().toString());
                    Log.i("", String.valueOf(sData));
                    Log.i("", sContent);
                }
                if (nPos >= 0)
                {
                    // Runs only when a result tag was found, just before parsing, so it can reset
                    // the parser's state. If parsing throws and the next URL succeeds, it runs
                    // again.
                    if (rPreLoadXML != null)
                    { rPreLoadXML.run(); }
                    // Parsing starts at the tag, dropping any prefix. A parse exception is handled
                    // like a network failure, so the request is sent again to the next URL.
                    if (xmlParser != null)
                    { Xml.parse(sContent.substring(nPos), xmlParser); }
                }
                else
                {
                    String sMsg = "Bad result";
                    if (xmlParser != null)
                    {
                        xmlParser.m_strCode = String.valueOf(ERROR_BADRESULT);
                        xmlParser.m_strMessage = sMsg;
                    }
                    throw new RuntimeException(sMsg);
                }
                if (conn != null)
                { conn.disconnect(); conn = null; }
                // Returns the whole text, including anything before the result tag, not just the
                // part that was parsed.
                return sContent;
            }
            catch (SocketTimeoutException ex)
            {
                ex.printStackTrace();
                if (xmlParser != null)
                {
                    xmlParser.m_strCode = String.valueOf(ERROR_TIMEOUT);
                    xmlParser.m_strMessage = "Connection timeout";
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
                if (xmlParser != null)
                {
                    // An unknown host sets code "0", not one of the ERROR_ constants.
                    xmlParser.m_strCode = "0";
                    xmlParser.m_strMessage = "Unknown host";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Only fills in the message when none is set yet, so m_strMessage must not be
                // null. A message from an earlier URL or an earlier step stays in place.
                if (xmlParser != null && xmlParser.m_strMessage.length() == 0)
                {
                    String sMsg =
                            String.format(Locale.US,
                                    "",
                                    ex.getClass().getName(), ex.getLocalizedMessage());
                    // Integer.MAX_VALUE marks an unexpected exception as opposed to the named
                    // error codes.
                    xmlParser.m_strCode = String.valueOf(Integer.MAX_VALUE);
                    xmlParser.m_strMessage = sMsg;
                }
            }
            finally
            {
                if (conn != null)
                { conn.disconnect(); conn = null; }
                if (writer != null)
                { writer.close(); writer = null; }
                if (is != null)
                {
                    try
                    { is.close(); }
                    catch (IOException ex) { ex.printStackTrace(); }
                    is = null;
                }
            }
        }
        // Reached only when every URL failed, or at once when sURLs is empty.
        return null;
    }

    /**
     * Sends mapParams and one file as a multipart/form-data POST and handles the response like
     * httpPOST. Returns null when the body cannot be built, for example when mapParams or byaImage
     * is null.
     */
    public static String httpBIN(String[] sURLs, Map<String, String> mapParams, String sFileFieldName, String sFileName, byte[] byaImage,
                                 XMLParser xmlParser, Runnable rPreLoadXML)
    {
        // The same boundary must appear in every part and in the Content-Type header set further
        // down.
        String sBoundary = createBoundary();

        byte[] abyPOST;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Each field becomes a part: boundary line, Content-Disposition header with the name,
            // a blank line, the value, then CRLF.
            for (String sName : mapParams.keySet())
            {
                String sData =
                        String.format(Locale.US,
                                "--%s\r\n" +
                                        "Content-Disposition: form-data; name=\"%s\"\r\n" +
                                        "\r\n" +
                                        "%s\r\n",
                                sBoundary,
                                sName,
                                mapParams.get(sName));
                baos.write(sData.getBytes("UTF-8"));
            }
            String sData =
                    String.format(Locale.US,
                            "--%s\r\n" +
                                    "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n" +
                                    "Content-Type: binary/octet-stream\r\n" +
                                    "\r\n",
                            sBoundary,
                            sFileFieldName,
                            sFileName);
            baos.write(sData.getBytes("UTF-8"));
            // The file bytes go in raw after the part headers; the CRLF written next ends the part
            // before the closing boundary.
            baos.write(byaImage);
            baos.write("\r\n".getBytes("UTF-8"));
            sData =
                    String.format(Locale.US,
                            "",
                            sBoundary);
            baos.write(sData.getBytes("UTF-8"));
            baos.flush();
            baos.close();

            // The body is built once and sent unchanged to every URL tried.
            abyPOST = baos.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        disableConnectionReuseIfNecessary();

        // In this method the query string only appears in the log output below; the fields travel
        // in the multipart body.
        String sQueryString = buildQueryString(mapParams);

        HttpURLConnection conn = null;
        BufferedInputStream is = null;
        String sContent = null;
        URL url;
        // Try each URL in turn until one returns a usable result
        for (int i = 0; i < sURLs.length; i++)
        {
            try
            {
                url = new URL(sURLs[i]);
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + sBoundary);
                // Content-Length is set by hand from the prebuilt body, so it matches the bytes
                // written below.
                conn.setRequestProperty("Content-Length", String.valueOf(abyPOST.length));
                conn.setRequestProperty("Connection", "close");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(abyPOST);
                dos.flush();
                dos.close();
                dos = null;

                // Non-200 handling matches httpPOST: the parser gets ERROR_BADSTATUS, and the
                // throw sends control to the general catch, which keeps that message.
                int iStatus = conn.getResponseCode();
                if (iStatus != 200)
                {
                    String sMsg = String.format(Locale.US, "Status Code: %d", iStatus);
                    if (xmlParser != null)
                    {
                        xmlParser.m_strCode = String.valueOf(ERROR_BADSTATUS);
                        xmlParser.m_strMessage = sMsg;
                    }
                    throw new RuntimeException(sMsg);
                }
                is = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int iRead;
                while ((iRead = is.read(buff, 0, buff.length)) != -1)
                { bao.write(buff, 0, iRead); }
                is.close();
                is = null;

                // The content check, decryption, pre-load callback and parsing that follow all
                // work as in httpPOST.
                sContent = new String(bao.toByteArray(), StandardCharsets.UTF_8);

                // Plain responses contain the result tag; otherwise the body is encrypted
                int nPos = sContent.indexOf("<result");
                if (nPos < 0)
                {
                    sContent = decrypt(sContent);
                    nPos = sContent.indexOf("<result");
                }

                if (s_isLogging)
                {
                    Log.i("", conn.getURL().toString());
                    Log.i("", sQueryString);
                    Log.i("", sContent);
                }

                if (nPos >= 0)
                {
                    if (rPreLoadXML != null)
                    { rPreLoadXML.run(); }
                    if (xmlParser != null)
                    { Xml.parse(sContent.substring(nPos), xmlParser); }
                }
                else
                {
                    String sMsg = "Bad result";
                    if (xmlParser != null)
                    {
                        xmlParser.m_strCode = String.valueOf(ERROR_BADRESULT);
                        xmlParser.m_strMessage = sMsg;
                    }
                    throw new RuntimeException(sMsg);
                }

                // conn is not set to null here, so the finally block calls disconnect a second
                // time, inside its own try.
                conn.disconnect();
                return sContent;
            }
            catch (SocketTimeoutException ex)
            {
                ex.printStackTrace();
                if (xmlParser != null)
                {
                    xmlParser.m_strCode = String.valueOf(ERROR_TIMEOUT);
                    xmlParser.m_strMessage = "Connection timeout";
                }
            }
            catch (UnknownHostException ex)
            {
                ex.printStackTrace();
                if (xmlParser != null)
                {
                    xmlParser.m_strCode = "0";
                    xmlParser.m_strMessage = "Unknown host";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // As in httpPOST, an earlier message is kept and m_strMessage must not be null.
                if (xmlParser != null && xmlParser.m_strMessage.length() == 0)
                {
                    String sMsg =
                            String.format(Locale.US,
                                    "",
                                    ex.getClass().getName(), ex.getLocalizedMessage());
                    xmlParser.m_strCode = String.valueOf(Integer.MAX_VALUE);
                    xmlParser.m_strMessage = sMsg;
                }
            }
            finally
            {
                if (conn != null)
                {
                    try
                    { conn.disconnect(); conn = null; }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
                if (is != null)
                {
                    try
                    { is.close(); }
                    catch (IOException ex) { ex.printStackTrace(); }
                    is = null;
                }
            }
        }
        // Reached only when every URL failed, or when sURLs is empty; the parser, if given, holds
        // the last recorded failure.
        return null;
    }

    // No-op: connection reuse is left enabled
    private static void disableConnectionReuseIfNecessary() { }
}

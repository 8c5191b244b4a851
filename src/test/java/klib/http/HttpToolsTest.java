/*
 * Exercises HttpTools against a local GameServer. It covers POST and multipart requests that fall
 * through a list of URLs, and how failures land in the XMLParser's code and message. It also
 * covers encryption under the check code, the URL helpers and the logging switch. Each test starts
 * with logging off and an empty check code. Each also gets a live server URL plus a loopback URL
 * where nothing listens.
 */
package klib.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import gamehost.GameServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import klib.other.CryptText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import testkit.Statics;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {
    /**
     * Integer.MAX_VALUE as text. The tests expect this code in the parser after a URL that cannot
     * be reached at all.
     */
    private static final String CATCH_ALL = String.valueOf(Integer.MAX_VALUE);
    private String url;
    private String dead;

    @Before
    public void setUp() throws Exception {
        // HttpTools keeps these in statics, so they are reset before each test to stop one test's
        // logging or check code leaking into the next.
        Statics.set(HttpTools.class, "s_isLogging", false);
        Statics.set(HttpTools.class, "s_CheckCode", "");
        url = GameServer.start();
        // Binding port 0 gets a free port from the OS. Closing the socket at once leaves that port
        // without a listener, so requests to dead fail to connect.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = "http://127.0.0.1:" + free.getLocalPort() + "/";
        }
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    /**
     * Pairs alternate arguments as key then value, keeping insertion order so the form body
     * follows the given order, e.g. user=ann&score=42. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void postTriesNextUrlAndParsesResult() {
        XMLParser parser = new XMLParser();
        List<String> atPreload = new ArrayList<>();
        // The dead URL is tried first and fails; the live one then answers with a result whose
        // message is the form body it received.
        String body = HttpTools.httpPOST(new String[] {dead, url}, params("user", "ann", "score", "42"), parser,
                () -> atPreload.add(parser.m_strCode + "/" + parser.m_strMessage));
        // the dead URL's failure (catch-all, empty message) is there when the preload runs, before parsing
        assertEquals(List.of(CATCH_ALL + "/"), atPreload);
        assertEquals("100", parser.m_strCode);
        assertEquals("user=ann&score=42", parser.m_strMessage);
        // The overload without a parser returns the same body for the same request.
        assertEquals(body, HttpTools.httpPOST(new String[] {url}, params("user", "ann", "score", "42")));
    }

    @Test
    public void binPostsMultipartWithEmptyBoundary() {
        XMLParser parser = new XMLParser();
        // As the expected message shows, each multipart part opens with "--" and no boundary text;
        // the server returns the whole body as the result's message.
        String body = HttpTools.httpBIN(new String[] {dead, url}, params("user", "ann"), "file", "shot.png",
                "PNG".getBytes(UTF_8), parser, null);
        assertEquals("100", parser.m_strCode);
        assertEquals("--\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\nann\r\n"
                + "--\r\nContent-Disposition: form-data; name=\"file\"; filename=\"shot.png\"\r\n"
                + "Content-Type: binary/octet-stream\r\n\r\nPNG\r\n", parser.m_strMessage);
        assertEquals(0, body.indexOf("<?xml"));
    }

    @Test
    public void failuresAreWrittenToParser() {
        // With status 500 the first URL fails with 1002 and its status text. The unreachable URL
        // tried after it changes the code but leaves the message.
        GameServer.reply(500, true);
        XMLParser parser = new XMLParser();
        assertNull(HttpTools.httpPOST(new String[] {url, dead}, params("user", "ann"), parser));
        // the later catch-all failure keeps the message already there
        assertEquals(List.of("1002", "Status Code: 500"), List.of(parser.m_strCode, parser.m_strMessage));

        // A 200 answer whose result is refused gives 1003 "Bad result" for both POST and
        // multipart, and the preload callback is not run.
        GameServer.reply(200, false);
        parser = new XMLParser();
        assertNull(HttpTools.httpPOST(new String[] {url}, params("user", "ann"), parser, () -> fail("preload")));
        assertEquals(List.of("1003", "Bad result"), List.of(parser.m_strCode, parser.m_strMessage));
        parser = new XMLParser();
        assertNull(HttpTools.httpBIN(new String[] {url}, params(), "f", "f.bin", new byte[] {1}, parser, null));
        assertEquals(List.of("1003", "Bad result"), List.of(parser.m_strCode, parser.m_strMessage));

        parser = new XMLParser();
        assertNull(HttpTools.httpPOST(new String[] {dead}, params("user", "ann"), parser));
        assertEquals(List.of(CATCH_ALL, ""), List.of(parser.m_strCode, parser.m_strMessage));
    }

    @Test
    public void encryptSealsEmptyTextAndDecryptRejectsMalformed() throws Exception {
        assertEquals("", HttpTools.encrypt(null));
        assertEquals("", HttpTools.encrypt(""));
        String sealed = HttpTools.encrypt("score=42");
        assertEquals(0, new CryptText().decrypt(Base64.decode(sealed, Base64.NO_WRAP)).length);
        assertEquals("", HttpTools.decrypt(sealed));
        // A Base64 string that is not cipher text decrypts to the empty string rather than
        // throwing.
        assertEquals("", HttpTools.decrypt("bm90LWNpcGhlcg=="));
    }

    @Test
    public void decryptNeedsCheckCode() throws Exception {
        // The token is sealed directly with CryptText, so only the check code changes between the
        // two decrypt calls below.
        String token = Base64.encodeToString(new CryptText().encrypt("a7z".getBytes(UTF_8)), Base64.NO_WRAP);
        HttpTools.setCheckCode("z");
        assertEquals("7", HttpTools.decrypt(token));
        HttpTools.setCheckCode("q");
        assertEquals("", HttpTools.decrypt(token));
    }

    @Test
    public void fetchParamAndOpenUrl() {
        // the empty key is found at index 0: the value runs from the URL's start to the first '&'
        assertEquals("http://127.0.0.1/p?a=1", HttpTools.fetchParamFromURL("http://127.0.0.1/p?a=1&b=2", "b"));
        assertEquals("", HttpTools.fetchParamFromURL("", "b"));

        Application app = RuntimeEnvironment.getApplication();
        // openURL starts an ACTION_VIEW activity on the URI; Robolectric records the start, so the
        // test reads it back.
        HttpTools.openURL(app, "http://127.0.0.1/page");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), intent.getData());
    }

    @Test
    public void enableLoggingLogsPosts() {
        // With logging off, a POST logs nothing under the empty tag. Once enabled, each POST logs
        // the answer body, the URL, the form body and the body again, in that order.
        HttpTools.httpPOST(new String[] {url}, params("user", "ann"));
        assertEquals(List.of(), ShadowLog.getLogsForTag(""));
        HttpTools.enableLogging();
        String body = HttpTools.httpPOST(new String[] {url}, params("user", "ann"));
        assertEquals(List.of(body, url, "user=ann", body),
                ShadowLog.getLogsForTag("").stream().map(l -> l.msg).collect(Collectors.toList()));
    }
}

/*
 * Exercises the API client against the StandIn service that setUp starts, with a new random device
 * id registered before each test and a wait until the app holds a push token. Requests go through
 * ApiClient, and their callbacks land in a Recorder, whose await polls until a ResultHolder
 * arrives. The tests cover the signed URL, the permit code on sendMsg, request objects turning an
 * errno answer into a null result, delivering and deleting new messages, and registering again
 * once the server no longer knows the stored toid.
 */
package com.qihoo.express.api;

import static com.qihoo.express.TestSupport.pcSend;
import static com.qihoo.express.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.BaseResult;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.model.ExpressListResult;
import com.qihoo.express.model.FileInfo;
import com.qihoo.express.util.Base64Util;
import com.qihoo.express.util.DesCipher;
import com.qihoo.express.util.Md5Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The rules the API classes rest on, against the stand-in: signing, time first, permit, login check. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private MyApplication app;

    /** Records the start hook and each result, in order. */
    static final class Recorder extends ResultCallbackAdapter {
        /**
         * Callbacks may run on a thread other than the test's while the test reads the list, hence
         * the copy-on-write list; entries are "start", "null" or the ResultHolder itself.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onRequestStart(Object request) {
            events.add("start");
        }

        @Override
        public void onResult(ResultHolder result) {
            // A null result is stored as the string "null" so a test can compare the whole event
            // list with a plain list of strings.
            events.add(result == null ? "null" : result);
        }

        /**
         * Polls up to 10 s for any ResultHolder, then returns the newest event; if the newest
         * entry is the string "start" or "null", the cast throws ClassCastException.
         */
        ResultHolder await() throws Exception {
            waitFor(() -> events.stream().anyMatch(e -> e instanceof ResultHolder), 10000);
            return (ResultHolder) events.get(events.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // A random device id each run gives each test a fresh registration on the server.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
        // registerDevice returns before registration ends, so the wait below blocks until the push
        // token is stored.
        DeviceRegistrar.getInstance().registerDevice();
        waitFor(() -> !app.hasNoPushToken(), 10000);
    }

    /**
     * Fetches the url with a plain GET and returns only the errno field of the JSON answer.
     */
    private static int errno(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(ApiClient.readResponseToString(in, -1)).getInt("errno");
        }
    }

    @Test
    public void signatureCoversTheDecodedValues() throws Exception {
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("method", "Main.getPushConfig"));
        params.add(new KeyValuePair("toid", app.getToId()));
        params.add(new KeyValuePair("devid", app.getHashedDeviceId()));
        String url = ApiClient.buildSignedUrl(params);
        assertEquals(0, errno(url));
        // Putting a 1 in front of the toid value leaves the signature as it was, so the 101 shows
        // the signature covers the value.
        assertEquals(101, errno(url.replace("toid=", "toid=1")));
        // signed as sent: an encoded value passes the signature and meets the tokey rule
        Recorder r = new Recorder();
        ApiClient.updateTokey("a b+c&d", r);
        assertEquals(102, ((BaseResult) r.await().getData()).getErrno());
    }

    @Test
    public void sendMsgNeedsThePermitCodeOnceOneIsSet() throws Exception {
        Recorder permit = new Recorder();
        // The permit code travels DES-encrypted and then Base64-encoded, while sendMsg later gets
        // the MD5 hex of the plain code.
        ApiClient.updatePermit(true, Base64Util.encode(DesCipher.encrypt("abcd".getBytes())), permit);
        assertEquals(0, ((BaseResult) permit.await().getData()).getErrno());

        ExpressInfo msg = new ExpressInfo("1", app.getToId(), "photo", "", 1, "", StandIn.fileUrl("x.jpg"), "x.jpg",
                "jpg", "h", "", "", 3L, 0, "", "");
        Recorder wrong = new Recorder();
        // "abce" differs from the permit "abcd" by one letter, so the server answers 107.
        ApiClient.sendMsg(app.getToId(), Md5Utils.md5Hex("abce"), msg, wrong);
        assertEquals(107, ((ExpressInfo) wrong.await().getData()).getErrno());

        Recorder right = new Recorder();
        ApiClient.sendMsg(app.getToId(), Md5Utils.md5Hex("abcd"), msg, right);
        ResultHolder h = right.await();
        ExpressInfo stored = (ExpressInfo) h.getData();
        assertEquals(0, stored.getErrno());
        assertEquals("x.jpg", stored.getFileName());
        assertEquals("photo", stored.getTitle());
        // getExtra returns the same ExpressInfo instance that was passed to sendMsg.
        assertSame(msg, h.getExtra());

        // a message without attachment is sent too
        ExpressInfo note = new ExpressInfo("2", app.getToId(), "a note", "", 1, "", null, null, null, "", "", "", 0L, 0, "", "");
        Recorder sent = new Recorder();
        ApiClient.sendMsg(app.getToId(), Md5Utils.md5Hex("abcd"), note, sent);
        assertEquals("a note", ((ExpressInfo) sent.await().getData()).getTitle());
    }

    /** A server time answered with an errno ends the call with no result; an unreadable upload answer is a failure. */
    @Test
    public void failedAnswersEndTheCallAsFailures() throws Exception {
        // An errno answer that still carries STATUS_OK.
        ResultHolder noTime = new ResultHolder(new BaseResult(108, "time expired", null), BaseHttpRequest.STATUS_OK, null);
        Recorder list = new Recorder();
        // onResult is called directly with the time answer; each request must hand null to its
        // callback and never call onRequestStart, so the list is exactly ["null"].
        new NewMsgRequest("0", list).onResult(noTime);
        Recorder del = new Recorder();
        new DelMsgRequest(new ArrayList<ExpressInfo>(), del).onResult(noTime);
        assertEquals(Arrays.asList("null"), list.events);
        assertEquals(Arrays.asList("null"), del.events);

        // A body that is not JSON, and JSON with no errno, both parse to an unsuccessful FileInfo
        // without throwing.
        assertFalse(FileInfo.parse("<html>busy</html>").isSuccess());
        assertFalse(FileInfo.parse("{\"errmsg\":\"\"}").isSuccess());
    }

    @Test
    public void newMessagesComeOnceAfterTheStartAndDeliveredOnesAreDropped() throws Exception {
        // Characters that need escaping in HTML or JSON must come back unchanged.
        String note = "a<b & \"c\"";
        assertEquals(0, pcSend(app.getTokey(), null, note).getInt("errno"));

        Recorder r = new Recorder();
        ApiClient.getNewMsg("0", r);
        ExpressListResult list = (ExpressListResult) r.await().getData();
        // Exactly two events: one onRequestStart, then the one result.
        assertEquals(2, r.events.size());
        assertEquals("start", r.events.get(0));
        assertEquals(1, list.getExpresses().size());
        assertEquals(note, list.getExpresses().get(0).getContent());

        Recorder del = new Recorder();
        ApiClient.delMultiMsg(list.getExpresses(), del);
        assertEquals(0, ((BaseResult) del.await().getData()).getErrno());
        Recorder again = new Recorder();
        // After delMultiMsg, the same fetch returns an empty list.
        ApiClient.getNewMsg("0", again);
        assertEquals(0, ((ExpressListResult) again.await().getData()).getExpresses().size());
    }

    @Test
    public void anUnknownDeviceRegistersAgain() throws Exception {
        String toid = app.getToId();
        // With the toid overwritten by "1", the server answers ERRNO_NOT_LOGIN, and the app then
        // registers again by itself until the original toid is stored again.
        app.saveToId("1");
        Recorder r = new Recorder();
        ApiClient.getNewMsg("0", r);
        assertEquals(ApiClient.ERRNO_NOT_LOGIN, ((BaseResult) r.await().getData()).getErrno());
        waitFor(() -> toid.equals(app.getToId()), 10000);
    }
}

/*
 * Drives the app under Robolectric against the server that StandInHarness starts, to test call
 * flows: answering into the room page, calling from a profile, calls delivered as vivo pushes
 * while offline, the permission prompt for a pushed call, the phone's VoIP call kit and the
 * caller-name overlay for phone calls. Each test first runs start(), which brings up the server,
 * logs the app in and connects the peer socket that plays the other side. Tests send that peer's
 * frames with request() and read what the app sent it with take(). They follow the app's screens
 * by taking each started intent in turn and building that activity; tearDown clears the statics
 * and singletons the tests touch.
 */
package com.qd.teamwork.calls;

import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.QDApplication;
import com.qd.teamwork.QDVivoMessageReceiver;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDAVActivity;
import com.qd.teamwork.activity.QDAudioActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;
import com.qd.teamwork.activity.QDVoipActivity;
import com.qd.teamwork.service.CallService;
import com.sysatix.meetingApp.utils.X5WebView;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.voip.service.VoipCall;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.ImFrame;
import standin.server.ImSocketServer;
import standin.server.StandInServer;
import unnamed.CallHandler;
import unnamed.CallKitManager;
import unnamed.ICallKitCallback;
import unnamed.ICallKitService;

/**
 * Calls, continued: the WebRTC room page, a call answered from a vivo push and
 * the caller-ID popup for phone calls. Alice is the app; Bob is a Peer socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CallMoreJobsTest {

    /**
     * Body of every call the peer makes and of every push; its mobile_url carries rd=42, which the
     * room test expects back as rd=42 in the page URL, and the answered push call passes the whole
     * JSON unchanged as the room screen's roomId extra.
     */
    private static final String ROOM = "{\"mobile_url\":\"https://media.example/p2papp/room?rd=42&t=1\"}";

    /**
     * Set by start(); tests read call states, instant rooms, the command log and open sockets from
     * it.
     */
    private StandInServer server;
    /**
     * Peer logged in as bob; null if a test failed before start() connected it, hence the check in
     * tearDown.
     */
    private Peer bob;

    @After
    public void tearDown() throws IOException {
        // The work handler's looper is quit before the instance is dropped, so the loop it runs
        // does not keep going after the test.
        if (CallKitManager.instance != null && CallKitManager.instance.workHandler != null) CallKitManager.instance.workHandler.getLooper().quit();
        // These fields are static, so they are cleared here; otherwise the next test would begin
        // with what this one left.
        CallKitManager.instance = null;
        CallHandler.instance = null;
        QDVivoMessageReceiver.cmdInfo = null;
        QDVivoMessageReceiver.callId = null;
        if (bob != null) bob.close();
        StandInHarness.stop();
    }

    /**
     * Order matters: the server must be up before the app logs in, and the peer connects only once
     * the app is synced, so frames it sends reach a logged-in client.
     */
    private Application start() throws IOException {
        server = StandInHarness.start();
        // Granted up front so call screens do not stop to ask; the permission test denies both
        // again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        loginAndSync("alice", "alice123");
        bob = new Peer("bob", "bob123");
        return RuntimeEnvironment.getApplication();
    }

    /** Bob's device sends an audio call request (SREQ 607) for Alice with the room as its body. */
    private void call(String guid) throws IOException {
        // Parameters are the command name, the call guid, an empty field and the callee; the
        // Subject property is the caller name that the ringing screens later show.
        bob.request(new ImFrame(607).addParam("AudioReq").addParam(guid).addParam("").addParam("alice")
                .prop("Subject", "Bob Li").prop("Content-Type", "Text/Text").content(ROOM));
    }

    /**
     * Waits until some activity start is recorded, checks its class and returns its intent so the
     * caller can build that screen; each call takes one intent off the queue, so calls must follow
     * the order in which the app starts screens.
     */
    private static Intent nextStarted(Application app, Class<?> screen) {
        // A one-element array because the lambda can only capture effectively final locals but
        // must hand the intent out.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Bob calls, Alice answers; the room screen loads its local page; the page's hang-up ends it with a call record. */
    @Test
    public void roomScreenOpensItsPageAndThePageEndsTheCall() throws Exception {
        Application app = start();
        Robolectric.buildActivity(Activity.class).setup();
        call("r-1");
        QDAVActivity ringing = Robolectric.buildActivity(QDAVActivity.class, nextStarted(app, QDAVActivity.class)).setup().get();
        // Answering sends the peer frame 823 for this guid with "1" as its eighth parameter, and
        // the server marks the call state 1.
        ringing.agreeView.performClick();
        ImFrame answer = bob.take(f -> f.code == 823 && f.param(1).equals("r-1"));
        assertEquals("1", answer.param(7));
        assertEquals(1, server.getCalls().calls.get("r-1").state);

        QDAudioActivity room = Robolectric.buildActivity(QDAudioActivity.class, nextStarted(app, QDAudioActivity.class)).setup().get();
        X5WebView web = room.findViewById(R.id.system_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is built from the room's rd (42 from ROOM), p=1 and the user's display
        // name, then further parameters follow.
        assertTrue(url, url.startsWith("file:///android_asset/www/index.html#/service?rd=42&p=1&name=Alice Chen&"));
        assertTrue(url, url.contains("&type=1&"));
        // Opening the asset proves the file the URL points at is packaged; open throws if it is
        // not.
        app.getAssets().open("www/index.html").close();

        // the page's hang-up button: Plugin.fireNativeEvent("meeting.event", {recode:1001, timeStr})
        Object plugin = shadowOf(web).getJavascriptInterface("Plugin");
        Method fire = plugin.getClass().getMethod("fireNativeEvent", String.class, String.class);
        fire.setAccessible(true);
        // recode 1001 is the hang-up event; timeStr 00:07 must reappear in the call record below.
        fire.invoke(plugin, "meeting.event", "{\"recode\":1001,\"timeStr\":\"00:07\"}");
        // Runs the work the event posted to the main thread, so the finish and the end broadcast
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
        Intent end = null;
        // The last broadcast with the end action wins; its "message" extra is the call record
        // stored for the call.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.qd.eldanix.avend".equals(i.getAction())) end = i;
        }
        QDMessage record = end.getParcelableExtra("message");
        assertTrue(record.toString(), String.valueOf(record.getContent()).contains("00:07"));
    }

    /** A call from Bob's profile: the ringing screen makes the room and rings Bob with it; his answer opens the room's page. */
    @Test
    public void profileCallRingsTheOtherSideAndOpensTheRoom() throws Exception {
        Application app = start();
        QDUserDetailActivity profile = Robolectric.buildActivity(QDUserDetailActivity.class, new Intent().putExtra("userId", "bob")).setup().get();
        // Waits until the profile has loaded the name, so the call screen started from it has a
        // name to show.
        waitFor(() -> "Bob Li".contentEquals(((android.widget.TextView) profile.findViewById(R.id.tv_name)).getText()));
        // cancelled before its room is made (the stand-in, its state held, answers only after the tap): the room, made late, rings no one
        profile.findViewById(R.id.tv_voice).performClick();
        Intent first = nextStarted(app, QDAVActivity.class);
        ActivityController<QDAVActivity> early;
        // While the test holds the server state's lock the server cannot answer, so the refuse tap
        // lands before the room exists; the room is then made only after the lock is released.
        synchronized (server.getState()) {
            early = Robolectric.buildActivity(QDAVActivity.class, first).setup();
            early.get().refuseView.performClick();
        }
        assertTrue(early.get().isFinishing());
        // The late room is still created (one instant room), yet, as asserted below, no ring for
        // it reaches the peer.
        waitFor(() -> server.getCalls().instantRooms.size() == 1);
        // Lets pending web requests finish so none from the cancelled attempt overlaps the second
        // call.
        StandInHarness.waitForWebCalls();
        early.pause().stop().destroy();

        profile.findViewById(R.id.tv_voice).performClick();
        QDAVActivity ringing = Robolectric.buildActivity(QDAVActivity.class, nextStarted(app, QDAVActivity.class)).setup().get();
        assertEquals("Bob Li", ringing.nameView.getText().toString());
        assertEquals("取消", ((android.widget.TextView) ringing.findViewById(R.id.tv_av_refuse)).getText().toString());
        // The first 822 frame the peer gets: parameter 0 is the command and parameter 3 the
        // caller.
        ImFrame ring = bob.take(f -> f.code == 822);
        assertEquals("AudioReq", ring.param(0));
        assertEquals("alice", ring.param(3));
        // Bob's first ring and the server's only call are this screen's: the cancelled one sent no request
        waitFor(() -> ringing.avCmd != null);
        // The guid on the ring equals the screen's command guid, and the server's call map holds
        // only that key, so the cancelled attempt registered no call.
        assertEquals(ringing.avCmd.getGuid(), ring.param(1));
        assertEquals(Collections.singleton(ring.param(1)), server.getCalls().calls.keySet());
        // The ring's body is JSON whose "id" is the new room; the server records alice as that
        // room's owner.
        String roomId = JsonParser.parseString(ring.contentText()).getAsJsonObject().get("id").getAsString();
        assertEquals("alice", server.getCalls().instantRooms.get(roomId));

        // Bob's device answers (SRET 608, code 1)
        bob.request(new ImFrame(608).addParam("AudioReq").addParam(ring.param(1)).addParam("").addParam("alice").addParam(5).addParam(1)
                .prop("Reason", "r").prop("Content-Type", "Text/Text").content(ring.contentText()));
        QDAudioActivity room = Robolectric.buildActivity(QDAudioActivity.class, nextStarted(app, QDAudioActivity.class)).setup().get();
        String url = shadowOf((X5WebView) room.findViewById(R.id.system_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("rd=" + roomId + "&p=1&name=Alice Chen&"));
        assertTrue(ringing.isFinishing());
    }

    /** The link drops while Bob's profile is open; logging in again empties the cached profiles, so the call rings under his id. */
    @Test
    public void profileCallAfterTheLinkIsRemadeShowsTheCalleeId() throws Exception {
        Application app = start();
        QDUserDetailActivity profile = Robolectric.buildActivity(QDUserDetailActivity.class, new Intent().putExtra("userId", "bob")).setup().get();
        waitFor(() -> "Bob Li".contentEquals(((android.widget.TextView) profile.findViewById(R.id.tv_name)).getText()));
        // Counts successful logins before the link drops; closing every socket of alice forces a
        // reconnect, and the wait below ends once a new login is logged and the client is online.
        int logins = Collections.frequency(server.getState().commandLog(), "5 ok alice");
        for (ImSocketServer.Connection c : server.getSockets().online("alice")) c.close();
        waitFor(() -> Collections.frequency(server.getState().commandLog(), "5 ok alice") > logins && QDClient.getInstance().isOnline());
        profile.findViewById(R.id.tv_voice).performClick();
        QDAVActivity ringing = Robolectric.buildActivity(QDAVActivity.class, nextStarted(app, QDAVActivity.class)).setup().get();
        // After the fresh login the cached profiles are empty, so the ringing screen shows the id
        // rather than the display name.
        assertEquals("bob", ringing.nameView.getText().toString());
        assertEquals("AudioReq", bob.take(f -> f.code == 822).param(0));
    }

    /** The app is off line (its link closed) with the login it keeps, as after the system ended it: calls come by push. */
    private static void offline() {
        // Closes the socket and waits until the client reports offline; the login flag is then set
        // so the push path treats the app as still logged in.
        QDClient.getInstance().closeSocket();
        waitFor(() -> !QDClient.getInstance().isOnline());
        QDLoginInfo.getInstance().setLogin(true);
    }

    /** A vivo push of Bob's call: the call command (as QDAVCmd's JSON), Base64, as "avdata". */
    private static String pushOf(String guid) {
        // Field names follow QDAVCmd's JSON; the push carries that JSON as UTF-8, Base64-encoded
        // under "avdata".
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmdname", "AudioReq");
        cmd.addProperty("guid", guid);
        cmd.addProperty("sendid", "bob");
        cmd.addProperty("sendname", "Bob Li");
        cmd.addProperty("sendplatform", "1");
        cmd.addProperty("sendsaasid", "");
        cmd.addProperty("avatar", "");
        cmd.addProperty("content", ROOM);
        JsonObject push = new JsonObject();
        push.addProperty("avdata", Base64.getEncoder().encodeToString(cmd.toString().getBytes(StandardCharsets.UTF_8)));
        return push.toString();
    }

    /** Offline, Alice gets Bob's calls as vivo pushes; the prompt reconnects; a call Bob ends while it rings is logged as an audio call, the next is answered and opens the room. */
    @Test
    public void callFromAPushIsAnsweredAfterReconnecting() throws Exception {
        Application app = start();
        // The receiver is registered by hand and not exported; every push broadcast sets this
        // package so it reaches it.
        app.registerReceiver(new QDVivoMessageReceiver(), new IntentFilter(OpenClientPushMessageReceiver.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
        offline();
        // The peer's call is placed on the server before the push arrives, so the app finds it
        // there once it reconnects.
        call("v-0");
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("transmission", pushOf("v-0")));
        QDVoipActivity ended = Robolectric.buildActivity(QDVoipActivity.class, nextStarted(app, QDVoipActivity.class)).setup().get();
        // Waiting for the prompt's login means the peer's end frame reaches a connected app.
        waitFor(() -> ended.loginComplete);
        // Bob hangs up before Alice answers
        bob.request(new ImFrame(607).addParam("AudioEnd").addParam("v-0").addParam("").addParam("alice").content(""));
        waitFor(ended::isFinishing);
        // The ended call is stored as the first message for account bob, with the cancelled text
        // and type netaudio.
        QDMessage missed = QDMessageDao.getInstance().getMessagesByAccount("bob").get(0);
        assertEquals(app.getString(R.string.av_had_cancel), missed.getContent());
        assertEquals("netaudio", missed.getType());

        // The prompt reconnected the app, so it is taken offline again before the next pushed
        // call.
        offline();
        call("v-1");

        // the push service's pass-through message
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("transmission", pushOf("v-1")));

        QDVoipActivity prompt = Robolectric.buildActivity(QDVoipActivity.class, nextStarted(app, QDVoipActivity.class)).setup().get();
        assertEquals("Bob Li", prompt.nameView.getText().toString());
        waitFor(() -> prompt.loginComplete);
        assertTrue(QDClient.getInstance().isOnline());

        prompt.agreeView.performClick();
        ImFrame answer = bob.take(f -> f.code == 823 && f.param(1).equals("v-1"));
        assertEquals("1", answer.param(7));
        assertEquals(1, server.getCalls().calls.get("v-1").state);
        Intent room = nextStarted(app, QDAudioActivity.class);
        // The whole ROOM JSON, not just its rd, travels as the roomId extra, and isAudio marks an
        // audio call.
        assertEquals(ROOM, room.getStringExtra("roomId"));
        assertTrue(room.getBooleanExtra("isAudio", false));
        assertTrue(prompt.isFinishing());
    }

    /** Without the microphone and camera the pushed call's prompt asks for them once; refused, it shows the dialog to the settings and asks no more. */
    @Test
    public void pushedCallPromptRefusedThePermissionsShowsTheSettingsDialog() throws Exception {
        Application app = start();
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // the host's part: the permission library's service (BridgeService of its manifest), bound by the action it answers
        Intent bridge = new Intent(AndPermission.bridgeAction(app, null)).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridge, new ComponentName(app, BridgeService.class),
                Robolectric.buildService(BridgeService.class, bridge).create().get().onBind(bridge));
        offline();
        call("v-1");
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("transmission", pushOf("v-1")));
        Robolectric.buildActivity(QDVoipActivity.class, nextStarted(app, QDVoipActivity.class)).setup();

        // the library's screen, started through its service, asks the system; the system's request is refused
        BridgeActivity ask = Robolectric.buildActivity(BridgeActivity.class, nextStarted(app, BridgeActivity.class)).setup().get();
        // The library's screen starts the system request as the next activity; it asks for the
        // microphone, then the camera.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA), Arrays.asList(asked));
        // Both answers come back denied, in the same order as the names asked.
        shadowOf(ask).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        List<String> started = new ArrayList<>();
        // Drains every started intent on each poll, so a second BridgeActivity start is recorded
        // even if it comes before or after the dialog; polling ends at the first of the two.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(String.valueOf(i.getComponent()));
            return ShadowAlertDialog.getLatestAlertDialog() != null || started.toString().contains(BridgeActivity.class.getName());
        });
        // A refused request must not be repeated; only the settings dialog follows.
        assertFalse("asked again: " + started, started.toString().contains(BridgeActivity.class.getName()));
        assertEquals("需要录音和相机权限，请在设置中开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The pushed call through the phone's VoIP call kit: on a vivo phone the pushed call rings on the phone's call
     * screen; refusing there answers Bob through the push-kit reply, answering there opens the prompt.
     */
    @Test
    public void callKitCallIsRefusedOrAnsweredOnThePhoneCallScreen() throws Exception {
        // The manufacturer is set before start() so it is in place for everything the app does
        // afterwards.
        ShadowBuild.setManufacturer("vivo");
        Application app = start();
        // Registers the provider at the authority the call-kit check queries; it answers the
        // support question with true.
        Robolectric.setupContentProvider(PhoneCallKit.Support.class, "com.os.callService.provider.voipCall");
        PhoneCallKit phone = new PhoneCallKit();
        // Binding to the host's call service returns this test binder, so the app's calls to the
        // kit land in PhoneCallKit.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.os.callservice", "com.os.callservice.voip.CallService"), phone);
        app.registerReceiver(new QDVivoMessageReceiver(), new IntentFilter(OpenClientPushMessageReceiver.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
        ((QDApplication) app).initPush();
        offline();

        call("k-1");
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("callMsgId", "m-1").putExtra("callMessage", pushOf("k-1")));
        waitFor(() -> phone.ringing.contains("m-1"));
        // Plays a decline on the phone's call screen: the app refuses the peer with "0" in the
        // eighth parameter, the server marks the call state 2, and the kit gets state 7 for that
        // message id.
        phone.callback.rejectCall("m-1");
        ImFrame refused = bob.take(f -> f.code == 823 && f.param(1).equals("k-1"));
        assertEquals("0", refused.param(7));
        assertEquals(2, server.getCalls().calls.get("k-1").state);
        assertEquals(Integer.valueOf(7), phone.states.get("m-1"));

        call("k-2");
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("callMsgId", "m-2").putExtra("callMessage", pushOf("k-2")));
        waitFor(() -> phone.ringing.contains("m-2"));
        // Answering on the phone's screen opens the app's prompt with the caller name, and the kit
        // again ends with state 7 for that id.
        phone.callback.answerCall("m-2");
        QDVoipActivity prompt = Robolectric.buildActivity(QDVoipActivity.class, nextStarted(app, QDVoipActivity.class)).setup().get();
        assertEquals("Bob Li", prompt.nameView.getText().toString());
        assertEquals(Integer.valueOf(7), phone.states.get("m-2"));
    }

    /**
     * The host's phone: its VoIP call service (com.os.callservice, bound by CallKitManager) keeps the
     * calls reported to it and their states; the test plays the user's taps on its call screen
     * through the app's registered callback. Support is its provider answering isOSSupport.
     */
    public static class PhoneCallKit extends Binder implements ICallKitService {
        /**
         * Call ids reported by addIncomingCall; a copy-on-write list because the app adds while
         * the test polls.
         */
        final List<String> ringing = new CopyOnWriteArrayList<>();
        /**
         * Last state reported for each call id; a later report overwrites an earlier one.
         */
        final Map<String, Integer> states = new ConcurrentHashMap<>();
        /**
         * Set by the app's registerCallback and read by the test thread, hence volatile; null
         * until the app registers.
         */
        volatile ICallKitCallback callback;

        PhoneCallKit() {
            // Attaching the interface makes a local queryLocalInterface lookup return this object
            // itself rather than a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override public void registerCallback(ICallKitCallback callback, String packageName) { this.callback = callback; }
        @Override public void updateCallState(String callId, int callState) { states.put(callId, callState); }
        @Override public void addIncomingCall(VoipCall call) { ringing.add(call.getCallId()); }
        @Override public void addOutgoingCall(VoipCall call) { }
        @Override public void sendEvent(int event, Bundle extras) { }
        @Override public IBinder asBinder() { return this; }

        public static class Support extends ContentProvider {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle answer = new Bundle();
                // The answer's isWorkable is true only for the isOSSupport method and false for
                // any other name.
                answer.putBoolean("isWorkable", "isOSSupport".equals(method));
                return answer;
            }

            @Override public boolean onCreate() { return true; }
            /**
             * The rest of the provider contract is unused here and returns empty results.
             */
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
            @Override public String getType(Uri uri) { return null; }
        }
    }

    /** A phone call from Bob's mobile shows his name over the call screen until the call ends. */
    @Test
    public void phoneCallFromAContactShowsTheCallerName() throws Exception {
        Application app = start();
        // Overlay drawing is allowed so the caller-name view can be added over the call screen.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "13800000002"));
        shadowOf(Looper.getMainLooper()).idle();
        // The ringing number resolves to a contact, whose name starts the overlay text, and the
        // view is attached to a window.
        assertTrue(CallHandler.getInstance().infoView.getText().toString().startsWith("Bob Li"));
        assertTrue(CallHandler.getInstance().infoView.isAttachedToWindow());

        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        // On idle the view is removed and the handler's reference cleared.
        assertNull(CallHandler.getInstance().infoView);

        // the same through CallService's call-state listener, the service started as the manifest declares it
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        assertTrue(CallHandler.getInstance().infoView.getText().toString().startsWith("Carol"));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertNull(CallHandler.getInstance().infoView);
        // Destroying the service after the checks ends its listening before the test finishes.
        service.onDestroy();
    }
}

package com.qd.teamwork.calls;

import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.runStartedServices;
import static com.eldanix.base.StandInHarness.waitFor;
import static com.eldanix.base.StandInHarness.waitForWebCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCallActivity;
import com.qd.teamwork.activity.QDCallIncomingActivity;
import com.qd.teamwork.activity.QDCallMultiActivity;
import com.qd.teamwork.activity.QDCallMultiMemberActivity;
import com.qd.teamwork.activity.QDCallOutActivity;
import com.qd.teamwork.entity.QDCallMember;
import com.qd.teamwork.service.LinphoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.AccountCreator;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.CallsApi;
import standin.server.ImFrame;
import standin.server.SipRelay;
import standin.server.StandInServer;

/**
 * Calls: the call screens against the stand-in's call signalling (SREQ 607 / SRET 608,
 * notices 822 / 823 / 853) and media endpoints. Alice is the app; Bob is a Peer socket and, for SIP
 * calls, a second Linphone stand-in core registered with the stand-in's SIP relay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CallJobsTest {

    private StandInServer server;
    private Peer bob;
    private Core bobCore;

    @After
    public void tearDown() throws IOException {
        stop(bobCore, bob);
    }

    static void stop(Core bobCore, Peer bob) throws IOException {
        if (bobCore != null) bobCore.stop();
        if (LinphoneService.instance != null) LinphoneService.instance.onDestroy();
        if (bob != null) bob.close();
        StandInHarness.stop();
    }

    private Application start() throws IOException {
        server = startAlice();
        bob = new Peer("bob", "bob123");
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in with alice logged in, the camera and microphone granted. */
    static StandInServer startAlice() throws IOException {
        // frames run as the main looper idles (the outgoing call test pauses them)
        ShadowChoreographer.setPaused(false);
        StandInServer server = StandInHarness.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        loginAndSync("alice", "alice123");
        return server;
    }

    /**
     * Waits with the clock moving a frame at a time. The outgoing screen's ringing animations repeat
     * for ever, so there frames run only when the clock moves (choreographer paused); until a frame
     * runs, the view traversal's sync barrier holds back every plain message of the main looper.
     */
    static void waitMoving(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /** Bob's device replies to a call request (SRET 608). */
    private void reply(ImFrame request, int code, String body) throws IOException {
        ImFrame r = bob.request(new ImFrame(608).addParam(request.param(0)).addParam(request.param(1)).addParam("")
                .addParam("alice").addParam(5).addParam(code).prop("Reason", "r").prop("Content-Type", "Text/Text").content(body));
        assertEquals(0, r.status);
    }

    /** A form POST to the stand-in's web API as Bob's device; returns the envelope's data. */
    static JsonObject post(StandInServer server, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(answer.toString(), 1, answer.get("status").getAsInt());
        return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : new JsonObject();
    }

    /** Alice calls Bob through the media server; Bob's device rings, answers, the call page opens; Alice hangs up. */
    @Test
    public void outgoingCallRingsTheOtherSideConnectsAndHangsUp() throws Exception {
        Application app = start();
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, QDCallOutActivity.class).putExtra("userId", "bob").putExtra("userName", "Bob Li").putExtra("isAudio", true);
        // hung up before its media room is made: the screen closes and the room, made late, rings no one
        ActivityController<QDCallOutActivity> early = Robolectric.buildActivity(QDCallOutActivity.class, intent).setup();
        early.get().findViewById(R.id.btn_hangup).performClick();
        assertTrue(early.get().isFinishing());
        assertEquals("AudioEnd", bob.take(f -> f.code == 822).param(0));
        waitMoving(() -> server.getCalls().instantRooms.size() == 1);
        early.pause().stop().destroy();

        QDCallOutActivity screen = Robolectric.buildActivity(QDCallOutActivity.class, intent).setup().get();
        assertEquals("Bob Li", screen.nameText.getText().toString());

        // the permission check answers, the media room is made, the call request goes out
        waitMoving(() -> screen.mediaId != null);
        ImFrame ring = bob.take(f -> f.code == 822);
        assertEquals("AudioReq", ring.param(0));
        assertEquals("alice", ring.param(3));
        String roomId = ring.param(1);
        assertTrue(server.getCalls().instantRooms.containsKey(roomId));
        assertEquals(Collections.singleton(screen.mediaId), server.getCalls().calls.keySet());

        reply(ring, 1, ring.contentText());
        waitMoving(() -> screen.webView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.group).getVisibility());
        // the speaker toggle, left on, keeps the call on the loudspeaker
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // the call page comes from the login config's call_server: the stand-in's own address
        assertTrue(shadowOf(screen.webView).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.getHttpPort() + "/p2papp/media?roomId=" + roomId + "&type=1&userId=alice"));
        assertEquals(1, server.getCalls().calls.get(roomId).state);

        screen.findViewById(R.id.btn_hangup).performClick();
        ImFrame end = bob.take(f -> f.code == 822 && f.param(0).equals("AudioEnd"));
        assertEquals(roomId, end.param(1));
        assertEquals(2, server.getCalls().calls.get(roomId).state);
        assertTrue(screen.isFinishing());
    }

    /** Incoming: Bob calls; the incoming screen answers before his record is loaded; a second call meanwhile is told busy; Carol's call is refused. */
    @Test
    public void incomingCallIsAnsweredBusyOrRefused() throws Exception {
        Application app = start();
        // the deployment's call mode (login config client_ext av_mode 1: calls on the media server)
        JsonObject config = JsonParser.parseString(QDLoginInfo.getInstance().getConfig()).getAsJsonObject();
        config.addProperty("client_ext", "{\"av_mode\":1}");
        QDLoginInfo.getInstance().setConfig(config.toString());
        Robolectric.buildActivity(Activity.class).setup();

        QDCallIncomingActivity screen = Robolectric.buildActivity(QDCallIncomingActivity.class, incoming(app, bob, "Bob Li", "g-1")).setup().get();
        assertEquals("Bob Li", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // answered at once, while Bob's record is still on its way from the server
        screen.findViewById(R.id.btn_accept).performClick();
        ImFrame answer = bob.take(f -> f.code == 823);
        assertEquals("g-1", answer.param(1));
        assertEquals("1", answer.param(7));
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        assertTrue(shadowOf(screen.webView).getLastLoadedUrl().contains("roomId=g-1"));
        waitFor(() -> screen.user != null);

        // already in a call: QDApplication's busy branch answers 2
        call(bob, "Bob Li", "g-2");
        ImFrame busy = bob.take(f -> f.code == 823 && f.param(1).equals("g-2"));
        assertEquals("2", busy.param(7));

        // Bob hangs up: the screen ends with the call's length
        bob.request(new ImFrame(607).addParam("AudioEnd").addParam("g-1").addParam("").addParam("alice").content(""));
        waitFor(screen::isFinishing);

        // Carol calls, her record not yet loaded either: refused at once
        Peer carol = new Peer("carol", "carol123");
        Robolectric.buildActivity(Activity.class).setup();
        QDCallIncomingActivity second = Robolectric.buildActivity(QDCallIncomingActivity.class, incoming(app, carol, "Carol Wang", "g-3")).setup().get();
        second.findViewById(R.id.btn_hangup).performClick();
        ImFrame refused = carol.take(f -> f.code == 823 && f.param(1).equals("g-3"));
        assertEquals("0", refused.param(7));
        assertTrue(second.isFinishing());
        assertEquals(2, server.getCalls().calls.get("g-3").state);
        carol.close();
    }

    private static void call(Peer caller, String name, String guid) throws IOException {
        caller.request(new ImFrame(607).addParam("AudioReq").addParam(guid).addParam("").addParam("alice")
                .prop("Subject", name).prop("Content-Type", "Text/Text").content(guid + "-room"));
    }

    /** The caller calls; QDApplication opens the incoming screen: its intent. */
    private static Intent incoming(Application app, Peer caller, String name, String guid) throws IOException {
        call(caller, name, guid);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(QDCallIncomingActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** A core for Bob's device, answering each incoming call, registered with the SIP id given; its events. */
    static Core bobCore(String sipId, String server, List<Object> events) {
        Core bobCore = Factory.instance().createCore(null, null, RuntimeEnvironment.getApplication());
        bobCore.start();
        bobCore.addListener(new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                events.add(state);
                if (state == Call.State.IncomingReceived) call.acceptWithParams(core.createCallParams(call));
            }

            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
                events.add(state);
            }
        });
        AccountCreator creator = bobCore.createAccountCreator(null);
        creator.setUsername(sipId);
        creator.setPassword(SipRelay.passwordOf(sipId));
        creator.setDomain(server);
        creator.setTransport(TransportType.Tcp);
        bobCore.setDefaultProxyConfig(creator.createProxyConfig());
        waitFor(() -> events.contains(RegistrationState.Ok));
        return bobCore;
    }

    /** A SIP call: Bob's device answers with SIP ids, Alice's core invites Bob's, both connect; mute; Alice hangs up. */
    @Test
    public void sipCallRingsTheOtherCoreConnectsAndHangsUp() throws Exception {
        Application app = start();
        Intent intent = new Intent(app, QDCallActivity.class).putExtra("userId", "bob").putExtra("isOut", true).putExtra("isVideo", false);
        QDCallActivity screen = Robolectric.buildActivity(QDCallActivity.class, intent).setup().get();
        ImFrame ring = bob.take(f -> f.code == 822 && f.param(0).equals("AudioReq"));

        JsonObject ids = post(server, "api/medianew/create_p2p.html", "from_im_id=bob&from_im_name=Bob&to_im_id=alice&to_im_name=Alice&room_type=1&login_server=1");
        List<Object> bobEvents = new CopyOnWriteArrayList<>();
        bobCore = bobCore(ids.get("from_md_id").getAsString(), ids.get("md_server").getAsString(), bobEvents);
        JsonObject body = new JsonObject();
        body.addProperty("sip_id", ids.get("to_md_id").getAsString());
        body.addProperty("sip_server", ids.get("md_server").getAsString());
        body.addProperty("to_sip_id", ids.get("from_md_id").getAsString());
        reply(ring, 1, body.toString());

        waitFor(() -> {
            runStartedServices();
            return screen.connected;
        });
        assertTrue(bobEvents.contains(Call.State.IncomingReceived));
        assertTrue(server.getCalls().sip().log().contains("INVITE " + ids.get("to_md_id").getAsString() + " " + ids.get("from_md_id").getAsString()));
        assertEquals(getString(R.string.av_hang_up), screen.cancelTextView.getText().toString());

        screen.muteIcon.performClick();
        assertFalse(LinphoneService.getCore().isMicEnabled());

        screen.cancelIcon.performClick();
        waitFor(() -> bobEvents.contains(Call.State.End));
        assertTrue(screen.isFinishing());
        assertEquals(0, bobCore.getCallsNb());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A group call: Bob and Carol are invited, Bob joins (the timer starts), Carol refuses, Bob leaves and the call closes. */
    @Test
    public void groupCallInvitesMembersWhoJoinAndLeave() throws Exception {
        Application app = start();
        Peer carol = new Peer("carol", "carol123");
        ArrayList<QDCallMember> members = new ArrayList<>();
        for (String id : new String[]{"bob", "carol"}) {
            QDCallMember m = new QDCallMember();
            m.id = id;
            m.name = id;
            members.add(m);
        }
        Intent intent = new Intent(app, QDCallMultiActivity.class).putExtra("groupId", "g1").putExtra("isOut", true)
                .putExtra("isAudio", true).putParcelableArrayListExtra("selectedUserList", members);
        QDCallMultiActivity screen = Robolectric.buildActivity(QDCallMultiActivity.class, intent).setup().get();

        ImFrame invite = bob.take(f -> f.code == 853 && f.param(0).equals("MeetReq"));
        carol.take(f -> f.code == 853 && f.param(0).equals("MeetReq"));
        JsonObject room = JsonParser.parseString(invite.contentText()).getAsJsonObject();
        assertEquals("g1", room.get("target_id").getAsString());
        assertEquals(3, room.getAsJsonArray("users").size());
        String roomId = room.get("id").getAsString();

        // Alice's core registers and enters the conference room
        waitFor(() -> {
            runStartedServices();
            return server.getCalls().sip().inRoom(room.get("md_room_id").getAsString()).size() == 1;
        });
        assertEquals(3, screen.adapter.getMembers().size());

        JsonObject bobSip = post(server, "api/medianew/bind.html", "im_id=bob");
        assertEquals(server.getCalls().sip().address(), bobSip.get("md_server").getAsString());
        post(server, "api/medianew/agree_media.html", "room_id=" + roomId + "&user_id=bob&platform=5");
        waitFor(() -> screen.timerHandler.hasCallbacks(screen.timerRunnable));

        post(server, "api/medianew/reject_media.html", "room_id=" + roomId + "&user_id=carol&platform=5&reason_status=2");
        waitFor(() -> screen.adapter.getMembers().size() == 2);

        post(server, "api/medianew/exit_media.html", "room_id=" + roomId + "&user_id=bob&platform=5");
        waitFor(screen::isFinishing);
        JsonArray users = JsonParser.parseString(bob.take(f -> f.code == 853 && f.param(0).equals("MeetClose")).contentText())
                .getAsJsonObject().getAsJsonArray("users");
        assertEquals(CallsApi.LEFT, users.get(1).getAsJsonObject().get("status").getAsInt());
        carol.close();
    }

    /** Incoming: Bob's group call rings Alice, listed once; the microphone granted, she is still only invited; her "+" picker lists g1's members and its pick is invited. */
    @Test
    public void incomingGroupCallListsTheUserOnceAndItsPickerInvites() throws Exception {
        Application app = start();
        Robolectric.buildActivity(Activity.class).setup();
        String roomId = post(server, "api/medianew/create_media.html", "media_type=1&members=[{\"id\":\"alice\"}]&target_type=group"
                + "&target_id=g1&platform=5&create_uid=bob&create_uname=Bob&create_uavatar=").get("id").getAsString();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        QDCallMultiActivity call = Robolectric.buildActivity(QDCallMultiActivity.class, started[0]).setup().get();
        List<String> ids = new ArrayList<>();
        for (QDCallMember m : call.adapter.getMembers()) ids.add(m.id);
        assertEquals(Arrays.asList("alice", "bob"), ids);

        // the screen's microphone request (request code 0) answered: allowed; Alice stays invited until she accepts
        call.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForWebCalls();
        assertEquals(CallsApi.INVITED, server.getCalls().rooms.get(roomId).users.get("alice").get("status").getAsInt());

        call.ivTitleRight.performClick();
        Intent pick = shadowOf(call).getNextStartedActivityForResult().intent;
        QDCallMultiMemberActivity picker = Robolectric.buildActivity(QDCallMultiMemberActivity.class, pick).setup().get();
        waitFor(() -> picker.memberAdapter != null);
        assertEquals(3, picker.memberAdapter.getCount());
        int carol = 0;
        while (!picker.memberAdapter.getItem(carol).getAccount().equals("carol")) carol++;
        picker.listView.performItemClick(null, carol, carol);
        picker.tvTitleRight.performClick();
        shadowOf(call).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> server.getCalls().rooms.get(roomId).users.containsKey("carol"));
    }
}

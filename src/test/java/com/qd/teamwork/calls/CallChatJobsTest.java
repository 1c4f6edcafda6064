package com.qd.teamwork.calls;

import static com.qd.teamwork.calls.CallJobsTest.waitMoving;
import static com.qd.teamwork.calls.CallJobsTest.post;
import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.runStartedServices;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCallActivity;
import com.qd.teamwork.activity.QDCallOutActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.service.LinphoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.AccountCreator;
import org.linphone.core.AudioDevice;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.ImFrame;
import standin.server.SipRelay;
import standin.server.StandInServer;

/**
 * Calls, continued: the SIP call's speaker switch and its 40 s no-answer timeout, and
 * a call started from a chat's call record bubble. Alice is the app; Bob is a Peer socket and,
 * for the SIP call, a second Linphone stand-in core registered with the stand-in's SIP relay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CallChatJobsTest {

    private StandInServer server;
    private Peer bob;
    /**
     * Only the speaker test assigns this; in the other tests it stays null, and stop skips a null
     * core.
     */
    private Core bobCore;

    @After
    public void tearDown() throws IOException {
        CallJobsTest.stop(bobCore, bob);
    }

    /**
     * Must run before anything touches server or bob; the returned application is the context for
     * the call intents.
     */
    private Application start() throws IOException {
        server = CallJobsTest.startAlice();
        bob = new Peer("bob", "bob123");
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the device type of Alice's current Linphone call, so it is called only after the
     * screen reports connected.
     */
    private static AudioDevice.Type output() {
        return LinphoneService.getCore().getCurrentCall().getOutputAudioDevice().getType();
    }

    /** In a connected SIP call the speaker button moves the sound to the speaker and back to the earpiece. */
    @Test
    public void sipCallSpeakerSwitch() throws Exception {
        Application app = start();
        Intent intent = new Intent(app, QDCallActivity.class).putExtra("userId", "bob").putExtra("isOut", true).putExtra("isVideo", false);
        QDCallActivity screen = Robolectric.buildActivity(QDCallActivity.class, intent).setup().get();
        // Waits for the AudioReq notice on Bob's socket; its params 0 and 1 are echoed back in the
        // SRET 608 reply below.
        ImFrame ring = bob.take(f -> f.code == 822 && f.param(0).equals("AudioReq"));
        assertEquals(View.VISIBLE, screen.silenceLayout.getVisibility());

        JsonObject ids = post(server, "api/medianew/create_p2p.html", "from_im_id=bob&from_im_name=Bob&to_im_id=alice&to_im_name=Alice&room_type=1&login_server=1");
        List<Object> bobEvents = new CopyOnWriteArrayList<>();
        // Bob's core must be registered before the reply goes out, so that Alice's invite can
        // reach it.
        bobCore = CallJobsTest.bobCore(ids.get("from_md_id").getAsString(), ids.get("md_server").getAsString(), bobEvents);
        JsonObject body = new JsonObject();
        body.addProperty("sip_id", ids.get("to_md_id").getAsString());
        body.addProperty("sip_server", ids.get("md_server").getAsString());
        body.addProperty("to_sip_id", ids.get("from_md_id").getAsString());
        // Code 1 answers the call; the body's ids are crossed, with sip_id set to Alice's own id
        // and to_sip_id set to Bob's.
        assertEquals(0, bob.request(new ImFrame(608).addParam(ring.param(0)).addParam(ring.param(1)).addParam("").addParam("alice")
                .addParam(5).addParam(1).prop("Reason", "r").prop("Content-Type", "Text/Text").content(body.toString())).status);
        // Each poll runs the services the screen started, so LinphoneService gets to place the
        // call and report it connected.
        waitFor(() -> {
            runStartedServices();
            return screen.connected;
        });
        // A freshly connected audio call starts on the earpiece.
        assertEquals(AudioDevice.Type.Earpiece, output());

        screen.silenceIcon.performClick();
        assertEquals(AudioDevice.Type.Speaker, output());
        assertEquals(R.mipmap.ic_silence_selected, shadowOf(screen.silenceIcon.getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the button's double-tap guard
        screen.silenceIcon.performClick();
        assertEquals(AudioDevice.Type.Earpiece, output());
        assertEquals(R.mipmap.ic_silence_unselected, shadowOf(screen.silenceIcon.getDrawable()).getCreatedFromResId());

        screen.cancelIcon.performClick();
        // Alice's hang-up reaches Bob's core as Call.State.End over the SIP relay.
        waitFor(() -> bobEvents.contains(Call.State.End));
        assertTrue(screen.isFinishing());
    }

    /** Bob's device never answers: after 40 s the call screen says so and closes, and Bob's ringing is cancelled. */
    @Test
    public void sipCallWithNoAnswerEndsAfter40Seconds() throws Exception {
        Application app = start();
        Intent intent = new Intent(app, QDCallActivity.class).putExtra("userId", "bob").putExtra("isOut", true).putExtra("isVideo", false);
        ActivityController<QDCallActivity> controller = Robolectric.buildActivity(QDCallActivity.class, intent).setup();
        QDCallActivity screen = controller.get();
        ImFrame ring = bob.take(f -> f.code == 822 && f.param(0).equals("AudioReq"));
        String guid = ring.param(1);

        // Idling 39 s and then 1 s brackets the timeout: at 39 s the screen is still open, and at
        // 40 s it has closed with the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals("用户无应答", ShadowToast.getTextOfLatestToast());

        // Bob's AudioEnd notice is taken only after the activity has gone through pause, stop and
        // destroy; state 2 is the same value the other tests see after a hang-up.
        controller.pause().stop().destroy();
        ImFrame end = bob.take(f -> f.code == 822 && f.param(0).equals("AudioEnd"));
        assertEquals(guid, end.param(1));
        assertEquals(2, server.getCalls().calls.get(guid).state);
    }

    /**
     * Depth-first search for the first TextView that has a click listener and exactly the given
     * text, or null if there is none; for a row whose only clickable text is "Call time 00:07",
     * that view is the one returned.
     */
    private static TextView clickableText(View v, String text) {
        if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = clickableText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Tapping the record of an earlier video call in the chat with Bob calls Bob again, as a video call. */
    @Test
    public void callRecordInTheChatCallsAgain() throws Exception {
        Application app = start();
        // the record an earlier call left in the chat (what the call screens store when a call ends)
        QDClient.getInstance().createAVMessage("bob", "Bob Li", "", "Call time 00:07", true, true);
        Intent chatIntent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class, chatIntent).setup().get();
        // Keeps the index of the last netvideo item, and stays -1 if the chat has none.
        int row = -1;
        for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
            if ("netvideo".equals(chat.chatAdapter.getItem(i).getType())) row = i;
        }
        assertTrue(row >= 0);
        // getView with a null convert view inflates a fresh row for the record.
        clickableText(chat.chatAdapter.getView(row, null, chat.chatList), "Call time 00:07").performClick();

        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDCallOutActivity.class.getName(), call.getComponent().getClassName());
        // The outgoing screen's endless ringing animation needs a paused choreographer, so
        // waitMoving can advance frames 16 ms at a time.
        ShadowChoreographer.setPaused(true);
        QDCallOutActivity screen = Robolectric.buildActivity(QDCallOutActivity.class, call).setup().get();
        assertEquals("Bob Li", screen.nameText.getText().toString());
        // mediaId is set once the permission check has answered and the media room has been made,
        // which is when the call request goes out.
        waitMoving(() -> screen.mediaId != null);
        ImFrame ring = bob.take(f -> f.code == 822);
        assertEquals("VideoReq", ring.param(0));
        assertEquals("alice", ring.param(3));
        assertTrue(server.getCalls().instantRooms.containsKey(ring.param(1)));

        screen.findViewById(R.id.btn_hangup).performClick();
        ImFrame end = bob.take(f -> f.code == 822 && f.param(0).equals("VideoEnd"));
        // The end notice names the same room as the ring.
        assertEquals(ring.param(1), end.param(1));
        assertTrue(screen.isFinishing());
    }
}

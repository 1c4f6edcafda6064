package com.qd.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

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
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-ins of the vendor push SDKs and of the Linphone core (stubs/) do what the app relies on:
 * a stable push token per install, delivered the vendor's way, and a SIP core that registers an
 * account, connects an invite and ends a call.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStandInsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void xiaomiRegisterDeliversTheRegIdToTheReceiver() {
        List<MiPushCommandMessage> results = new ArrayList<>();
        context.registerReceiver(new PushMessageReceiver() {
            @Override
            public void onCommandResult(Context c, MiPushCommandMessage message) {
                results.add(message);
            }
        }, new IntentFilter(PushMessageReceiver.ACTION_RECEIVE_MESSAGE));
        MiPushClient.registerPush(context, "id", "key");
        MiPushClient.registerPush(context, "id", "key");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals("register", results.get(0).getCommand());
        assertEquals(0, results.get(0).getResultCode());
        assertEquals(results.get(0).getCommandArguments(), results.get(1).getCommandArguments());
        MiPushClient.registerPush(context, "", "key");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(2).getResultCode() != 0);
    }

    @Test
    public void vivoNeedsConsentThenTurnsOnAndAnswersTheRegId() throws Exception {
        PushClient client = PushClient.getInstance(context);
        try {
            client.initialize(new PushConfig.Builder().agreePrivacyStatement(false).build());
            fail();
        } catch (VivoPushException expected) {
        }
        List<String> received = new ArrayList<>();
        context.registerReceiver(new OpenClientPushMessageReceiver() {
            @Override
            public void onReceiveRegId(Context c, String regId) {
                received.add(regId);
            }
        }, new IntentFilter(OpenClientPushMessageReceiver.ACTION_RECEIVE));
        client.initialize(new PushConfig.Builder().agreePrivacyStatement(true).build());
        int[] state = {-1};
        client.turnOnPush(s -> state[0] = s);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state[0]);
        String[] regId = {null};
        client.getRegId(new IPushQueryActionListener() {
            @Override
            public void onSuccess(String s) {
                regId[0] = s;
            }

            @Override
            public void onFail(Integer errorCode) {
            }
        });
        assertNotNull(regId[0]);
        assertEquals(regId[0], received.get(0));
    }

    @Test
    public void oppoAndHmsGiveAStableToken() throws Exception {
        String[] ids = new String[2];
        int[] codes = new int[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            PushManager.getInstance().register(context, "key", "secret", (PushCallback) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{PushCallback.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onRegister")) {
                            codes[n] = (Integer) args[0];
                            ids[n] = (String) args[1];
                        }
                        return null;
                    }));
        }
        assertEquals(0, codes[0]);
        assertEquals(ids[0], ids[1]);
        String token = HmsInstanceId.getInstance(context).getToken("app", "HCM");
        assertEquals(token, HmsInstanceId.getInstance(context).getToken("app", "HCM"));
        try {
            HmsInstanceId.getInstance(context).getToken("", "HCM");
            fail();
        } catch (ApiException expected) {
        }
    }

    @Test
    public void linphoneCoreRegistersConnectsAndEnds() throws Exception {
        standin.server.SipRelay relay = new standin.server.SipRelay("room1"::equals);
        relay.start();
        Core core = Factory.instance().createCore(null, null, context);
        core.start();
        List<Object> events = new ArrayList<>();
        core.addListener(new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core c, Call call, Call.State state, String message) {
                events.add(state);
            }

            @Override
            public void onRegistrationStateChanged(Core c, ProxyConfig cfg, RegistrationState state, String message) {
                events.add(state);
            }
        });
        AccountCreator creator = core.createAccountCreator(null);
        creator.setUsername("1001");
        creator.setPassword("Qd2235");
        creator.setDomain(relay.address());
        creator.setTransport(TransportType.Tcp);
        core.setDefaultProxyConfig(creator.createProxyConfig());
        com.eldanix.base.StandInHarness.waitFor(() -> events.contains(RegistrationState.Ok));
        Call call = core.inviteAddress(core.interpretUrl("room1"));
        assertNotNull(call);
        assertEquals(1, core.getCallsNb());
        com.eldanix.base.StandInHarness.waitFor(() -> events.contains(Call.State.Connected));
        core.getCurrentCall().terminate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(Call.State.Released));
        assertEquals(0, core.getCallsNb());
        assertNull(core.getCurrentCall());
        core.setMicEnabled(false);
        assertFalse(core.isMicEnabled());
        relay.stop();
    }
}

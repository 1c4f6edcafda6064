package com.eldanix.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDLoginOutCallBackManager;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.client.QDIMClient;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDDbHelper;
import com.eldanix.base.http.QDFriendManager;
import com.eldanix.base.http.QDGroupManager;
import com.eldanix.base.http.QDHttpUtil;
import com.eldanix.base.http.QDSelfManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.service.QDIMService;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDEncryptUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.service.LinphoneService;

import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.ImFrame;
import standin.server.StandInServer;

/**
 * The host's part for tests against the stand-in server (stubs/standin/server), shared by every
 * test that needs a logged-in SDK: starts the stand-in in-process on free loopback ports, builds
 * QDIMService with Robolectric and registers its binder for bindService before QDClient.init,
 * points the app's own login settings (QDLoginInfo server/port) at the stand-in and logs in as
 * the login screens do. Callbacks come on the main looper: waitFor() idles it while polling.
 * The SDK is one singleton per process, so the other party of a chat is a {@link Peer}: a plain
 * socket client on the server's frame codec (ImFrame), as another device of that user would be.
 */
public final class StandInHarness {
    /**
     * Bounds every wait in this class: waitFor, the drain in stop(), and each Peer.take through
     * waitFor.
     */
    public static final long TIMEOUT_MS = 10_000;
    /**
     * Set by start() and cleared by stop(). A Peer connects to its socket port, so Peers can only
     * be made between the two.
     */
    public static StandInServer server;
    /** The SDK's RxJava tasks (web calls and their callbacks on the main looper) scheduled and not yet run. */
    private static final Set<Runnable> rxTasks = ConcurrentHashMap.newKeySet();
    /** What reached RxJava's error handler: an exception that a callback threw. */
    private static final List<Throwable> rxErrors = new CopyOnWriteArrayList<>();

    private StandInHarness() {
    }

    /** Fresh SDK singletons, the stand-in on free ports, the service bound, the settings pointed at it. */
    public static StandInServer start() throws IOException {
        // Nulls the non-final, non-primitive static fields of these classes so each test gets
        // fresh singletons and callback managers. An open database is closed before its field is
        // dropped.
        clearStatics(QDClient.class, QDIMClient.class, QDLoginInfo.class, QDDbHelper.class, QDSDKConfig.class,
                QDHttpUtil.class, QDFriendManager.class, QDGroupManager.class, QDSelfManager.class,
                QDEncryptUtil.class, QDLoginCallBackManager.class, QDMessageCallBackManager.class,
                QDLoginOutCallBackManager.class, com.eldanix.base.http.QDWorkManager.class,
                com.eldanix.base.manager.QDCloudManager.class, com.eldanix.base.http.QDFileManager.class,
                com.eldanix.base.manager.QDAccManager.class, com.eldanix.base.manager.QDSignManager.class,
                com.eldanix.base.http.QDCloudFileManager.class, org.greenrobot.eventbus.EventBus.class);
        rxTasks.clear();
        rxErrors.clear();
        // Every task RxJava schedules is wrapped so it stays in rxTasks until it has run, whether
        // it returns or throws. stop() and waitForWebCalls() wait on that set.
        RxJavaPlugins.setScheduleHandler(run -> {
            // A one-slot array lets the wrapper remove itself, since a lambda cannot refer to
            // itself.
            Runnable[] task = new Runnable[1];
            task[0] = () -> {
                try {
                    run.run();
                } finally {
                    rxTasks.remove(task[0]);
                }
            };
            // Added before it is handed back to the scheduler, so a task cannot finish and remove
            // itself before it was counted.
            rxTasks.add(task[0]);
            return task[0];
        });
        RxJavaPlugins.setErrorHandler(e -> {
            e.printStackTrace();
            rxErrors.add(e);
        });
        // Port 0 for both listeners lets the system pick free ports; read them back from server
        // and never assume fixed ones.
        server = new StandInServer().start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates nothing on bindService, so the service is built here. Its binder
        // must be registered before init binds, or the bind finds no service.
        QDIMService service = Robolectric.buildService(QDIMService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, QDIMService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QDIMService.class), binder);
        QDClient.getInstance().init(app);
        QDLoginInfo info = QDLoginInfo.getInstance();
        // Saved before login() reads these settings back into its QDSystemOption.
        info.setLoginServer("127.0.0.1");
        info.setLoginPort(server.getSocketPort());
        info.save();
        // init's bind reports back on the main looper, which waitFor idles until the service is
        // set.
        waitFor(() -> QDClient.getInstance().getService() != null);
        return server;
    }

    /** Ends the SDK's link and threads of this test, then the stand-in. */
    public static void stop() {
        // Only an initialised client has network and managers to end; a client cleared by
        // clearStatics is null here.
        QDIMClient client = QDIMClient.instance;
        if (client != null && client.isInit) {
            client.network.reset();
            client.loginManager.exit();
            client.cmdManager.exit();
        }
        if (server != null) server.stop();
        server = null;
        // let what the SDK's threads posted on their way out run now, while this test's state still stands:
        // the web calls in flight (they fail at once, the stand-in being down), their callbacks on the main
        // looper and the calls those make in turn, so that none of them runs in the next test
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Sleeps before the first idle too, giving the threads ended above time to post their last
        // work. Loops until no RxJava task is left or TIMEOUT_MS has passed.
        do {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } while (!rxTasks.isEmpty() && System.currentTimeMillis() < end);
        // Leftover tasks fail this test instead of running in the next one.
        if (!rxTasks.isEmpty()) throw new AssertionError("the SDK's web calls did not end: " + rxTasks.size());
        // an exception that a callback threw fails the test that caused it (with Bugly's crash handler in
        // place it would otherwise end the JVM)
        if (!rxErrors.isEmpty()) throw new AssertionError("a callback threw", rxErrors.get(0));
    }

    private static void clearStatics(Class<?>... classes) {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields cannot be set this way and primitives cannot take null, so both
                // keep their values across tests.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) continue;
                try {
                    f.setAccessible(true);
                    // A set static named db closes QDDbHelper.db before the reference is lost.
                    if (f.getName().equals("db") && f.get(null) != null) QDDbHelper.db.close();
                    f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Idles the main looper until the condition holds; fails after TIMEOUT_MS. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idles before the first check, so callbacks already posted are counted. The condition
            // is read on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until the SDK's web calls in flight, and the calls their callbacks make in turn, have ended. */
    public static void waitForWebCalls() {
        waitFor(rxTasks::isEmpty);
    }

    /**
     * The host's part for the services the app starts: Robolectric records startService and creates
     * nothing, so each LinphoneService start recorded is built and started here (the call screens
     * wait for LinphoneService.isReady()).
     */
    public static void runStartedServices() {
        // Drains every recorded start; starts of other services are taken off and dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Skipped once a LinphoneService is ready, so a repeated start builds no second
            // instance.
            if (LinphoneService.class.getName().equals(i.getComponent().getClassName()) && !LinphoneService.isReady()) {
                Robolectric.buildService(LinphoneService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Login as the login screens do: the option from QDLoginInfo's settings, then QDClient.login. */
    public static Login login(String account, String password) {
        QDLoginInfo info = QDLoginInfo.getInstance();
        QDSystemOption option = new QDSystemOption();
        option.setDomain(info.getDomain());
        option.setServer(info.getLoginServer());
        option.setPort(info.getLoginPort());
        option.setEntry(true);
        option.setPushType(QDUtil.getPushType());
        option.setPushId(info.getPushToken());
        QDClient.getInstance().setOption(option);
        Login login = new Login();
        // Returns at once; the outcome only arrives on the callback, so callers poll it with
        // waitFor.
        QDClient.getInstance().login(account, password, login);
        return login;
    }

    /** Logs in and waits for the login chain (friends, groups, conversations, resources) to end. */
    public static Login loginAndSync(String account, String password) {
        Login login = login(account, password);
        // Stops on either a completed chain or a failure code. A chain that completed without
        // success still fails below.
        waitFor(() -> login.complete || login.failedCode != null);
        if (!login.success) throw new AssertionError("login failed: " + login.failedCode);
        return login;
    }

    public static final class Login implements QDLoginCallBack {
        /**
         * volatile because callbacks write these fields and the test thread reads them in waitFor.
         */
        public volatile boolean success, complete, lost;
        public volatile Integer failedCode;

        @Override public void onComplete() { complete = true; }
        @Override public void onLoginFailed(int errorId, String errorMsg) { failedCode = errorId; }
        @Override public void onLoginSuccess() { success = true; }
        @Override public void onLostConnect() { lost = true; }
        @Override public void onProcess(String s) { }
    }

    /** A QDResultCallBack that keeps what it was told. */
    public static final class Result<T> implements QDResultCallBack<T> {
        public volatile T value;
        public volatile String error;

        @Override public void onError(String e) { error = e; }
        @Override public void onSuccess(T r) { value = r; }

        /**
         * A success with a null value does not count as done.
         */
        public boolean done() { return value != null || error != null; }
    }

    /** Another user on a plain socket (platform 1, clear password), reading frames on its own thread. */
    public static final class Peer {
        public final String account;
        private final Socket socket;
        private final List<ImFrame> frames = new CopyOnWriteArrayList<>();
        private int order;

        public Peer(String account, String password) throws IOException {
            this.account = account;
            socket = new Socket(InetAddress.getLoopbackAddress(), server.getSocketPort());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    // Runs until read returns null or throws, which close() causes. Frames nobody
                    // took stay in the list.
                    for (ImFrame f; (f = ImFrame.read(in, null)) != null; ) frames.add(f);
                } catch (Exception ignored) {
                }
            }, "peer-" + account);
            // Daemon, so a reader blocked on its socket never keeps the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Login frame 5: the last param is platform 1 and the password goes in clear. Any
            // reply status other than 0 is a refusal.
            ImFrame reply = request(new ImFrame(5).addParam(account).addParam("").addParam(password).addParam(0).addParam(0).addParam(1));
            if (reply.status != 0) throw new IOException("login of " + account + " refused");
        }

        /** Sends a frame and waits for its reply (same code and order). */
        public ImFrame request(ImFrame f) throws IOException {
            // Orders start at 1 and grow per Peer. The reply is matched on code and order, so
            // pushes and other replies stay in the inbox.
            f.order = ++order;
            socket.getOutputStream().write(f.toBytes());
            return take(r -> r.code == f.code && r.order == f.order);
        }

        public JsonObject request(int code, String json) throws IOException {
            ImFrame reply = request(new ImFrame(code).content(json));
            // An empty reply content becomes an empty object instead of a parse error.
            return reply.content.length == 0 ? new JsonObject() : JsonParser.parseString(reply.contentText()).getAsJsonObject();
        }

        /** Waits for the first frame that matches and takes it from the inbox. */
        public ImFrame take(Predicate<ImFrame> match) {
            ImFrame[] found = new ImFrame[1];
            waitFor(() -> {
                for (ImFrame f : frames) {
                    if (match.test(f)) {
                        // Removing while iterating is allowed here because the loop walks a
                        // snapshot of the CopyOnWriteArrayList. Only the first match is taken.
                        frames.remove(f);
                        found[0] = f;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /** MSG 601 with a text; returns the reply content {cid, msgid, msgnum, senddate}. */
        public JsonObject sendText(String to, String text) throws IOException {
            // The text goes unescaped into both subject and text, so it must hold no quote or
            // backslash. Each call gets a new random msgid.
            return request(601, String.format("{\"msgid\":\"%s\",\"to\":[{\"id\":\"%s\",\"name\":\"\"}],\"type\":\"text\","
                    + "\"subject\":\"%s\",\"text\":\"%s\",\"flag\":0,\"content\":\"\",\"extdata\":\"\"}", UUID.randomUUID(), to, text, text));
        }

        /** Waits for push 800 and fetches the conversation with RCM 602: the batch's items. */
        public JsonArray receivePerson() throws IOException {
            JsonObject note = JsonParser.parseString(take(f -> f.code == 800).contentText()).getAsJsonObject();
            // msgnum is passed on as the JSON element it came as, number or string.
            return request(602, String.format("{\"cid\":\"%s\",\"msgnum\":%s}", note.get("cid").getAsString(), note.get("msgnum"))).getAsJsonArray("list");
        }

        /** Waits for push 804 and fetches the group with GRM 420: the batch's items. */
        public JsonArray receiveGroup() throws IOException {
            JsonObject note = JsonParser.parseString(take(f -> f.code == 804).contentText()).getAsJsonObject();
            return request(420, String.format("{\"groupid\":\"%s\"}", note.get("groupid").getAsString())).getAsJsonArray("list");
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}

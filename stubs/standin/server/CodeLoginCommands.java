// Stand-in for the IM server's socket protocol (local runs and tests): the code logins of the start
// screens. GMC 32 (QDIMService.getMobileCode, on its own short link) issues an SMS code for a
// user's mobile number; LGN 5 with loginFlag 3 (QDLoginByMobileActivity: account = mobile,
// password = mobile + "_" + code) checks and spends it, then logs in as the account login does.
// SCS 267 (QDCodeLoginActivity opens) records a desktop QR code's guid as scanned by the account;
// SLGA 266 (the user confirms, with the login token) confirms it for the desktop.
package standin.server;

import com.eldanix.base.util.encrypt.QDAES256;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.ImSocketServer.Command;
import standin.server.ImSocketServer.Connection;
import standin.server.StandInState.User;

public final class CodeLoginCommands {

    /** LGN refusals of a code login (the client's FileUtils.getErrorText texts). */
    public static final String ERR_CODE_INVALID = "31";
    public static final String ERR_CODE_EXPIRED = "32";
    /** SLGA refusal: the QR code is unknown, used, or older than QR_VALID_MS (QDCodeLoginActivity). */
    public static final String ERR_QR_TIMEOUT = "34";

    static final long CODE_VALID_MS = 5 * 60_000;
    static final long QR_VALID_MS = 2 * 60_000;

    private static final Map<StandInState, CodeLoginCommands> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A desktop QR code as the phone reported it. */
    public static final class Qr {
        public final String guid;
        public final String account;
        public final long scannedAt;
        public boolean confirmed;
        /** The login token issued for the desktop once confirmed. */
        public String desktopToken;

        Qr(String guid, String account, long scannedAt) {
            this.guid = guid;
            this.account = account;
            this.scannedAt = scannedAt;
        }
    }

    private final StandInState state;
    private final Command accountLogin;
    private final SecureRandom random = new SecureRandom();
    /** Mobile number -> {code, issued at}. */
    private final Map<String, String[]> codes = new LinkedHashMap<>();
    private final Map<String, Qr> qrs = new LinkedHashMap<>();

    private CodeLoginCommands(StandInState state, Command accountLogin) {
        this.state = state;
        this.accountLogin = accountLogin;
    }

    /** Registers 32, 266, 267, and 5 in front of the account login already registered. */
    public static void register(ImSocketServer sockets, StandInState state) {
        CodeLoginCommands commands = new CodeLoginCommands(state, sockets.command(5));
        BY_STATE.put(state, commands);
        sockets.registerOpen(32, commands::messageCode);
        sockets.registerOpen(5, commands::login);
        sockets.register(267, commands::scanned);
        sockets.register(266, commands::confirm);
    }

    /** The code logins of a running server's state (tests). */
    public static CodeLoginCommands of(StandInState state) {
        return BY_STATE.get(state);
    }

    /** The code last issued for a mobile number and not yet spent, or null. */
    public synchronized String codeOf(String mobile) {
        String[] code = codes.get(mobile);
        return code == null ? null : code[0];
    }

    public synchronized Qr qr(String guid) {
        return qrs.get(guid);
    }

    private User userByMobile(String mobile) {
        for (User u : state.users()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    /** GMC [mobile]: a six-digit code for the user's mobile; reply params [mobile, seconds valid, encrypted code]. */
    private void messageCode(Connection c, ImFrame f) {
        String mobile = f.param(0).trim();
        User u = userByMobile(mobile);
        if (u == null) {
            state.logCommand("32 refused " + mobile);
            c.send(ImFrame.failure(f, "mobile number " + mobile + " is not registered"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        synchronized (this) {
            codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        }
        state.logCommand("32 code " + mobile);
        System.out.println("stand-in: SMS code for " + mobile + " (" + u.account + "): " + code);
        c.send(ImFrame.reply(f).addParam(mobile).addParam(CODE_VALID_MS / 1000).addParam(QDAES256.encryptPwd(code)));
    }

    /**
     * LGN: with loginFlag 3 the mobile's code is checked and spent, and the login goes on as a
     * token login of the account under a fresh token. The client keeps the mobile number as its
     * account for the token re-logins that follow (flag 2), so a mobile number names its user there too.
     */
    private void login(Connection c, ImFrame f) throws Exception {
        String name = f.param(0);
        int flag = f.paramInt(4);
        User u = state.user(name);
        if (u == null && (flag == 2 || flag == 3)) u = userByMobile(name);
        if (flag == 3) {
            String error = u == null ? ImCommands.ERR_LOGIN : spendCode(name, f.param(2), f.paramInt(3));
            if (error != null) {
                state.logCommand("5 refused " + name);
                c.send(ImFrame.failure(f, error));
                return;
            }
            f.params.set(2, state.issueToken(u.account));
            f.params.set(3, "0");
            f.params.set(4, "2");
        }
        if (u != null) f.params.set(0, u.account);
        accountLogin.handle(c, f);
    }

    /** Null when the secret is mobile + "_" + the code issued (under the client's entype); else the error. */
    private synchronized String spendCode(String mobile, String secret, int entype) {
        String[] code = codes.get(mobile);
        if (code == null || !StandInCrypto.matches(secret, entype, mobile + "_" + code[0])) return ERR_CODE_INVALID;
        codes.remove(mobile);
        return System.currentTimeMillis() - Long.parseLong(code[1]) > CODE_VALID_MS ? ERR_CODE_EXPIRED : null;
    }

    /** SCS [guid]: the account has scanned the desktop's QR code; a code used already stays used. */
    private void scanned(Connection c, ImFrame f) {
        String guid = f.param(0);
        synchronized (this) {
            Qr qr = qrs.get(guid);
            if (guid.isEmpty() || qr != null && qr.confirmed) {
                c.send(ImFrame.failure(f, ERR_QR_TIMEOUT));
                return;
            }
            qrs.put(guid, new Qr(guid, c.account, System.currentTimeMillis()));
        }
        state.logCommand("267 scanned " + guid + " " + c.account);
        c.send(ImFrame.reply(f));
    }

    /** SLGA [guid, encrypted login token]: the user confirms the desktop login of a code they scanned. */
    private void confirm(Connection c, ImFrame f) {
        String guid = f.param(0);
        String token = QDAES256.decryptPwdToString(f.param(1));
        synchronized (this) {
            Qr qr = qrs.get(guid);
            if (qr == null || qr.confirmed || !qr.account.equals(c.account)
                    || System.currentTimeMillis() - qr.scannedAt > QR_VALID_MS) {
                state.logCommand("266 refused " + guid);
                c.send(ImFrame.failure(f, ERR_QR_TIMEOUT));
                return;
            }
            if (!c.account.equals(state.accountOfToken(token))) {
                state.logCommand("266 refused " + guid);
                c.send(ImFrame.failure(f, ImCommands.ERR_LOGIN));
                return;
            }
            qr.confirmed = true;
            qr.desktopToken = state.issueToken(c.account);
        }
        state.logCommand("266 confirmed " + guid + " " + c.account);
        c.send(ImFrame.reply(f));
    }
}

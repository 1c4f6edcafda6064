/*
 * Command with code 2013. It holds a message tag a and optional node info b, which the chained
 * constructors set. c always passes the tag but passes node info only when it is non-empty. d
 * reads both keys back.
 */
package com.vivo.push.b;

import android.text.TextUtils;

import com.vivo.push.d_2;

public final class h extends com.vivo.push.w {
    public String a;
    public String b;

    public h() {
        super(2013);
    }

    @Override
    public final void c(d_2 commandBundle) {
        commandBundle.a("MsgArriveCommand.MSG_TAG", a);
        if (!TextUtils.isEmpty(b)) {
            commandBundle.a("MsgArriveCommand.NODE_INFO", b);
        }
    }

    @Override
    public final void d(d_2 commandBundle) {
        a = commandBundle.a("MsgArriveCommand.MSG_TAG");
        b = commandBundle.a("MsgArriveCommand.NODE_INFO");
    }

    public h(String a) {
        this();
        this.a = a;
    }

    public h(String s, String b) {
        this(s);
        this.b = b;
    }
}

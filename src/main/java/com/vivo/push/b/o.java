/*
 * Command with code 7 that carries a log entry: content text, an int level and the is_server_log
 * flag, read through e(), f() and g(). c passes all three keys after the superclass step. d reads
 * them back, passing 0 as the level default.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

public final class o extends u {
    public String a;
    /**
     * The defaults 0 and false hold until d assigns the values read from the bundle.
     */
    public int b = 0;
    public boolean c = false;

    public o() {
        super(7);
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
        commandBundle.a("content", a);
        commandBundle.a("log_level", b);
        commandBundle.a("is_server_log", c);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
        a = commandBundle.a("content");
        b = commandBundle.b("log_level", 0);
        c = commandBundle.e("is_server_log");
    }

    public final String e() {
        return a;
    }

    public final int f() {
        return b;
    }

    public final boolean g() {
        return c;
    }

    @Override
    public final String toString() {
        return "OnLogCommand";
    }
}

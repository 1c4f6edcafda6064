/*
 * Command with code 2016 that carries a dispatch environment and area, read through e() and f().
 * Both fields are -1 until d runs, and d passes 1 as the default for each key.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

public final class l extends u {
    public int a = -1;
    public int b = -1;

    public l() {
        super(2016);
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
        commandBundle.a("key_dispatch_environment", a);
        commandBundle.a("key_dispatch_area", b);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
        a = commandBundle.b("key_dispatch_environment", 1);
        b = commandBundle.b("key_dispatch_area", 1);
    }

    public final int e() {
        return a;
    }

    public final int f() {
        return b;
    }
}

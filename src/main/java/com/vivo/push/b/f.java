/*
 * Command built with code 0 that carries one int, set through a(int), under
 * APP_CLIENT_SWITCH_FLAG. c and d both do nothing for a null bundle. d passes 0 as the default.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

public final class f extends com.vivo.push.w {
    public int a;

    public f() {
        super(0);
    }

    public final void a(int a) {
        this.a = a;
    }

    @Override
    public final void c(d_2 commandBundle) {
        if (commandBundle != null) {
            commandBundle.a("APP_CLIENT_SWITCH_FLAG", a);
        }
    }

    @Override
    public final void d(d_2 commandBundle) {
        if (commandBundle != null) {
            a = commandBundle.b("APP_CLIENT_SWITCH_FLAG", 0);
        }
    }

    @Override
    public final String toString() {
        return "DefaultCommand";
    }
}

/*
 * Command with code 9 that has no fields of its own. c and d only defer to the superclass.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

public final class k extends u {
    public k() {
        super(9);
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
    }

    @Override
    public final String toString() {
        return "OnClearCacheCommand";
    }
}

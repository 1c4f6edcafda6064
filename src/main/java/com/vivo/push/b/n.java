/*
 * Command with code 8 that carries a string list under tags_list. c passes it after the superclass
 * step, and d reads it back. e() returns it, and it stays null until d assigns it.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

import java.util.ArrayList;

public final class n extends u {
    public ArrayList<String> a;

    public n() {
        super(8);
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
        commandBundle.a("tags_list", a);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
        a = commandBundle.c("tags_list");
    }

    public final ArrayList<String> e() {
        return a;
    }

    @Override
    public final String toString() {
        return "OnListTagCommand";
    }
}

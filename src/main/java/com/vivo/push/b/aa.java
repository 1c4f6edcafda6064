/*
 * Command that carries a string list. The add flag selects code 2004 or 2005. c passes the list
 * under "tags" after the superclass step, and d reads it back. The Serializable cast holds because
 * ArrayList implements it.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

import java.io.Serializable;
import java.util.ArrayList;

public final class aa extends c {
    public ArrayList<String> a;

    public aa(boolean add, String s, ArrayList<String> a) {
        super(add ? 2004 : 2005, s);
        this.a = a;
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
        commandBundle.a("tags", (Serializable) a);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
        a = commandBundle.c("tags");
    }

    @Override
    public final String toString() {
        return "TagCommand";
    }
}

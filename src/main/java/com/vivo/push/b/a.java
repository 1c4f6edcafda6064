/*
 * Command that carries a string list. The add flag selects code 2002 or 2003 for the superclass. c
 * passes the list to commandBundle under "tags" after the superclass step, and d reads that key
 * back into the field.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;

import java.util.ArrayList;

public final class a extends c {
    public ArrayList<String> a;

    public a(boolean add, String s, ArrayList<String> tags) {
        super(add ? 2002 : 2003, s);
        a = tags;
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
        commandBundle.a("tags", a);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
        a = commandBundle.c("tags");
    }

    @Override
    public final String toString() {
        return "AliasCommand:" + b();
    }
}

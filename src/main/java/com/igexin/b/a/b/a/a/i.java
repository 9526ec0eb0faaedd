/*
 * Relays three callbacks to the f passed in: data reaches access$3400 only when n.d() is false, an
 * event posts an empty INTERRUPT_SUCCESS message, and an exception is logged before i() runs.
 */
package com.igexin.b.a.b.a.a;

class i implements com.igexin.b.a.b.a.a.a.c {
    final f a;

    i(f outer) {
        this.a = outer;
    }

    @Override
    public void a(m data) {
        if (!com.igexin.push.util.n.d()) {
            f.access$3400(this.a, data);
        }
    }

    @Override
    public void a(com.igexin.b.a.b.e event) {
        this.a.n_2.sendEmptyMessage(q.INTERRUPT_SUCCESS.ordinal());
    }

    @Override
    public void a(Exception exception) {
        com.igexin.b.a.c.b.a("GS-M|w ex = " + exception.toString());
        this.a.i();
    }
}

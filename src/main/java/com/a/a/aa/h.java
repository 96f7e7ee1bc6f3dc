package com.a.a.aa;

import com.a.a.bb.m;
import com.a.a.bc.i;
import com.a.a.be.u;

public class h {

  /**
   * A null listener is ignored; the context is set and the listener started before it is added.
   */
  private static void a(com.a.a.g.f context, i listener) {
    if (listener != null) {
      if (listener instanceof com.a.a.bb.e) {
        ((com.a.a.bb.e) listener).b(context);
      }
      if (listener instanceof m) {
        ((m) listener).start();
      }
      context.bV().a(listener);
    }
  }

  private static void c(com.a.a.g.f context, String listenerClass) {
    i listener = d(context, listenerClass);
    a(context, listener);
  }

  private static i d(com.a.a.g.f context, String listenerClass) {
    i listener = null;

    try {
      listener = (i) u.a(listenerClass, i.class, context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return listener;
  }

  static void h(com.a.a.g.f context) {
    String slClass = u.N("logback.statusListenerClass");
    // Runs only when the property is set and non-empty.
    if (!u.isEmpty(slClass)) {
      c(context, slClass);
    }
  }

}

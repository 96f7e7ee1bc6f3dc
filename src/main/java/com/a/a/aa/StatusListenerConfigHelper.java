/*
 * Installs a logback status listener chosen by the system property logback.statusListenerClass.
 * installIfAsked reads the property, createListenerPerClassName builds the listener from that
 * class name, and initAndAddListener wires it into the given context's status manager.
 */
package com.a.a.aa;

import ch.qos.logback.core.spi.LifeCycle;
import ch.qos.logback.core.status.StatusListener;
import ch.qos.logback.core.util.OptionHelper;

public class StatusListenerConfigHelper {

  /**
   * A null listener is ignored; the context is set and the listener started before it is added.
   */
  private static void initAndAddListener(ch.qos.logback.classic.LoggerContext context, StatusListener listener) {
    if (listener != null) {
      if (listener instanceof ch.qos.logback.core.spi.ContextAware) {
        ((ch.qos.logback.core.spi.ContextAware) listener).setContext(context);
      }
      if (listener instanceof LifeCycle) {
        ((LifeCycle) listener).start();
      }
      context.getStatusManager().add(listener);
    }
  }

  private static void addStatusListener(ch.qos.logback.classic.LoggerContext context, String listenerClass) {
    StatusListener listener = createListenerPerClassName(context, listenerClass);
    initAndAddListener(context, listener);
  }

  private static StatusListener createListenerPerClassName(ch.qos.logback.classic.LoggerContext context, String listenerClass) {
    StatusListener listener = null;

    // Any exception while creating the listener, such as a class that cannot be loaded, is printed
    // and leaves null. initAndAddListener then skips it, so a bad property value still lets
    // installIfAsked return normally.
    try {
      listener = (StatusListener) OptionHelper.instantiateByClassName(listenerClass, StatusListener.class, context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return listener;
  }

  static void installIfAsked(ch.qos.logback.classic.LoggerContext context) {
    String slClass = OptionHelper.getSystemProperty("logback.statusListenerClass");
    // Runs only when the property is set and non-empty.
    if (!OptionHelper.isEmpty(slClass)) {
      addStatusListener(context, slClass);
    }
  }

}

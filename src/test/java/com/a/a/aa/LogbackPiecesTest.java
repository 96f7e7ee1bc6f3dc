/*
 * Tests two logback helpers: LevelToSyslogSeverity.convert, fed an event carrying only a level,
 * and StatusListenerConfigHelper.installIfAsked, driven by the logback.statusListenerClass system
 * property.
 */
package com.a.a.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.status.OnConsoleStatusListener;
import ch.qos.logback.core.status.StatusListener;

/** The logback pieces: LevelToSyslogSeverity and StatusListenerConfigHelper. */
public class LogbackPiecesTest {

	/**
	 * convert takes an event, not a level, so the level is wrapped in an otherwise empty event.
	 */
	private static int severity(Level level) {
		LoggingEvent event = new LoggingEvent();
		event.setLevel(level);
		return LevelToSyslogSeverity.convert(event);
	}

	@Test
	public void severityOfEachLevel() {
		assertEquals(7, severity(Level.TRACE));
		assertEquals(7, severity(Level.DEBUG));
		assertEquals(6, severity(Level.INFO));
		assertEquals(4, severity(Level.WARN));
		assertEquals(3, severity(Level.ERROR));
		// OFF has no severity; convert must throw IllegalArgumentException, and fail() catches a
		// plain return.
		try {
			severity(Level.OFF);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void listenerInstalledOnlyWhenThePropertyNamesOne() {
		LoggerContext context = new LoggerContext();
		// Cleared first so a value from the environment cannot install a listener before the
		// empty-list check.
		System.clearProperty("logback.statusListenerClass");
		StatusListenerConfigHelper.installIfAsked(context);
		assertEquals(0, context.getStatusManager().getCopyOfStatusListenerList().size());
		System.setProperty("logback.statusListenerClass", OnConsoleStatusListener.class.getName());
		try {
			StatusListenerConfigHelper.installIfAsked(context);
		} finally {
			// Cleared in finally so the property reaches no later test, even if the install
			// throws.
			System.clearProperty("logback.statusListenerClass");
		}
		// The first call added nothing, so index 0 is the listener from the second call; it must
		// be started and bound to this context.
		StatusListener listener = context.getStatusManager().getCopyOfStatusListenerList().get(0);
		assertTrue(listener instanceof OnConsoleStatusListener);
		assertTrue(((OnConsoleStatusListener) listener).isStarted());
		assertEquals(context, ((OnConsoleStatusListener) listener).getContext());
	}
}

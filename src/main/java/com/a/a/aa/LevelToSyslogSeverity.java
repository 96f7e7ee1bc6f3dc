/*
 * Maps a logback event's level to a syslog severity number: TRACE and DEBUG give 7, INFO 6, WARN
 * 4, ERROR 3.
 */
package com.a.a.aa;

public class LevelToSyslogSeverity {

  // Converts the event's level into a numeric severity code
  public static int convert(ch.qos.logback.classic.spi.ILoggingEvent event) {

    ch.qos.logback.classic.Level level = event.getLevel();
    int priority;
    switch (level.levelInt) {
      case 5000:
      case 10000:
        priority = 7;
        break;
      case 20000:
        priority = 6;
        break;
      case 30000:
        priority = 4;
        break;
      case 40000:
        priority = 3;
        break;
      // ALL and OFF fall here, since their level values match no case.
      default:
        throw new IllegalArgumentException("Level " + level
            + " is not a valid level for a printing method");
    }
    return priority;
  }

}

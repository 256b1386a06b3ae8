package com.ralrelix.logging.capture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Captures log lines: each entry is handed to every registered destination that takes it, as one
 * line "time level logger: message".
 */
public class LogCapture {

	private static final List<LogDest> sDests = new ArrayList<LogDest>();

	/**
	 * Adds a destination; it gets every entry logged from now on.
	 */
	public static void register(LogDest dest) {
		synchronized (sDests) {
			sDests.add(dest);
		}
	}

	/**
	 * Hands an entry of that logger and level ("D", "E", ...) to each destination that takes it.
	 */
	public static void log(String logger, String level, String message) {
		LogEntry entry = new LogEntry(System.currentTimeMillis(), level, logger, message);
		synchronized (sDests) {
			for (LogDest dest : sDests) {
				if (dest.log(entry)) {
					dest.logLine(entry.toString());
				}
			}
		}
	}

	/**
	 * Has each destination write out what it buffered.
	 */
	public static void flush() {
		synchronized (sDests) {
			for (LogDest dest : sDests) {
				dest.flush();
			}
		}
	}

	/**
	 * Has each destination start a new file.
	 */
	public static void roll() {
		synchronized (sDests) {
			for (LogDest dest : sDests) {
				dest.roll();
			}
		}
	}

	/**
	 * Shuts every destination down and forgets them.
	 */
	public static void shutdown() {
		synchronized (sDests) {
			for (LogDest dest : sDests) {
				dest.shutdown();
			}
			sDests.clear();
		}
	}

	/**
	 * One logged message with its time, level and logger.
	 */
	public static class LogEntry {
		private final long mTime;
		private final String mLevel;
		private final String mLogger;
		private final String mMessage;

		LogEntry(long time, String level, String logger, String message) {
			mTime = time;
			mLevel = level;
			mLogger = logger;
			mMessage = message;
		}

		/**
		 * The name of the logger that logged the entry.
		 */
		public String getLogger() {
			return mLogger;
		}

		@Override
		public String toString() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(mTime))
					+ " " + mLevel + " " + mLogger + ": " + mMessage;
		}
	}
}

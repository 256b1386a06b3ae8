package com.ralrelix.logging.capture;

/**
 * A place captured log lines go to, registered with {@link LogCapture}.
 */
public interface LogDest {

	/**
	 * Whether this destination takes the entry; when it does, its text follows through
	 * {@link #logLine(String)}.
	 */
	boolean log(LogCapture.LogEntry entry);

	/**
	 * Writes one formatted line.
	 */
	void logLine(String logged);

	/**
	 * Writes out what is buffered.
	 */
	void flush();

	/**
	 * Starts a new file.
	 */
	void roll();

	/**
	 * Closes what is open; nothing more is logged.
	 */
	void shutdown();
}

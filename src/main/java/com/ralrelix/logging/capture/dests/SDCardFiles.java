/*
 * Writes log lines as UTF-8 text, each followed by the platform line separator, to a buffered file
 * appended under an external-storage folder named after the app package. Opening a file first
 * deletes log files older than four days, then names the new file by the current minute count.
 * log() starts a new file once six hours have passed since the last open. Writes, flushes,
 * rotation and reopening share one lock object, and a failed write closes and reopens the file.
 */
package com.ralrelix.logging.capture.dests;

import android.content.Context;
import android.os.Environment;

import com.ralrelix.logging.capture.LogCapture;
import com.ralrelix.logging.capture.LogDest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SDCardFiles implements LogDest {

	private static final String LOG_TAG = "File Logging";

	private static final int DAYS_OF_LOGS_TO_KEEP = 4; //days

	private static final int HOURS_IN_SINGLE_LOG_FILE = 6; //hours

	/**
	 * Line separator bytes written after every line; stays null if the UTF8 charset lookup throws.
	 */
	static byte[] eol;

	static {
		try {
			eol = System.getProperty("line.separator").getBytes("UTF8");
		} catch (UnsupportedEncodingException usee) {
		}
	}

	Context appContext;

	OutputStream out;

	Object lock = new Object();

	/**
	 * Time in milliseconds of the last successful open, which rotateLogFile compares against the
	 * clock.
	 */
	long lastFileCreation;

	public SDCardFiles(Context applicationContext) {
		appContext = applicationContext.getApplicationContext();
		open();
	}

	/**
	 * Always closes first, so enable(true) on an open destination starts a fresh file, while
	 * enable(false) leaves out null, which makes log, logLine and roll do nothing.
	 */
	public void enable(boolean on) {
		try {
			close();
			if (on) {
				open();
			}
		} catch (Exception e) {
			// ignore it
		}
	}

	@Override
	public boolean log(LogCapture.LogEntry entry) {
		synchronized (lock) {
			if (out != null) {
				// Rotation is checked per entry rather than by a timer, so a file can stay open
				// past six hours if nothing is logged.
				rotateLogFile();
			}
		}
		return true;
	}

	@Override
	public void logLine(String logged) {

		if (out != null && logged != null) {
			synchronized (lock) {
				try {
					byte[] b = logged.getBytes("UTF8");
					out.write(b);
					out.write(eol);
					out.flush();
				} catch (UnsupportedEncodingException e) {
				} catch (IOException ioe) {
					// On a write failure the stream is replaced; the line that failed is not
					// written again.
					reopen();
				}
			}

		}
	}

	@Override
	public void flush() {
		synchronized (lock) {
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void roll() {
		synchronized (lock) {
			if (out != null) {
				reopen();
			}
		}
	}

	@Override
	public void shutdown() {
		close();
	}

	private void open() {
		File rootLogDir = getLogDir();

		if (rootLogDir != null) {
			cleanupLogDir(rootLogDir);
			File target = getLogFile(rootLogDir);

			// open the target file
			synchronized (lock) {
				try {
					// Append mode, so reopening within the same minute continues the same file
					// instead of truncating it.
					out = new BufferedOutputStream(new FileOutputStream(target, true));
					lastFileCreation = System.currentTimeMillis();
					lock.notifyAll();
				} catch (IOException ioe) {
				}
			}
		}
	}

	private void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			} finally {
				out = null;
			}
		}
	}

	private void reopen() {
		close();
		open();
	}

	protected void rotateLogFile() {
		// Six hours is 21,600,000 ms; a file opened at 12:00 is replaced by the first entry logged
		// after 18:00.
		if (lastFileCreation < System.currentTimeMillis() - (HOURS_IN_SINGLE_LOG_FILE * 60 * 60 * 1000)) {
			reopen();
		}
	}

	protected void cleanupLogDir(File dir) {

		if (dir == null) {
			return;
		}

		try {
			for (File f : dir.listFiles()) {
				if (!f.isHidden() && !f.isDirectory()
						&& f.getName().startsWith(baseLogFileName())) {
					// Four days is 345,600,000 ms, which still fits in an int, so the product does
					// not overflow.
					if (f.lastModified() < System.currentTimeMillis()
							- (DAYS_OF_LOGS_TO_KEEP * 24 * 60 * 60 * 1000)) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			// this is not critically important so just ignore it
		}
	}

	protected File getLogFile(File dir) {
		// Minutes since the epoch, for example a clock of 120,000,000 ms gives the name log-2000.
		return new File(dir, baseLogFileName() + "-"
				+ ((System.currentTimeMillis() / 1000) / 60));
	}


	protected File getLogDir() {
		File sdcardRoot = Environment.getExternalStorageDirectory();

		if (sdcardRoot == null) {
			return null;
		}

		File rootLogDir = new File(sdcardRoot, logDirName());
		rootLogDir.mkdirs();

		// mkdirs returns false for a directory that already exists, so existence is checked
		// instead of its result.
		if (!rootLogDir.exists()) {
			return null;
		}

		//need to make sure permissions are correct there is probably a better way...
		File junkFile = new File(rootLogDir, "test-" + (System.currentTimeMillis() % 1000));
		try {
			// Probes writability by creating and deleting a throwaway file; an IOException there
			// makes getLogDir return null and open() then leaves out unset.
			if (!junkFile.exists() && !junkFile.canWrite()) {
				junkFile.createNewFile();
				junkFile.delete();
			}

		} catch (IOException e) {
			return null;
		}

		return rootLogDir;
	}

	protected String logDirName() {
		if (appContext == null) {
			return "gimbal-logs";
		}
		return appContext.getPackageName();
	}

	protected static String baseLogFileName() {
		return "log";
	}

}

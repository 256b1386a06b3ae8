/*
 * Collects log lines from chosen loggers into a queue of timestamped files in the app's private
 * data directory and uploads them oldest first to a server with HTTP PUT. File times are kept as a
 * sorted list read once from the directory. Lines go to the newest file, while getUploadable hands
 * out the oldest and, when it is the only one, first starts a new file so writing moves away from
 * it. flush() starts at most one background thread, which waits 10 seconds, then sends, confirms
 * and deletes files one at a time with 5-second pauses until none remain.
 */
package com.ralrelix.logging.capture.dests;

import android.content.Context;

import com.ralrelix.logging.capture.LogCapture;
import com.ralrelix.logging.capture.LogDest;
import com.ralrelix.logging.capture.rest.Requester;
import com.ralrelix.logging.capture.rest.RestException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes the log messages to files, and then uploads files to the configured server.
 *
 * Files are stored as '{dataDir}/debug-logs/debug-{time}.txt' where dataDir is the
 * {@link Context#getApplicationInfo()} dataDir field. {time} is the time the file was opened.
 * The oldest file is deleted once it has been successfully uploaded. Uploads run on a
 * separate thread started on flush.
 */

public class Upload implements LogDest, Runnable {

	private static final String LOG_TAG = "----- Log Debug";

	static String eol = System.getProperty("line.separator");

	private static final String prefix = "debug-";

	private static final String extension = ".txt";

	private Context appContext;

    private Writer current;

    /**
     * Ascending file times, loaded lazily by getFileTimes; index 0 is the oldest file and the last
     * entry is the one being written.
     */
    private List<Long> fileTimes;

    /**
     * An empty set means entries from every logger are accepted by log().
     */
    private Set<String> loggers = new HashSet<String>();

    private String host;

    private String authToken;

    private String appId;

    private String appInstance;

    private Thread thread;

    private Object lock = new Object();

	public Upload(Context context, String host, String authToken, String appId, String appInstance) {
		this.appContext = context.getApplicationContext();
        this.host = host;
        this.authToken = authToken;
        this.setAppInfo(appId, appInstance);
	}

    public Upload setAppInfo(String appId, String appInstance) {
        this.appId = appId;
        this.appInstance = appInstance;
        return this;
    }

    public Upload setUploadableLoggers(String loggers) {
        this.loggers.clear();
        if (loggers != null) {
            // Names are split on commas without trimming, so "a, b" stores " b" with its leading
            // space.
            for (String l : loggers.split(",")) {
                this.loggers.add(l);
            }
        }
        return this;
    }

	@Override
	public boolean log(LogCapture.LogEntry entry) {
		if (loggers.size() == 0) {
            return true;
        } else {
            return loggers.contains(entry.getLogger());
        }
	}

	@Override
	public synchronized void logLine(String logged) {

		if (logged == null) {
			return;
		}

		try {
			Writer current = getCurrent();
			current.append(logged);
			current.append(eol);
		} catch (IOException ioe) {
		}
	}

	@Override
	public void flush() {
		try {
            getCurrent().flush();
            start();
		} catch (IOException ioe) {
		}
	}

	@Override
	public void roll() {
        try {
            getUploadable();
        } catch (IOException e) {
        }
	}

	@Override
	public void shutdown() {
		try {
            closeCurrent();
        } catch (IOException e) {

        }
	}

	private synchronized Writer getCurrent() throws IOException {
		if (current == null) {
			//maybe need to create a new file.
			getFileTimes();
			if (fileTimes.size() > 0) {
				// Reopens the newest existing file in append mode; a fresh file is created only
				// when the list held no times.
				current = new FileWriter(getFile(fileTimes.get(fileTimes.size() - 1)), true);
			} else {
				File f = addFile();
				current  = new FileWriter(f);
			}
		}
		return current;
	}

	private void closeCurrent() throws IOException {
        if (current != null) {
            current.close();
        }
        current = null;
    }

	private synchronized File addFile() throws IOException{
		closeCurrent();
		long highest = System.currentTimeMillis();

		// Keeps names unique when two files are added within one millisecond: if the newest time
		// is 1700 and now is 1700, the new file gets 1701.
		while (fileTimes.size() > 0 && fileTimes.get(fileTimes.size() - 1) == highest) {
			//move to higher number, don't want to reuse time.
			highest++;
		}

		fileTimes.add(highest);
		return getFile(highest);
	}

	public synchronized File getUploadable() throws IOException {
		getFileTimes();
		if (fileTimes.size() == 0) {
			//don't have anything
			return null;
		}

		File first = getFile(fileTimes.get(0));

		// With two or more files the oldest is no longer the one being written, so it can be
		// returned directly.
		if (fileTimes.size() == 1) {
			//need to open a new file so logging can continue, but don't upload a 0 length file
			if (first.length() == 0) {
				return null;
			}
			addFile();
		}

		return first;
	}

	public synchronized void uploaded(File f) throws IOException {
		getFileTimes();
		if (fileTimes.size() == 0) {
			//don't have anything
            return;
		}
		// Only the oldest file may be confirmed, so a stale or repeated call cannot remove a
		// different file from the queue.
		if (!f.getAbsolutePath().equals(getFile(fileTimes.get(0)).getAbsolutePath())) {
			//not expected file, ignore
            return;
		}
		f.delete();
		fileTimes.remove(0);
	}

	private synchronized List<Long> getFileTimes() throws IOException {
		if (fileTimes == null) {
			List<Long> times = new ArrayList<Long>();
			File debugDir = getDebugDir();
			File[] files = debugDir.listFiles();
			if (files != null) {
				for (File f : files) {
					System.out.println(f.getAbsolutePath() + ": " + f.length());
					String name = f.getName();
					if (!name.startsWith(prefix) || !name.endsWith(extension)) {
						continue;
					}
					// For debug-123.txt (13 chars) the first substring gives 123.txt and the
					// second keeps 13-6-4=3 chars, giving 123; names that do not parse as a long
					// are skipped.
					name = name.substring(prefix.length()).substring(0, name.length() - prefix.length() - extension.length());
					try {
						long time = Long.parseLong(name);
						times.add(time);
					} catch (NumberFormatException nfe) {
						continue;
					}
				}
			}
			Collections.sort(times);
			fileTimes = times;
		}
		return fileTimes;
	}

	private File getDebugDir() throws IOException {
		File result = new File(appContext.getApplicationInfo().dataDir + "/debug-logs");
		result.mkdirs();
		if (!result.exists()) {
			throw new IOException("Couldn't create debug dir at: " + result.getAbsolutePath());
		}
		return result;
	}

	private File getFile(long time) throws IOException {
		return new File(getDebugDir(), prefix + time + extension);
	}

    protected void start() {
        synchronized (lock) {
            // Allows a single upload thread; the field is cleared in run's finally block so a
            // later flush can start another.
            if (thread == null) {
                thread = new Thread(this, "Debug Upload");
                thread.start();
            }
        }
    }

    @Override
    public void run() {
        try {
            // An interruption during either sleep ends the thread without reporting anything.
            Thread.sleep(10000); //wait a bit before starting to upload
            upload();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (RestException re) {
            re.printStackTrace();
        } catch (InterruptedException ie) {

        } finally {
            synchronized (lock) {
                thread = null;
            }
        }
    }

    public void upload() throws IOException, InterruptedException, RestException {
        // Each file is sent, then removed from the queue, before the next is fetched; if a send
        // throws, the file stays first in the queue and is sent again on a later run.
        while (!Thread.currentThread().isInterrupted()) {
            File f = getUploadable();
            if (f == null) {
                //all done
                return;
            }

            upload(f);
            uploaded(f);
            Thread.sleep(5000); //pause between uploads
        }
    }

    protected void upload(File f) throws IOException, RestException {
        Requester r = new Requester();
        r.setLogOptions(false, false, 1000, true);
        r.setExtraHeader("token", authToken);
        r.put(getUrl(), f, "text/plain");
    }

    private String getUrl() {
        return "https://" + host + "/log/" + appId + "/" + appInstance + "/";
    }
}

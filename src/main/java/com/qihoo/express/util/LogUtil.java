/*
 * Sends each log message to the Android log, to an appending text file on external storage, to
 * both or to neither, depending on two process-wide switches that start off. Every method catches
 * its own exceptions, so logging never throws into callers. Each returns the platform Log result,
 * or 0 when the platform log is off or the call fails. File writes open, append and close the file
 * on every call under the class lock, so lines from different threads do not interleave.
 */
package com.qihoo.express.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LogUtil {
	/**
	 * Both switches start off, so nothing is logged until another component sets them;
	 * AtomicBoolean lets any thread flip them.
	 */
	public static final AtomicBoolean enabled = new AtomicBoolean(false);
	public static final AtomicBoolean logToFile = new AtomicBoolean(false);

	private static final String TAG = "Log";

	/**
	 * Each file line holds the timestamp, the tag in brackets, the message and a newline; %S
	 * prints the timestamp in upper case.
	 */
	private static String format = "%S[%s] %s\n";

	private LogUtil() {
	}

	private static int println(int priority, String tag, String msg) {
		try {
			if (logToFile.get()) {
				writeToFile(tag, msg);
			}
			if (enabled.get()) {
				// Appending an empty string turns a null message into the text "null" before it
				// reaches Log.
				return Log.println(priority, tag, msg + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int debug(String tag, String msg) {
		try {
			if (logToFile.get()) {
				writeToFile(tag, msg);
			}
			if (enabled.get()) {
				return Log.d(tag, msg + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The throwable variants pass the exception both to the file and to Log, which prints its
	 * stack trace after the message.
	 */
	public static int error(String tag, String string, Throwable e) {
		try {
			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string, e);
			}
			if (enabled.get()) {
				return Log.e(tag, string + "", e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	/**
	 * Creates a new formatter on every call, since SimpleDateFormat instances are not thread-safe.
	 * A formatting failure returns null, which %S then writes as "NULL".
	 */
	private static String timestamp() {
		String timestamp = null;
		try {
			SimpleDateFormat dataFormater = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			Date now = new Date(System.currentTimeMillis());
			timestamp = dataFormater.format(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;

	}

	public static int info(String tag, String string) {
		try {
			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string);
			}
			if (enabled.get()) {
				return Log.i(tag, string + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static int verbose(String tag, String string, Throwable e) {
		try {
			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string, e);
			}
			if (enabled.get()) {
				return Log.v(tag, string + "", e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public static int warn(String tag, String string) {
		try {

			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string);
			}
			if (enabled.get()) {
				return Log.w(tag, string + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static int debug(String tag, String string, Throwable e) {
		try {
			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string, e);
			}
			if (enabled.get()) {
				return Log.d(tag, string + "", e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public static int error(String tag, String msg) {
		try {
			if (logToFile.get()) {
				writeToFile(tag, msg);
			}
			if (enabled.get()) {
				return Log.e(tag, msg + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static int info(String tag, String string, Throwable e) {
		try {
			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string, e);
			}
			if (enabled.get()) {
				return Log.i(tag, string + "", e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	private static int verbose(String tag, String msg) {
		try {
			if (logToFile.get()) {
				writeToFile(tag, msg);
			}

			if (enabled.get()) {
				return Log.v(tag, msg + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static int warn(String tag, String string, Throwable e) {
		try {
			if (logToFile.get()) {
				LogUtil.writeToFile(tag, string, e);
			}
			if (enabled.get()) {
				return Log.w(tag, string + "", e);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	/**
	 * Creates the file if it is absent and opens it for appending, so entries accumulate across
	 * runs.
	 */
	private static synchronized void writeToFile(String tag, String string) {
		PrintStream stream = null;
		try {
			File file = new File("/sdcard/360kuaidi-log.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			stream = new PrintStream(new FileOutputStream(file, true));
			stream.printf(format, timestamp(), tag, string);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null)
				stream.close();
		}

	}

	/**
	 * Works like the two-argument version, then writes the throwable's stack trace after the line.
	 * With a null throwable the line is still written, and the resulting NullPointerException is
	 * caught and printed.
	 */
	private static synchronized void writeToFile(String tag, String string,
			Throwable e) {
		PrintStream stream = null;
		try {
			File file = new File("/sdcard/360kuaidi-log.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			stream = new PrintStream(new FileOutputStream(file, true));
			stream.printf(format, timestamp(), tag, string);
			e.printStackTrace(stream);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (stream != null)
				stream.close();
		}

	}
}

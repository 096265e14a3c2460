package com.ti.et.phoenix.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class for getting localized messages.
 */
public final class MessageUtils {
	private static final Logger log = Logger.getLogger("msgUtils");

	private static final String KEY_PATTERN_TOKEN = "%%";
	/**
	 * The reluctant .*? makes "%%a%% and %%b%%" yield the keys a and b, rather than one match
	 * spanning both.
	 */
	private static final Pattern KEY_PATTERN = Pattern
			.compile(KEY_PATTERN_TOKEN + ".*?" + KEY_PATTERN_TOKEN);

	private static ResourceBundle RES;

	public static final String DEFAULT_MSG = "###";

	public static final String DEFAULT_BUNDLE_NAME = "strings";

	/**
	 * initializes the underlying reference to the ResourceBundle that will be
	 * used for messages.
	 */
	public static final void loadBundle(String name) {
		RES = ResourceBundle.getBundle(name);
	}

	/**
	 * looks up the message in the localized properties file using the key.
	 * Handles embedded message keys delimited by %% by parsing and handling.
	 * 
	 * @return the localized message, or ### if none was found.
	 */
	public static final String lookupMessage(String key) {
		// The default bundle is loaded on first use only. Calling loadBundle afterwards replaces
		// it for all later lookups.
		if (RES == null)
			loadBundle(DEFAULT_BUNDLE_NAME);

		String ret = null;

		if (key == null) {
			return DEFAULT_MSG;
		}

		try {
			ret = RES.getString(key);

			// handle possible keys embedded in this message
			Matcher m = KEY_PATTERN.matcher(ret);
			while (m.find()) {
				// get the embedded key and look it up in the ResourceBundle
				String newKey = ret.substring(
						m.start() + KEY_PATTERN_TOKEN.length(),
						m.end() - KEY_PATTERN_TOKEN.length());
				// replaceFirst hits the same token m just found, because m always scans the
				// current text from its start. quoteReplacement stops a $ or \ in the looked-up
				// text from being read as a group reference.
				ret = KEY_PATTERN.matcher(ret).replaceFirst(
						Matcher.quoteReplacement(lookupMessage(newKey)));
				// The text has changed, so the old matcher no longer applies and the scan restarts
				// on the new string.
				m = KEY_PATTERN.matcher(ret);
			}

		} catch (MissingResourceException mre) {
			/*
			 * If we get here, it means something is not mapped in the
			 * localization file.
			 */
			ret = DEFAULT_MSG;
		}

		return ret;
	} // end lookupMessage

	/**
	 * looks up the message for the associated given key into an integer, so
	 * that, for example, this could be used as a component mnemonic
	 * 
	 * @return the first character of the message, or 0 if no message was found
	 */
	public static int lookupMnemonic(String key) {
		String msg = lookupMessage(key);
		int mnemonic = 0;
		if (msg != null && msg != DEFAULT_MSG)
			mnemonic = msg.charAt(0);
		return mnemonic;
	}

	/**
	 * looks up the message for the given key and inserts the given argument
	 * into the message arguments using java.text.MessageFormat mechanism for
	 * putting optional arguments into strings.
	 * 
	 * @return the message with the argument inserted or ### if no message was
	 *         found for the key
	 */
	public static String formatMessage(String key, Object arg) {
		return MessageFormat.format(lookupMessage(key), arg);
	}

	public static String formatMessage(String key, Object[] args) {
		return MessageFormat.format(lookupMessage(key), args);
	}

	/**
	 * decodes a string where each character is written as four hex digits
	 * (high byte followed by low byte).
	 */
	public static String decodeHexFilenameString(String fname) {
	    StringBuffer sbuf = new StringBuffer();

	    if(fname == null)
	        return null;

	    // The input length must be a multiple of four, or substring throws. For example,
	    // "00410042" gives 0x00*256+0x41 and 0x00*256+0x42, which is "AB".
	    for(int i = 0; i < fname.length(); i+=4) {
            String ss = fname.substring(i, i+2);
            int si1 = Integer.parseInt(ss, 16);
            ss = fname.substring(i+2, i+4);
            int si2 = Integer.parseInt(ss, 16);
            sbuf.append((char)((si1 * 256) + si2));
	    }
	    return sbuf.toString();
    }

	private static final int maxwidth = 100;
	private static final Pattern wrapRE = Pattern
			.compile("(\\S\\S{"+maxwidth+",}|.{1,"+maxwidth+"})(\\s+|$)");

	/**
	 * @return str word wrapped at 100 chars
	 */
	public static String wordWrap(String str) {
		if (str == null)
			return str;

		StringBuffer sb = new StringBuffer("");

		Matcher m = wrapRE.matcher(str);

		while (m.find()) {
			sb.append(m.group());
			sb.append('\n');
		}

		return sb.toString();
	}	
 
	/**
	 * convert the stack trace from Throwable t into a String
	 * 
	 * @return a pretty printed String with linebreaks from throwable
	 */
	public static String throwableToString(Throwable t) {
		if (t == null) {
			return "";
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		t.printStackTrace(pw);

		pw.close();
		return sw.toString();
	}

	/**
	 * Prevents construction of this class.
	 */
	private MessageUtils() {
	}
}

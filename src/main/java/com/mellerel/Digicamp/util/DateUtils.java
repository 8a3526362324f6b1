/*
 * Wraps SimpleDateFormat to format, parse and convert date text between patterns. Each call builds
 * a new formatter, so no formatter state is shared between threads. parseDate and
 * convertDateToFormat both go through parser, which applies the UTC rule.
 */
package com.mellerel.Digicamp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text in SimpleDateFormat patterns, always with Locale.US. A pattern ending in a literal 'Z'
 * (the service's "yyyy-MM-dd'T'HH:mm:ss'Z'") is read as UTC; everything else, output included,
 * is in the device's time zone.
 */
public class DateUtils {

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Returns the current date when text is null or does not match the pattern.
	 */
	public static Date parseDate(String pattern, String text) {
		// The caller can't tell a fallback from a real parse, so a missing or malformed date shows
		// up as the current moment.
		if (text != null) {
			try {
				return parser(pattern).parse(text);
			} catch (ParseException e) {
				// falls back to now
			}
		}
		return new Date();
	}

	/**
	 * Never throws: text that does not match fromPattern ("", "null", an already converted date)
	 * is returned unchanged, and null stays null.
	 */
	public static String convertDateToFormat(String fromPattern, String toPattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			// parse(String) reads from the start of the text and ignores anything after a match,
			// so text with extra trailing characters still converts.
			Date date = parser(fromPattern).parse(text);
			return new SimpleDateFormat(toPattern, Locale.US).format(date);
		} catch (ParseException e) {
			return text;
		}
	}

	private static SimpleDateFormat parser(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Only the end of the pattern is checked, so a quoted 'Z' elsewhere in a pattern does not
		// switch to UTC.
		if (pattern.endsWith("'Z'")) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return format;
	}
}

package com.prilano.common.parseAuthCode.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DsdDateUtil {

    /**
     * Reads yyyy-MM-dd HH:mm:ss or yyyy-MM-dd. Other text is refused with an
     * IllegalArgumentException.
     */
    public static Date parseDate(final String text) {
        for (final String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (final ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + text);
    }

    public static String format(final Date date, final String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

}

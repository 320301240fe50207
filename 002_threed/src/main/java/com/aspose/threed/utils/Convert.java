package com.aspose.threed.utils;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date parsing and raw byte copies.
 */
public final class Convert {
    private Convert() {
    }

    /** Parses an ISO 8601 date-time; one without an offset is taken as UTC. */
    public static Calendar parseISO8601(String text) {
        TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(text.trim(), ZonedDateTime::from, LocalDateTime::from);
        ZonedDateTime z = t instanceof ZonedDateTime ? (ZonedDateTime) t : ((LocalDateTime) t).atZone(ZoneOffset.UTC);
        return GregorianCalendar.from(z);
    }

    /** Copies count bytes of the ints (little-endian, from byte offset srcOffset) into dst. */
    public static void blockCopy(int[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
        for (int i = 0; i < count; i++) {
            int b = srcOffset + i;
            dst[dstOffset + i] = (byte) (src[b >> 2] >>> ((b & 3) << 3));
        }
    }
}

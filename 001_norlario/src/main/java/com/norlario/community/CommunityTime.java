/*
 * Formats current and epoch-millisecond times in the system default zone and computes elapsed
 * minutes, clock skew and invite deadlines.
 */
package com.norlario.community;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class CommunityTime
{
    private CommunityTime() {}

    public static String clock()
    {
        return DateTimeFormatter.ofPattern("HH:mm")
            .format(ZonedDateTime.now(ZoneId.systemDefault()));
    }

    public static String full(long epochMillis)
    {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
            .format(Instant.ofEpochMilli(epochMillis)
                .atZone(ZoneId.systemDefault()));
    }

    public static String shortTime(long epochMillis)
    {
        return DateTimeFormatter.ofPattern("HH:mm")
            .format(Instant.ofEpochMilli(epochMillis)
                .atZone(ZoneId.systemDefault()));
    }

    public static long elapsedMinutes(long sentMillis, long nowMillis)
    {
        // Whole minutes rounded down, with a future send time giving 0; sent at 0 and now at
        // 179,999 ms gives 2.
        return Math.max(0L, (nowMillis - sentMillis) / 60_000L);
    }

    public static boolean skewed(long genuineMillis, long receivedMillis)
    {
        // True only when the times differ by more than 300,000 ms either way; exactly five minutes
        // apart is not skewed.
        return genuineMillis > receivedMillis + 300_000L
            || genuineMillis < receivedMillis - 300_000L;
    }

    /**
     * Nano-time deadline for an invitation, keeping at most 60 seconds of its
     * remaining lifetime.
     */
    public static long inviteDeadline(long nowNanos, long sentAt, long expiresAt)
    {
        // A sentAt of 1,000 and an expiresAt of 91,000 clamp 90,000 to 60,000, giving nowNanos +
        // 60,000,000,000; an expiresAt before sentAt gives nowNanos.
        return nowNanos + Math.clamp(expiresAt - sentAt, 0, 60_000) * 1_000_000L;
    }
}

package com.google.android.gms.compat;

/**
 * One entry of the playing session's queue, as the expanded music panel lists it.
 */
public final class QueueItemInfo {
    public String title;
    public String artist;
    public long id;
}

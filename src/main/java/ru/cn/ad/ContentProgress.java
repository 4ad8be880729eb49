/*
 * MiddleRollVideo reads this on each one-second tick to get the duration and the position it uses
 * for cue points.
 */
package ru.cn.ad;

/**
 * The playing content as the mid-rolls see it.
 */
public interface ContentProgress {
    boolean allowBlocking();

    int getDuration();

    int getCurrentPosition();

    long getDateTime();
}

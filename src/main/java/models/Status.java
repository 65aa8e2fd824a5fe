/*
 * Playback states; the media manager reports one of them through getStatus.
 */
package models;

public enum Status {
    Play, Paused, Stopped
}

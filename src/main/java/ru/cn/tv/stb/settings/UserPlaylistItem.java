/*
 * Immutable holder; playlistId, title and location are final and set once by the constructor.
 */
package ru.cn.tv.stb.settings;

/** A user playlist row of the settings list. */
public class UserPlaylistItem {
    public final int playlistId;
    public final String title;
    public final String location;

    public UserPlaylistItem(int playlistId, String title, String location) {
        this.playlistId = playlistId;
        this.title = title;
        this.location = location;
    }
}

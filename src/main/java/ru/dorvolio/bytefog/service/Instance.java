/*
 * Contract for an engine instance that is started, reports to a listener and maps magnet URIs to
 * local playlists.
 */
package ru.dorvolio.bytefog.service;

public interface Instance {
    boolean isStarting();

    boolean isReady();

    void setListener(InstanceListener listener);

    void start();

    /** The local HLS playlist for a magnet URI, or null when it cannot be served. */
    String convertBytefogMagnetToHlsPlaylistUri(String magnetUri);

    void cancelAllRequests();
}

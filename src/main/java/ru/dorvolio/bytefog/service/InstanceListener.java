/*
 * Callbacks for stream errors and for the engine service going down or becoming ready.
 */
package ru.dorvolio.bytefog.service;

public interface InstanceListener {
    void onStreamError(int code);

    /** Returns whether the service should be started again. */
    boolean onBytefogServiceDown();

    void onBytefogServiceReady();
}

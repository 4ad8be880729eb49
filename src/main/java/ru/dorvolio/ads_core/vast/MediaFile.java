/*
 * Plain holder for one ad media file; height stays -1 unless set.
 */
package ru.dorvolio.ads_core.vast;

public class MediaFile {
    public String type;
    public int height = -1;
    public String mediaFileUrl;
}

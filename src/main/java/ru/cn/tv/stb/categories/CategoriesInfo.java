/*
 * Mutable flags CategoryFragment reads to decide which rows to build; a new instance offers none
 * of the optional categories.
 */
package ru.cn.tv.stb.categories;

/** Which optional categories the channel list offers, and the contractor's private office. */
public class CategoriesInfo {
    public boolean hasCameras;
    public boolean hasHDChannels;
    public boolean hasPorno;
    public boolean hasPrivateOffice;
    public long contractorId;
}

/*
 * Uses Rip.RipStatus so the media locator's access status passes through unchanged alongside the
 * chosen location.
 */
package ru.cn.api.provider;

import ru.cn.api.medialocator.replies.Rip;

/**
 * Where the record of a telecast plays from.
 */
public class TelecastLocationInfo {
    public Rip.RipStatus status;
    public String location;
    public long contractorId;
    public boolean adTargeting;
    public boolean noAdsPartner;
}

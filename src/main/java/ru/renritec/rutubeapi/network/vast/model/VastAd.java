/*
 * Simple XML maps an Ad element onto public fields. Because strict is off, unknown children are
 * ignored, and every part is optional, so an absent part stays null.
 */
package ru.renritec.rutubeapi.network.vast.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One Ad of a VAST document: either a Wrapper pointing at another document or an InLine ad.
 */
@Root(name = "Ad", strict = false)
public class VastAd {
    @Attribute(required = false)
    public String id;

    @Element(name = "Wrapper", required = false)
    public VastWrapper wrapper;

    @Element(name = "InLine", required = false)
    public VastInLine inLine;
}

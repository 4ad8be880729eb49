/*
 * Inherits every list of VastInLine and adds the VASTAdTagURI text, which is null when that
 * element is missing.
 */
package ru.renritec.rutubeapi.network.vast.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A wrapper ad: the URI of the next document in the chain, with its own trackers.
 */
@Root(strict = false)
public class VastWrapper extends VastInLine {
    @Element(name = "VASTAdTagURI", required = false)
    public String wrappedUri;
}

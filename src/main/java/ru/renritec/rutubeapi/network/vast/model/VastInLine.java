/*
 * Simple XML binds an InLine element to four lists; because strict is off, unknown children are
 * skipped.
 */
package ru.renritec.rutubeapi.network.vast.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The trackable parts of an ad; an absent part leaves its list empty.
 */
@Root(strict = false)
public class VastInLine {
    /**
     * Extensions and Creatives sit inside a container element, and the entries of that container
     * fill the list.
     */
    @ElementList(name = "Extensions", entry = "Extension", required = false)
    public List<VastExtension> extensions = new ArrayList<>();

    /**
     * An inline list reads repeated Error or Impression elements directly under the parent, with
     * no container element.
     */
    @ElementList(entry = "Error", inline = true, required = false)
    public List<String> errors = new ArrayList<>();

    @ElementList(name = "Creatives", entry = "Creative", required = false)
    public List<VastCreative> creatives = new ArrayList<>();

    @ElementList(entry = "Impression", inline = true, required = false)
    public List<String> impressions = new ArrayList<>();
}

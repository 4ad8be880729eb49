/*
 * Binds a media file element. The type, width and height attributes become fields and the
 * element's text becomes url; each stays null when absent.
 */
package ru.renritec.rutubeapi.network.vast.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class VastMediaFile {
    @Attribute(required = false)
    public String type;

    @Attribute(required = false)
    public Integer width;

    @Attribute(required = false)
    public Integer height;

    @Text(required = false)
    public String url;
}

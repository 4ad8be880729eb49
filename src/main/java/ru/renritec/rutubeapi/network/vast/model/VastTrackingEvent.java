/*
 * Binds a tracking element: the event attribute becomes type and the element's text becomes url.
 */
package ru.renritec.rutubeapi.network.vast.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class VastTrackingEvent {
    @Attribute(name = "event", required = false)
    public String type;

    @Text(required = false)
    public String url;
}

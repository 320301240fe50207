/*
 * Stores a parameter element's sid, taken by read from its sid attribute, together with an untyped
 * value.
 */
package com.aspose.threed;

final class ParamBinding extends SidValueHolder
{
    String sid;
    Object value;

    public ParamBinding() {
    }
    
    public final void read(final StreamXmlReader xml) {
        xml.getAttribute("name");
        xml.getAttribute("type");
        xml.getAttribute("semantic");
        this.sid = xml.getAttribute("sid");
    }
}

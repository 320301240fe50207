/*
 * Sid-holding binding element whose parse reads the semantic and target attributes.
 */
package com.aspose.threed;

final class BindTarget extends SidValueHolder {
    public BindTarget() {
    }

    public final void parse(StreamXmlReader xml) {
        String semantic = xml.getAttribute("semantic");
        String target = xml.getAttribute("target");
    }
}

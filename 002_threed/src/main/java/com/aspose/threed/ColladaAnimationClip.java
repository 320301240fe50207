/*
 * Reads an animation_clip element, collecting the url of each instance_animation and
 * instance_formula child in document order.
 */
package com.aspose.threed;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

class ColladaAnimationClip extends ColladaElement {
    /**
     * Urls of referenced animations, stored unresolved with any leading '#' kept; duplicates are
     * kept too.
     */
    public ArrayList<String> instanceAnimations = new ArrayList<String>();
    private ArrayList<String> instanceFormulas = new ArrayList<String>();

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        String start = xml.getAttribute("start");
        ValueHelpers.parseDouble(start, 0.0d);
        String end = xml.getAttribute("end");
        ValueHelpers.parseDouble(end, -1.0d);
        xml.enterChildren();
        // Unknown children are passed over by nextChild alone.
        while (xml.hasMoreChildren()) {
            String elementName = xml.getName();
            if ("instance_animation".equals(elementName)) {
                String instanceanimation = xml.getAttribute("url");
                this.instanceAnimations.add(instanceanimation);
            } else if ("instance_formula".equals(elementName)) {
                String instanceformula = xml.getAttribute("url");
                this.instanceFormulas.add(instanceformula);
            }
            xml.nextChild();
        }
    }

    public ColladaAnimationClip() {
    }
}

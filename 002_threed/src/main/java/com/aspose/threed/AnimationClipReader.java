/*
 * Parses an animation clip element. The url attribute of each instance_animation child goes into
 * the public instanceAnimations list, and each instance_formula url goes into a private list, both
 * in document order. The start and end attributes are parsed with defaults of 0.0 and -1.0. Other
 * children are skipped.
 */
package com.aspose.threed;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

class AnimationClipReader extends ElementReader {
    public ArrayList<String> instanceAnimations;
    private ArrayList<String> instanceFormulas;

    public AnimationClipReader() {
        this.instanceAnimations = new ArrayList<String>();
        this.instanceFormulas = new ArrayList<String>();
    }

    @Override
    public final void readElement(ColladaSceneReader reader, XmlElementReader xmlReader) throws XMLStreamException {
        double startTime = ValueUtils.parseDoubleOrDefault(xmlReader.getAttribute("start"), 0.0);
        double endTime = ValueUtils.parseDoubleOrDefault(xmlReader.getAttribute("end"), -1.0);
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            String e = xmlReader.getName();
            if ("instance_animation".equals(e)) {
                String url = xmlReader.getAttribute("url");
                // Urls are stored exactly as written, and duplicates are kept.
                this.instanceAnimations.add(url);
            } else if ("instance_formula".equals(e)) {
                String url = xmlReader.getAttribute("url");
                this.instanceFormulas.add(url);
            } else {
                xmlReader.skip(); //ignore
            }
            xmlReader.nextElement();
        }
    }
}

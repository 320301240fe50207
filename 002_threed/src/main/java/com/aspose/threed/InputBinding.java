/*
 * Sid-holding binding whose parse reads the semantic, input_semantic and input_set attributes of
 * the current element.
 */
package com.aspose.threed;

final class InputBinding extends SidValueHolder {
    public InputBinding() {
    }

    public final void parse(StreamXmlReader xml) {
        String semantic = xml.getAttribute("semantic");
        String inputSemantic = xml.getAttribute("input_semantic");
        String inputSet = xml.getAttribute("input_set");
    }
}

/*
 * Parses a shader binding element. It keeps the target and symbol attributes, collects each bind
 * child as a BindTarget and each bind_vertex_input child as an InputBinding in document order, and
 * skips other children.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

final class ShaderBinding extends SidValueHolder {
    String target;
    String symbol;
    private TemplateList<BindTarget> bindings;
    private TemplateList<InputBinding> vertexBindings;

    public ShaderBinding() {
        this.bindings = new TemplateList<BindTarget>();
        this.vertexBindings = new TemplateList<InputBinding>();
    }

    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        String id = xml.getAttribute("sid");
        String name = xml.getAttribute("name");
        this.target = xml.getAttribute("target");
        this.symbol = xml.getAttribute("symbol");
        xml.enterElement();
        while (xml.hasNextChild()) {
            // Each child is parsed by its own object before nextElement moves to the next sibling.
            if (PathUtils.areEqual(xml.currentName(), "bind")) {
                BindTarget binding = new BindTarget();
                binding.parse(xml);
                this.bindings.add(binding);
            } else if (PathUtils.areEqual(xml.currentName(), "bind_vertex_input")) {
                InputBinding binding = new InputBinding();
                binding.parse(xml);
                this.vertexBindings.add(binding);
            }
            xml.nextElement();
        }
    }
}

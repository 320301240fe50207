/*
 * Parses an animation element into maps of its sources and samplers, a list of channels and a list
 * of nested animations. read walks the children once, in document order. Nested animations are
 * created through the reader's factory and read recursively, sources are keyed by id, and each
 * sampler collects its input children. Each channel then looks up its sampler by the source
 * reference with the '#' removed. The lookup happens while reading, so a channel finds only a
 * sampler declared earlier in the same animation; otherwise its sampler stays null.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

class Animation extends ColladaElement {
    HashMap<String, ColladaSource> sources = new HashMap<String, ColladaSource>();
    private HashMap<String, Sampler> samplers = new HashMap<String, Sampler>();
    ArrayList<Channel> channels = new ArrayList<Channel>();
    ArrayList<Animation> animations = new ArrayList<Animation>();

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        xml.enterChildren();
        for (; xml.hasMoreChildren(); xml.nextChild()) {
            String elementName = xml.getName();
            if ("animation".equals(elementName)) {
                // readElement registers the new animation by id in the reader before its own read
                // fills it in.
                Animation animation = reader.readElement(ColladaTypes.animationFactory, xml);
                animation.read(reader, xml);
                this.animations.add(animation);
            } else if ("source".equals(elementName)) {
                ColladaSource coreElement = reader.readElement(ColladaTypes.colladaSourceFactory, xml);
                coreElement.read(reader, xml);
                // A later source with the same id replaces the earlier one in the map.
                this.sources.put(coreElement.id, coreElement);
            } else if ("sampler".equals(elementName)) {
                Sampler sampler = new Sampler();
                sampler.id = xml.getAttribute("id");
                this.samplers.put(sampler.id, sampler);
                // Every child of a sampler is parsed as an input, whatever its element name.
                xml.enterChildren();
                for (; xml.hasMoreChildren(); xml.nextChild()) {
                    ColladaInput input = new ColladaInput();
                    input.parse(xml);
                    sampler.inputs.add(input);
                }
            } else if ("channel".equals(elementName)) {
                String source = xml.getAttribute("source");
                String target = xml.getAttribute("target");
                // A channel is kept only when source is a '#' fragment reference and target is
                // present; targets without '/' are dropped silently.
                boolean valid = source != null && source.startsWith("#") && target != null;
                if (valid) {
                    int index = target.indexOf('/');
                    if (index >= 0) {
                        Channel channel = new Channel();
                        channel.sampler = this.samplers.get(source.substring(1));
                        // Target is split at its first '/', e.g. "node1/translate.X" gives
                        // targetId "node1" and targetPath "translate.X".
                        channel.targetId = target.substring(0, index + 0);
                        channel.targetPath = target.substring(index + 1);
                        this.channels.add(channel);
                    }
                }
            }
        }
    }

    public Animation() {
    }

    /**
     * One animated target: the sampler that supplies its data, plus the target split into element
     * id and path.
     */
    public static final class Channel {
        public Sampler sampler;
        public String targetId;
        public String targetPath;
    }

    /**
     * A sampler's id and its inputs, in document order.
     */
    public static final class Sampler {
        public String id;
        public ArrayList<ColladaInput> inputs = new ArrayList<ColladaInput>();
    }
}

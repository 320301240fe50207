/*
 * Reads an animation element and its nested animations. It fills a map of sources keyed by id, a
 * map of samplers keyed by id, and a list of channels that tie a sampler to a target. Each nested
 * animation element is read recursively by its own AnimationReader, created through the scene
 * reader. A channel looks up its sampler by id at the moment the channel is read, so a sampler has
 * to appear earlier in the element to be linked.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

class AnimationReader extends ElementReader {
    HashMap<String, ColladaSource> sources;
    private HashMap<String, SamplerData> samplers;
    ArrayList<ChannelData> channels;
    private ArrayList<AnimationReader> animations;

    public static final class SamplerData {
        public String id;
        public ArrayList<ColladaInput> inputs = new ArrayList<ColladaInput>();
    }

    public static final class ChannelData {
        public SamplerData sampler;
        public String targetNode;
        public String targetPath;
    }

    public AnimationReader() {
        this.sources = new HashMap<String, ColladaSource>();
        this.samplers = new HashMap<String, SamplerData>();
        this.channels = new ArrayList<ChannelData>();
        this.animations = new ArrayList<AnimationReader>();
    }

    @Override
    public final void readElement(ColladaSceneReader reader, XmlElementReader xmlReader) throws XMLStreamException {
        this.id = xmlReader.getAttribute("id");
        this.name = xmlReader.getAttribute("name");
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            String e = xmlReader.getName();
            if ("animation".equals(e)) {
                AnimationReader child = reader.createElement(MetaClasses.ANIMATION, xmlReader);
                child.readElement(reader, xmlReader);
                this.animations.add(child);
            } else if ("source".equals(e)) {
                ColladaSource source = reader.createElement(MetaClasses.SOURCE, xmlReader);
                source.readElement(reader, xmlReader);
                this.sources.put(source.id, source);
            } else if ("sampler".equals(e)) {
                SamplerData samplerData = new SamplerData();
                samplerData.id = xmlReader.getAttribute("id");
                // A second sampler with the same id replaces the first one in the map.
                this.samplers.put(samplerData.id, samplerData);
                xmlReader.beginChildren();
                // Every child of a sampler is parsed as a ColladaInput, whatever its element name.
                while (xmlReader.hasElement()) {
                    ColladaInput colladaInput = new ColladaInput();
                    colladaInput.parse(xmlReader);
                    samplerData.inputs.add(colladaInput);
                    xmlReader.nextElement();
                }
            } else if ("channel".equals(e)) {
                // we need two attribute values
                String source = xmlReader.getAttribute("source");
                String target = xmlReader.getAttribute("target");
                boolean validInput = true;
                // The source must be a local reference starting with '#'. A channel with a missing
                // source or target is dropped.
                if (source == null || !source.startsWith("#") || target == null) {
                    validInput = false;
                }
                if (validInput) {
                    int slashPosition = target.indexOf('/');
                    // The channel is dropped if the target has no slash or has one at index 0. For
                    // target "node1/translate.X" the slash is at 5, giving node "node1" and path
                    // "translate.X". A source of "#s1" looks up sampler "s1", which is null if
                    // that sampler has not been read yet.
                    if (slashPosition > 0) {
                        ChannelData channelData = new ChannelData();
                        channelData.sampler = this.samplers.get(source.substring(1));
                        channelData.targetNode = target.substring(0, 0 + slashPosition);
                        channelData.targetPath = target.substring(slashPosition + 1);
                        this.channels.add(channelData);
                    }
                }
            }
            xmlReader.nextElement();

        }
    }
}

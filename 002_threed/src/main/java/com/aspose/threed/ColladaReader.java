/*
 * Drives a COLLADA import. parse walks the children of the COLLADA root and hands each library to
 * readElements with the factory for its element type, keeping the asset, scene binding, animations
 * and animation clips. Every element made through readElement is registered by id, so resolve can
 * later find it from a bare or '#'-prefixed reference, and asks the importer when the id is not
 * local. context must be set before parse, because both loops check its cancellation token on
 * every child. Static helpers strip '#', find input sources by semantic, and swap a matrix's
 * translation between its last row and column.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

final class ColladaReader {
    private ColladaImporter importer;
    /**
     * Every created element with a non-empty id; a later element with the same id replaces the
     * earlier one.
     */
    private HashMap<String, ColladaElement> elementsById = new HashMap<String, ColladaElement>();
    HashMap<String, ColladaElement> elements = new HashMap<String, ColladaElement>();
    SceneBuilder resolver;
    ColladaAsset asset;
    SceneBinding scene = new SceneBinding();
    ArrayList<ColladaAnimationClip> animationClips;
    ArrayList<Animation> animations;

    ProgressContext context;

    public ColladaReader(ColladaImporter importer, SceneBuilder resolver) {
        this.importer = importer;
        this.resolver = resolver;
    }


    public final void parse(StreamXmlReader reader) throws XMLStreamException, IOException {
        reader.startDocument();
        // Only a root named exactly COLLADA is accepted; anything else aborts with
        // ImportException.
        if (!reader.getName().equals("COLLADA")) {
            throw new ImportException("this is not a formal collada file.");
        }
        String version = reader.getAttribute("version");
        reader.enterChildren();
        while (reader.hasMoreChildren()) {
            Cancellation.checkCancelled(context.cancellationToken);
            String elementName = reader.getName();
            if ("library_cameras".equals(elementName)) {
                this.readElements(ColladaTypes.cameraElementFactory, "camera", reader);
            } else if ("library_lights".equals(elementName)) {
                this.readElements(ColladaTypes.lightNodeFactory, "light", reader);
            } else if ("library_effects".equals(elementName)) {
                this.readElements(ColladaTypes.profileCommonParserFactory, "effect", reader);
            } else if ("library_materials".equals(elementName)) {
                this.readElements(ColladaTypes.effectInstanceFactory, "material", reader);
            } else if ("library_geometries".equals(elementName)) {
                this.readElements(ColladaTypes.geometryDataFactory, "geometry", reader);
            } else if ("library_visual_scenes".equals(elementName)) {
                this.readElements(ColladaTypes.colladaNodesFactory, "visual_scene", reader);
            } else if ("library_nodes".equals(elementName)) {
                this.readElements(ColladaTypes.nodeReaderFactory, "node", reader);
            } else if ("library_controllers".equals(elementName)) {
                this.readElements(ColladaTypes.controllerElementFactory, "controller", reader);
            } else if ("library_animations".equals(elementName)) {
                // Only animations and clips keep the returned list; other libraries are reachable
                // through the id registry alone. A second library_animations replaces the earlier
                // list rather than extending it.
                this.animations = this.readElements(ColladaTypes.animationFactory, "animation", reader);
            } else if ("library_animation_clips".equals(elementName)) {
                this.animationClips = this.readElements(ColladaTypes.animationClipElementFactory, "animation_clip", reader);
            } else if ("scene".equals(elementName)) {
                SceneBinding binding = this.scene;
                reader.enterChildren();
                while (reader.hasMoreChildren()) {
                    if (PathUtils.isEqual(reader.getName(), "instance_visual_scene")) {
                        // Each instance_visual_scene replaces the binding's visual scene, so the
                        // last one wins.
                        binding.visualScene = new ColladaCoreElement();
                        binding.visualScene.parse(reader);
                    }
                    reader.nextChild();
                }
            } else if ("asset".equals(elementName)) {
                this.asset = new ColladaAsset();
                this.asset.parse(reader);
            } else if ("library_images".equals(elementName)) {
                this.readElements(ColladaTypes.imageReferenceFactory, "image", reader);
            }
            reader.nextChild();
        }
    }

    private <T extends ColladaElement> ArrayList<T> readElements(ArrayFactory<T> factory, String name,
                                                                 StreamXmlReader xml) throws XMLStreamException, IOException {
        ArrayList<T> elements = new ArrayList<T>();
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            Cancellation.checkCancelled(context.cancellationToken);
            // Children with another name are skipped, e.g. a non-geometry child inside
            // library_geometries is not read as geometry.
            if (PathUtils.isEqual(xml.getName(), name)) {
                T element = readElement(factory, xml);
                // The element is already registered by id in createElement before this read runs.
                element.read(this, xml);
                elements.add(element);
            }
            xml.nextChild();
        }
        return elements;
    }


    final <T extends ColladaElement> T resolve(ArrayFactory<T> factory, String elementId) throws IOException,
            XMLStreamException {
        ColladaElement[] resultArray = new ColladaElement[1];
        // Null or empty ids resolve to null. A leading '#' is dropped, so "#mesh1" and "mesh1"
        // find the same element.
        if (elementId == null || elementId.length() == 0) {
            return null;
        }
        if (elementId.startsWith("#")) {
            elementId = elementId.substring(1);
        }
        ColladaElement result = null;
        if (!PathUtils.tryGetValue(elementsById, elementId, resultArray)) {
            // Ids not registered while parsing this document are handed to the importer.
            result = this.importer.resolveReference(elementId);
        } else {
            result = resultArray[0];
        }
        // A found element of the wrong kind also yields null, so callers never get an element of
        // an unexpected type.
        if (result == null || !factory.isAssignableTo(result.getClass())) {
            return null;
        }
        return (T) result;
    }

    final <T extends ColladaElement> T readElement(ArrayFactory<T> factory, StreamXmlReader xml) {
        T result = this.createElement(factory, xml.getAttribute("id"));
        result.name = xml.getAttribute("name");
        return result;
    }

    private <T extends ColladaElement> T createElement(ArrayFactory<T> factory, String id) {
        T element
                = factory.create();
        element.id = id;
        element.document = this;
        // Elements without an id are still created, but resolve cannot find them.
        if (!(id == null || id.length() == 0)) {
            this.elementsById.put(id, element);
        }
        return element;
    }

    /**
     * Null and empty strings come back unchanged; only one leading '#' is removed.
     */
    static String stripHash(String s) {
        if (s == null || "".equals(s))
            return s;
        else if (s.startsWith("#"))
            return s.substring(1);
        return s;
    }

    /**
     * Returns the source of the first input whose semantic matches name; later inputs with that
     * semantic are ignored. It returns null when no input matches, the input has no source
     * reference, the source is unknown, or the source has no values.
     */
    static ColladaSource findByName(java.util.List<ColladaInput> inputs, String name, java.util.HashMap<String, ColladaSource> objects) {
        ColladaSource[] local=new ColladaSource[1];
        for (int i = 0; i < inputs.size(); i++) {
            ColladaInput d = inputs.get(i);
            if (FileExtensions.areEqual(d.semantic, name)) {
                if (d.source != null && FileExtensions.tryGet(objects, d.source, local))
                    return local[0].values != null ? local[0] : null;
                return null;
            }
        }
        return null;
    }

    /**
     * Swaps m30, m31, m32 with m03, m13, m23, leaving the upper 3x3 block and m33 alone; e.g. a
     * translation (5,6,7) held in m03, m13, m23 ends up in m30, m31, m32.
     */
    public static void transposeTranslation(Matrix4 m) {
        // The row values are saved first, because the next three assignments overwrite them.
        double m30 = m.m30;
        double m31 = m.m31;
        double m32 = m.m32;
        m.m30 = m.m03;
        m.m31 = m.m13;
        m.m32 = m.m23;
        m.m03 = m30;
        m.m13 = m31;
        m.m23 = m32;
    }
}

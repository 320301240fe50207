/*
 * Loads AMF XML, either plain or as entries of a zip archive, into a scene in two phases. Parsing
 * only fills three id-keyed maps: objects (mesh, material id, colour), constellations (instances
 * with offsets and rotations) and Lambert materials. After each document, readScene builds the
 * constellations under the root node, resolving instance ids against the maps. It then attaches
 * every object that no constellation placed directly under the root. The maps, the
 * built-constellation set and the enabled flags persist across readScene calls, so ids from
 * earlier zip entries stay resolvable and the top-level loops skip what they already built.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

final class AmfImporter implements Importer
{
    /**
     * Objects keyed by their id attribute; an entry's enabled flag becomes true once buildObject
     * has placed it, which keeps the final loop in readScene from adding it again.
     */
    private HashMap<String, ImportState> objectsById;

    /**
     * Read both by the top-level build loop and by buildInstance, so an instance may name a
     * constellation as well as an object.
     */
    private HashMap<String, AmfConstellation> constellationsById;

    /**
     * Constellations already built by the top-level loop; add returning false skips a repeat,
     * including on later zip entries.
     */
    private HashSet<AmfConstellation> builtConstellations = new HashSet<>();

    /**
     * Holds only LambertMaterial values, which is what makes the cast in buildObject hold.
     */
    private HashMap<String, Material> materialsById;

    private SceneBuilder sceneBuilder;

    private LoadOptions loadOptions;

    @Override
    public final void importInto(ImportContext context) throws IOException
    {
        // Every node, material, entity and vertex element is attached through this builder, so it
        // must exist before readScene.
        this.sceneBuilder = SceneBuilder.create(context.getScene(), context.getOptions());
        byte[] header = context.peekBytes();
        // Must be assigned before readScene, because every parse and build step reads its
        // cancellation token from it.
        this.loadOptions = context.getOptions();
        if (ZipReader.isZipHeader(header)) 
        {
            ZipReader compressedAmf = context.getBinaryReader();
            // Each entry whose name has an AMF extension is parsed into the same scene in archive
            // order; other entries are ignored.
            for (ArchiveEntry e : compressedAmf.getEntries())
            {
                if (AmfPlugin.isAmfExtension(e.getName()))
                    readScene(new MemoryStream(e.getContent()), context.getScene());
            }
            return;
        }
        readScene(context.getStream(), context.getScene());
    }

    /**
     Method to read AMF memory stream.
    */
    private void readScene(Stream stream, Scene scene) throws IOException
    {
        // When the root start element is not amf, ImportException is thrown before any parsing.
        XmlNodeReader reader = new XmlNodeReader(stream);
        try
        {
            while (reader.isEmptyElement())
            {
                Cancellation.checkCancelled(this.loadOptions.cancellationToken);
                if (reader.getEventType() == XMLStreamConstants.START_ELEMENT)
                {
                    if (!"amf".equals(reader.getName())) throw new ImportException("The input is not an AMF file.");
                    parseUnit(reader);
                }
            }
        }
        catch (XMLStreamException e)
        {
            // XML errors are reported as ImportException, so callers see one exception type for
            // bad input.
            throw new ImportException("The input is not an AMF file.");
        }

        // Building starts only after the whole document is parsed, so instances may reference ids
        // defined later in the file; order here is HashMap iteration order, not file order.
        for (Map.Entry<String, AmfConstellation> entry : this.constellationsById.entrySet())
        {
            AmfConstellation constellation = entry.getValue();
            if (constellation != null && this.builtConstellations.add(constellation)) buildConstellation(constellation, scene.getRootNode());
        }

        for (Map.Entry<String, ImportState> kv : this.objectsById.entrySet())
        {
            ImportState state = kv.getValue() instanceof ImportState ? kv.getValue() : null;
            // An object with enabled still false was placed by no built constellation and goes
            // straight under the root.
            if (state != null && !state.enabled) buildObject(state, scene.getRootNode());
        }
    }

    /**
     * One instance is returned as is and renamed instead of being wrapped, e.g. constellation c1
     * holding one instance of object 3 gives one node named constellation_c1 with that instance's
     * transform. Otherwise a group node holds all instances, even when there are none. If the
     * single instance's id is unknown, the result is null and nothing is named.
     */
    private Node buildConstellation(AmfConstellation constellation, Node parentNode)
    {
        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
        Node node = null;
        if (constellation.children.size() == 1)
        {
            node = buildInstance(constellation.children.get(0), parentNode);
        }
        else
        {
            node = new Node();
            this.sceneBuilder.addChild(parentNode, node);
            for (AmfInstance instance : constellation.children)
            {
                buildInstance(instance, node);
            }
        }

        if (node != null) node.setName("constellation_" + constellation.name);
        return node;
    }

    /**
     * The id is looked up among objects first, then constellations. An unknown id adds nothing and
     * returns null. instance.delta carries the deltax/y/z translation and instance.rotation the rx/ry/rz
     * rotation, applied as Euler angles.
     */
    private Node buildInstance(AmfInstance instance, Node parentNode)
    {
        Node child = null;
        // tryGetValue reports success, and the found value is read from element 0 afterwards.
        ImportState[] objectTemp = new ImportState[1];
        AmfConstellation[] constellationTemp = new AmfConstellation[1];
        if (FileExtensions.tryGetValue(this.objectsById, instance.name, objectTemp))
            child = buildObject(objectTemp[0], parentNode);
        else if (FileExtensions.tryGetValue(this.constellationsById, instance.name, constellationTemp))
            child = buildConstellation(constellationTemp[0], parentNode);

        if (child != null)
        {
            child.getTransform().setTranslation(instance.delta);
            child.getTransform().setEulerAngles(instance.rotation);
        }

        return child;
    }

    /**
     * Builds a node named object_ plus the id under the parent, attaches the matching material and
     * the mesh, then marks the state enabled. An object instanced several times gets a node each
     * time; the flag only stops the final root loop.
     */
    private Node buildObject(ImportState state, Node parentNode)
    {
        Node child = new Node();
        Material[] temp = new Material[1];
        this.sceneBuilder.addChild(parentNode, child);
        child.setName("object_" + state.name);
        if (state.path != null && FileExtensions.tryGetValue(this.materialsById, state.path, temp))
        {
            Material mat = temp[0];
            // The object colour overrides the diffuse of the material object held in the map, so
            // every object using that material id sees the change and the last one built wins.
            if (state.origin != null) ((LambertMaterial) mat).setDiffuseColor(new Vector3(state.origin));
            this.sceneBuilder.addMaterial(child, mat);
        }

        this.sceneBuilder.addEntity(child, state.mesh);
        state.enabled = true;
        return child;
    }

    /**
     * Dispatches the children of the amf element; texture is skipped, and names not listed here
     * are passed over without error, unlike the nested parsers, which throw.
     */
    private void parseUnit(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        reader.getAttribute("unit");
        reader.advance();
        while (reader.consumeEvent())
        {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            String name = reader.getName();
            if ("constellation".equals(name))
                parseConstellation(reader);
            else if ("object".equals(name))
                parseObject(reader);
            else if ("material".equals(name))
                parseMaterial(reader);
            else if ("texture".equals(name))
                reader.skipEvent();

            // Called after every child, handled or not.
            reader.skipElement();
        }
    }

    private void parseConstellation(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        // The constellation is registered before its children are read; a repeated id replaces the
        // earlier entry.
        String id = reader.getAttribute("id");
        AmfConstellation c = new AmfConstellation();
        c.name = id;
        this.constellationsById.put(id, c);
        reader.advance();
        while (reader.consumeEvent())
        {
            if ("metadata".equals(reader.getName()))
            {
                // A null target means constellation metadata is read and dropped.
                parseMetadata(reader, null);
            }
            else if ("instance".equals(reader.getName()))
            {
                // This id is resolved only later, in buildInstance, against objects first and then
                // constellations.
                String objectid = reader.getAttribute("objectid");
                double dx = 0.0;
                double dy = 0.0;
                double dz = 0.0;
                double rx = 0.0;
                double ry = 0.0;
                double rz = 0.0;
                reader.advance();
                while (reader.consumeEvent())
                {
                    String name = reader.getName();
                    // Offsets or angles that are absent stay 0; child names not listed are ignored
                    // rather than rejected.
                    if ("deltax".equals(name)) dx = reader.readDoubleValue();
                    else if ("deltay".equals(name)) dy = reader.readDoubleValue();
                    else if ("deltaz".equals(name)) dz = reader.readDoubleValue();
                    else if ("rx".equals(name)) rx = reader.readDoubleValue();
                    else if ("ry".equals(name)) ry = reader.readDoubleValue();
                    else if ("rz".equals(name)) rz = reader.readDoubleValue();
                    reader.skipElement();
                }

                AmfInstance instance = new AmfInstance();
                instance.name = objectid;
                // E.g. deltax 10 with rz 90 gives delta (10,0,0) and rotation (0,0,90), the Euler
                // angles later given to setEulerAngles.
                instance.rotation.copyFrom(new Vector3(rx, ry, rz));
                instance.delta.copyFrom(new Vector3(dx, dy, dz));
                c.children.add(instance);
            }
            else
            {
                throw createMalformedException();
            }

            reader.skipElement();
        }
    }

    /**
     * Reads the material id, an optional colour, the mesh and metadata, then stores an ImportState
     * keyed by id; any other child name throws.
     */
    private void parseObject(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        String id = reader.getAttribute("id");
        String material = reader.getAttribute("materialid");
        FVector4 color = null;
        Mesh m = null;
        reader.advance();
        while (reader.consumeEvent())
        {
            String name = reader.getName();
            if ("color".equals(name)) color = parseColor(reader);
            else if ("mesh".equals(name)) m = parseMesh(reader);
            else if ("metadata".equals(name)) 
            {
                // Metadata that comes before the mesh is dropped because there is no mesh yet to
                // take it.
                if (m != null) parseMetadata(reader, m);
            }
            else throw createMalformedException();
            reader.skipElement();
        }

        if (m != null && color != null)
        {
            VertexElementVertexColor vc = new VertexElementVertexColor();
            // An object-level colour becomes a single entry that ALL_SAME mapping applies to every
            // vertex.
            vc.setMappingMode(MappingMode.ALL_SAME);
            vc.setReferenceMode(ReferenceMode.DIRECT);
            this.sceneBuilder.addVertexElement(m, vc);
            vc.data.add(color);
        }

        ImportState state = new ImportState();
        state.mesh = m;
        state.name = id;
        // An empty materialid is treated as no material.
        if (material != null && material.length() != 0) state.path = material;
        if (color != null) 
        {
            // Kept so buildObject can copy the colour into the material's diffuse.
            state.origin = new FVector3(color);
        }

        // A repeated id replaces the earlier object.
        this.objectsById.put(id, state);
    }

    /**
     * Unlisted children are ignored; missing channels stay at r, g, b 0 and a 1, so a colour with
     * only r 0.5 gives (0.5, 0, 0, 1).
     */
    private static FVector4 parseColor(XmlNodeReader reader) throws XMLStreamException
    {
        float r = 0;
        float g = 0;
        float b = 0;
        float a = 1;
        reader.advance();
        while (reader.consumeEvent())
        {
            String name = reader.getName();
            if ("r".equals(name)) r = reader.readFloatValue();
            else if ("g".equals(name)) g = reader.readFloatValue();
            else if ("b".equals(name)) b = reader.readFloatValue();
            else if ("a".equals(name)) a = reader.readFloatValue();
            reader.skipElement();
        }

        return new FVector4(r, g, b, a);
    }

    /**
     * Vertex coordinates become control points in file order; any child of mesh other than
     * vertices or volume, or of vertices other than vertex, throws.
     */
    private Mesh parseMesh(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        Mesh m = new Mesh();
        VertexElementNormal ve = null;
        reader.advance();
        while (reader.consumeEvent())
        {
            String name = reader.getName();
            if ("vertices".equals(name))
            {
                reader.advance();
                while (reader.consumeEvent())
                {
                    if (!"vertex".equals(reader.getName())) throw createMalformedException();
                    Cancellation.checkCancelled(this.loadOptions.cancellationToken);
                    reader.advance();
                    while (reader.consumeEvent())
                    {
                        String childName = reader.getName();
                        if ("coordinates".equals(childName))
                        {
                            Vector3 v = parseCoordinates(reader);
                            m.controlPoints.add(v);
                        }
                        else if ("normal".equals(childName))
                        {
                            // One normal element per mesh, made on the first normal with
                            // CONTROL_POINT mapping, so the k-th normal pairs with the k-th
                            // control point.
                            if (ve == null)
                            {
                                ve = new VertexElementNormal();
                                ve.mappingMode = MappingMode.CONTROL_POINT;
                                ve.setReferenceMode(ReferenceMode.DIRECT);
                                this.sceneBuilder.addVertexElement(m, ve);
                            }

                            FVector3 norm = parseNormal(reader);
                            ve.data.add(norm);
                        }
                        else if ("edge".equals(childName))
                        {
                            // Edge data is skipped.
                            reader.skipEvent();
                        }
                        else
                        {
                            throw createMalformedException();
                        }

                        reader.skipElement();
                    }

                    reader.skipElement();
                }
            }
            else if ("volume".equals(name))
            {
                parseVolume(reader, m);
            }
            else
            {
                throw createMalformedException();
            }

            reader.skipElement();
        }

        return m;
    }

    /**
     * All volumes of a mesh add triangles to the same mesh, and their indices refer to its control
     * points. Each call creates its own colour element, so two volumes with coloured triangles
     * give the mesh two such elements.
     */
    private void parseVolume(XmlNodeReader reader, Mesh m) throws XMLStreamException, ImportException
    {
        VertexElementVertexColor faceColor = null;
        reader.advance();
        while (reader.consumeEvent())
        {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            String name = reader.getName();
            if ("triangle".equals(name))
            {
                // A missing v1, v2 or v3 stays 0 and points at the first control point.
                int v1 = 0;
                int v2 = 0;
                int v3 = 0;
                reader.advance();
                while (reader.consumeEvent())
                {
                    String childName = reader.getName();
                    if ("v1".equals(childName)) v1 = reader.readIntValue();
                    else if ("v2".equals(childName)) v2 = reader.readIntValue();
                    else if ("v3".equals(childName)) v3 = reader.readIntValue();
                    else if ("color".equals(childName))
                    {
                        FVector4 color = parseColor(reader);
                        if (faceColor == null)
                        {
                            faceColor = new VertexElementVertexColor();
                            // POLYGON mapping: one entry is appended per coloured triangle, in
                            // order.
                            faceColor.setMappingMode(MappingMode.POLYGON);
                            faceColor.setReferenceMode(ReferenceMode.DIRECT);
                            this.sceneBuilder.addVertexElement(m, faceColor);
                        }

                        faceColor.data.add(color);
                    }
                    else
                    {
                        throw createMalformedException();
                    }

                    reader.skipElement();

                }

                // The triangle is created only after all of its children are read.
                m.createPolygon(v1, v2, v3);
            }
            else if ("metadata".equals(name))
            {
                parseMetadata(reader, m);
            }
            else
            {
                throw createMalformedException();
            }

            reader.skipElement();
        }
    }

    /**
     * Also accepts nx, ny and nz as x, y and z; values stay double, while normals are read as
     * float.
     */
    private Vector3 parseCoordinates(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        double x = 0;
        double y = 0;
        double z = 0;
        reader.advance();
        while (reader.consumeEvent())
        {
            String name = reader.getName();
            if ("x".equals(name) || "nx".equals(name))
                x = reader.readDoubleValue();
            else if ("y".equals(name) || "ny".equals(name))
                y = reader.readDoubleValue();
            else if ("z".equals(name) || "nz".equals(name))
                z = reader.readDoubleValue();
            else
                throw createMalformedException();

            reader.skipElement();
        }

        return new Vector3(x, y, z);
    }

    private FVector3 parseNormal(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        float x = 0;
        float y = 0;
        float z = 0;
        reader.advance();
        while (reader.consumeEvent())
        {
            String name = reader.getName();
            if ("nx".equals(name)) x = reader.readFloatValue();
            else if ("ny".equals(name)) y = reader.readFloatValue();
            else if ("nz".equals(name)) z = reader.readFloatValue();
            else throw createMalformedException();
            reader.skipElement();
        }

        return new FVector3(x, y, z);
    }

    /**
     * The type attribute and text are read before the null check, so the element is read the same
     * way whether its value is kept or dropped. A type of Name or name sets the object name; any
     * other type becomes a property keyed by that type.
     */
    private static void parseMetadata(XmlNodeReader reader, A3DObject ao) throws XMLStreamException
    {
        String type = reader.getAttribute("type");
        String value = reader.readText();

        if (ao == null) return;

        if ("Name".equals(type) || "name".equals(type))
            ao.setName(value);
        else
            ao.setProperty(type, value);
    }

    /**
     * The colour passes through Vector4 into the diffuse Vector3; composite is skipped, and any
     * other child throws. The material is stored under its id, a repeated id replacing the earlier
     * one.
     */
    private void parseMaterial(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        LambertMaterial mat = new LambertMaterial();
        String id = reader.getAttribute("id");
        reader.advance();
        while (reader.consumeEvent())
        {
            String name = reader.getName();
            if ("metadata".equals(name)) parseMetadata(reader, mat);
            else if ("color".equals(name)) mat.diffuse.copyFrom(new Vector3(new Vector4(parseColor(reader))));
            else if ("composite".equals(name)) reader.skipEvent();
            else throw createMalformedException();
            reader.skipElement();
        }

        this.materialsById.put(id, mat);
    }

    /**
     * Only builds the exception; callers throw it so every malformed case shares one message.
     */
    private static ImportException createMalformedException()
    {
        return new ImportException("The input is a malformed AMF file.");
    }

    public AmfImporter()
    {
        // Any failure while creating the maps is rethrown as an unchecked RuntimeException.
        try
        {
            this.objectsById = new HashMap<>();
            this.constellationsById = new HashMap<>();
            this.materialsById = new HashMap<>();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Writes a Scene as a 3MF zip package. writeScene opens the archive and writes the root model part
 * first. While writing it, writeNode walks the node tree, emitting object elements whose
 * components point at per-mesh parts, and collecting build items. exportEntity writes each
 * distinct mesh entity once into its own /3D/Objects part. writePolygonMesh may also store texture
 * parts and register their content types. nextObjectId is shared by objects, textures, colors and
 * materials, so ids stay unique across all parts. The relationship parts and [Content_Types].xml
 * come last because they depend on state filled during the model writing.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import javax.xml.stream.XMLStreamException;

final class ThreeMfWriter extends TextureExporter
{
    /**
     * Caches the part name and object id per exported entity, so an entity referenced from several
     * nodes is written to a single part and every component reuses its id.
     */
    private HashMap<Entity, SceneObjectData> entityObjects = new HashMap<>();

    /**
     * One Target/Type pair of a .rels part; the Id attribute is assigned by position when the list
     * is written.
     */
    static final class Relationship
    {
        public Relationship(String target, String type)
        {
            this.target = target;
            this.type = type;
        }

        public String target;

        public String type;
    }

    /**
     * Created in writeScene on the output stream; every part goes through createEntry, and the
     * finally block of writeScene closes it.
     */
    private ZipWriter archive;

    /**
     * Scene being written; writeModelDocument reads its asset info and root node.
     */
    private Scene scene;

    /**
     * Counter for the IDs of objects, textures, colors and materials
     */
    private int nextObjectId = 1;

    /**
     * Counter for the names of textures that have no file name
     */
    private int nextTextureId = 1;

    /**
     * beginObject adds every object to allItems, but only objects whose node the 3MF format
     * reports as buildable to buildItems; getBuildAll picks which list becomes the build element.
     */
    private ArrayList<NodeInfo> buildItems = new ArrayList<>();
    private ArrayList<NodeInfo> allItems = new ArrayList<>();

    /**
     * Maps a file extension, with or without a leading dot, to a MIME type; texture extensions are
     * added while mesh parts are written, and writeScene emits one Default element per key at the
     * end.
     */
    private HashMap<String, String> contentTypes = new HashMap<String, String>();
    /**
     * Part paths already stored in the archive, so two textures resolving to the same path produce
     * only one zip entry.
     */
    private HashSet<String> writtenTextures = new HashSet<String>();
    /**
     * Set at the start of writeScene; createEntry reads its compression flag, so it must be
     * resolved before the first entry is opened.
     */
    private Microsoft3MFSaveOptions saveOptions;

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException, XMLStreamException
    {
        this.scene = scene;
        // Options are resolved before the archive is used, because every createEntry call reads
        // the compression flag from them.
        this.saveOptions = IOConfig.resolve(Microsoft3MFSaveOptions.microsoft3MFSaveOptionsFactory, options);
        archive = new ZipWriter(stream);
        boolean completed = false;
        try
        {
            try (Stream modelDoc = this.createEntry("/3D/3dmodel.model"))
            {
                // rootRels gets one relationship per component written, so the .rels part can only
                // be written after writeModelDocument returns.
                ArrayList<Relationship> rootRels = new ArrayList<Relationship>();
                writeModelDocument(modelDoc, rootRels);
                try (Stream fs = this.createEntry("/3D/_rels/3dmodel.model.rels"))
                {
                    this.writeRelationships(fs, rootRels);
                }
            }

            try (Stream fs2 = this.createEntry("/_rels/.rels"))
            {
                ArrayList<Relationship> rels2 = new ArrayList<Relationship>();
                // The package-level relationship that points readers at the root model part.
                rels2.add(new Relationship(("/3D/3dmodel.model"), ("http://schemas.microsoft.com/3dmanufacturing/2013/01/3dmodel")));
                TextureData extra = scene.getAssetInfo().thumbnail;
                // A thumbnail is stored only when the asset has one with data; it is saved as PNG
                // under a fixed path, and the png content type is always registered below.
                if (extra != null && extra.data != null)
                {
                    String name4thumb = "/Auxiliaries/.thumbnails/thumbnail.png";
                    try (Stream fs = createEntry(name4thumb))
                    {
                        extra.save(fs, ".png");
                    }
                    rels2.add(new Relationship(name4thumb, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail"));
                }
                writeRelationships(fs2, rels2);
            }
            try (Stream rs = this.createEntry("/[Content_Types].xml"))
            {
                try (XmlWriter writer = new XmlWriter(rs, StandardCharsets.UTF_8))
                {
                    writer.writeProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
                    writer.writeStartElementWithNamespace("Types", "http://schemas.openxmlformats.org/package/2006/content-types");
                    // These fixed entries are added after all model parts, so they overwrite any
                    // texture entry with the same key; for example a texture stored under "png"
                    // ends up with image/png.
                    contentTypes.put("rels", "application/vnd.openxmlformats-package.relationships+xml");
                    contentTypes.put("model", "application/vnd.ms-package.3dmanufacturing-3dmodel+xml");
                    contentTypes.put("png", "image/png");
                    contentTypes.put("gcode", "text/x.gcode");
                    for (Map.Entry<String, String> p : contentTypes.entrySet())
                    {
                        String k = p.getKey();
                        String v = p.getValue();
                        writer.writeStartElement("Default");
                        // A key such as ".jpg" is written as Extension="jpg", the same as a key
                        // "jpg".
                        if (k.startsWith("."))
                        {
                            writer.writeAttribute("Extension", k.substring(1));
                        }
                        else
                        {
                            writer.writeAttribute("Extension", k);
                        }
                        writer.writeAttribute("ContentType", v);
                        writer.writeEndElement();
                    }
                    writer.writeEndElement();
                }
            }
            // Set only after every part was written; the finally block uses it to decide whether a
            // close error is rethrown.
            completed = true;
        }
        finally
        {
            // Close failures are swallowed only when an exception from the writing steps above is
            // already propagating.
            try
            {
                archive.close();
            }
            catch (Exception e)
            {
                if (completed)
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
    }

    private Stream createEntry(String name)
    {
        // Drops the leading slash, so "/3D/3dmodel.model" becomes the zip entry
        // "3D/3dmodel.model", while relationships and paths keep the slash form; every caller
        // passes a name starting with "/".
        return this.archive.openEntry(name.substring(1), this.saveOptions.getEnableCompression());
    }

    /**
     * Writes one Relationship element per list entry in order; entries with the same target are
     * not merged, so a mesh used by two components appears twice with different Ids.
     */
    private void writeRelationships(Stream stream, ArrayList<Relationship> rels) throws XMLStreamException
    {
        try (XmlWriter writer = new XmlWriter(stream, StandardCharsets.UTF_8))
        {
            writer.writeProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
            writer.writeStartElementWithNamespace("Relationships", "http://schemas.openxmlformats.org/package/2006/relationships");
            int relId = 1;
            for (Relationship rel : rels)
            {
                String target = rel.target;
                String type = rel.type;
                writer.writeStartElement("Relationship");
                writer.writeAttribute("Target", target);
                // relId starts at 1 and is pre-incremented, so the Ids written are rel-2, rel-3
                // and so on, unique within the part.
                writer.writeAttribute("Id", "rel-" + (++relId));
                writer.writeAttribute("Type", type);
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
    }

    /**
     * Writes the root model part: metadata from the asset, then resources by walking the root's
     * children, then the build element. The build must follow the walk, because beginObject fills
     * buildItems and allItems while resources are written.
     */
    private void writeModelDocument(Stream stream, ArrayList<Relationship> rels) throws XMLStreamException, IOException
    {
        try (XmlWriter writer = new XmlWriter(stream, StandardCharsets.UTF_8))
        {
            writer.writeProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
            // Core namespace with millimeter units; the p prefix declares the production
            // extension, which requiredextensions marks as mandatory for readers.
            writer.writeStartElementWithNamespace("model", "http://schemas.microsoft.com/3dmanufacturing/core/2015/02");
            writer.writeAttribute("unit", "millimeter");
            writer.writeNamespacedAttribute("xmlns", "lang", null, "en-US");
            writer.writeNamespacedAttribute("xmlns", "p", null, "http://schemas.microsoft.com/3dmanufacturing/production/2015/06");
            writer.writeAttribute("requiredextensions", "p");
            AssetInfo asset = scene.getAssetInfo();
            // Tracks names already written so the first value per name wins; the standard entries
            // are written first, so a custom property called "Title" is skipped when the asset has
            // a title.
            HashSet<String> metadataKeys = new HashSet<String>();

            writeMetadata(writer, "Application", asset.getApplicationName(), metadataKeys);
            writeMetadata(writer, "Copyright", asset.getCopyright(), metadataKeys);
            // Dates are written only when present, using the toString form of the time object.
            if (asset.getCreationTime() != null)
            {
                writeMetadata(writer, "CreationDate", asset.getCreationTime().toString(), metadataKeys);
            }

            writeMetadata(writer, "Description", asset.getComment(), metadataKeys);
            if (asset.getModificationTime() != null)
            {
                writeMetadata(writer, "ModificationDate", asset.getModificationTime().toString(), metadataKeys);
            }

            writeMetadata(writer, "Designer", asset.getAuthor(), metadataKeys);
            writeMetadata(writer, "Title", asset.getTitle(), metadataKeys);
            if (asset.hasProperties())
            {
                for (Property property : asset.getProperties())
                {
                    // Properties with the lowest bit of kind set are skipped, and only String
                    // values become metadata; values of other types are ignored.
                    if ((property.kind & 1) == 1)
                        continue;
                    if (property.getValue() instanceof String)
                    {
                        writeMetadata(writer, property.getName(), ((String) property.getValue()), metadataKeys);
                    }
                }
            }

            writer.writeStartElement("resources");

            // Meshes are encapsulated in object elements with a resourceid ,then, referenced in the build element.
            for (Node c : scene.rootNode.getChildNodes())
            {
                // Only the root's children are walked, so entities attached to the root node
                // itself are not written.
                writeNode(writer, c, rels);
            }

            writer.writeEndElement();

            writer.writeStartElement("build");
            // A fresh random UUID each save, so saving the same scene twice gives different
            // output.
            writer.writeNamespacedAttribute("p", "UUID", null, UUID.randomUUID().toString());

            for (NodeInfo ni : this.saveOptions.getBuildAll() ? allItems : buildItems)
            {
                writer.writeStartElement("item");
                // objectid and the item UUID come from the NodeInfo made in beginObject; its
                // transform is always identity, since each component already carries its node's
                // global transform.
                writer.writeAttribute("objectid", ni.name);
                writer.writeNamespacedAttribute("p", "UUID", null, ni.path);
                writer.writeAttribute("transform", formatMatrix(ni.transform));
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndElement();
        }
    }

    /**
     * Reads the custom property "3mf:object-type"; a missing, non-string or empty value falls back
     * to "model".
     */
    private static String getObjectType(A3DObject obj)
    {
        Object obj2 = obj.getProperty("3mf:object-type");
        String ret = obj2 instanceof String ? (String) obj2 : null;
        if (ret == null || ret.length() == 0)
        {
            return "model";
        }
        return ret;
    }

    /**
     * Maps nodes to object elements. When every child is a leaf with at most one mesh entity, the
     * parent becomes one object with a component per child mesh, and the children are not
     * recursed. Otherwise the parent's own mesh entities form one object, if it has any, and each
     * child is handled recursively. Example: a parent with two leaf children holding one mesh each
     * gives one object with two components; if one child holds two meshes, each child gets its own
     * object instead.
     */
    private void writeNode(XmlWriter xr, Node parent, ArrayList<Relationship> rels) throws XMLStreamException, IOException
    {
        if (!parent.getChildNodes().isEmpty())
        {
            boolean skipLevel = false;
            boolean allLeaves = true;
            // Counts children that passed the checks; if the loop ends without a break it equals
            // the child count, which is non-zero in this branch.
            int childWithOneEntity = 0;
            for (Node child : parent.getChildNodes())
            {
                if (!child.getChildNodes().isEmpty())
                {
                    allLeaves = false;
                    break;
                }
                int entityCount = 0;
                if (!child.getEntities().isEmpty())
                {
                    for (int i = 0; i < child.getEntities().size(); i++)
                    {
                        Entity e = child.getEntities().get(i);

                        if (e instanceof TriMesh)
                        {
                            // TriMesh and IMeshConvertible entities count as meshes, the same test
                            // isMeshEntity applies below.
                            entityCount++;
                        }
                        else if (e instanceof IMeshConvertible)
                        {
                            entityCount++;
                        }
                    }
                }

                // Any child holding two or more meshes disables flattening for the whole parent.
                if (entityCount > 1)
                {
                    allLeaves = false;
                    break;
                }

                childWithOneEntity++;
            }
            // Flatten only when every child is a leaf holding at most one mesh
            if (allLeaves && childWithOneEntity > 0)
                skipLevel = true;

            if (skipLevel)
            {
                // Children without a mesh add no component, and on this path the parent's own
                // entities are not written.
                beginObject(xr, parent);
                for (Node child : parent.getChildNodes())
                {
                    for (Entity en : child.getEntities())
                    {
                        if (isMeshEntity(en))
                            writeComponent(xr, child, en, rels);
                    }
                }
                closeObject(xr);
                return;
            }
        }

        if (!parent.getEntities().isEmpty())
        {
            // The object is opened lazily on the first mesh entity, so nodes without meshes
            // produce no object element.
            int writeCount = 0;
            for (Entity en : parent.getEntities())
            {
                if (isMeshEntity(en))
                {
                    if (++writeCount == 1)
                        beginObject(xr, parent);
                    writeComponent(xr, parent, en, rels);
                }
            }
            if (writeCount > 0)
                closeObject(xr);
        }
        if (!parent.getChildNodes().isEmpty())
        {
            for (Node child : parent.getChildNodes())
            {
                // Recursion starts after the parent's object is closed, so objects are siblings
                // inside resources and never nested.
                writeNode(xr, child, rels);
            }
        }
    }

    /**
     * Takes the next shared id and opens both object and components, leaving them open for
     * writeComponent calls until closeObject. It also records a NodeInfo with an identity
     * transform and a new UUID for the build list.
     */
    private void beginObject(XmlWriter xr, Node child) throws XMLStreamException
    {
        int objectId = this.nextObjectId++;
        xr.writeStartElement("object");
        xr.writeAttribute("id", ValueHelpers.intToString(objectId));
        xr.writeNamespacedAttribute("p", "UUID", null, UUID.randomUUID().toString());
        xr.writeAttribute("type", getObjectType(child));
        xr.writeStartElement("components");
        NodeInfo ni = new NodeInfo();
        ni.transform = Matrix4.getIdentity();
        ni.name = ValueHelpers.intToString(objectId);
        ni.path = UUID.randomUUID().toString();
        // Only nodes the 3MF format reports as buildable become build items when getBuildAll is
        // off.
        if (FileFormat.MICROSOFT3MF.isBuildable(child))
        {
            buildItems.add(ni);
        }
        allItems.add(ni);
    }

    /**
     * Closes components and then object, matching the two elements opened by beginObject; the two
     * calls must stay paired.
     */
    private static void closeObject(XmlWriter xr) throws XMLStreamException
    {
        xr.writeEndElement();
        xr.writeEndElement();
    }

    private static boolean isMeshEntity(Entity en)
    {
        return en instanceof TriMesh ||
                en instanceof IMeshConvertible;
    }

    /**
     * Skips null or empty values and names already in keys, so each metadata name appears at most
     * once.
     */
    private static void writeMetadata(XmlWriter xr, String name, String value, HashSet<String> keys) throws XMLStreamException
    {
        if (value == null || value.length() == 0)
            return;
        if (keys.contains(name))
            return;
        keys.add(name);
        xr.writeStartElement("metadata");
        xr.writeAttribute("name", name);
        xr.writeCharacters(value);
        xr.writeEndElement();
    }

    /**
     * Makes sure the entity has its own part, then writes a component that points at that part
     * through p:path and at its object id. A relationship is added on every call, including when
     * the part came from the cache.
     */
    private void writeComponent(XmlWriter xr, Node node, Entity entity, ArrayList<Relationship> externRefs) throws XMLStreamException, IOException
    {
        SceneObjectData object = exportEntity(entity);

        xr.writeStartElement("component"); // begin 'component' element
        xr.writeNamespacedAttribute("p", "path", null, object.label);
        xr.writeNamespacedAttribute("p", "UUID", null, UUID.randomUUID().toString());
        xr.writeAttribute("objectid", ValueHelpers.intToString(object.index));
        // Uses the global transform of the node passed in; for flattened children that node is the
        // child itself.
        Matrix4 transform = node.evaluateGlobalTransform(true);
        xr.writeAttribute("transform", formatMatrix(transform));
        xr.writeEndElement(); // end 'component' element

        externRefs.add(new Relationship(object.label, "http://schemas.microsoft.com/3dmanufacturing/2013/01/3dmodel"));
    }

    /**
     * Emits twelve values in the order m00 m01 m02, m10 m11 m12, m20 m21 m22, m30 m31 m32, each
     * followed by a space; the m03, m13, m23 and m33 entries are not written. An identity matrix
     * gives the values 1 0 0 0 1 0 0 0 1 0 0 0.
     */
    private static String formatMatrix(Matrix4 m)
    {
        StringBuilder sb = new StringBuilder();
        ValueHelpers.appendDouble(sb, m.m00);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m01);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m02);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m10);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m11);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m12);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m20);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m21);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m22);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m30);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m31);
        sb.append(" ");
        ValueHelpers.appendDouble(sb, m.m32);
        sb.append(" ");
        return sb.toString();
    }

    /**
     * Returns the cached part for an entity already exported; otherwise it writes a new part and
     * caches its name and id. Types other than TriMesh and IMeshConvertible throw, and callers
     * filter them with isMeshEntity first.
     */
    private SceneObjectData exportEntity(Entity e) throws IOException, XMLStreamException
    {
        SceneObjectData object;
        SceneObjectData[] found = new SceneObjectData[1];
        if (PathUtils.tryGetValue(entityObjects, e, found))
        {
            object = found[0];
            return object;
        }
        // Named from the cache size, so the first new entity gets object_1.model and the second
        // object_2.model; cache hits do not advance the numbering.
        String name = "/3D/Objects/object_" + (entityObjects.size() + 1) + ".model";
        // Taken before the part is written, so textures, colors and materials written inside
        // writePolygonMesh get higher ids than the object.
        int objectId = this.nextObjectId++;
        try (Stream os = this.createEntry(name))
        {
            if (e instanceof TriMesh)
            {
                writeTriMesh(os, (TriMesh) e, objectId);
            }
            else if (e instanceof IMeshConvertible)
            {
                writePolygonMesh(os, ((IMeshConvertible) e).toMesh(), objectId);
            }
            else
            {
                throw new IllegalStateException("Unsupported entity type to output.");
            }
        }
        object = new SceneObjectData();
        object.label = name;
        object.index = objectId;
        entityObjects.put(e, object);
        return object;
    }

    /**
     * Writes a standalone model part with one object built from the POSITION field and the face
     * indices. Without a POSITION field it returns before writing, leaving the part empty while
     * exportEntity still records it.
     */
    private void writeTriMesh(Stream stream, TriMesh mesh, int objectId) throws XMLStreamException
    {
        VertexField positions = mesh.decl.findField(VertexFieldSemantic.POSITION);
        if (positions == null)
        {
            // Dummy model without any geometry.
            return;
        }
        try (XmlWriter writer = new XmlWriter(stream, StandardCharsets.UTF_8))
        {
            writer.writeProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
            writer.writeStartElementWithNamespace("model", "http://schemas.microsoft.com/3dmanufacturing/core/2015/02");
            writer.writeAttribute("unit", "millimeter");
            writer.writeNamespacedAttribute("xmlns", "lang", null, "en-US");
            writer.writeNamespacedAttribute("xmlns", "p", null, "http://schemas.microsoft.com/3dmanufacturing/production/2015/06");
            writer.writeAttribute("requiredextensions", "p");
            writer.writeStartElement("resources");

            //writing objects
            writer.writeStartElement("object");
            writer.writeAttribute("id", ValueHelpers.intToString(objectId));
            writer.writeNamespacedAttribute("p", "UUID", null, UUID.randomUUID().toString());
            writer.writeAttribute("type", "model");
            writer.writeStartElement("mesh");
            writer.writeStartElement("vertices");
            // Write all vertices.
            for (int i = 0; i < mesh.getVerticesCount(); i++)
            {
                // Each vertex index reads its position from the POSITION field as three floats.
                FVector3 v = mesh.readFVector3(i, positions);

                writer.writeStartElement("vertex");
                writer.writeAttribute("x", ValueHelpers.floatToString(v.x));
                writer.writeAttribute("y", ValueHelpers.floatToString(v.y));
                writer.writeAttribute("z", ValueHelpers.floatToString(v.z));
                writer.writeEndElement();
            }
            writer.writeEndElement();

            // Write all triangles
            writer.writeStartElement("triangles");

            // Consecutive groups of three face indices form one triangle; for example indices
            // 0,1,2,2,1,3 give triangles (0,1,2) and (2,1,3).
            for (int i = 0, j = mesh.faceIndices.size(); i < j; i += 3)
            {
                int v1 = mesh.faceIndices.values[i];
                int v2 = mesh.faceIndices.values[i + 1];
                int v3 = mesh.faceIndices.values[i + 2];

                writer.writeStartElement("triangle");
                writer.writeAttribute("v1", ValueHelpers.intToString(v1));
                writer.writeAttribute("v2", ValueHelpers.intToString(v2));
                writer.writeAttribute("v3", ValueHelpers.intToString(v3));
                writer.writeEndElement();
            }
            writer.writeEndElement(); //</triangles>
            writer.writeEndElement(); //</mesh>
            writer.writeEndElement(); //</object>

            //closing resources </resources>
            writer.writeEndElement();
            // Object parts carry an empty build, because the root model's build element is what
            // lists the printable items.
            writer.writeStartElement("build");
            writer.writeEndElement();
            writer.writeEndElement();
        }
    }

    /**
     * Triangulates the mesh and writes a standalone model part. It stores the diffuse textures of
     * the owner's materials, writes a color and material pair per material, and then the object
     * with its vertices, UVs and triangles.
     */
    private void writePolygonMesh(Stream stream, Mesh m, int objectId) throws XMLStreamException, IOException
    {
        // Each entry holds three control point indices, used below as v1 to v3. Per-polygon and
        // per-corner data are resolved on the triangulated mesh, whose elements follow its triangles.
        Mesh triangulated = PolygonModifier.triangulate(m);
        int[][] triangles = triangulated.getPolygons().toArray(new int[0][]);
        // Single-element arrays act as out parameters for PathUtils.tryGetValue.
        Integer[] texIndex = new Integer[]{null};
        Integer[] matIndex = new Integer[]{null};


        try (XmlWriter writer = new XmlWriter(stream, StandardCharsets.UTF_8))
        {
            writer.writeProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
            writer.writeStartElementWithNamespace("model", "http://schemas.microsoft.com/3dmanufacturing/core/2015/02");
            writer.writeAttribute("unit", "millimeter");
            writer.writeNamespacedAttribute("xmlns", "lang", null, "en-US");
            writer.writeNamespacedAttribute("xmlns", "p", null, "http://schemas.microsoft.com/3dmanufacturing/production/2015/06");
            writer.writeAttribute("requiredextensions", "p");

            writer.writeStartElement("resources");

            // Materials come from the mesh's parent node; with no owner, or an owner without
            // materials, no texture, color or material element is written.
            Node owner = m.getParentNode();
            HashMap<Object, Integer> references = new HashMap<Object, Integer>();

            if (owner != null && owner.getMaterials().size() != 0)
            {
                // Write texture reference if any.
                for (Material mat : owner.getMaterials())
                {
                    // Only a Texture in the "DiffuseColor" slot is stored. Its bytes come from
                    // getContent, or are read through the save options' file system using its file
                    // name, and a texture with neither is skipped.
                    TextureBase textureSlot = mat.getTexture("DiffuseColor");
                    Texture tex = textureSlot instanceof Texture ? (Texture) textureSlot : null;
                    if (tex != null)
                    {
                        byte[] file = tex.getContent();
                        if (file == null)
                        {
                            Stream stream2 = saveOptions.getFileSystem().openFirstExisting(saveOptions, tex.getFileName());
                            if (stream2 != null)
                                file = ValueHelpers.readAll(stream2, true);
                        }
                        if (file == null)
                            continue;

                        //check if this texture has been written
                        if (!references.containsKey(tex))
                        {
                            TextureNode textureFile = new TextureNode();
                            textureFile.setData(file);
                            // The path uses the last segment of the texture's file name, or a
                            // counter when it has none, for example "/3D/Textures/1.texture".
                            if (tex.getFileName() != null && tex.getFileName().length() != 0)
                            {
                                textureFile.setPath("/3D/Textures/" + PathUtils.getFileName(tex.getFileName()));
                            }
                            else
                            {
                                textureFile.setPath("/3D/Textures/" + (nextTextureId++) + ".texture");
                            }
                            // Across parts the zip entry is stored once per path, but each part
                            // still writes its own texture element with a new id.
                            if (writtenTextures.add(textureFile.getPath()))
                            try (Stream output = this.createEntry(textureFile.getPath()))
                            {
                                output.write(file);
                            }
                            BinaryBlob blob;
                            // The content type comes from the detected image format, and the
                            // path's extension is registered under it for [Content_Types].xml.
                            if ((blob = ValueHelpers.findImageFormat(file)) != null)
                            {
                                textureFile.setName(blob.name);
                            }
                            else // use a generic type if it cannot be detected.
                            {
                                textureFile.setName("application/octet-stream");
                            }
                            this.contentTypes.put(PathUtils.getExtension(textureFile.getPath()), textureFile.getName());
                            int texId = this.nextObjectId++;
                            references.put(tex, texId);
                            writer.writeStartElement("texture");
                            writer.writeAttribute("id", texId);
                            writer.writeAttribute("path", textureFile.getPath());
                            writer.writeAttribute("depth", "1"); //always set texture depth to "1"
                            writer.writeAttribute("contenttype", textureFile.getName());
                            writer.writeEndElement();
                        }
                    }
                }

                // For each material a color element and then a material element referencing it are
                // written, using two ids. Example: with object id 3 and one textured material, the
                // texture gets 4, the color 5 and the material 6.
                for (Material mat : owner.getMaterials())
                {
                    int matId = this.nextObjectId++;
                    Vector3 diffuseColor;
                    TextureBase textureSlot = mat.getTexture("DiffuseColor");
                    writer.writeStartElement("color");
                    writer.writeAttribute("id", matId);
                    // check if this texture has been written
                    if (textureSlot != null && PathUtils.tryGetValue(references, textureSlot, texIndex))
                    {
                        int value = texIndex[0] == null ? 0 : texIndex[0];
                        writer.writeAttribute("value", String.format("tex(%s)", value));
                    }
                    else
                    {
                        // Without a written texture the value is an RGB hex color: albedo for
                        // PbrMaterial, diffuse for LambertMaterial, and the zero vector for any
                        // other material.
                        int value = (texIndex[0] == null ? 0 : (int) texIndex[0]);
                        diffuseColor = Vector3.getZero();
                        if (mat instanceof PbrMaterial)
                            diffuseColor.copyFrom(((PbrMaterial) mat).getAlbedo());
                        else if (mat instanceof LambertMaterial)
                        {
                            diffuseColor.copyFrom(((LambertMaterial) mat).diffuse);
                        }
                        writer.writeAttribute("value", ValueHelpers.toHexColor(diffuseColor));
                    }
                    writer.writeEndElement();

                    //write material id for each material
                    writer.writeStartElement("material");
                    int materialId = this.nextObjectId++;
                    // Recorded so the object or triangle materialid attributes can look up the
                    // material element's id.
                    references.put(mat, materialId);
                    writer.writeAttribute("id", materialId);
                    writer.writeAttribute("colorid", matId);
                    writer.writeEndElement();
                }
            }

            writer.writeStartElement("object");
            writer.writeAttribute("id", ValueHelpers.intToString(objectId));
            writer.writeNamespacedAttribute("p", "UUID", null, UUID.randomUUID().toString());
            writer.writeAttribute("type", "model");


            VertexElementMaterial vem;
            VertexElement element = triangulated.getElement(VertexElementType.MATERIAL);
            vem = element instanceof VertexElementMaterial ? (VertexElementMaterial) element : null;

            // Per-triangle material ids are written only when the owner has several materials and
            // the triangulated mesh has a material element.
            boolean multMat = owner != null && owner.getMaterials().size() > 1 &&
                    vem != null;


            // With exactly one material the id goes on the object instead of on each triangle.
            if (owner != null && owner.getMaterials().size() == 1 && PathUtils.tryGetValue(references, owner.getMaterial(), matIndex))
            {
                // write a materialId on Object(objectId= modelId), whenever there is only one material on the node
                writer.writeAttribute("materialid", matIndex[0] == null ? 0 : (int) matIndex[0]);
            }
            else if (matIndex[0] != null)
            {
            }

            writer.writeStartElement("mesh");

            // Write all vertices
            writer.writeStartElement("vertices");
            // Vertices come from the control points of m, not the triangulated mesh; triangle
            // entries index into this list.
            PointCollector position = m.controlPoints;
            for (int i = 0; i < position.count; i++)
            {
                Vector4 xyz = position.getVector(i);

                writer.writeStartElement("vertex");
                writer.writeAttribute("x", ValueHelpers.doubleToString(xyz.x));
                writer.writeAttribute("y", ValueHelpers.doubleToString(xyz.y));
                writer.writeAttribute("z", ValueHelpers.doubleToString(xyz.z));

                writer.writeEndElement();
            }
            writer.writeEndElement();

            // Write texture coordinate if any.
            VertexElementUV ve_uv;
            // UVs of the diffuse mapping on the triangulated mesh; each data entry becomes one
            // texturevertex, with u and v taken from x and y and the third component dropped.
            if ((ve_uv = triangulated.getVertexElementOfUV(TextureMapping.DIFFUSE)) != null)
            {
                writer.writeStartElement("texturevertices");

                for (int i = 0; i < ve_uv.data.size(); i++)
                {
                    writer.writeStartElement("texturevertex");
                    FVector4 uvw = ve_uv.data.getVector4(i);
                    writer.writeAttribute("u", ValueHelpers.floatToString(uvw.x));
                    writer.writeAttribute("v", ValueHelpers.floatToString(uvw.y));
                    writer.writeEndElement();
                }
                writer.writeEndElement();
            }

            // Begin Writing triangles
            writer.writeStartElement("triangles");

            // vertexId counts corners, so triangle i starts at corner 3i; for example triangle 2
            // uses corners 6, 7 and 8 when resolving per-corner indices.
            for (int i = 0, vertexId = 0; i < triangles.length; vertexId += 3, i++)
            {
                int[] triangle = triangles[i];
                writer.writeStartElement("triangle");
                writer.writeAttribute("v1", ValueHelpers.intToString(triangle[0]));
                writer.writeAttribute("v2", ValueHelpers.intToString(triangle[1]));
                writer.writeAttribute("v3", ValueHelpers.intToString(triangle[2]));

                // If there is more than one material, write the material id for each triangle.
                if (multMat)
                {
                    // The material is resolved at the triangle's first corner, mapped to the
                    // owner's material list, and then to the material element id through
                    // references.
                    writer.writeAttribute("materialid", references.get(owner.getMaterials().get(vem.indices.values[vem.resolveIndex(triangle[0], i, vertexId)])));
                }
                if (ve_uv != null)
                {
                    // cv1 to cv3 index into the texturevertices written above.
                    int cp1 = ve_uv.resolveIndex(triangle[0], i, vertexId);
                    int cp2 = ve_uv.resolveIndex(triangle[1], i, vertexId + 1);
                    int cp3 = ve_uv.resolveIndex(triangle[2], i, vertexId + 2);
                    writer.writeAttribute("cv1", ValueHelpers.intToString(cp1));
                    writer.writeAttribute("cv2", ValueHelpers.intToString(cp2));
                    writer.writeAttribute("cv3", ValueHelpers.intToString(cp3));
                }

                writer.writeEndElement(); //</triangle>
            }
            // End Writing triangles
            writer.writeEndElement();

            writer.writeEndElement(); // </mesh>
            writer.writeEndElement(); // </object>
            writer.writeEndElement(); // </resources>

            // Empty build, as in writeTriMesh; items are listed only in the root model part.
            writer.writeStartElement("build");
            writer.writeEndElement();
            writer.writeEndElement();
        }
    }
}

/*
 * Reads a 3MF package into the import context's scene. importInto loads the main model part. load
 * first checks the content types and package relationships, then walks the model XML;
 * readResources registers textures, colors, materials and objects by id, and readBuild marks
 * build-item nodes as buildable. Objects with components become scene nodes through createNode as
 * soon as they are read, and each mesh collected by readMesh is turned into a Mesh with UV and
 * material elements by buildMesh. A component or build item with a path loads that part through a
 * new importer that shares loadingParts, so a reference back to a part still being loaded is
 * rejected. Validation goes through checkValid, which throws an ImportException when its condition
 * holds and strictValidation is set.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

/**
 * Each instance holds the state of one model part. A part loaded through a path gets its own
 * instance, with its own resource map and scene builder, but the same scene, archive and
 * loadingParts set.
 */
final class ThreeMfImporter implements Importer
{
    /**
     * Zip package taken from the import context in load; every model part and texture image is
     * read from it.
     */
    private ZipReader archive;
    /**
     * Resources of this part keyed by their id attribute. Ids are only unique within a part, so a
     * resource of another part is looked up through that part's importer.
     */
    private HashMap<Integer, ThreeMfResource> resources;
    /**
     * Metadata names already seen in this part, so a repeated name fails in addMetadata.
     */
    private HashSet<String> metadataNames;
    private Scene scene;
    /**
     * Nothing in this class changes it, so every failed check throws; with false, checkValid and
     * failIfStrict would return quietly and parsing would go on.
     */
    private boolean strictValidation = true;
    private SceneBuilder sceneBuilder;
    /**
     * Set once a build element has been read, even an empty one; load checks it only for the main
     * part.
     */
    private boolean hasBuildItems;
    private LoadOptions loadOptions;
    private ImportContext importContext;
    /**
     * Normalized keys of the parts being loaded right now. Nested importers receive this same set,
     * so it tracks the active chain of loads: load adds a key on entry and removes it in its
     * finally block.
     */
    private HashSet<String> loadingParts = new HashSet<String>();

    /**
     * Import 3mf file
     */
    @Override
    public final void importInto(ImportContext ctx) throws IOException, XMLStreamException
    {
        // The main model part sits at a fixed path in the package and is the only part required to
        // have a build element.
        load(ctx, "3D/3dmodel.model", true);
    }

    /**
     * Loads one model part into the shared scene. Each call takes the scene, options and archive
     * from ctx again, so a nested importer writes into the same scene and reads the same archive
     * as its parent.
     */
    private void load(ImportContext ctx, String fileName, boolean checkBuild)
        throws IOException, XMLStreamException
    {
        this.importContext = ctx;
        this.scene = ctx.getScene();
        // The scene takes the 3MF axis system before any geometry is added.
        this.scene.getAssetInfo().setCoordinatedSystem(ThreeMfFormat.axisSystem.getCoordinateSystem());
        this.scene.getAssetInfo().setFrontVector(ThreeMfFormat.axisSystem.getFront());
        this.scene.getAssetInfo().setUpVector(ThreeMfFormat.axisSystem.getUp());

        this.loadOptions = ctx.getOptions();
        this.archive = ctx.getBinaryReader();
        this.sceneBuilder = SceneBuilder.create(this.scene, this.loadOptions);

        // Validate the package before loading anything
        if (!this.hasContentTypes())
        {
            throw new ImportException("This is not a valid 3mf file.");
        }
        // Because nested parts also go through load, the package checks run again for each of
        // them.
        if (this.strictValidation)
        {
            this.validateParts();
        }
        // The part's bytes are read before the cycle check below.
        XmlNodeReader rdr = new XmlNodeReader(this.archive.readEntryData(fileName));

        // Leading slashes are dropped so that "/3D/a.model" and "3D/a.model" count as the same
        // part.
        String partKey = ThreeMfImporter.partKey(fileName);
        // add returns false when the key is already in the set, meaning this part is further up
        // the chain of loads in progress, e.g. main part to part B to part B again.
        if (!this.loadingParts.add(partKey))
        {
            throw new ImportException("Malformed 3mf file, circular reference to model part " + fileName);
        }
        try
        {
            while (rdr.isEmptyElement())
            {
                // checkValid throws when its condition is true, so this rejects a document whose
                // current event is a DTD.
                this.checkValid(rdr.getEventType() == XMLStreamConstants.DTD, "Malformed 3mf file, XML document should not have DTD node.");
                if ("model".equals(rdr.getName()))
                {
                    this.readModelElement(rdr);
                }
            }

            // Only the main part passes checkBuild as true; nested parts may lack a build element.
            this.checkValid(checkBuild && !this.hasBuildItems, "Malformed 3mf file, 3D/3dmodel.model doesn't contains valid build element.");
        }
        catch (XMLStreamException ex1)
        {
            // Malformed XML anywhere in this part is reported with one generic message; the
            // original exception is not attached.
            throw new ImportException("Cannot open this 3mf file, it contains malformed XML code.");
        }
        finally
        {
            // Removing the key on success and on failure lets a later, non-circular reference load
            // the same part again, e.g. two components that both point at part B.
            this.loadingParts.remove(partKey);
        }
    }

    /**
     * Strips every leading '/' and '\' from a part path; a name made only of slashes gives an
     * empty key.
     */
    private static String partKey(String fileName)
    {
        int start = 0;
        while (start < fileName.length() && (fileName.charAt(start) == '/' || fileName.charAt(start) == '\\'))
        {
            start++;
        }
        return fileName.substring(start);
    }

    /**
     * Validate the parts needed to load the package
     */
    private void validateParts() throws IOException, XMLStreamException
    {
        // Counts come only from relationships listed in _rels/.rels; every other archive entry is
        // ignored.
        int modelCounter = 0;
        int printTicketCounter = 0;
        for (ArchiveEntry entry : this.archive.getEntries())
        {
            if ("_rels/.rels".equals(entry.getName()))
            {
                PackageRelationships r = PackageRelationships.parse(entry.getContent());

                for (PartDescriptor partDescriptor : r.getParts())
                {
                    switch (partDescriptor.getType())
                    {
                        case MODEL:
                        {
                            partDescriptor.getName();
                            modelCounter++;
                            break;
                        }
                        case DOCUMENT_SEQUENCE:
                        {
                            // A document-sequence relationship must point at an entry that exists
                            // in the archive.
                            if (!this.archive.containsEntry(partDescriptor.getName()))
                            {
                                throw new ImportException("Malformed 3mf file, thumbnail part is missing");
                            }
                            break;
                        }
                        case PRINT_TICKET:
                        {
                            printTicketCounter++;
                            break;
                        }
                        default:
                            break;
                    }

                    // Fails when a relationship target is a drive-letter path such as
                    // "C:/a.model"; a null name passes this check.
                    this.checkValid(partDescriptor.getName() != null && isDrivePath(partDescriptor.getName()), "Malformed 3mf file, part relationships link to external resource");
                }
            }
        }

        // Together these require exactly one model relationship and at most one print-ticket
        // relationship; two model targets fail at the second check.
        this.checkValid(modelCounter == 0, "Malformed 3mf file, no 3D model part defined.");
        this.checkValid(modelCounter > 1, "Malformed 3mf file, more than one 3D model parts found");
        this.checkValid(printTicketCounter > 1, "Malformed 3mf file, more than one print ticket parts found");
    }

    /**
     * True only for a letter, a colon and at least one more character: "C:/x" is true, while "C:"
     * and "/C:" are false.
     */
    private static boolean isDrivePath(String path)
    {
        if (path != null && path.length() > 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':')
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the children of a model element (metadata, resources and build), then, for a part
     * whose objects have no components, places each meshed object in the scene directly.
     */
    private void readModelElement(XmlNodeReader reader) throws XMLStreamException, IOException
    {
        // The unit attribute is read but not used
        reader.getAttribute("unit");
        String attrValue = reader.getAttribute("xml:space");
        boolean foundResources = false;
        // Any non-empty xml:space attribute on the model element fails validation.
        this.checkValid(attrValue != null && attrValue.length() != 0, "Malformed 3mf file, xmlns:space should not be used in the document.");
        reader.advance();
        while (reader.consumeEvent())
        {
            // Polls the load options' cancellation token once per child element.
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            if (reader.getEventType() != XMLStreamConstants.END_ELEMENT)
            {
                String name = reader.getName();
                if ("metadata".equals(name))
                {
                    final String metadataName = reader.getAttribute("name");
                    // Skip the ChangeHistory metadata
                    if ("ChangeHistory".equals(metadataName))
                    {
                        reader.advance();
                        // Skip the ChangeList content if any
                        while (reader.consumeEvent())
                        {
                            reader.skipEvent();
                            reader.skipElement();
                        }
                    }
                    else
                    {
                        // A metadata element without a name attribute is stored as Title.
                        this.addMetadata(metadataName == null ? "Title" : metadataName, reader.readText());
                    }
                }
                else if ("build".equals(name))
                {
                    this.readBuild(reader);
                }
                else if ("resources".equals(name))
                {
                    foundResources = true;
                    this.readResources(reader);
                }
                else
                {
                    reader.skipEvent();
                }
            }
            reader.skipElement();
        }
        // The resources element is required; a model with only metadata and build fails here.
        this.checkValid(!foundResources, "Malformed 3mf file, resources element is missing");

        // If no object has components, every object with a mesh is added directly under the root node
        boolean foundRoot = false;
        // An object counts as having components as soon as readComponents returned an array, even
        // an empty one.
        for (Map.Entry<Integer, ThreeMfResource> tempResource : this.resources.entrySet())
        {
            if (tempResource.getValue().getKind() == NodeKind.OBJECT)
            {
                ModelNode objectNode = ((ModelNode)tempResource.getValue());
                if (objectNode.getObjects() != null)
                {
                    foundRoot = true;
                    break;
                }
            }
        }
        // If no object has components, every object with a mesh gets its own unnamed child of the
        // root. Only the main part does this: objects of a part loaded for a component or build
        // item (a second entry in loadingParts) appear through that reference.
        if (!foundRoot && this.loadingParts.size() == 1)
        {
            for (Map.Entry<Integer, ThreeMfResource> tempResource : this.resources.entrySet())
            {
                if (tempResource.getValue().getKind() == NodeKind.OBJECT)
                {
                    ModelNode objectNode = ((ModelNode)tempResource.getValue());
                    if (objectNode.getMesh() != null)
                    {
                        // Each mesh goes under a fresh unnamed child, so the object's name is not
                        // applied on this path, unlike in createNode.
                        this.buildMesh(this.sceneBuilder.addEmptyChild(this.scene.rootNode), objectNode.getMesh());
                        if (objectNode.getObjects() != null)
                        {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every child of a resources element in document order and registers it by id. Order
     * matters: a tex(...) color, a multiproperties, a compositematerials or a triangle property
     * resolves only ids registered before it, and component paths are loaded while the object is
     * read.
     */
    private void readResources(XmlNodeReader reader) throws XMLStreamException, IOException
    {
        // One-slot array used as the out parameter of PathUtils.tryGetValue.
        ThreeMfResource[] resource = new ThreeMfResource[1];
        reader.advance();
        while (reader.consumeEvent())
        {
            // A missing or unparsable id becomes -1, which addResource does not store.
            int resourceId = ValueHelpers.parseInt(reader.getAttribute("id"), -1);
            String name = reader.getName();
            if ("texture2d".equals(name) || "texture".equals(name))
            {
                this.addResource(resourceId, this.readTexture2d(reader));
            }
            else if ("texture2dgroup".equals(name))
            {
                TextureGroupNode texcoordGroup = new TextureGroupNode();
                // texid names the texture resource whose image this group's coordinates sample; -1
                // means the attribute was missing or unparsable.
                texcoordGroup.setGroupId(ValueHelpers.parseInt(reader.getAttribute("texid"), -1));
                this.checkValid(texcoordGroup.getGroupId() == -1, "Malformed 3mf file, the texture2dgroup doesn't contains a valid texid");
                reader.advance();
                while (reader.consumeEvent())
                {
                    if ("tex2coord".equals(reader.getName()))
                    {
                        texcoordGroup.addPair(reader.getAttribute("u"), reader.getAttribute("v"));
                    }
                    reader.skipElement();
                }
                this.addResource(resourceId, texcoordGroup);
            }
            else if ("colorgroup".equals(name))
            {
                PointCollector colorGroup = new PointCollector();
                reader.advance();
                while (reader.consumeEvent())
                {
                    if ("color".equals(reader.getName()))
                    {
                        String colorText = reader.getAttribute("color");
                        Vector4 color = new Vector4();

                        // An unparsable color still takes a slot, as opaque black, so each later
                        // color keeps the index that matches its position in the group.
                        if (ValueHelpers.parseHexColor(colorText, color))
                        {
                            colorGroup.addVector(color);
                        }
                        else
                        {
                            colorGroup.addVector(new Vector4(0, 0, 0, 1));
                        }
                    }
                    reader.skipElement();
                }
                this.addResource(resourceId, new ValueNode(NodeKind.COLOR_GROUP, colorGroup));
            }
            else if ("color".equals(name))
            {
                String value = reader.getAttribute("value");
                if (value != null)
                {
                    if (value.startsWith("tex("))
                    {
                        // Strips "tex(" and the last character: "tex(3)" has length 6, giving
                        // substring(4, 5) = "3". The color id then refers to that same texture
                        // resource; if the texture id is not registered yet, nothing is stored.
                        int textureId = ValueHelpers.parseInt(value.substring(4, 4 + (value.length() - 5)), 0);
                        if (PathUtils.tryGetValue(this.resources, textureId, resource))
                        {
                            this.addResource(resourceId, resource[0]);
                        }
                    }
                    else
                    {
                        Vector4 color = new Vector4();
                        if (!ValueHelpers.parseHexColor(value, color))
                        {
                            // Unparsable hex colors fall back to opaque black, as in colorgroup.
                            color.copyFrom(new Vector4(0, 0, 0, 1));
                        }
                        this.addResource(resourceId, new ValueNode(NodeKind.COLOR, color));
                    }
                }
            }
            else if ("material".equals(name))
            {
                int colorId = ValueHelpers.parseInt(reader.getAttribute("colorid"), -1);
                // A material keeps only its colorid; readMesh follows it to replace a triangle's
                // color id.
                this.addResource(resourceId, new ValueNode(NodeKind.MATERIAL, colorId));
            }
            else if ("basematerials".equals(name))
            {
                // Children of basematerials are not read; only the kind is kept, for the checks in
                // readCompositeMaterials and readMultiProperties.
                this.addResource(resourceId, new ThreeMfResource(NodeKind.BASE_MATERIALS));
            }
            else if ("compositematerials".equals(name))
            {
                this.addResource(resourceId, new ThreeMfResource(NodeKind.COMPOSITE_MATERIALS));
                // Registered before its attributes are checked, so its own id is already taken
                // when validation runs.
                this.readCompositeMaterials(reader);
            }
            else if ("multiproperties".equals(name))
            {
                this.addResource(resourceId, new ThreeMfResource(NodeKind.MULTI_PROPERTIES));
                this.readMultiProperties(reader);
            }
            else if ("object".equals(name))
            {
                ModelNode node = new ModelNode();
                node.setName(reader.getAttribute("name"));
                node.setDescription(reader.getAttribute("type"));
                String type = node.getDescription();
                // Fails when type is present and is none of model, surface, solidsupport, support
                // or other; a missing type passes.
                this.checkValid(type != null && !"model".equals(type) && !"surface".equals(type) && !"solidsupport".equals(type) && !"support".equals(type) && !"other".equals(type), "Malformed 3mf file, unsupported object type");
                String attrValue = reader.getAttribute("pindex");
                String pidAttrValue = reader.getAttribute("pid");
                if (attrValue != null && attrValue.length() != 0)
                {
                    // An object that carries pindex must also carry pid.
                    this.checkValid(pidAttrValue == null, "Malformed 3mf file, pid of object element is required.");
                }

                // pid defaults to 0 and materialid to -1; readMesh uses both as fallbacks for
                // triangles that omit them.
                int pid = ValueHelpers.parseInt(pidAttrValue, 0);
                int objectMaterialId = ValueHelpers.parseInt(reader.getAttribute("materialid"), -1);
                reader.advance();
                while (reader.consumeEvent())
                {
                    String childName = reader.getName();
                    if ("mesh".equals(childName))
                    {
                        ValueHelpers.parseInt(attrValue, 0);
                        node.setMesh(this.readMesh(reader, pid, objectMaterialId));
                    }
                    else if ("components".equals(childName))
                    {
                        // Component paths are loaded inside readComponents, so a nested part is
                        // fully read before this object is registered.
                        node.setObjects(this.readComponents(reader));
                    }
                    else
                    {
                        reader.skipEvent();
                    }
                    reader.skipElement();
                }
                // The object is stored only after its mesh and components are read, so a component
                // naming this object's own id does not find it.
                this.addResource(resourceId, node);

                // Only objects with components become scene nodes here, under the root; xmlNode
                // keeps that node so readBuild can mark it buildable. An object with an empty
                // components list and no mesh gets null from createNode.
                if (node.getObjects() != null)
                {
                    Node nodeModel = this.createNode(this.scene.rootNode, node);
                    node.xmlNode = nodeModel;
                    FileFormat.MICROSOFT3MF.setObjectType(nodeModel, node.getDescription());
                }

            }
            else
            {
                reader.skipEvent();
            }
            reader.skipElement();
        }
    }

    /**
     * Builds one SceneObjectData per component child, holding the referenced object id, its parsed
     * transform, its path and the resolved resource.
     */
    private SceneObjectData[] readComponents(XmlNodeReader reader) throws XMLStreamException, IOException
    {
        ArrayList list = new ArrayList();
        reader.advance();
        while (reader.consumeEvent())
        {
            if ("component".equals(reader.getName()))
            {
                String attrValue = reader.getAttribute("objectid");
                String attrValue1 = reader.getAttribute("transform");
                String attrValue2 = reader.getAttributeValue("path");
                SceneObjectData component = new SceneObjectData();
                // A missing objectid becomes 0.
                component.index = ValueHelpers.parseInt(attrValue, 0);
                component.transform = ThreeMfImporter.parseTransform(attrValue1);
                component.label = attrValue2;
                ThreeMfImporter subImporter = this;
                // Without a path the id is resolved in this part; with one, a new importer loads
                // that part first and the id is resolved in its resource map.
                if (component.label != null && component.label.length() != 0)
                {
                    subImporter = new ThreeMfImporter();
                    // Sharing the set lets the nested load detect a reference back to any part
                    // still being loaded.
                    subImporter.loadingParts = this.loadingParts;
                    subImporter.load(this.importContext, component.label, false);
                }
                // The data is null when the id is unknown; createNode then skips this component.
                component.setData(subImporter.getResource(component.index));
                list.add(component);
            }
            else
            {
                reader.skipEvent();
            }
            reader.skipElement();
        }
        return (SceneObjectData[])list.toArray(new SceneObjectData[list.size()]);
    }

    /**
     * Turns a transform attribute of 9, 12 or 16 numbers into a Matrix4 filled row by row. With 12
     * numbers the first nine form the 3x3 part and the last three fill the fourth row as
     * translation: "1 0 0 0 1 0 0 0 1 10 20 30" gives identity moved by (10, 20, 30). Nine numbers
     * give no translation; null or empty returns null, so callers apply no transform.
     */
    private static Matrix4 parseTransform(String value) throws ImportException
    {
        if (value == null || value.length() == 0)
        {
            return null;
        }

        double[] array2 = ValueHelpers.parseDoubles(value);
        switch (array2.length)
        {
            case 9:
                return new Matrix4(
                    array2[0],
                    array2[1],
                    array2[2],
                    0d,
                    array2[3],
                    array2[4],
                    array2[5],
                    0d,
                    array2[6],
                    array2[7],
                    array2[8],
                    0d,
                    0d,
                    0d,
                    0d,
                    1d);
            case 12:
                return new Matrix4(
                    array2[0],
                    array2[1],
                    array2[2],
                    0d,
                    array2[3],
                    array2[4],
                    array2[5],
                    0d,
                    array2[6],
                    array2[7],
                    array2[8],
                    0d,
                    array2[9],
                    array2[10],
                    array2[11],
                    1d);
            case 16:
                return new Matrix4(
                    array2[0],
                    array2[1],
                    array2[2],
                    array2[3],
                    array2[4],
                    array2[5],
                    array2[6],
                    array2[7],
                    array2[8],
                    array2[9],
                    array2[10],
                    array2[11],
                    array2[12],
                    array2[13],
                    array2[14],
                    array2[15]);
            default:
                // Any other count throws regardless of strictValidation.
                throw new ImportException("Invalid transform matrix.");
        }
    }

    /**
     * Reads a texture's attributes and loads its image bytes from the archive entry named by path.
     * The contenttype is kept in the name field, which textureMaterial later splits on '/'.
     */
    private TextureNode readTexture2d(XmlNodeReader reader) throws XMLStreamException, IOException
    {
        TextureNode texture = new TextureNode();
        texture.setName(reader.getAttribute("contenttype"));
        texture.setPath(reader.getAttribute("path"));
        // A missing or empty contenttype fails.
        this.checkValid(texture.getName() == null || texture.getName().length() == 0, "Malformed 3mf file, invalid contenttype found on texture2d element");
        reader.skipEvent();
        texture.setData(this.archive.readEntryData(texture.getPath()));
        return texture;
    }

    /**
     * Validates a multiproperties element against resources already registered; its children are
     * skipped.
     */
    private void readMultiProperties(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        String attrMultiPropertiesPids = reader.getAttribute("pids");

        // pids must be present and non-empty.
        this.checkValid(attrMultiPropertiesPids == null || attrMultiPropertiesPids.length() == 0, "Malformed 3mf file, undefined pindices attribute on multiproperties element");

        //Validate it refers to at most 1 material (basematerial or composite) and one colorgroup. Currently it is not
        //supported to reference another multiproperties.

        if (attrMultiPropertiesPids != null && attrMultiPropertiesPids.length() != 0)
        {
            // Ids are split on single spaces. An id not registered yet contributes nothing, and an
            // unparsable one is looked up as 0.
            String[] ids = attrMultiPropertiesPids.split("[ ]");
            int baseMaterialCount = 0;
            int multiPropCount = 0;
            int colorGroupCount = 0;
            for (String s : ids)
            {
                ThreeMfResource res = this.getResource(ValueHelpers.parseInt(s, 0));

                if (res != null)
                {
                    final NodeKind resKind = res.getKind();
                    if (resKind == NodeKind.BASE_MATERIALS || resKind == NodeKind.COMPOSITE_MATERIALS)
                    {
                        baseMaterialCount++;
                    }
                    else
                    {
                        if (resKind == NodeKind.MULTI_PROPERTIES)
                        {
                            multiPropCount++;
                        }
                        else
                        {
                            if (resKind == NodeKind.COLOR_GROUP)
                            {
                                colorGroupCount++;
                            }
                        }
                    }
                }
            }
            // Allows at most one material group, no nested multiproperties and at most one
            // colorgroup; pids "1 2" naming two basematerials fails.
            this.checkValid(baseMaterialCount > 1, "Malformed 3mf file, multiple material references on multiproperties element");
            this.checkValid(multiPropCount > 0, "Malformed 3mf file, multiproperties reference found on multiproperties element");
            this.checkValid(colorGroupCount > 1, "Malformed 3mf file, multiple colorgroup references found on multiproperties element");
        }

        reader.skipEvent();
    }

    /**
     * Checks that matid names a basematerials registered earlier and that matindices is present,
     * then skips the element.
     */
    private void readCompositeMaterials(XmlNodeReader reader) throws XMLStreamException, ImportException
    {
        String attrCompositeMatid = reader.getAttribute("matid");
        int matid = ValueHelpers.parseInt(attrCompositeMatid, -1);
        String attrMatIndices = reader.getAttribute("matindices");
        ThreeMfResource res = this.getResource(matid);

        this.checkValid(res == null || res.getKind() != NodeKind.BASE_MATERIALS, "Malformed 3mf, compositematerials' matId is not a base material");
        this.checkValid(attrMatIndices == null || attrMatIndices.length() == 0, "Malformed 3mf file, undefined matindices attribute on compositematerials element");

        reader.skipEvent();
    }

    /**
     * Returns the resource with this id in this part, or null when there is none.
     */
    private ThreeMfResource getResource(final int id)
    {
        final ThreeMfResource[] res = new ThreeMfResource[1];
        PathUtils.tryGetValue(this.resources, id, res);
        return res[0];
    }

    /**
     * Fails when the id is already taken; an id of -1 is dropped silently, so elements without an
     * id never conflict.
     */
    private void addResource(final int id, final ThreeMfResource obj) throws ImportException
    {
        this.checkValid(this.resources.containsKey(id), "Malformed 3mf file, resource name conflicts");
        if (id != -1)
        {
            this.resources.put(id, obj);
        }
    }

    /**
     * Throws only in strict mode; otherwise the failure is ignored and the caller carries on.
     */
    private void failIfStrict(final String msg) throws ImportException
    {
        if (this.strictValidation)
        {
            throw new ImportException(msg);
        }
    }

    /**
     * cond is the failure condition: true means the file is malformed and msg is passed to
     * failIfStrict.
     */
    private void checkValid(final boolean cond, final String msg) throws ImportException
    {
        if (!cond)
        {
            return;
        }
        this.failIfStrict(msg);
    }

    /**
     * Reads build items. Each item resolves objectid in this part, or in a part loaded from its
     * path, and marks that object's scene node as buildable with the item's transform.
     */
    private void readBuild(XmlNodeReader reader) throws XMLStreamException, IOException
    {
        reader.advance();
        while (reader.consumeEvent())
        {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            if ("item".equals(reader.getName()))
            {
                String attrItemObjectId = reader.getAttribute("objectid");
                // A missing objectid becomes -1, which addResource never stores, so such an item
                // matches no object.
                int objectId = ValueHelpers.parseInt(attrItemObjectId, -1);

                ThreeMfImporter impl = this;
                String attrItemPath = reader.getAttributeValue("path");
                if (attrItemPath != null && attrItemPath.length() != 0)
                {
                    impl = new ThreeMfImporter();
                    impl.loadingParts = this.loadingParts;
                    impl.load(this.importContext, attrItemPath, false);
                }

                final ThreeMfResource isModelNode = impl.getResource(objectId);

                ModelNode node = isModelNode instanceof ModelNode ? (ModelNode)isModelNode : null;

                // Fails when nothing matches or when the object's type is other.
                this.checkValid(node == null, "Malformed 3mf file, no object matched in build element");
                this.checkValid(node != null && "other".equals(node.getDescription()), "Malformed 3mf file, buil element cannot refer to other type object");

                // Only objects given a scene node in readResources, which are objects with
                // components, are marked; a mesh-only object gets no build transform.
                if (node != null && node.xmlNode != null)
                {
                    Matrix4 transform = null;
                    String attrItemTransform = reader.getAttribute("transform");
                    // An empty transform attribute passes through parseTransform and yields null.
                    if (attrItemTransform != null)
                    {
                        transform = parseTransform(attrItemTransform);
                    }
                    FileFormat.MICROSOFT3MF.setBuildable(node.xmlNode, true, transform);
                }
            }
            reader.skipEvent();
            reader.skipElement();
        }
        // Set after the loop even when no item was found.
        this.hasBuildItems = true;
    }

    /**
     * True when the object has a mesh or at least one component.
     */
    private static boolean hasGeometry(ModelNode objectNode)
    {
        if (objectNode.getMesh() != null)
        {
            return true;
        }
        if (objectNode.getObjects() != null && objectNode.getObjects().length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Creates a named child of parent for the object, attaches its mesh and recurses into each
     * component, applying that component's transform to the child node. A component whose data is
     * not a ModelNode, or whose object has no geometry, adds nothing.
     */
    private Node createNode(Node parent, ModelNode objectNode) throws IOException
    {
        // Skip objects without geometry
        if (!hasGeometry(objectNode))
        {
            return null;
        }

        Node node = this.sceneBuilder.addNamedEmptyChild(parent, objectNode.getName());
        if (objectNode.getMesh() != null)
        {
            this.buildMesh(node, objectNode.getMesh());
        }

        if (objectNode.getObjects() != null && objectNode.getObjects().length > 0)
        {
            for (int i = 0; i < objectNode.getObjects().length; i++)
            {
                SceneObjectData component = objectNode.getObjects()[i];
                Object componentObject = component.getData();
                ModelNode cmpModel = componentObject instanceof ModelNode ? (ModelNode)componentObject : null;
                if (cmpModel == null)
                {
                    continue;
                }

                // An object reached through several components is built again for each, giving
                // separate nodes.
                Node subNode = this.createNode(node, cmpModel);
                if (subNode != null && component.transform != null)
                {
                    // The component transform replaces the child's transform; without one the
                    // child keeps its default.
                    subNode.getTransform().setTransformMatrix(component.transform);
                }
            }
        }

        return node;
    }

    /**
     * Convert a resource node to the corresponding material in the scene
     */
    private Material toMaterial(final ThreeMfResource res) throws IOException
    {
        // A color becomes a Lambert material whose diffuse is built from the stored Vector4.
        if (res.getKind() == NodeKind.COLOR)
        {
            LambertMaterial diff = new LambertMaterial();
            Vector4 c = (Vector4)((ValueNode)res).getValue();
            diff.diffuse.copyFrom(new Vector3(c));
            return diff;
        }

        if (res.getKind() == NodeKind.TEXTURE2D)
        {
            return this.textureMaterial((TextureNode)res);
        }

        // Any other kind, such as a color group, throws regardless of strict mode.
        throw new ImportException("Unsupported material type");
    }

    /**
     * Returns the texture resource's cached material, creating it on first use, so every mesh that
     * shares this texture gets the same Material instance.
     */
    private Material textureMaterial(TextureNode res) throws IOException
    {
        if (res.getMaterial() != null)
        {
            return res.getMaterial();
        }

        Material m = new LambertMaterial();
        Texture texture = new Texture();
        boolean hasTexture = this.archive.containsEntry(res.getPath());
        // Fails when the path entry is missing from the archive.
        this.checkValid(!hasTexture, "Malformed 3mf file, texture file is mssing");
        if (hasTexture)
        {
            texture.setContent(this.archive.readEntryData(res.getPath()));
        }
        m.setTexture("DiffuseColor", texture);
        // Cached before the texture is filled in; it is the same object, so later callers see the
        // finished state.
        res.setMaterial(m);
        // The content is set again from the bytes read in readTexture2d, replacing the content
        // read just above.
        texture.setContent(res.getData());
        // The part after '/' in the contenttype is used: "image/png" gives "png", and the file
        // name becomes the texture's directory with a trailing separator followed by that part.
        String extension = res.getName().split("[/]")[1];
        texture.setFileName(PathUtils.ensureTrailingSeparator(PathUtils.getDirectoryName(res.getPath())) + extension);
        return m;
    }

    /**
     * Maps known metadata names to asset info: Title, Designer and Description become title,
     * author and comment, and five more names become named properties. Other names are accepted
     * and recorded but not stored.
     */
    private void addMetadata(String metadataName, String value) throws ImportException
    {
        this.checkValid(metadataName == null || metadataName.length() == 0, "Malformed 3mf file, missing metadata name");
        // A name seen earlier in this part fails; each importer has its own set, so a nested
        // part's names do not clash with the main part's.
        this.checkValid(this.metadataNames.contains(metadataName), "Malformed 3mf file, duplicated metadata");

        if ("Title".equals(metadataName))
        {
            this.scene.getAssetInfo().setTitle(value);
        }
        else if ("Designer".equals(metadataName))
        {
            this.scene.getAssetInfo().setAuthor(value);
        }
        else if ("Description".equals(metadataName))
        {
            this.scene.getAssetInfo().setComment(value);
        }
        else if ("CreationDate".equals(metadataName) || "ModificationDate".equals(metadataName) || "Copyright".equals(metadataName) || "LicenseTerms".equals(metadataName) || "Rating".equals(metadataName))
        {
            this.scene.getAssetInfo().setProperty(metadataName, value);
        }

        this.metadataNames.add(metadataName);
    }

    /**
     * Parses a mesh element into a MeshBuilder: vertices become control points, texture vertices
     * go into the pool, and each triangle adds one face plus per-triangle channel values. pid and
     * objectMaterialId are the object-level defaults for triangles that omit pid or materialid.
     */
    private MeshBuilder readMesh(XmlNodeReader reader, int pid, int objectMaterialId) throws XMLStreamException
    {
        MeshBuilder mesh = new MeshBuilder();
        // The builder keeps this part's resource map, so buildMesh resolves ids in the right part
        // even when a parent importer builds a component's mesh.
        mesh.partResources = this.resources;
        PointCollector vertices = mesh.getResources();
        ThreeMfResource[] ppid = new ThreeMfResource[1];
        ThreeMfResource[] tmpResource = new ThreeMfResource[1];
        ThreeMfResource[] tmpMaterial = new ThreeMfResource[1];
        // The object-level property resource is kept on the builder; buildMesh uses it when it is
        // a texture2dgroup.
        if (PathUtils.tryGetValue(this.resources, pid, ppid))
        {
            mesh.setNode(ppid[0]);
        }

        reader.advance();
        while (reader.consumeEvent())
        {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            if ("vertices".equals(reader.getName()))
            {
                reader.advance();
                while (reader.consumeEvent())
                {
                    if ("vertex".equals(reader.getName()))
                    {
                        String attrVertexX = reader.getAttribute("x");
                        String attrVertexY = reader.getAttribute("y");
                        String attrVertexZ = reader.getAttribute("z");
                        // Missing coordinates default to 0.
                        vertices.addPoint3(ValueHelpers.parseFloat(attrVertexX, 0), ValueHelpers.parseFloat(attrVertexY, 0), ValueHelpers.parseFloat(attrVertexZ, 0));
                    }
                    else
                    {
                        reader.skipEvent();
                    }
                    reader.skipElement();
                }
            }
            else
            {
                if ("texturevertices".equals(reader.getName()))
                {
                    CurveData pool = mesh.getPool();
                    reader.advance();
                    while (reader.consumeEvent())
                    {
                        if ("texturevertex".equals(reader.getName()))
                        {
                            String attrVertexU = reader.getAttribute("u");
                            String attrVertexV = reader.getAttribute("v");
                            // UVs are stored as three floats with w = 0.
                            pool.addFloats3(ValueHelpers.parseFloat(attrVertexU, 0), ValueHelpers.parseFloat(attrVertexV, 0), 0);
                        }
                        else
                        {
                            reader.skipEvent();
                        }
                        reader.skipElement();
                    }
                }
                else
                {
                    if ("triangles".equals(reader.getName()))
                    {
                        // Counts only triangle elements, so it matches the face order of addFace
                        // and addresses that face's channel row.
                        int triIndex = 0;
                        reader.advance();
                        while (reader.consumeEvent())
                        {
                            if ("triangle".equals(reader.getName()))
                            {
                                String attrTriV1 = reader.getAttribute("v1");
                                String attrTriV2 = reader.getAttribute("v2");
                                String attrTriV3 = reader.getAttribute("v3");
                                String attrTriPid = reader.getAttribute("pid");
                                String attrTriP1 = reader.getAttribute("p1");
                                String attrTriP2 = reader.getAttribute("p2");
                                String attrTriP3 = reader.getAttribute("p3");
                                String attrTriMaterialId = reader.getAttribute("materialid");
                                String attrTriColorId = reader.getAttribute("colorid");
                                String attrTriCv1 = reader.getAttribute("cv1");
                                String attrTriCv2 = reader.getAttribute("cv2");
                                String attrTriCv3 = reader.getAttribute("cv3");
                                int v1 = ValueHelpers.parseInt(attrTriV1, 0);
                                int v2 = ValueHelpers.parseInt(attrTriV2, 0);
                                int v3 = ValueHelpers.parseInt(attrTriV3, 0);
                                // pid and materialid fall back to the object's values, while p1 to
                                // p3 and cv1 to cv3 default to -1, meaning unset.
                                int tri_pid = ValueHelpers.parseInt(attrTriPid, pid);

                                int tri_p1 = ValueHelpers.parseInt(attrTriP1, -1);
                                int tri_p2 = ValueHelpers.parseInt(attrTriP2, -1);
                                int tri_p3 = ValueHelpers.parseInt(attrTriP3, -1);

                                // A triangle without its own materialid uses the object's.
                                int materialId = ValueHelpers.parseInt(attrTriMaterialId, objectMaterialId);
                                int colorId = ValueHelpers.parseInt(attrTriColorId, -1);
                                int tri_cv1 = ValueHelpers.parseInt(attrTriCv1, -1);
                                int tri_cv2 = ValueHelpers.parseInt(attrTriCv2, -1);
                                int tri_cv3 = ValueHelpers.parseInt(attrTriCv3, -1);

                                if ((PathUtils.tryGetValue(this.resources, tri_pid, tmpMaterial)))
                                {
                                    ThreeMfResource triProperties = tmpMaterial[0];
                                    if (triProperties.getKind() != NodeKind.BASE_MATERIALS)
                                    {
                                        if (triProperties.getKind() != NodeKind.TEXTURE2D_GROUP)
                                        {
                                            if (triProperties.getKind() != NodeKind.COLOR_GROUP)
                                            {
                                                // Other property types are tolerated without validation
                                            }
                                        }
                                    }
                                }
                                mesh.addFace(v1, v2, v3, tri_p1, tri_p2, tri_p3);
                                // Handles material
                                if (materialId != -1)
                                {
                                    final boolean found = PathUtils.tryGetValue(this.resources, materialId, tmpResource);
                                    ThreeMfResource res = tmpResource[0];
                                    // When materialid names a material resource, its colorid
                                    // replaces the triangle's: colorid 4 with materialid 2, where
                                    // 2 is a material with colorid 6, stores 6. Otherwise the
                                    // triangle's own colorid stays.
                                    if ((found) && (res.getKind() == NodeKind.MATERIAL))
                                    {
                                        ValueNode node = (ValueNode)res;
                                        colorId = (Integer) node.getValue();
                                    }
                                }
                                if (colorId != -1)
                                {
                                    // Channel values are written only when they are not -1.
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.MAT_DATA, colorId);
                                }
                                if (tri_cv1 != -1)
                                {
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.COLOR_DATA + 0, tri_cv1);
                                }
                                if (tri_cv2 != -1)
                                {
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.COLOR_DATA + 1, tri_cv2);
                                }
                                if (tri_cv3 != -1)
                                {
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.COLOR_DATA + 2, tri_cv3);
                                }
                                if (tri_p1 != -1)
                                {
                                    // p2 and p3 are written whenever p1 is set, even if they are
                                    // missing and still -1.
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.PROP_DATA + 0, tri_p1);
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.PROP_DATA + 1, tri_p2);
                                    mesh.setChannelValue(triIndex, ThreeMfImporter.PROP_DATA + 2, tri_p3);
                                }
                                triIndex++;
                            }
                            else
                            {
                                reader.skipEvent();
                            }
                            reader.skipElement();
                        }
                    }
                    else
                    {
                        reader.skipEvent();
                    }
                }
            }
            reader.skipElement();
        }
        return mesh;
    }

    /**
     * Turns a MeshBuilder into a Mesh on node: UVs from cv1 to cv3 indices into the texture-vertex
     * pool, or from p1 to p3 into a texture2dgroup, then a per-triangle material element, then
     * control points and polygons.
     */
    private void buildMesh(Node node, MeshBuilder meshData) throws IOException
    {
        Mesh mesh = new Mesh();
        // The cv1 and cv2 channels must both exist; the block below also needs cv3.
        final boolean hasCustomUV = meshData.hasChannel(ThreeMfImporter.COLOR_DATA + 0) && meshData.hasChannel(ThreeMfImporter.COLOR_DATA + 1);

        ThreeMfResource[] tmpResource = new ThreeMfResource[1];
        ThreeMfResource[] tmpMatData = new ThreeMfResource[1];
        Integer[] matId = new Integer[1];

        // UV/Materials
        if (hasCustomUV && meshData.hasChannel(ThreeMfImporter.COLOR_DATA + 2))
        {
            // Texture coordinates indexed by cv1/cv2/cv3
            VertexElementUV vertexElementUV = mesh.createElementUV(TextureMapping.DIFFUSE);
            vertexElementUV.mappingMode = MappingMode.POLYGON_VERTEX;
            vertexElementUV.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
            // Mapping is per polygon vertex through an index, so triangle i contributes pool
            // entries u[i], v[i] and w[i] for its three corners.
            vertexElementUV.data.appendStore(meshData.getPool());

            IndexList u = meshData.channels[ThreeMfImporter.COLOR_DATA + 0];
            IndexList v = meshData.channels[ThreeMfImporter.COLOR_DATA + 1];
            IndexList w = meshData.channels[ThreeMfImporter.COLOR_DATA + 2];
            for (int i = 0; i < meshData.getIndices().size(); i++)
            {
                vertexElementUV.indices.appendInt(u.values[i]);
                vertexElementUV.indices.appendInt(v.values[i]);
                vertexElementUV.indices.appendInt(w.values[i]);
            }
        }

        final ThreeMfResource node2 = meshData.getNode();
        // This path needs the object's pid to name a texture2dgroup and all three p channels to
        // exist.
        final boolean hasTexture2DGroup = (node2 != null && node2.getKind() == NodeKind.TEXTURE2D_GROUP) && meshData.hasChannel(ThreeMfImporter.PROP_DATA + 0) && meshData.hasChannel(ThreeMfImporter.PROP_DATA + 1);
        if (hasTexture2DGroup && meshData.hasChannel(ThreeMfImporter.PROP_DATA + 2))
        {
            // Create a texture material from Ref
            TextureGroupNode texGroup = (TextureGroupNode)node2;

            // Texture coordinates from p1/p2/p3
            VertexElementUV vertexElementUV = mesh.createElementUV(TextureMapping.DIFFUSE);
            vertexElementUV.mappingMode = MappingMode.POLYGON_VERTEX;
            vertexElementUV.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
            vertexElementUV.data.appendStore(texGroup.getVectors());

            IndexList u = meshData.channels[ThreeMfImporter.PROP_DATA + 0];
            IndexList v = meshData.channels[ThreeMfImporter.PROP_DATA + 1];
            IndexList w = meshData.channels[ThreeMfImporter.PROP_DATA + 2];
            for (int i = 0; i < meshData.getIndices().size(); i++)
            {
                vertexElementUV.indices.appendInt(u.values[i]);
                vertexElementUV.indices.appendInt(v.values[i]);
                vertexElementUV.indices.appendInt(w.values[i]);
            }

            // Use the texture from the ref
            boolean texId = PathUtils.tryGetValue(meshData.partResources, texGroup.getGroupId(), tmpResource);
            ThreeMfResource sod = tmpResource[0];
            if (texId && sod instanceof TextureNode)
            {
                TextureNode textureResource = (TextureNode)sod;
                // Convert the resource to material
                Material material = this.textureMaterial(textureResource);
                this.sceneBuilder.addMaterial(node, material);
            }
        }

        // Materials
        boolean hasMaterial = meshData.hasChannel(ThreeMfImporter.MAT_DATA);
        if (hasMaterial || meshData.hasChannel(ThreeMfImporter.PROP_DATA))
        {
            VertexElementMaterial vertexElementMaterial = (VertexElementMaterial)mesh.createElement(VertexElementType.MATERIAL);
            vertexElementMaterial.mappingMode = MappingMode.POLYGON;
            ArrayList mapping = new ArrayList();
            final IndexList materials = meshData.channels[ThreeMfImporter.MAT_DATA];
            // Creates all materials in the scene
            if (materials != null)
            {
                // idMap gives each distinct color id a material slot on this node in order of
                // first use: per-triangle ids [7, 7, 9] add two materials and write indices 0, 0,
                // 1.
                HashMap idMap = new HashMap();
                for (int i = 0; i < materials.size(); i++)
                {
                    int index = i;
                    int col = materials.values[index];
                    if (PathUtils.tryGetValue(meshData.partResources, col, tmpMatData))
                    {
                        //Create the material on the fly, if not yet resolved
                        ThreeMfResource matdata = tmpMatData[0];
                        int actIndex = 0;
                        if (!PathUtils.tryGetValue(idMap, col, matId))
                        {
                            actIndex = mapping.size();
                            mapping.add(col);
                            idMap.put(col, actIndex);
                            this.sceneBuilder.addMaterial(node, this.toMaterial(matdata));
                        }
                        else
                        {
                            // A repeated id reuses the slot recorded on its first use.
                            actIndex = matId[0] == null ? 0 : matId[0];
                        }
                        vertexElementMaterial.indices.appendInt(actIndex);
                    }
                    else
                    {
                        // Material could not be found
                        vertexElementMaterial.indices.appendInt(0);
                    }
                }
            }
        }

        // Control points and polygons are added after the vertex elements; each polygon takes the
        // indices recorded by addFace.
        mesh.controlPoints.appendAll(meshData.getResources());
        for (int i = 0; i < meshData.getIndices().size(); i++)
        {
            VertexNormalUvIndices index = meshData.getIndices().get(i);
            mesh.createPolygon(index.vertexIndex, index.normalIndex, index.uvIndex);
        }
        this.sceneBuilder.addEntity(node, mesh);
    }

    /**
     * Reads [Content_Types].xml and looks for a Default entry with the 3MF model content type. Any
     * exception while reading or parsing counts as not being a 3MF package.
     */
    private boolean hasContentTypes()
    {
        try
        {
            byte[] content = this.archive.readEntryData("[Content_Types].xml");
            XmlNodeReader rdr = new XmlNodeReader(content);
            rdr.advance();
            while (rdr.consumeEvent())
            {
                if ("Types".equals(rdr.getName()))
                {
                    rdr.advance();
                    while (rdr.consumeEvent())
                    {
                        // Returns true at the first matching Default entry.
                        if ("Default".equals(rdr.getName()) && "application/vnd.ms-package.3dmanufacturing-3dmodel+xml".equals(rdr.getAttribute("ContentType")))
                        {
                            return true;
                        }
                        rdr.skipElement();
                    }
                    rdr.skipElement();
                }
                else
                {
                    // A first top-level element other than Types rejects the package.
                    return false;
                }
            }
        }
        catch (Exception exception)
        {
            return false;
        }
        return true;
    }

    // Per-triangle channel indices in MeshBuilder
    private static final int MAT_DATA = 1;
    /**
     * COLOR_DATA occupies channels 2 to 4, for cv1, cv2 and cv3.
     */
    private static final int COLOR_DATA = 2;
    /**
     * PROP_DATA occupies channels 5 to 7, for p1, p2 and p3.
     */
    private static final int PROP_DATA = 5;

    /**
     * Only the resource map and metadata set are created here; everything else is set by load.
     */
    public ThreeMfImporter()
    {
        try
        {
            this.resources = new HashMap<Integer, ThreeMfResource>();
            this.metadataNames = new HashSet<>();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }

    }
}

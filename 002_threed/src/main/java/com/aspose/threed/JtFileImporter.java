/*
 * Imports a JT file into a Scene. importInto reads the header (version, byte order, ToC offset,
 * root segment GUID), then the table of contents, then each listed segment, inflating or
 * XZ-decoding compressed ones in memory. The root segment yields the element list, the property
 * atoms and the property tables; every other segment yields one element, kept on its ToC entry.
 * resolveReferences then turns stored integer ids into attribute and child arrays, and buildNode
 * walks that graph from the first element, creating scene nodes and meshes. The JtElementVisitor
 * chosen from the version decodes each element's body.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

final class JtFileImporter implements Importer {

    /**
     * Absolute file position of the ToC, taken from the file header.
     */
    private long tocOffset;
    /**
     * GUID of the one segment that is parsed as the scene graph; it is matched against each
     * segment's own id.
     */
    private UUID rootElementId;
    /**
     * Filled in file order. Each entry's owner is set only for segments other than the root, so
     * that late-loaded shape properties can find their data.
     */
    private ObjectReference[] tocEntries;
    /**
     * Root-segment elements in read order; resolveReferences treats index 0 as the root partition.
     */
    private ArrayList<JtElement> elements;

    /**
     * Replaced by the byte-order flag read from the header before any multi-byte field after it is
     * decoded.
     */
    private Endianness byteOrder = Endianness.LITTLE_ENDIAN;
    private SceneBuilder sceneBuilder;
    private Scene scene;

    /**
     * Maps each element's index to the element; elements with index -1 are left out. All
     * cross-references (attributes, children, instance targets, property table owners) are
     * resolved through it.
     */
    private HashMap<Integer, JtElement> elementsById;
    private JtLoadOptions loadOptions;

    /**
     * Null until importInto has parsed the version, so no element can be read before that.
     */
    private JtElementVisitor versionHandler;

    public final JtLoadOptions getLoadOptions()
    {
        return loadOptions;
    }

    private Logger log;

    public final Logger getLog()
    {
        return log;
    }

    public final Scene getScene() {
        return scene;
    }

    @Override
    public final void importInto(ImportContext context) throws IOException {
        context.getScene();
        log = Logger.getInstance();
        scene = context.getScene();
        // Options are resolved before the SceneBuilder is created, because the builder and every
        // cancellation check depend on them.
        this.loadOptions = IOConfig.resolve(JtLoadOptions.jtLoadOptionsFactory, context.getOptions());
        sceneBuilder = SceneBuilder.create(scene, this.loadOptions);
        try (JtBinaryReader reader = new JtBinaryReader(context.getStream(), log)) {
            byte[] bytes = reader.readBytes(80);// 80-byte header carrying the version
            // A null result means the header did not parse as a version, and the import stops
            // before any other read.
            Version ver = ElementTypes.parseVersion(bytes);
            if (ver == null) {
                throw new ImportException(ErrorMessages.getString16());
            }
            reader.setVersion(ver);
            switch (ver.getMajor()) {
                case 8:
                    this.versionHandler = new Jt8ElementReader();
                    break;
                case 9:
                    this.versionHandler = new Jt9ElementReader(this);
                    break;
                default:
                    throw new ImportException(String.format("Unsupported JT version %s.%s", ver.getMajor(), ver.getMinor()));
            }

            // A byte of 1 selects big-endian; any other value selects little-endian.
            this.byteOrder = reader.readByte() == 1 ? Endianness.BIG_ENDIAN : Endianness.LITTLE_ENDIAN;
            reader.setByteOrder(byteOrder);
            int magicNumber = reader.readInt();
            this.tocOffset = reader.readSize();
            this.rootElementId = reader.readGuid();

            //读取JT文件中的ToC表
            // Read the global ToC corresponding to tocOffset
            reader.getStream().seek(tocOffset, 0);
            // The reader is now at the ToC, so the count and entries come from there, not from the
            // header.
            int count = reader.readInt();
            // each ToC entry occupies 32 bytes (uuid, offset, length, flags)
            if (count < 0 || count > (reader.getStream().getLength() - reader.getStream().getPosition()) / 32) {
                throw new ImportException(String.format("Invalid ToC entry count %d", count));
            }
            tocEntries = new ObjectReference[count];
            for (int i = 0, entriesLength = tocEntries.length; i < entriesLength; i++) {
                // Checked once per entry, so a large table can be abandoned part way through.
                Cancellation.checkCancelled(loadOptions.cancellationToken);
                ObjectReference entry = new ObjectReference();
                entry.uuid = reader.readGuid();
                entry.offset = reader.readSize();
                int len = reader.readInt();
                entry.flags = reader.readInt();
                tocEntries[i] = entry;
            }

            //读取JT文件中的数据段
            // Now iterate entries in the tocEntries, for data segments, read it on-the-fly
            for (int i = 0; i < tocEntries.length; i++)
            {
                ObjectReference entry = tocEntries[i];
                // The top byte of the flags decides whether the segment starts with a compression
                // header.
                boolean segmentType = (ElementTypes.isValidComponentType(entry.flags >> 24));

                // Each entry is reached by an absolute seek, so segments can lie anywhere in the
                // file and are read in ToC order.
                reader.getStream().seek(entry.offset, 0);

                UUID segmentId = reader.readGuid();
                int len = reader.readInt();
                int compressedSize = reader.readInt() - 24;// the segment length counts the 24-byte segment header
                long remainingBytes = reader.getStream().getLength() - reader.getStream().getPosition();
                // A compressed segment needs at least 9 bytes: 4 for the method, 4 for the
                // uncompressed size and 1 for the flags. Example: a segment length of 124 leaves
                // 100 bytes, of which 91 are payload. The upper bound keeps readBytes within the
                // stream.
                if (compressedSize < (segmentType ? 9 : 0) || compressedSize > remainingBytes) {
                    throw new ImportException(String.format("Invalid segment size %d", compressedSize));
                }

                JtBinaryReader segmentReader = null;
                if (segmentType)
                {
                    int compressionMethod = reader.readInt();
                    int uncompressedSize = 0;
                    switch (compressionMethod)
                    {
                        // Method 2: the size and flag fields are read to step past them, and the
                        // whole payload is inflated in memory.
                        case 2:
                            uncompressedSize = reader.readInt();
                            int compressionFlags = reader.readByte();
                            byte[] bytes3 = reader.readBytes(compressedSize - 9);
                            // The base offset is -1L because the inflated bytes have no position
                            // in the file.
                            segmentReader = new JtBinaryReader(reader, new MemoryStream(CompressionUtil.inflateRange(bytes3, 0, bytes3.length)), -1L);
                            break;
                        // Method 3: the payload is decoded as an XZ stream through
                        // decompressStream.
                        case 3:
                            uncompressedSize = reader.readInt();
                            compressionFlags = reader.readByte();
                            byte[] bytes1 = reader.readBytes(compressedSize - 9);
                            segmentReader = new JtBinaryReader(reader, decompressStream(new MemoryStream(bytes1)), -1L);
                            break;
                        default:
                            // Any other method stops the whole import, not just this segment.
                            throw new ImportException("This file used unknown compression algorithm, please contact us.");
                    }
                }
                else
                {
                    long ofs = reader.getStream().getPosition();
                    byte[] bytes1 = reader.readBytes(compressedSize);
                    // Uncompressed data keeps its file position as the base offset, unlike the
                    // decompressed branches.
                    segmentReader = new JtBinaryReader(reader, new MemoryStream(bytes1), ofs);
                }
                // Set on the segment reader so that it uses the byte order read from the header.
                segmentReader.setByteOrder(byteOrder);
                // Only the segment whose id equals the header's root GUID is parsed as a graph;
                // every other segment gives at most one element.
                if (PathUtils.areEqual(segmentId, rootElementId))
                {
                    JtBinaryReader sceneReader = segmentReader;
                    sceneReader.getVersion().getMajor();

                    JtElement[] found = new JtElement[1];
                    JtElement element = null;
                    // Reads elements until the end sentinel, registering each by index so that
                    // later ids can be resolved.
                    do
                    {
                        Cancellation.checkCancelled(this.loadOptions.cancellationToken);

                        element = readNextElement(sceneReader);
                        sceneReader.getStream().getPosition();

                        if (element != null)
                        {
                            element.read(this.versionHandler, sceneReader);
                            elements.add(element);
                            // A repeated index replaces the earlier element in the map, while both
                            // stay in the list.
                            if (element.index != -1)
                            {
                                elementsById.put(element.index, element);
                            }
                            if (element.metadata != null)
                            {
                                sceneReader.getStream().getPosition();
                            }
                        }
                    }
                    while (!(element == SentinelElement.endOfElement));
                    //end section

                    //start property atom section
                    HashMap<Integer, PostActionBase> propertyAtoms = new HashMap<>();
                    // The property atom section follows the element section in the same stream; it
                    // ends at the first null or sentinel result, after logging.
                    do
                    {
                        Cancellation.checkCancelled(this.loadOptions.cancellationToken);

                        element = readNextElement(sceneReader);
                        if (element == null || element == SentinelElement.endOfElement)
                        {
                            this.log.error("Invalid null property atom element");
                            break;
                        }

                        element.read(this.versionHandler, sceneReader);
                        // The +4 counts the length field, which the stored length leaves out.
                        // Example: offset 100 and length 50 give an end of 154; if the visitor
                        // stopped at 140, the 14 remaining bytes are skipped so the next header is
                        // read from the right place.
                        long elementEnd = element.metadata == null ? 0 : element.metadata.offset + 4 + element.metadata.length;
                        long delta = element.metadata == null ? 0 : (elementEnd - sceneReader.getStream().getPosition());
                        if (delta > 0)
                        {
                            sceneReader.readBytes((int) delta);
                        }
                        // Only PostActionBase atoms are kept, keyed by index, for the property
                        // tables to look up; a repeated index replaces the earlier one.
                        if (element instanceof PostActionBase)
                        {
                            PostActionBase pa = (element instanceof PostActionBase) ? (PostActionBase) element : null;
                            propertyAtoms.put(element.index, (PostActionBase) element);
                        }
                    }
                    while (element != SentinelElement.endOfElement);
                    //end read scene
                    sceneReader.readSectionSeparator();

                    //read refs
                    int mapCount = sceneReader.readInt();
                    // The loop also stops at the end of the stream, so a truncated table ends
                    // early. Each table is fully read so the stream advances, but it is attached
                    // only when its leading id names a registered element.
                    for (int j = 0; j < mapCount && !sceneReader.isEndOfStream(); j++)
                    {
                        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
                        JtPropertyTable map = new JtPropertyTable();
                        int high = sceneReader.readInt();
                        map.readPropertyPairs(sceneReader, propertyAtoms);
                        JtElement target = null;
                        if (PathUtils.tryGetValue(elementsById, high, found))
                        {
                            target = found[0];
                            target.getPropertyTables().add(map);
                        }

                    }
                }
                else
                {
                    // read nodes
                    Cancellation.checkCancelled(this.loadOptions.cancellationToken);
                    // Only the first element of a non-root segment is read. Storing it as the
                    // entry's owner lets findTocEntry hand it to buildNode through a late-loaded
                    // property's uuid.
                    JtElement element = readNextElement(segmentReader);
                    if (element != null)
                    {
                        element.read(this.versionHandler, segmentReader);
                        //if node element, we need to store them into the toc entry for referencing.
                        entry.owner = element;
                    }
                }
            }
            // Runs only after every segment has been read, because buildNode needs the owners of
            // shape segments that can come after the root segment.
            resolveReferences();

        }
    }


    //解压流
    private static Stream decompressStream(MemoryStream src) throws IOException {
        // The whole decoded payload is copied into a new MemoryStream and rewound to 0 so that the
        // segment reader starts at its first byte; the XZ stream is closed on return.
        try (XzInputStream stream = new XzInputStream(src, true)) {
            MemoryStream dst = new MemoryStream();
            stream.copyTo(dst);
            dst.seek(0L, 0);
            return dst;
        }
    }

    /**
     * Returns the next supported element, the end sentinel, or whatever createNode gives back;
     * unsupported objects are skipped inside the loop.
     */
    private JtElement readNextElement(JtBinaryReader reader) throws IOException {
        while (true)
        {
            JtElement element;

            // Parse next object header
            ObjectHeader header = new ObjectHeader();
            // The return value of this zero-offset seek is used as the object's start offset.
            long startPos = reader.getStream().seek(0, 1);

            // Reaching the end of the stream counts as the end marker, so a segment without one
            // still ends the reading loops.
            if (reader.getStream().getPosition() >= reader.getStream().getLength())
            {
                element = SentinelElement.endOfElement;
                return element;
            }

            header.offset = startPos;
            header.length = reader.readInt();

            header.guid = reader.readGuid();

            JtElementType elementType = ElementTypes.lookupElement(header.guid);
            // An unknown GUID is only logged; the null type still goes on to createNode.
            if (elementType == null)
            {
                log.error("Unsupported JT object {0}", header.guid);
            }


            if (elementType == JtElementType.END_OF_ELEMENT)
            {
                return SentinelElement.endOfElement;
            }


            int refCount = reader.readByte();

            // With a 4-byte length, a 16-byte GUID and the byte just read, the header size comes
            // to 21.
            long endPos = reader.getStream().seek(0, 1);
            header.size = (int) (endPos - startPos);
            element = ElementTypes.createNode(elementType);
            if (element != null)
                element.metadata = header;
            // 0x11 is 17 bytes: the GUID and the one byte already read after the length. Example:
            // a length of 57 skips 40 bytes, landing on the next object's header.
            if (element == SentinelElement.unsupportedJtObject)
            {
                reader.readBytes(header.length - 0x11); // skip the unsupported object and try the next one
            }
            else
            {
                return element;
            }
        }
    }

    /**
     * Returns null when no registered element has the given index.
     */
    public final JtElement getElement(int index)
    {
        JtElement[] element = new JtElement[1];
        if (PathUtils.tryGetValue(elementsById, index, element))
        {
            return element[0];
        }
        else
        {
            return null;
        }
    }

    /**
     * Resolve dangling indices
     */
    private void resolveReferences() throws ImportException {
        JtElement[] nodeTmp = new JtElement[1];
        JtElement[] groupTmp = new JtElement[1];
        // Ids cannot be resolved while reading, because an element may refer to one read later.
        for (JtElement element : elements)
        {
            Cancellation.checkCancelled(loadOptions.cancellationToken);
            JtGraphNode node = (element instanceof JtGraphNode) ? (JtGraphNode) element : null;
            if (node != null)
            {
                if (node.attributeIds != null)
                {
                    // The array has the same length as the ids; slots for missing ids or ids of
                    // non-attribute elements stay null, and buildNode skips them.
                    JtAttributeElement[] attributes = new JtAttributeElement[node.attributeIds.length];
                    for (int i = 0; i < attributes.length; i++)
                    {
                        if (PathUtils.tryGetValue(elementsById, node.attributeIds[i], nodeTmp))
                        {
                            JtElement sceneNode = nodeTmp[0];
                            attributes[i] = (sceneNode instanceof JtAttributeElement) ? (JtAttributeElement) sceneNode : null;
                        }
                    }
                    node.geometries = attributes;
                }
                ElementGroup group = (node instanceof ElementGroup) ? (ElementGroup) node : null;
                if (group != null && group.indices != null)
                {
                    // Slots whose id is missing or not a graph node stay null, and buildNode
                    // returns at once for them.
                    group.children = new JtGraphNode[group.indices.length];
                    for (int i = 0; i < group.children.length; i++)
                    {
                        if (PathUtils.tryGetValue(elementsById, group.indices[i], groupTmp))
                        {
                            JtElement sceneNode = groupTmp[0];
                            group.children[i] = (sceneNode instanceof JtGraphNode) ? (JtGraphNode) sceneNode : null;
                        }
                    }
                }
            }
        }

        // Requires the first element read from the root segment to be a PartitionNodeElement; it
        // becomes the top of the built hierarchy under the scene root.
        PartitionNodeElement root = (PartitionNodeElement) elements.get(0);
        buildNode(scene.rootNode, root);
    }

    /**
     * From some pre-defined properties like JtMetaDataNodeElement, we need to ignore it when building the scene.
     *
     * @param element the element to check
     * @return true if the element gets its own node
     */
    private static boolean isRenderable(JtGraphNode element)
    {
        JtElementType elementType = element.getNodeType();
        // These four types only group or describe content, so their children and attributes attach
        // to the parent's node.
        switch (elementType)
        {
            case RANGELOD_NODE_ELEMENT:
            case GROUP_NODE_ELEMENT:
            case PART_NODE_ELEMENT:
            case META_DATA_NODE_ELEMENT:
                return false;
            default:
                return true;
        }
    }

    /**
     * Recurses down the resolved graph. node is a new child node for renderable elements and the
     * parent node otherwise, so content of non-renderable elements moves up one level.
     */
    private void buildNode(Node solidNodes, JtGraphNode element) throws ImportException {
        JtElement[] nodeTmp = new JtElement[1];

        if (element == null)
            return;
        Node node = solidNodes;
        if (isRenderable(element))
        {
            node = solidNodes.createChildNode(element.getName());
            ElementTypes.applyProperties(this, element, node);
        }

        //if current element is an element group, we need to build their children
        if (element instanceof ElementGroup)
        {
            ElementGroup group = (ElementGroup) element;
            if (group.children != null && group.children.length > 0)
                for (int i = 0; i < group.children.length; i++)
                {
                    buildNode(node, group.children[i]);
                }
        }
        else if (element instanceof InstanceNode)
        {
            // The target is built again under each instance that names it, so shared geometry
            // becomes separate copies in the scene.
            int index = ((InstanceNode) element).childIndex;

            if (PathUtils.tryGetValue(elementsById, index, nodeTmp))
            {
                JtElement sceneNode = nodeTmp[0];
                if (sceneNode instanceof JtGraphNode)
                    buildNode(node, (JtGraphNode) sceneNode);
            }
        }
        else if (element instanceof JtTriStripSetShapeElement)
        {
            JtTriStripSetShapeElement emptyNode = (JtTriStripSetShapeElement) element;
            // The shape's mesh data sits in another segment; this property's uuid names that
            // segment's ToC entry.
            PostActionBase n = emptyNode.findPropertyValue("JT_LLPROP_SHAPEIMPL");
            JtLateLoadedPropertyElement t = (n instanceof JtLateLoadedPropertyElement) ? (JtLateLoadedPropertyElement) n : null;
            if (t != null)
            {
                //find the right mesh from ToC table
                ObjectReference pt = findTocEntry(t.uuid);
                if (pt != null)
                {
                    // owner is set only for segments read outside the root segment, so a uuid
                    // pointing at the root segment or at a different element type adds no mesh.
                    if (pt.owner instanceof JtTriStripSetShapeLodElement)
                    {
                        JtTriStripSetShapeLodElement meshNode = (JtTriStripSetShapeLodElement) pt.owner;
                        Mesh mesh = meshNode.toMesh(sceneBuilder);
                        ElementTypes.applyProperties(this, meshNode, mesh);
                        if (mesh != null)
                            sceneBuilder.addEntity(node, mesh);
                    }
                }
            }
        }
        // Attributes resolved by resolveReferences are applied to the same node chosen above; null
        // slots from unresolved ids are skipped.
        if (element.geometries != null)
        {
            for (int i = 0; i < element.geometries.length; i++)
            {
                JtAttributeElement shape = element.geometries[i];
                if (shape != null)
                {
                    shape.applyTo(this, node);
                }
            }
        }
    }

    /**
     * Linear scan returning the first entry with an equal uuid, or null when none matches.
     */
    private ObjectReference findTocEntry(UUID uuid)
    {
        for (int i = 0; i < tocEntries.length; i++)
        {
            if (PathUtils.areEqual(tocEntries[i].uuid, uuid))
                return tocEntries[i];
        }
        return null;
    }

    /**
     * importInto adds to these collections without clearing them, so they collect the elements of
     * every import run on this instance.
     */
    public JtFileImporter()
    {
        elements = new ArrayList<>();
        elementsById = new HashMap<>();
        byteOrder = Endianness.LITTLE_ENDIAN;
    }
}

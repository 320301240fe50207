/*
 * Holds the state of one FBX export and drives it. exportScene writes the header and global
 * settings, then walks the scene through exportObject. That walk stamps each object as visited,
 * converts mesh-convertible objects, counts each object per type group, queues it with its format
 * handler and records any reference. Object ids, type statistics, references, connections and clip
 * stop times are gathered in this context's maps during the walk. The later write steps read them
 * back to emit the Documents, References, Definitions, Objects, Connections and Takes sections in
 * that order.
 */
package com.aspose.threed;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal class use to keep the exporting context
 */
final class ExportContext {

    /**
     * Per type group, how many exported objects were registered and one template object per FBX
     * type name; writeDefinitions reads both for the Count and PropertyTemplate entries.
     */
    final static class TypeStats {

        int count;

        HashMap<String, A3DObject> objects = new HashMap<String, A3DObject>();
    }

    /**
     * Collect clip's stop time
     */
    final static class ClipStop {

        /**
         * Largest time reported through updateStopTime for the clip; writeTakes falls back to it
         * when the clip's own stop is near zero.
         */
        public double stop;
    }

    /**
     * Queue of objects paired with the handler found for them, appended by exportObject and
     * drained from the head by writeObjects.
     */
    private final LinkedNodeList<Tuple2<FormatHandler, A3DObject>> pendingObjects = new LinkedNodeList<Tuple2<FormatHandler, A3DObject>>();

    /**
     * Scenes met during export; writeDocuments gives each one its own Document entry.
     */
    private final LinkedNodeList<Scene> pendingScenes = new LinkedNodeList<Scene>();

    /**
     * Keyed by type group name, filled by registerType and getOrCreateObject.
     */
    private HashMap<String, TypeStats> typeStats = new HashMap<String, TypeStats>();

    private HashMap<A3DObject, Long> objectIds = new HashMap<A3DObject, Long>();

    /**
     * Reverse of objectIds, used by getObjectId to see whether a candidate id is already owned by
     * a different object.
     */
    private HashMap<Long, A3DObject> objectsById = new HashMap<Long, A3DObject>();

    /**
     * Stamp written into each visited object's serializationVersion, taken from the registry once
     * per context; isSerialized compares object stamps against it.
     */
    private final int serialVersion;

    /**
     * True when the writer is a BinaryNodeWriter; this selects the binary-only header fields and
     * turns off the readable comments on connections.
     */
    private boolean encrypted;

    private FbxWriter nodeWriter;

    /**
     * Only created when the save options ask to reuse primitive meshes; while it is null,
     * convertToMesh converts every primitive separately.
     */
    private HashMap<Primitive, Mesh> primitiveMeshes;

    private Node rootNode;

    private HashMap<AnimationClip, ClipStop> clipStops = new HashMap<AnimationClip, ClipStop>();

    /**
     * Next id handed out when an object has none or its own id is taken; it increments after each
     * use.
     */
    private long nextObjectId = 12288;

    /**
     * Reference entries keyed by the id of the referenced object, filled by getReference.
     */
    private HashMap<Long, NamedEntry> references = new HashMap<Long, NamedEntry>();

    /**
     * Connection records in the order they were added; writeConnections emits them in that order.
     */
    private ArrayList<ObjectKey> connections = new ArrayList<ObjectKey>();

    FbxSaveOptions saveOptions;

    FbxNameMapperBase typeRegistry;

    public WriterSettings settings;

    FbxGlobalSettings documentInfo;

    Scene scene;

    public final FbxWriter getNodeWriter() {
        return nodeWriter;
    }

    /**
     * @param version  The FBX version to export
     * @param writer   The writer which writes the output content.
     * @param settings The settings used to control the export behavior
     */
    public ExportContext(Version version, FbxWriter writer, WriterSettings settings) {
        this.nodeWriter = writer;
        this.settings = settings;
        this.serialVersion = FormatRegistry.getInstance().nextId();
        this.typeRegistry = FbxUtil.findVersionHandler(version);
        this.encrypted = writer instanceof BinaryNodeWriter;
        // The fields above are already assigned when this throws; the context cannot work without
        // a version handler, because type names are looked up through it.
        if (typeRegistry == null)
            throw new IllegalArgumentException("Unsupported FBX Version " + version);
    }

    /**
     * Written only as the FileId of binary output.
     */
    private final static byte[] FILE_ID = new byte[] { 0x28, (byte) 0xb3, 0x2a, (byte) 0xeb, (byte) 0xb6, 0x24, (byte) 0xcc, (byte) 0xc2, (byte) 0xbf, (byte) 0xc8, (byte) 0xb0, 0x2a, (byte) 0xa9, 0x2b, (byte) 0xfc, (byte) 0xf1 };

    public final void exportScene(Scene scene, FbxSaveOptions option, FbxWriter writer) throws IOException {
        saveOptions = option;
        if (option.getReusePrimitiveMesh()) {
            // A fresh cache per export; primitives that are equal as map keys share one converted
            // mesh.
            primitiveMeshes = new HashMap<Primitive, Mesh>();
        }
        this.scene = scene;
        rootNode = scene.rootNode;
        // The root node always gets id 0. This matches the RootNode value written in the main
        // Document, and addConnection labels links to it RootNode.
        rootNode._objectId = 0;
        FbxWriter nodeWriter = writer;
        // generate FBX header
        nodeWriter.beginNode("FBXHeaderExtension");
        nodeWriter.beginBlock();
        nodeWriter.writeProperty("FBXHeaderVersion", 1003);
        nodeWriter.writeProperty("FBXVersion", typeRegistry.version);
        // EncryptionType and the top-level FileId, CreationTime and Creator fields are written
        // only for binary output.
        if (encrypted) {
            nodeWriter.writeProperty("EncryptionType", 0);
        }
        nodeWriter.beginNode("CreationTimeStamp");
        nodeWriter.beginBlock();
        Calendar calendar = Calendar.getInstance();
        nodeWriter.writeProperty("Version", 1000);
        nodeWriter.writeProperty("Year", calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, so January is written as 1.
        nodeWriter.writeProperty("Month", calendar.get(Calendar.MONTH) + 1);
        nodeWriter.writeProperty("Day", calendar.get(Calendar.DAY_OF_MONTH));
        nodeWriter.writeProperty("Hour", calendar.get(Calendar.HOUR_OF_DAY));
        nodeWriter.writeProperty("Minute", calendar.get(Calendar.MINUTE));
        nodeWriter.writeProperty("Second", calendar.get(Calendar.SECOND));
        nodeWriter.writeProperty("Millisecond", calendar.get(Calendar.MILLISECOND));
        nodeWriter.endBlock();
        nodeWriter.endProperty();
        nodeWriter.writeProperty("Creator", "Aspose.3D FBX SDK version 25.11.0");
        writeSceneInfo(nodeWriter, scene.getAssetInfo());
        nodeWriter.endBlock();
        nodeWriter.endProperty();
        if (encrypted) {
            writer.writeProperty("FileId", FILE_ID);
            // The binary CreationTime is a fixed string rather than the clock values written in
            // the header block above.
            writer.writeProperty("CreationTime", "1970-01-01 10:00:00:000");
            writer.writeProperty("Creator", "Aspose.3D SDK version 25.11.0");
        }
        nodeWriter.beginNode("GlobalSettings");
        nodeWriter.beginBlock();
        nodeWriter.writeProperty("Version", 100);
        // Filled from the asset info when there is one, kept as documentInfo, and written with all
        // values rather than only the changed ones.
        FbxGlobalSettings globalSettings = new FbxGlobalSettings("");
        if (scene.getAssetInfo() != null)
            globalSettings.writeGlobalSettings(typeRegistry, scene.getAssetInfo());
        this.documentInfo = globalSettings;
        writeFlaggedProperties(nodeWriter, globalSettings, ValueKind.ALL_VALUE);
        nodeWriter.endBlock();
        nodeWriter.endProperty();
        // Cancellation is checked between phases, so a cancelled save stops before the next
        // section starts.
        Cancellation.checkCancelled(option.cancellationToken);
        // Exporting the root node starts the walk; collectObjects then adds the clips with their
        // stop records, the library objects and the sub-scenes.
        exportObject(scene, scene.rootNode);
        Cancellation.checkCancelled(option.cancellationToken);
        collectObjects(scene);
        Cancellation.checkCancelled(option.cancellationToken);
        // The section writers run only after collection because they read what it filled:
        // Documents needs pendingScenes, References needs references, Definitions needs typeStats
        // and Takes needs clipStops.
        writeDocuments(scene, writer);
        Cancellation.checkCancelled(option.cancellationToken);
        writeReferences(scene, writer);
        Cancellation.checkCancelled(option.cancellationToken);
        writeDefinitions(writer);
        Cancellation.checkCancelled(option.cancellationToken);
        writeObjects(writer);
        Cancellation.checkCancelled(option.cancellationToken);
        // Connections are written after Objects, so links added while the objects were being
        // written are included.
        writeConnections(writer);
        Cancellation.checkCancelled(option.cancellationToken);
        writeTakes(scene, writer);
        Cancellation.checkCancelled(option.cancellationToken);
    }

    private void writeConnections(FbxWriter writer) throws IOException {
        writer.beginNode("Connections");
        writer.beginBlock();
        // Each record becomes a C node holding the kind code, the first id, an optional label, the
        // second id and an optional tag; in text output a comment naming both ends comes first.
        for (ObjectKey connect : connections) {
            if (connect.extra != null)
                writer.writeComment(connect.extra);
            writer.beginNode("C");
            switch (connect.kind) {
                case PP:
                    writer.writeString("PP");
                    break;
                case OO:
                    writer.writeString("OO");
                    break;
                case PO:
                    writer.writeString("PO");
                    break;
                case OP:
                    writer.writeString("OP");
                    break;
            }
            writer.writeLong(connect.index);
            if (connect.label != null)
                writer.writeString(connect.label);
            writer.writeLong(connect.order);
            if (connect.tag != null)
                writer.writeString(connect.tag);
            writer.endProperty();
        }
        writer.endBlock();
        writer.endProperty();
    }

    private static void writeReference(FbxWriter writer, NamedEntry ref) throws IOException {
        writer.beginNode("Reference");
        writer.writeString(ref.name);
        writer.writeString(ref.kind);
        writer.beginBlock();
        writer.writeProperty("Object", ref.size, ref.label);
        writer.writeProperty("DocumentPath", ref.value);
        writer.endBlock();
        writer.endProperty();
    }

    private void writeReferences(Scene scene2, FbxWriter writer2) throws IOException {
        writer2.beginNode("References");
        writer2.beginBlock();
        // With no references an empty References block is still written; the FilePathUrl header
        // appears only when at least one reference exists.
        if (references.size() > 0) {
            // When references exist, this needs the scene's asset info and URL; the normalized
            // path is prefixed with a slash.
            String url = "/" + PathUtils.normalizePath(scene2.getAssetInfo().getUrl());
            writer2.beginNode("FilePathUrl");
            writer2.writeString(url);
            writer2.beginBlock();
            writer2.writeProperty("ObjectType", "Scene");
            writer2.writeProperty("DocumentPath", scene2.getName());
            writer2.endBlock();
            writer2.endProperty();
            // Iteration follows HashMap order, so entries may not come out in the order of their
            // Reference_n numbers.
            for (Map.Entry<Long, NamedEntry> ref : references.entrySet()) {
                writeReference(writer2, ref.getValue());
            }
        }
        writer2.endBlock();
        writer2.endProperty();
    }

    private void writeTakes(Scene scene2, FbxWriter writer2) throws IOException {
        writer2.beginNode("Takes");
        writer2.beginBlock();
        AnimationClip currentTake = scene2.getCurrentAnimationClip();
        // An empty string is written when no clip is current.
        writer2.writeProperty("Current", currentTake == null ? "" : FbxUtil.clipName(currentTake));
        // One Take for each clip registered in collectObjects, in map iteration order.
        for (Map.Entry<AnimationClip, ClipStop> pair : clipStops.entrySet()) {
            AnimationClip take = pair.getKey();
            writer2.beginNode("Take");
            writer2.writeString(FbxUtil.clipName(take));
            writer2.beginBlock();
            // Spaces become underscores, so a clip named Walk Cycle gives Walk_Cycle.tak; a null
            // name writes a null FileName.
            writer2.writeProperty("FileName", take.getName() == null ? null : take.getName().replace(' ', '_') + ".tak");
            double localStop = take.getStop();
            double referenceStop = take.getStop();
            double durationStop = pair.getValue().stop;
            // A stop near zero means the clip has no stop of its own, so the largest time
            // collected through updateStopTime is used instead.
            if (ValueHelpers.isNearZero(localStop))
                localStop = durationStop;
            if (ValueHelpers.isNearZero(referenceStop))
                referenceStop = durationStop;
            // times are written in FBX time units (4.6186158E10 per second)
            writer2.beginNode("LocalTime");
            // Seconds are scaled and truncated: a start of 0 and a stop of 2.0 give 0 and
            // 92372316000.
            writer2.writeLong((long) (take.getStart() * 4.6186158E10));
            writer2.writeLong((long) (localStop * 4.6186158E10));
            writer2.endProperty();
            writer2.beginNode("ReferenceTime");
            writer2.writeLong((long) (take.getStart() * 4.6186158E10));
            writer2.writeLong((long) (referenceStop * 4.6186158E10));
            writer2.endProperty();
            if (take.getDescription() != null && take.getDescription().length() != 0)
                writer2.writeProperty("Comments", take.getDescription());
            // The scene's thumbnail is repeated inside every take.
            if (scene2.getAssetInfo().thumbnail != null)
                writeThumbnail(writer2, scene2.getAssetInfo().thumbnail);
            writer2.endBlock();
            writer2.endProperty();
        }
        writer2.endBlock();
        writer2.endProperty();
    }

    /**
     * Add connection between source object to dest object
     */
    public final void connect(A3DObject from, A3DObject to) {
        // A plain object-to-object link with no property names.
        addConnection(PairKind.OO, from, null, to, null);
    }

    public final void addConnection(PairKind kind, A3DObject from, String srcProp, A3DObject to, String dstProp) {
        // A connection missing either end is dropped without error.
        if (from == null || to == null)
            return;
        // The source is exported even when the link is dropped just below, so it still appears in
        // the output.
        exportObject(null, from);
        // Links into a scene are kept only when the source is itself a scene, as with the
        // sub-scenes connected in collectObjects.
        if (to instanceof Scene && !(from instanceof Scene))
            return;

        ObjectKey key = new ObjectKey(kind, getObjectId(from), srcProp, getObjectId(to), dstProp);
        // The readable comment naming both ends is built only for text output; an end without a
        // TypeKey shows as <Unknown>.
        if (!encrypted) {
            String fromName = from.getName();
            String toName = to == rootNode ? "RootNode" : to.getName();
            TypeKey fromType = FbxUtil.typeOf(from);
            TypeKey toType = FbxUtil.typeOf(to);
            String fromTypeName = fromType == null ? "<Unknown>" : fromType.getGroupName();
            String toTypeName = toType == null ? "<Unknown>" : toType.getGroupName();
            key.extra = String.format("%s, %s", FbxUtil.qualify(fromTypeName, fromName), FbxUtil.qualify(toTypeName, toName));
        }
        connections.add(Struct.byVal(key));
    }

    private Mesh convertToMesh(IMeshConvertible obj) {
        Mesh fbxMesh;
        // With reuse on, the primitive receives the mesh's id in both maps, so every link to the
        // primitive resolves to the shared mesh.
        if (primitiveMeshes != null && obj instanceof Primitive) {
            Mesh[] var = new Mesh[1];
            if (PathUtils.tryGetValue(primitiveMeshes, ((Primitive) obj), var)) {
                fbxMesh = var[0];
            } else {
                fbxMesh = ((Primitive) obj).toMesh();
                if (fbxMesh != null)
                    primitiveMeshes.put(((Primitive) obj), fbxMesh);
            }
            long objId = getObjectId(fbxMesh);
            objectIds.put(((Primitive) obj), objId);
            objectsById.put(objId, ((Primitive) obj));
        } else {
            // Without reuse, the new mesh takes the source object's id, so links made to the
            // source point at the mesh that is actually written.
            long objId = getObjectId((A3DObject) obj);
            fbxMesh = obj.toMesh();
            fbxMesh._objectId = objId;
            objectIds.put(fbxMesh, objId);
        }
        return fbxMesh;
    }

    final boolean exportObject(Scene scene, A3DObject obj) {
        if (obj == null)
            return false;
        // The mark is set before any handler runs, so an object reached again through a cycle
        // returns false instead of recursing.
        if (isSerialized(obj))
            return false;
        markSerialized(obj);
        Cancellation.checkCancelled(saveOptions.cancellationToken);
        // NurbsSurface is left out of conversion and exported as itself.
        if (obj instanceof IMeshConvertible && !(obj instanceof NurbsSurface)) {
            Mesh realObj = convertToMesh((IMeshConvertible) obj);
            // A conversion that yields no mesh drops the object.
            if (realObj == null)
                return false;
            // the object was converted to a different mesh, mark that mesh as serialized too
            if (realObj != obj) {
                // A reused primitive mesh may already have been exported through another
                // primitive, in which case nothing more is done.
                if (isSerialized(realObj))
                    return false;
                markSerialized(realObj);
                obj = realObj;
            }
        }
        if (obj instanceof Scene) {
            // Scenes get no handler here; they are written later as Documents.
            pendingScenes.appendValue(((Scene) obj));
            return true;
        }
        TypeKey type = FbxUtil.typeOf(obj);
        // Counted before writing, so Definitions can report the total.
        registerType(type, obj);
        FormatHandler handler = FbxUtil.getHandler(type);
        if (handler != null) {
            // Queued before writeObject runs, so this entry comes ahead of anything exported from
            // inside writeObject.
            pendingObjects.appendValue(Tuple2.pair(handler, obj));
            handler.writeObject(this, obj);
        }
        // register a reference for the exported object
        getReference(obj);
        return true;
    }

    private void markSerialized(A3DObject obj) {
        obj.serializationVersion = this.serialVersion;
    }

    private boolean isSerialized(A3DObject obj) {
        // An object counts as done when its stamp is at least this context's number.
        if (obj.serializationVersion >= this.serialVersion) {
            return true;
        }
        return false;
    }

    final void registerType(TypeKey type, A3DObject obj) {
        TypeStats stats;
        TypeStats[] var = new TypeStats[1];
        // The root node and objects without a type key are not counted.
        if (obj == rootNode || type == null)
            return;
        if (!PathUtils.tryGetValue(typeStats, type.getGroupName(), var)) {
            stats = new TypeStats();
            typeStats.put(type.getGroupName(), stats);
        } else
            stats = var[0];

        stats.count++;
        getOrCreateObject(obj, type);
    }

    private void collectObjects(Scene scene) {
        // register all animation clips
        for (AnimationClip clip : scene.getAnimationClips()) {
            // Each clip gets a stop record starting at 0 before it is exported, so later
            // updateStopTime calls for the clip have a record to raise.
            ClipStop stop = new ClipStop();
            clipStops.put(clip, stop);
            exportObject(scene, clip);
        }

        // Export objects that in the library
        for (A3DObject obj : scene.getLibrary()) {
            exportObject(scene, obj);
        }

        // handle sub scene
        for (Scene subScene : scene.getSubScenes()) {
            // Linking the sub-scene to its parent also exports it, which queues it as a Document,
            // before its own contents are collected.
            connect(subScene, scene);
            collectObjects(subScene);
        }
    }

    private void writeObjects(FbxWriter writer) throws IOException {
        writer.beginNode("Objects");
        writer.beginBlock();
        // Entries are popped from the head each time, so entries appended while writing are
        // written too.
        while (!pendingObjects.isEmpty()) {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            Tuple2<FormatHandler, A3DObject> joinObj = pendingObjects.firstNode().getValue();
            A3DObject obj = joinObj.getSecond();
            FormatHandler handler = joinObj.getFirst();
            pendingObjects.removeFirst();
            if (obj instanceof Scene) {
                pendingScenes.appendValue(((Scene) obj));
                continue;
            }
            // skip the unmapped RootNode
            if (obj instanceof FbxGlobalSettings || obj instanceof AssetInfo || obj == rootNode)
                continue;

            // Global settings, asset info and the root node were skipped above because they appear
            // in their own sections; everything else is written by the handler chosen at export
            // time.
            handler.writeWithOptions(this, obj, writer);
        }
        writer.endBlock();
        writer.endProperty();
    }

    /**
     * Get serialized object's ID
     */
    final long getObjectId(A3DObject obj) {
        long ret;
        A3DObject[] owner = new A3DObject[1];
        Long[] var = new Long[1];
        // A known object returns its recorded id; otherwise the object's own _objectId is tried
        // first, where -1 means it has none.
        if (PathUtils.tryGetValue(objectIds, obj, var)) {
            ret = var[0] == null ? 0 : var[0];
        } else {
            ret = var[0] == null ? 0 : var[0];
            ret = obj._objectId;
            if (ret == -1) {
                ret = nextObjectId++;
            }
            // The candidate is bumped until it is free or already owned by this object; for
            // example, an object whose _objectId 5 belongs to another object gets 12288 if nothing
            // holds that id yet.
            while (PathUtils.tryGetValue(objectsById, ret, owner)) {
                if (owner[0] == obj) // if there is an object has the same id, we will skip the id
                    break;
                ret = nextObjectId++;
            }
            // The chosen id is written back to the object and into both maps.
            obj._objectId = ret;
            objectIds.put(obj, ret);
            objectsById.put(ret, obj);
        }
        return ret;
    }

    /**
     * Get Reference of given object
     */
    public final NamedEntry getReference(A3DObject obj) {

        // Objects with no reference target get no entry.
        A3DObject target = ObjectSerializer.getReferenceTo(obj);
        if (target == null) {
            return null;
        }
        long objId = getObjectId(target);
        NamedEntry ref;
        NamedEntry[] var = new NamedEntry[1];
        // There is one entry per target id, so several objects pointing at the same target share
        // it.
        if (!PathUtils.tryGetValue(references, objId, var)) {
            ref = new NamedEntry();
            Scene relScene = null;
            if (obj instanceof SceneObject) {
                relScene = ((SceneObject) obj).scene;
            }
            if (relScene == null)
                relScene = this.scene;
            // An unnamed owning scene is renamed on the scene object itself before its name is
            // used as the document path.
            if (relScene.getName() == null || relScene.getName().length() == 0)
                relScene.setName("My Scene");
            ref.value = relScene.getName();
            ref.size = objId;
            ref.kind = "Internal";
            // Names are numbered by insertion, so the first entry is Reference_1.
            ref.name = "Reference_" + (references.size() + 1);
            ref.label = FbxUtil.qualify(FbxUtil.typeOf(target).getGroupName(), target.getName());
            references.put(objId, ref);
        } else
            ref = var[0];
        return ref;
    }

    private void writeDefinitions(FbxWriter writer) throws IOException {
        Closeable cds = writer.beginProperty("Definitions");
        try {
            writer.beginBlock();
            HashMap<String, TypeStats> registry = this.typeStats;
            writer.writeProperty("Version", 100);
            // Starts at 1 for the GlobalSettings entry written below; for example, 3 nodes and 2
            // meshes give a Count of 6.
            int sum = 1;
            for (Map.Entry<String, TypeStats> pair : registry.entrySet()) {
                sum += pair.getValue().count;
            }
            writer.writeProperty("Count", sum);
            Closeable cds2 = writer.beginProperty("ObjectType");
            try {
                writer.writeString("GlobalSettings");
                writer.beginBlock();
                writer.writeProperty("Count", 1);
                writer.endBlock();
            } finally {
                try {
                    cds2.close();
                } catch (Exception e) {
                }
            }
            for (Map.Entry<String, TypeStats> pair : registry.entrySet()) {
                // Groups with no counted objects are left out.
                if (pair.getValue().count == 0)
                    continue;
                writer.beginNode("ObjectType");
                writer.writeString(pair.getKey());
                writer.beginBlock();
                writer.writeProperty("Count", pair.getValue().count);
                for (Map.Entry<String, A3DObject> objPair : pair.getValue().objects.entrySet()) {
                    // Each cached template object is read for its default values, and a
                    // PropertyTemplate is written only when it yields any.
                    PropertyWriter pWriter = new PropertyWriter(ExportContext.this, objPair.getValue(), ValueKind.DEFAULT_VALUE);
                    pWriter.collectProperties();
                    if (pWriter.hasProperties()) {
                        writer.beginNode("PropertyTemplate");
                        writer.writeString(objPair.getKey());
                        writer.beginBlock();
                        pWriter.writeProperties();
                        writer.endBlock();
                        writer.endProperty();
                    }
                }
                writer.endBlock();
                writer.endProperty();
            }
            writer.endBlock();
        } finally {
            try {
                cds.close();
            } catch (Exception e) {
            }
        }
    }

    private void writeDocuments(Scene scene, FbxWriter writer) throws IOException {
        Closeable cds = writer.beginProperty("Documents");
        try {
            writer.beginBlock();
            // One for the scene passed in plus one for each queued scene.
            writer.writeProperty("Count", this.pendingScenes.size() + 1);
            Closeable cds2 = writer.beginProperty("Document");
            try {
                writer.writeLong(getObjectId(scene));
                writer.writeString(scene.getName());
                writer.writeString("Scene");
                writer.beginBlock();
                writeFlaggedProperties(writer, scene, ValueKind.ALL_VALUE);
                // The main document points at the root node's reserved id 0.
                writer.writeProperty("RootNode", 0L);
                writer.endBlock();
            } finally {
                try {
                    cds2.close();
                } catch (Exception e) {
                }
            }

            for (Scene subScene : this.pendingScenes) {
                Closeable cds3 = writer.beginProperty("Document");
                try {
                    writer.writeLong(getObjectId(subScene));
                    writer.writeString(subScene.getName());
                    writer.writeString("Scene");
                    writer.beginBlock();
                    writeFlaggedProperties(writer, subScene, ValueKind.ALL_VALUE);
                    // Sub-scene documents carry their own SceneInfo; for the main scene it sits in
                    // the header instead.
                    writeSceneInfo(writer, subScene.getAssetInfo());
                    writer.endBlock();
                } finally {
                    try {
                        cds3.close();
                    } catch (Exception e) {
                    }
                }
            }

            writer.endBlock();
        } finally {
            try {
                cds.close();
            } catch (Exception e) {
            }
        }
    }

    private void writeSceneInfo(FbxWriter writer, AssetInfo asset) throws IOException {
        writer.beginNode("SceneInfo");
        writer.writeString(FbxUtil.qualify("SceneInfo", "GlobalInfo"));
        writer.writeString("UserData");
        writer.beginBlock();
        writer.writeProperty("Type", "UserData");
        writer.writeProperty("Version", 100);
        // The thumbnail block is written only when the asset has one.
        if (asset.thumbnail != null)
            writeThumbnail(writer, asset.thumbnail);
        writer.beginNode("MetaData");
        writer.beginBlock();
        writer.writeProperty("Version", 100);
        writer.writeProperty("Title", asset.getTitle());
        writer.writeProperty("Subject", asset.getSubject());
        writer.writeProperty("Author", asset.getAuthor());
        writer.writeProperty("Keywords", asset.getKeywords());
        writer.writeProperty("Revision", asset.getRevision());
        writer.writeProperty("Comment", asset.getComment());
        writer.endBlock();
        writer.endProperty();
        // After the fixed metadata, only the asset's changed properties are written.
        writeProperties(writer, asset);
        writer.endBlock();
        writer.endProperty();
    }

    private void writeThumbnail(FbxWriter writer, TextureData thumb) throws IOException {
        TypeKey typeKey = new TypeKey("Thumbnail", "");

        // The handler registered under the Thumbnail type key must be a ThumbnailSerializer, or
        // the cast below fails.
        FormatHandler handler = FbxUtil.getHandler(typeKey);
        ThumbnailSerializer ts;
        ts = (ThumbnailSerializer) handler;
        writer.beginNode("Thumbnail");
        writer.beginBlock();
        ts.writeThumbnail(this, thumb, writer);
        writer.endBlock();
        writer.endProperty();
    }

    final A3DObject getOrCreateObject(A3DObject obj, TypeKey type) {
        // Returns null, creating nothing, for the root node or an unknown type.
        if (typeStats == null || obj == rootNode || type == null)
            return null;
        obj.getClass();
        TypeStats stats;
        TypeStats[] var = new TypeStats[1];
        if (!PathUtils.tryGetValue(typeStats, type.getGroupName(), var)) {
            stats = new TypeStats();
            typeStats.put(type.getGroupName(), stats);
        } else
            stats = var[0];

        A3DObject cache;
        A3DObject[] cached = new A3DObject[1];
        // Templates are keyed by FBX type name inside a group, so different classes in one group
        // each get their own template.
        String typeName = typeRegistry.getTypeName(obj);
        if (!PathUtils.tryGetValue(stats.objects, typeName, cached)) {
            FormatHandler handler = FbxUtil.getHandler(type);
            // A scratch scene: a template object must not join the scene being saved.
            cache = handler.createObject(new Scene(), type, "");
            stats.objects.put(typeName, cache);
        } else
            cache = cached[0];
        return cache;
    }

    /**
     * Lookup only: unlike getOrCreateObject it never creates a group or template, and returns null
     * when either is missing.
     */
    final A3DObject findObject(A3DObject obj) {
        TypeKey type = FbxUtil.typeOf(obj);
        TypeStats[] var = new TypeStats[1];
        A3DObject[] cached = new A3DObject[1];
        if (type == null)
            return null;
        String typeName = typeRegistry.getTypeName(obj);
        if (!PathUtils.tryGetValue(typeStats, type.getGroupName(), var))
            return null;

        TypeStats stats = var[0];
        if (!PathUtils.tryGetValue(stats.objects, typeName, cached))
            return null;
        return cached[0];
    }

    private boolean writeChangedProperties(FbxWriter writer, A3DObject obj, HashMap<String, Object> cached) throws IOException {
        // Writes only the values that differ, comparing against the optional cache of earlier
        // values.
        return writePropertyValues(obj, ValueKind.CHANGED_VALUE, cached);
    }

    final boolean writeProperties(FbxWriter writer, A3DObject obj) throws IOException {
        return writeChangedProperties(writer, obj, null);
    }

    private boolean writePropertyValues(A3DObject obj, ValueKind vk, HashMap<String, Object> cached) throws IOException {
        PropertyWriter writer = new PropertyWriter(this, obj, vk, cached);
        // PropertyWriter gathers the values of the requested kind, writes them and returns its
        // result.
        return writer.prepareAndWrite();
    }

    final boolean writeFlaggedProperties(FbxWriter writer, A3DObject obj, ValueKind vk) throws IOException {
        return writePropertyValues(obj, vk, null);
    }

    final void updateStopTime(AnimationClip clip, double max) {
        ClipStop clipStop;
        ClipStop[] var = new ClipStop[1];
        // Clips not registered by collectObjects are ignored, and the stored stop only grows:
        // reports of 1.5 and then 1.0 leave 1.5.
        if (PathUtils.tryGetValue(clipStops, clip, var)) {
            clipStop = var[0];
            if (max > clipStop.stop) {
                clipStop.stop = max;
            }
        }
    }

}

package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

final class FbxSceneReader {
    private FbxReaderBase context;

    public final FbxReaderBase getContext() {
        return this.context;
    }

    private Scene scene;

    public final Scene getScene() {
        return this.scene;
    }

    private FbxNameMapperBase versionInfo;

    public final FbxNameMapperBase getVersionInfo() {
        return this.versionInfo;
    }

    private FbxLoadOptions loadOptions;
    private FbxGlobalSettings globalSettings;

    public final FbxGlobalSettings getGlobalSettings() {
        return this.globalSettings;
    }

    SceneBuilder formatHandler;
    private HashMap<String, NamedEntry> references = new HashMap<String, NamedEntry>();
    private HashMap<Long, FbxObjectEntry> objectsById = new HashMap<Long, FbxObjectEntry>();

    public FbxSceneReader(FbxReaderBase context, Scene scene, LoadOptions loadOptions, SceneBuilder formatHandler) {
        this.context = context;
        this.scene = scene;
        // The root node takes id 0 before any object is read, and assignObjectId keeps any id that
        // is not -1, so connections that name id 0 resolve to the root node.
        scene.rootNode._objectId = 0;
        this.loadOptions = IOConfig.resolve(FbxLoadOptions.fbxLoadOptionsFactory, loadOptions);
        this.formatHandler = formatHandler;
    }

    final HashMap<String, FbxObjectEntry> objectsByName = new HashMap<String, FbxObjectEntry>();
    HashMap<String, byte[]> embeddedData = new HashMap<String, byte[]>();

    /**
     * Objects that reach registration without an id from the file are numbered from here upward:
     * the first gets 12288, the next 12289, and so on.
     */
    private long nextObjectId = 0x3000;

    /**
     * Reads the top-level sections in file order. The header must come before Objects, Connections
     * and anything that loads properties, because those read versionInfo, which is only set from
     * FBXVersion.
     */
    public final void readDocument() throws IOException {
        PropertyReader document = this.context.readRoot();
        byte readFlags = 0;
        Enumerator tokens = document.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String tokenName = token.getName();
            if ("FBXHeaderExtension".equals(tokenName)) {
                Enumerator headerTokens = token.enumerator();
                while (headerTokens.moveNext()) {
                    PropertyReader headerToken = (PropertyReader) headerTokens.getCurrent();

                    String name = headerToken.getName();
                    if ("FBXVersion".equals(name)) {
                        Version version = FbxUtil.toVersion(headerToken.getInt(0));
                        // The version handler is chosen once per file, and property templates and
                        // the connection format depend on it.
                        this.versionInfo = FbxUtil.findVersionHandler(version);
                        this.context.setRegistry(this.versionInfo);
                        if (this.versionInfo == null) {
                            throw new ImportException("Unsupported FBX version " + version);
                        }
                    } else if ("CreationTimeStamp".equals(name)) {
                        parseCreationTime(headerToken);
                        // todo: assign asset info?
                    } else if ("CurrentCameraResolution".equals(name)) {
                        this.readCameraResolution(headerToken);
                    } else if ("SceneInfo".equals(name)) {
                        this.readSceneInfo(this.scene, headerToken);
                    } else if ("OtherFlags".equals(name)) {
                        Enumerator flagTokens = headerToken.enumerator();
                        while (flagTokens.moveNext()) {
                            flagTokens.getCurrent();
                        }
                    }
                }

                Node rootNode = this.scene.rootNode;
                FormatHandler modelHandler = FbxUtil.getHandler(new TypeKey("Model", ""));
                this.context.endHeader();
                // Registers the root node under both "Model::Scene" and its unqualified form, so
                // connections by name can target the scene root.
                this.registerObject(rootNode, modelHandler, FbxUtil.qualify("Model", "Scene"));
                // Bit 1 marks the header, bit 2 Objects and bit 4 Connections.
                readFlags |= 1;
            } else if ("GlobalSettings".equals(tokenName)) {
                this.readGlobalSettings(token);
            } else if ("Documents".equals(tokenName)) {
                this.readDocuments(token);
            } else if ("Document".equals(tokenName)) {
                this.readDocumentName(token);
            } else if ("References".equals(tokenName)) {
                this.readReferences(token);
            } else if ("Definitions".equals(tokenName)) {
                this.readDefinitions(token);
            } else if ("Objects".equals(tokenName)) {
                this.readObjects(token);
                readFlags |= 2;
            } else if ("Connections".equals(tokenName)) {
                // Version 6100 files link objects by name, and later versions link them by numeric
                // id.
                if (this.versionInfo.version == 6100) {
                    this.readConnectionsByName(token);
                } else {
                    this.readConnectionsById(token);
                }
                readFlags |= 4;
            } else if ("Relations".equals(tokenName)) {
                this.readRelations(token);
            } else if ("Takes".equals(tokenName)) {
                this.readTakes(token);
            } else if ("FileId".equals(tokenName)) {
                this.context.readFileId();
            } else if ("CreationTime".equals(tokenName)) {
            } else if ("Creator".equals(tokenName)) {
            } else if ("Embedding".equals(tokenName)) {
                this.readEmbedding(token);
            } else if ("Version5".equals(tokenName)) {
                this.readVersion5Settings(token);
            } else if ("ObjectData".equals(tokenName)) {
                this.readObjectData(token);
            } else if ("ModelDefaultSettingsSection".equals(tokenName)) {
                this.readModelDefaultSettings(token);
            } else if ("HierarchyView".equals(tokenName)) // unknown types
            {
                // The children are consumed so the reader moves past this section without building
                // anything from it.
                token.consumeChildren();
            } else {
                throw new ImportException(String.format("Failed to import FBX file, unexpected top object '%s'", token.getName()));
            }
        }
        // Only the header and Objects are required. A file without Connections still loads, with
        // its objects left unlinked.
        if ((readFlags & 3) != 3) {
            throw new ImportException("Malformed FBX file, incorrect file structure");
        }
        String appName = scene.getAssetInfo().getApplicationName();
        // For files exported by Blender's FBX IO, materials with shininess or reflection textures are converted to PBR materials.
        if (this.loadOptions.getCompatibleMode() && appName != null && (appName.contains("Blender")) && appName.contains("FBX IO")) {
            // Shared across every visited node, so each source material is converted at most once
            // and nodes that shared it keep sharing the converted one.
            HashMap<Material, Material> replacedMaterials = new HashMap<Material, Material>();
            final Material[] value = new Material[1];
            this.scene.getRootNode().accept(new NodeVisitor() {
                @Override
                public final boolean call(Node node) {
                    if (!node.hasMaterials()) {
                        return true;
                    }
                    for (int i = 0; i < node.getMaterials().size(); i++) {
                        Material mat = node.getMaterials().get(i);
                        Material newMat = null;
                        if (!RuntimeHelper.tryGetValue(replacedMaterials, mat, value)) {
                            newMat = value[0];
                            TextureBase albedo = mat.getTexture("ShininessExponent");
                            TextureBase roughness = mat.getTexture("ReflectionFactor");
                            if (albedo != null || roughness != null) { // convert material
                                newMat = PbrMaterial.fromMaterial(mat);
                                newMat.setTexture("MetallicRoughness", albedo);

                                replacedMaterials.put(mat, newMat);
                            }
                        } else {
                            newMat = value[0];
                        }
                        if (newMat != null) {
                            // replace material
                            node.getMaterials().set(i, newMat);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Filename and Content must appear before Consumers within an entry: each consumer texture
     * gets whatever name and bytes have been read so far, which may still be null. Consumer ids
     * resolve through findObject, so Objects must be read before Embedding.
     */
    private void readEmbedding(PropertyReader f) {
        List<String> consumers = new ArrayList<String>();
        Enumerator embedTokens = f.enumerator();
        while (embedTokens.moveNext()) {
            PropertyReader embedToken = (PropertyReader) embedTokens.getCurrent();
            String attached = null;
            byte[] content = null;
            consumers.clear();
            Enumerator embedProperties = embedToken.enumerator();
            while (embedProperties.moveNext()) {
                PropertyReader embedProperty = (PropertyReader) embedProperties.getCurrent();
                String propName = embedProperty.getName();
                if ("Filename".equals(propName)) {
                    attached = embedProperty.getString(0);
                } else if ("Original".equals(propName)) {
                    embedProperty.getString(0);
                } else if ("Content".equals(propName)) {
                    Enumerator contentProperties = embedProperty.enumerator();
                    while (contentProperties.moveNext()) {
                        PropertyReader contentProperty = (PropertyReader) contentProperties.getCurrent();
                        if ("BinaryData".equals(contentProperty.getName())) {
                            content = contentProperty.getBytes(0);
                        }
                    }
                } else if ("Consumers".equals(propName)) {
                    Enumerator consumerProperties = embedProperty.enumerator();
                    while (consumerProperties.moveNext()) {
                        PropertyReader consumerProperty = (PropertyReader) consumerProperties.getCurrent();
                        A3DObject consumer = findObject(Long.valueOf(consumerProperty.getLong(0)));
                        Texture texture = consumer instanceof Texture ? (Texture) consumer : null;
                        // Consumers that are missing, or that are not textures, are skipped.
                        if (texture != null) {
                            texture.setContent(content);
                            texture.setFileName(attached);
                        }
                    }
                }
            }
        }
    }

    private static void readModelDefaultSettings(PropertyReader f) {
        Enumerator properties = f.enumerator();
        while (properties.moveNext()) {
            PropertyReader property = (PropertyReader) properties.getCurrent();
            String propName = property.getName();
            if ("Version".equals(propName)) {
            }
        }
    }

    private void readSceneInfo(Scene scene, PropertyReader f) throws IOException {
        AssetInfoSerializer info = (AssetInfoSerializer) FbxUtil.getHandler(new TypeKey("SceneInfo", "UserData"));
        info.readChildren(this, scene.getAssetInfo(), f);
    }

    /**
     * Fields missing from the stamp stay 0. Calendar months are zero-based, so Month 3 becomes 2
     * (March). A missing Month gives -1, which a lenient Calendar rolls back to December of the
     * year before. Any exception falls back to the current time.
     */
    private static Calendar parseCreationTime(PropertyReader headerToken) {
        int year = 0, month = 0, day = 0, hour = 0, minute = 0, sec = 0, millis = 0;
        Enumerator tsTokens = headerToken.enumerator();
        while (tsTokens.moveNext()) {
            PropertyReader tsToken = (PropertyReader) tsTokens.getCurrent();
            String name = tsToken.getName();
            if ("Year".equals(name)) {
                year = tsToken.getInt(0);
            } else if ("Month".equals(name)) {
                month = tsToken.getInt(0);
            } else if ("Day".equals(name)) {
                day = tsToken.getInt(0);
            } else if ("Hour".equals(name)) {
                hour = tsToken.getInt(0);
            } else if ("Minute".equals(name)) {
                minute = tsToken.getInt(0);
            } else if ("Second".equals(name)) {
                sec = tsToken.getInt(0);
            } else if ("Millisecond".equals(name)) {
                millis = tsToken.getInt(0);
            }
        }
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day, hour, minute, sec);
            cal.set(Calendar.MILLISECOND, millis);
            return cal;
        } catch (Exception e) {
            return Calendar.getInstance();
        }
    }

    /**
     * Each Properties70 or Properties60 block builds a fresh settings object, so a later block
     * replaces the settings read from an earlier one.
     */
    private void readGlobalSettings(PropertyReader f) {
        Enumerator globalSettingsTokens = f.enumerator();
        while (globalSettingsTokens.moveNext()) {
            PropertyReader globalSettingsToken = (PropertyReader) globalSettingsTokens.getCurrent();
            String globalSettingPropertyName = globalSettingsToken.getName();
            if ("Properties70".equals(globalSettingPropertyName) || "Properties60".equals(globalSettingPropertyName)) {
                globalSettings = new FbxGlobalSettings("");
                // Loaded with no type handler, so every property goes through
                // FbxUtil.applyProperty.
                loadProperties(globalSettings, globalSettingsToken, null);
                scene.getRootNode().setAssetInfo(new AssetInfo());
                globalSettings.readGlobalSettings(this.loadOptions, scene.getAssetInfo());
                continue;
            }

        }
    }

    private void readDocuments(PropertyReader f) throws IOException {
        // The first Document becomes the main scene, and every later one becomes a child scene in
        // the main scene's library.
        boolean defaultDoc = true;
        FormatHandler sceneHandler = FbxUtil.getHandler(new TypeKey("Document", ""));
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            if ("Document".equals(token.getName())) {
                if (defaultDoc) {
                    this.scene._objectId = token.getLong(0);
                    this.scene.setName(token.getString(1));
                    Enumerator documentTokens = token.enumerator();
                    while (documentTokens.moveNext()) {
                        PropertyReader documentToken = (PropertyReader) documentTokens.getCurrent();
                        String documentPropertyName = documentToken.getName();
                        if ("Properties70".equals(documentPropertyName) || "Properties60".equals(documentPropertyName)) {
                            this.loadProperties(this.scene, documentToken, null);
                        } else if ("RootNode".equals(documentPropertyName)) {
                            // The root node's id can change here, so the scene and root are
                            // registered again below under the ids read from the file.
                            this.scene.getRootNode()._objectId = documentToken.getLong(0);
                        }
                    }

                    defaultDoc = false;
                    this.registerObject(this.scene, sceneHandler, this.scene.getName());
                    this.registerObject(this.scene.rootNode, FbxUtil.getHandler(new TypeKey("Model", "")),
                            FbxUtil.qualify("Model", "Scene"));
                } else {
                    Scene child = new Scene(null, token.getString(1));
                    child.scene = this.scene;
                    child._objectId = token.getLong(0);
                    Enumerator documentTokens = token.enumerator();
                    while (documentTokens.moveNext()) {
                        PropertyReader documentToken = (PropertyReader) documentTokens.getCurrent();
                        String documentPropertyName = documentToken.getName();
                        if ("Properties70".equals(documentPropertyName) || "Properties60".equals(documentPropertyName)) {
                            this.loadProperties(child, documentToken, null);
                        } else if ("SceneInfo".equals(documentPropertyName)) {
                            this.readSceneInfo(child, documentToken);
                        }
                    }
                    this.scene.getLibrary().add(child);
                    // Child scenes are registered by id, so Objects entries with a "Doc" relation
                    // can find them and store their objects in that scene's library.
                    this.registerObject(child, sceneHandler, child.getName());
                }
            }
        }
    }

    private void readReferences(PropertyReader f) {
        Enumerator refTokens = f.enumerator();
        while (refTokens.moveNext()) {
            PropertyReader refs = (PropertyReader) refTokens.getCurrent();
            String refType = refs.getName();
            if ("Reference".equals(refType)) {
                NamedEntry entry = new NamedEntry();
                entry.name = refs.getString(0);
                entry.kind = refs.getString(1);
                Enumerator propertyTokens = refs.enumerator();
                while (propertyTokens.moveNext()) {
                    PropertyReader properties = (PropertyReader) propertyTokens.getCurrent();
                    String refProperty = properties.getName();
                    if ("Object".equals(refProperty)) {
                        entry.size = properties.getLong(0);
                        entry.label = properties.getString(1);
                    } else if ("DocumentPath".equals(refProperty)) {
                        entry.value = properties.getString(0);
                    }
                }
                // Keyed by reference name; a later reference with the same name replaces the
                // earlier one. readObjects looks these up for "ReferenceTo" relations.
                references.put(entry.name, entry);
            } else {
                refs.consumeChildren();
            }
        }
    }

    /**
     * Only Blob entries inside PropertyTemplate/Properties70 have their children consumed here,
     * and the other entries are only enumerated. Cancellation is checked once per ObjectType.
     */
    private void readDefinitions(PropertyReader f) {
        // Property templates whose type is "Blob" have their children skipped
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String _name = token.getName();
            if (_name.equals("ObjectType")) {
                Enumerator tokens2 = token.enumerator();
                while (tokens2.moveNext()) {
                    PropertyReader token2 = (PropertyReader) tokens2.getCurrent();
                    String _propName = token2.getName();
                    if (_propName.equals("PropertyTemplate")) {
                        Enumerator tokens3 = token2.enumerator();
                        while (tokens3.moveNext()) {
                            PropertyReader token3 = (PropertyReader) tokens3.getCurrent();
                            String _propName3 = token3.getName();
                            if (RuntimeHelper.isEqual(_propName3, "Properties70")) {
                                Enumerator tokens4 = token3.enumerator();
                                while (tokens4.moveNext()) {
                                    PropertyReader token4 = (PropertyReader) tokens4.getCurrent();
                                    if ("Blob".equals(token4.getString(1))) {
                                        token4.consumeChildren();
                                    }
                                }
                            }
                        }
                    }
                }

                Cancellation.checkCancelled(loadOptions.cancellationToken);
            }
        }
    }

    private void readObjects(PropertyReader f) throws IOException {
        // Index of the object name in each entry. In 6100 the name is at 0 and the subtype at 1,
        // and in later versions the name is at 1 and the subtype at 2.
        int part2 = 1;
        if (this.versionInfo.version == 6100) {
            part2 = 0;
        }
        int part3 = part2 + 1;
        NamedEntry[] entry = new NamedEntry[1];
        FbxObjectEntry[] objRef = new FbxObjectEntry[1];
        FbxObjectEntry[] docRef = new FbxObjectEntry[1];
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            Cancellation.checkCancelled(loadOptions.cancellationToken);
            if ("GlobalSettings".equals(token.getName())) {
                this.readGlobalSettings(token);
                continue;
            }
            TypeKey sig;
            FormatHandler objTypeHandler;
            // The handler is picked by the pair of token name and subtype, and it both builds the
            // object and links it later in Connections.
            sig = new TypeKey(token.getName(), token.getString(part3));
            objTypeHandler = FbxUtil.getHandler(sig);
            A3DObject node = objTypeHandler.readObject(this, token);
            if (node != null) {
                this.registerObject(node, objTypeHandler, token.getString(part2));
                // Per Document, we need to use different library to save
                // objects.
                if (!(node instanceof Marker)) {
                    List<A3DObject> lib = this.scene.getLibrary();
                    // A relation is read only when the entry has more than four values: the
                    // relation kind is at index 3 and its argument at index 4.
                    if (token.getCount() > 4) {
                        String relation = token.getString(3);
                        if ("ReferenceTo".equals(relation)) {
                            String refName = token.getString(4);
                            // If the reference name or its target id is unknown, the loop moves on
                            // at once, so the object stays registered but is not added to any
                            // library.
                            if (!RuntimeHelper.tryGetValue(this.references, refName, entry)) {
                                continue;
                            }

                            NamedEntry previous = entry[0];
                            new FbxObjectEntry();
                            // The reference's Object entry stores the target's id in "size".
                            if (!RuntimeHelper.tryGetValue(this.objectsById, previous.size, objRef)) {
                                continue;
                            }
                            A3DObject target = objRef[0].node;
                            Property dynProp = node.getProperties().getProperty("fbx:ReferenceTo");
                            // The dynamic property is created once per object and flagged with 1,
                            // and later it only has its value replaced.
                            if (dynProp == null) {
                                Property created = new DynamicProperty(node, "fbx:ReferenceTo");
                                dynProp = created;
                                created.kind |= 1;
                                node.getProperties().addProperty(dynProp);
                            }
                            dynProp.setValue(target);
                        } else if ("Doc".equals(relation)) {
                            long docId = token.getLong(4);
                            Scene parent = null;
                            new FbxObjectEntry();
                            // If the document id is unknown, the object falls back to the main
                            // scene's library.
                            if (RuntimeHelper.tryGetValue(this.objectsById, docId, docRef)) {
                                parent = (Scene) docRef[0].node;
                                lib = parent.getLibrary();
                            }

                        } else {
                            // Any relation other than ReferenceTo or Doc aborts the import.
                            throw new ImportException("Malformed FBX file.");
                        }
                    }
                    lib.add(node);
                }
            }
        }
    }

    /**
     * Connection layouts: OO is (src, dst); PO is (dst, dstPort, src); OP is (src, dst, dstPort);
     * PP is (src, srcPort, dst, dstPort). An unknown kind aborts the import.
     */
    private void readConnectionsByName(PropertyReader f) {
        FbxObjectEntry[] objRef1 = new FbxObjectEntry[1];
        FbxObjectEntry[] objRef2 = new FbxObjectEntry[1];
        Enumerator connections = f.enumerator();
        while (connections.moveNext()) {
            PropertyReader conn = (PropertyReader) connections.getCurrent();
            Cancellation.checkCancelled(loadOptions.cancellationToken);
            String attrType = conn.getString(0);
            String srcPort = null, dstPort = null;
            String srcId, dstId;
            if ("OO".equals(attrType)) {
                srcId = conn.getString(1);
                dstId = conn.getString(2);
            } else if ("PO".equals(attrType)) {
                dstId = conn.getString(1);
                dstPort = conn.getString(2);
                srcId = conn.getString(3);
            } else if ("OP".equals(attrType)) {
                srcId = conn.getString(1);
                dstId = conn.getString(2);
                dstPort = conn.getString(3);
            } else if ("PP".equals(attrType)) {
                srcId = conn.getString(1);
                srcPort = conn.getString(2);
                dstId = conn.getString(3);
                dstPort = conn.getString(4);
            } else {
                throw new UnsupportedOperationException("Not implemented relationship " + attrType);
            }

            new FbxObjectEntry();
            new FbxObjectEntry();

            // Connections with a null name, or with an endpoint that was never registered, are
            // skipped silently.
            boolean found = srcId != null && dstId != null;
            found = found && RuntimeHelper.tryGetValue(this.objectsByName, srcId, objRef1);
            FbxObjectEntry src = objRef1[0];
            if (found && RuntimeHelper.tryGetValue(this.objectsByName, dstId, objRef2)) {
                FbxObjectEntry dst = objRef2[0];
                // The destination's handler performs the link, so the behavior depends on the
                // destination type.
                dst.handler.linkObjects(this, src.node, srcPort, dst.node, dstPort);
            }
        }
    }

    /**
     * Same layouts as readConnectionsByName, but the endpoints are numeric ids.
     */
    private void readConnectionsById(PropertyReader f) {
        FbxObjectEntry[] objRef1 = new FbxObjectEntry[1];
        FbxObjectEntry[] objRef2 = new FbxObjectEntry[1];
        Enumerator connections = f.enumerator();
        while (connections.moveNext()) {
            PropertyReader conn = (PropertyReader) connections.getCurrent();
            Cancellation.checkCancelled(loadOptions.cancellationToken);
            String attrType = conn.getString(0);
            String srcPort = null, dstPort = null;
            long srcId, dstId;
            if ("OO".equals(attrType)) {
                srcId = conn.getLong(1);
                dstId = conn.getLong(2);
            } else if ("PO".equals(attrType)) {
                dstId = conn.getLong(1);
                dstPort = conn.getString(2);
                srcId = conn.getLong(3);
            } else if ("OP".equals(attrType)) {
                srcId = conn.getLong(1);
                dstId = conn.getLong(2);
                dstPort = conn.getString(3);
            } else if ("PP".equals(attrType)) {
                srcId = conn.getLong(1);
                srcPort = conn.getString(2);
                dstId = conn.getLong(3);
                dstPort = conn.getString(4);
            } else {
                throw new UnsupportedOperationException("Not implemented relationship " + attrType);
            }

            new FbxObjectEntry();
            new FbxObjectEntry();

            boolean found = RuntimeHelper.tryGetValue(this.objectsById, srcId, objRef1);
            FbxObjectEntry src = objRef1[0];
            // Connections with an endpoint that was never registered are skipped silently.
            if (found && RuntimeHelper.tryGetValue(this.objectsById, dstId, objRef2)) {
                FbxObjectEntry dst = objRef2[0];
                dst.handler.linkObjects(this, src.node, srcPort, dst.node, dstPort);
            }
        }
    }

    private void readTakes(PropertyReader f) throws IOException {
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String typeName = token.getName();
            if ("Current".equals(typeName)) {
                // The current clip is chosen by name, which may give null if no clip by that name
                // exists.
                scene.setCurrentAnimationClip(scene.getAnimationClip(token.getString(0)));
            } else {
                // Only "Current" and "Take" children are accepted here. Anything else throws.
                if (!"Take".equals(typeName))
                    throw new UnsupportedOperationException();
                Enumerator takes = token.enumerator();
                while (takes.moveNext()) {
                    PropertyReader take = (PropertyReader) takes.getCurrent();
                    String name = take.getName();
                    if ("Thumbnail".equals(name)) {
                        ThumbnailSerializer serializer = (ThumbnailSerializer) FbxUtil.getHandler(new TypeKey("Thumbnail", ""));
                        TextureData data = (TextureData) serializer.readObject(this, take);
                        // todo: register thumbnail here
                    } else if ("FileName".equals(name)) {
                        // todo: metadata
                    } else if ("LocalTime".equals(name)) {
                        // todo: metadata
                    } else if ("ReferenceTime".equals(name)) {
                        // todo: metadata
                    } else if ("Model".equals(name)) {
                        String node = take.getString(0);
                        A3DObject target = null;
                        new FbxObjectEntry();
                        FbxObjectEntry[] objRef = new FbxObjectEntry[1];

                        // The target stays null when the model name was not registered, but its
                        // channels are still read.
                        if (RuntimeHelper.tryGetValue(this.objectsByName, node, objRef)) {
                            target = objRef[0].node;
                        }
                        // Holds the path of nested channel names from the outermost channel to the
                        // one being read. The push and pop around each recursive call keep it
                        // balanced, so reading "T" then "X" gives ["T", "X"] inside X.
                        Stack<String> channel = new Stack<String>();
                        Enumerator modelTokens = take.enumerator();
                        while (modelTokens.moveNext()) {
                            PropertyReader modelToken = (PropertyReader) modelTokens.getCurrent();
                            String key = modelToken.getName();
                            if ("Version".equals(key)) {
                            } else if ("Channel".equals(key)) {
                                channel.push(modelToken.getString(0));
                                readAnimationChannel(modelToken, target, channel);
                                channel.pop();
                            } else {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nested channels recurse with the same target and path stack.
     */
    private void readAnimationChannel(PropertyReader f, A3DObject target, Stack<String> channel) {
        Object defaultValue = null;
        Integer keyCount = 0;
        Enumerator modelTokens = f.enumerator();
        while (modelTokens.moveNext()) {
            PropertyReader modelToken = (PropertyReader) modelTokens.getCurrent();
            String key = modelToken.getName();
            if ("Version".equals(key)) {
            } else if ("Channel".equals(key)) {
                channel.push(modelToken.getString(0));
                readAnimationChannel(modelToken, target, channel);
                channel.pop();
            } else if ("Default".equals(key)) {
                defaultValue = modelToken.getDouble(0);
                this.context.setAttribute("DefaultValueCount", modelToken.getCount());
            } else if ("KeyVer".equals(key)) {
            } else if ("KeyCount".equals(key)) {
                keyCount = modelToken.getInt(0);
                // KeyCount is published on the reader before the Key entry is read and is cleared
                // after it, so it only applies to the keys of this channel.
                this.context.setAttribute("KeyCount", keyCount);
            } else if ("Color".equals(key)) {
            } else if ("Key".equals(key)) {
                Object o = modelToken.getValue(0);
                this.context.setAttribute("KeyCount", null);
            } else {
            }
        }
    }

    /**
     * Strings are looked up by name (qualified or unqualified) and long-like values by id. Any
     * other type, or a miss, gives null.
     */
    public final A3DObject findObject(Object id) {
        new FbxObjectEntry();
        FbxObjectEntry[] objRef = new FbxObjectEntry[1];
        FbxObjectEntry[] objRef1 = new FbxObjectEntry[1];
        if (id instanceof String) {
            String key = (String) id;
            return RuntimeHelper.tryGetValue(this.objectsByName, key, objRef) ? objRef[0].node : null;
        } else if (RuntimeHelper.isLong(id)) {
            long key2 = RuntimeHelper.toLong(id);
            return RuntimeHelper.tryGetValue(this.objectsById, key2, objRef1) ? objRef1[0].node : null;
        } else {
            return null;
        }
    }

    // register object into object by id/name directory
    private void registerObject(A3DObject obj, FormatHandler handler, String name) {
        // Registers the object by id, and also by both its qualified and unqualified names when it
        // has a name. A later object with the same id or name replaces the earlier entry.
        FbxObjectEntry key = new FbxObjectEntry();
        key.node = obj;
        key.handler = handler;
        objectsById.put(assignObjectId(obj), key);
        if (name != null && name.length() != 0) {
            String unqualified = FbxUtil.unqualify(name);
            objectsByName.put(name, key);
            objectsByName.put(unqualified, key);
        }
    }

    private long assignObjectId(A3DObject obj) {
        // -1 marks an object that has no id yet. Ids from the file, including the root's 0, are
        // kept.
        if (obj._objectId == -1) {
            obj._objectId = this.nextObjectId++;
        }
        return obj._objectId;
    }

    private static void applyPropertyHandlers(A3DObject o, PropertyTemplate template) {
        for (FbxPropertyInfo info : template.properties) {
            if (info.useAccessor) {
                info.writeValue(o, info.defaultValue);
            }
        }
    }

    /**
     * With a null typeHandler, every property is applied through FbxUtil.applyProperty; otherwise
     * the handler receives each record.
     */
    final void loadProperties(A3DObject obj, PropertyReader reader, FormatHandler typeHandler) {
        PropertyTemplate template = this.versionInfo.findTemplate(obj.getClass());
        // For versions 7000 through 7299, template defaults are written first through accessors,
        // so values from the file then override them.
        if (this.versionInfo.version < 7300 && this.versionInfo.version >= 7000) {
            applyPropertyHandlers(obj, template);
        }
        FbxPropertyRecord current = new FbxPropertyRecord(this.versionInfo, template);
        Enumerator properties = reader.enumerator();
        while (properties.moveNext()) {
            current.parse((PropertyReader) properties.getCurrent());
            // Records with no property name are skipped.
            if (current.propertyName == null || current.propertyName.length() == 0) {
                continue;
            }
            if (typeHandler != null) {
                typeHandler.readMetadata(this, obj, current);
            } else {
                FbxUtil.applyProperty(obj, current, true, this.versionInfo);
            }
        }
    }

    // unsupported sections
    private static void throwUnsupportedSection() throws ImportException {
        throw new ImportException("Cannot import this fbx file, unsupported sections in this document found.");
    }

    // ObjectData
    private void readObjectData(PropertyReader f) throws ImportException {
        // An empty ObjectData section is accepted; any child aborts the import.
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            tokens.getCurrent();
            throwUnsupportedSection();
        }
    }

    // Document/Name
    private void readDocumentName(PropertyReader f) {
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String _name = token.getName();
            if ("Name".equals(_name)) {
                this.scene.setName(token.getString(0));
            }
        }
    }

    // CurrentCameraResolution
    private void readCameraResolution(PropertyReader f) throws ImportException {
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String _name = token.getName();
            // Only these four entries are accepted, and their values are ignored. Any other entry
            // aborts the import.
            if ("CameraName".equals(_name)) {
            } else if ("CameraResolutionMode".equals(_name)) {
            } else if ("CameraResolutionW".equals(_name)) {
            } else if ("CameraResolutionH".equals(_name)) {
            } else {
                throwUnsupportedSection();

            }
        }
    }

    // Relations
    private void readRelations(PropertyReader f) throws ImportException {
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String _name = token.getName();
            if ("Constraint".equals(_name)) {
                Enumerator tokens2 = token.enumerator();
                while (tokens2.moveNext()) {
                    PropertyReader token2 = (PropertyReader) tokens2.getCurrent();
                    String _propName = token2.getName();
                    if ("Relations".equals(_propName)) {
                        Enumerator tokens3 = token2.enumerator();
                        while (tokens3.moveNext()) {
                            PropertyReader token3 = (PropertyReader) tokens3.getCurrent();
                            Enumerator tokens4 = token3.enumerator();
                            while (tokens4.moveNext()) {
                                PropertyReader token4 = (PropertyReader) tokens4.getCurrent();
                                String _name2 = token4.getName();
                                if ("Name".equals(_name2)) {
                                } else if ("State".equals(_name2)) {
                                } else if ("Mode".equals(_name2)) {
                                } else if ("Position".equals(_name2)) {
                                } else if ("Connect".equals(_name2)) {
                                    Enumerator tokens5 = token4.enumerator();
                                    while (tokens5.moveNext()) {
                                        tokens5.getCurrent();
                                    }
                                } else if ("Data".equals(_name2)) {
                                    Enumerator tokens5 = token4.enumerator();
                                    while (tokens5.moveNext()) {
                                        tokens5.getCurrent();
                                    }
                                } else if ("MultiLayer".equals(_name2)) {
                                } else if ("Properties60".equals(_name2)) {
                                } else {

                                    continue;
                                }
                            }
                        }
                        continue;
                    }

                }

            } else if ("Folder".equals(_name)) {
                Enumerator tokens3 = token.enumerator();
                while (tokens3.moveNext()) {
                    tokens3.getCurrent();
                }
            }
            Enumerator tokens2 = token.enumerator();
            while (tokens2.moveNext()) {
                tokens2.getCurrent();
                throwUnsupportedSection();
            }
        }
    }

    private void readVersion5Settings(PropertyReader f) throws ImportException {
        Enumerator tokens = f.enumerator();
        while (tokens.moveNext()) {
            PropertyReader token = (PropertyReader) tokens.getCurrent();
            String _name = token.getName();
            // The children of these known sections are drained without being used. Any other
            // section aborts the import.
            if ("AmbientRenderSettings".equals(_name) || "FogOptions".equals(_name) || "Settings".equals(_name)
                    || "GroupManager".equals(_name) || "RendererTools".equals(_name) || "AudioInput".equals(_name)
                    || "KEEPACTIVE".equals(_name) || "GlobalTimelineX".equals(_name) || "StoryOptions".equals(_name)
                    || "CHARACTER_TOOL".equals(_name) || "SerialManager".equals(_name) || "GlobalNLE".equals(_name)
                    || "Transport Tool Settings".equals(_name) || "FCurve Tool Settings".equals(_name)
                    || "RendererSetting".equals(_name)) {

                Enumerator tokens2 = token.enumerator();
                while (tokens2.moveNext()) {
                    tokens2.getCurrent();
                }
                continue;
            }
            throwUnsupportedSection();
        }
    }
}

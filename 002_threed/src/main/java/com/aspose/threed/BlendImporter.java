/*
 * Reads a blend file from the import context's stream, either plain or gzip-wrapped, into the
 * context's scene. importInto checks the signature and passes an EndianBinaryReader to readBlend.
 * readBlend parses the file through the inherited readFile, and initStructs tags each needed DNA
 * struct with a kind number and caches its field descriptors; then the scene block is read. Each
 * pointer is resolved through readObject, whose struct reads come back into readStruct, where the
 * switch on kind builds nodes, lights, cameras, meshes, materials, textures, images, skeletons and
 * the list cells that readList flattens. currentNode is set while an object is read so that visit
 * can hang the mesh's materials on it, and nodeLinker records the child, entity and material
 * links.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Subclasses BlendFileParser for block lookup, DNA access and pointer resolution. It is its own
 * BlendEntryVisitor for the material pointer array of a mesh and the Importer entry point. One
 * instance keeps per-file state in its fields, so it reads one file per importInto call.
 */
class BlendImporter extends BlendFileParser implements BlendEntryVisitor, Importer {
    /**
     * Struct descriptors found by name in the file's DNA by initStructs. One stays null when the
     * DNA has no struct of that name. Those dereferenced in initStructs without a null check
     * (Scene, ID, ListBase, Object, Lamp) must exist.
     */
    private StructInfo sceneStruct;
    private StructInfo objectStruct;
    private Scene scene;
    private Logger logger;
    /**
     * The Node of the Object struct being read in kind 4. It is saved and restored around each
     * object, so an object read while following another's pointers leaves the outer one current
     * afterwards. visit attaches materials to it.
     */
    private Node currentNode;
    /**
     * Created by the import context; every parent/child, node/entity and node/material link made
     * while reading goes through it.
     */
    private SceneBuilder nodeLinker;
    private StructInfo idStruct;
    private StructInfo idPropertyStruct;
    private StructInfo baseStruct;
    private StructInfo collectionStruct;
    private StructInfo collectionChildStruct;
    private StructInfo collectionObjectStruct;
    private StructInfo listBaseStruct;
    private StructInfo lampStruct;
    private StructInfo cameraStruct;
    private StructInfo meshStruct;
    private StructInfo materialStruct;
    private StructInfo nodeTreeStruct;
    private StructInfo nodeLinkStruct;
    private StructInfo nodeStruct;
    private StructInfo nodeSocketStruct;
    /**
     * MVert and MPoly descriptors. Their fields are looked up per entry inside the mesh visitors
     * rather than cached like the fields below.
     */
    StructInfo vertexStruct;
    StructInfo polyStruct;
    private StructInfo edgeStruct;
    private StructInfo modifierStruct;
    private StructInfo loopStruct;
    private StructInfo loopColorStruct;
    private StructInfo loopUvStruct;
    private StructInfo texMappingStruct;
    private StructInfo textureStruct;
    private StructInfo imageStruct;
    private StructInfo armatureStruct;
    private StructInfo boneStruct;
    /**
     * Field descriptors giving an offset (and array dimensions) inside a struct's slice. They are
     * resolved once in initStructs and are null when the struct or the field is missing from the
     * DNA.
     */
    private DnaField idPropertyField;
    private DnaField masterCollectionField;
    private DnaField idNameField;
    private DnaField idFlagField;
    private DnaField collectionIdField;
    private DnaField collectionObjectsField;
    private DnaField collectionChildrenField;
    private DnaField listFirstField;
    private DnaField listLastField;
    private DnaField childCollectionField;
    private DnaField objectNextField;
    private DnaField objectOwnerField;
    private DnaField objectPrevField;
    private DnaField objectIdField;
    private DnaField objectTypeField;
    private DnaField parentInverseField;
    private DnaField parentSubstrField;
    private DnaField parentField;
    private DnaField trackField;
    private DnaField proxyField;
    private DnaField proxyGroupField;
    private DnaField proxyGroupAltField;
    private DnaField dupGroupField;
    private DnaField dataField;
    private DnaField locationField;
    private DnaField scaleField;
    private DnaField sizeField;
    private DnaField rotationField;
    private DnaField cameraIdField;
    private DnaField cameraTypeField;
    private DnaField angleField;
    private DnaField clipStartField;
    private DnaField clipEndField;
    private DnaField lensField;
    private DnaField orthoScaleField;
    private DnaField dofObjectField;
    private DnaField lampIdField;
    private DnaField lampTypeField;
    private DnaField lampFlagField;
    private DnaField colorModelField;
    private DnaField texCountField;
    private DnaField colorRField;
    private DnaField colorGField;
    private DnaField colorBField;
    private DnaField lampKField;
    private DnaField energyField;
    private DnaField distanceField;
    private DnaField spotSizeField;
    private DnaField spotBlendField;
    private DnaField constantAttenuationField;
    private DnaField linearAttenuationField;
    private DnaField quadraticAttenuationField;
    private DnaField falloffTypeField;
    private DnaField sunBrightnessField;
    private DnaField areaSizeField;
    private DnaField areaSizeYField;
    private DnaField areaSizeField2;
    private DnaField areaShapeField;
    private DnaField nodeTreeIdField;
    private DnaField nodeTreeIdNameField;
    private DnaField nodeTreeNodesField;
    private DnaField nodeTreeLinksField;
    private DnaField nodeIdField;
    private DnaField nodeNameField;
    private DnaField nodeIdNameField;
    private DnaField nodePropField;
    private DnaField nodeFlagField;
    private DnaField nodeTypeField;
    private DnaField nodeInputsField;
    private DnaField nodeOutputsField;
    private DnaField nodeColorField;
    private DnaField nodeNextField;
    private DnaField nodePrevField;
    private DnaField linkFromNodeField;
    private DnaField linkToNodeField;
    private DnaField linkFromSockField;
    private DnaField linkToSockField;
    private DnaField linkFlagField;
    private DnaField linkNextField;
    private DnaField linkPrevField;
    private DnaField socketIdNameField;
    private DnaField socketIdentifierField;
    private DnaField socketNameField;
    private DnaField socketNextField;
    private DnaField socketPrevField;
    private DnaField socketPropField;
    private DnaField socketLinkField;
    /**
     * Edge, loop UV, loop colour and loop fields that are read inside the anonymous mesh visitors
     * for every entry.
     */
    DnaField edgeV1Field;
    DnaField edgeV2Field;
    DnaField edgeCreaseField;
    DnaField uvCoordField;
    DnaField loopColorRField;
    DnaField loopColorGField;
    DnaField loopColorBField;
    DnaField loopColorAField;
    DnaField loopVertexField;
    DnaField loopEdgeField;
    private DnaField mappingTexField;
    private DnaField mappingTargetField;
    private DnaField imageIdField;
    private DnaField imageNameField;
    private DnaField packedFileField;
    private DnaField textureImageField;
    private DnaField textureIdField;
    private DnaField textureTypeField;
    private DnaField meshIdField;
    private DnaField totFaceField;
    private DnaField totEdgeField;
    private DnaField totVertField;
    private DnaField totPolyField;
    private DnaField totLoopField;
    private DnaField subdivField;
    private DnaField subdivRenderField;
    private DnaField subsurfTypeField;
    private DnaField smoothResField;
    private DnaField mfaceField;
    private DnaField mtfaceField;
    private DnaField mvertField;
    private DnaField medgeField;
    private DnaField mloopField;
    private DnaField mloopUvField;
    private DnaField mloopColField;
    private DnaField mpolyField;
    private DnaField mtpolyField;
    private DnaField mcolField;
    private DnaField matArrayField;
    private DnaField materialIdField;
    private DnaField materialRField;
    private DnaField materialGField;
    private DnaField materialBField;
    private DnaField specRField;
    private DnaField specGField;
    private DnaField specBField;
    private DnaField ambRField;
    private DnaField ambGField;
    private DnaField ambBField;
    private DnaField roughnessField;
    private DnaField metallicField;
    private DnaField alphaField;
    private DnaField mtexField;
    private DnaField texPaintSlotField;
    private DnaField materialNodeTreeField;
    /**
     * Maps the lamp type integer to a light type by index, set in the constructor: 0 point, 1
     * directional, 2 spot, 3 directional, 4 area.
     */
    private LightType[] lightTypes;
    /**
     * Scratch buffer of one polygon's vertex indices, reused by the MPoly visitor and grown when a
     * polygon has more corners than it holds.
     */
    int[] loopIndices;

    @Override
    public final void importInto(ImportContext context) throws IOException {
        Stream input = context.getStream();
        this.scene = context.getScene();
        context.getScene();
        this.logger = Logger.getInstance();
        this.nodeLinker = context.createDocument();
        // The first 7 bytes are compared with the ASCII signature BLENDER. On a match, parsing
        // continues on the same stream, which is positioned just after the signature.
        ByteSlice header = ByteSlice.of(new byte[7]);
        ByteSlice blender = ByteSlice.of(new byte[]{'B', 'L', 'E', 'N', 'D', 'E', 'R'});
        input.read(header.data);
        if(header.contentEquals(blender)) {
            this.readBlend(new EndianBinaryReader(input));
            return;
        }
        // gzip-compressed .blend file
        if(header.byteAt(0) == 31 && header.byteAt(1) == -117) {
            if(header.byteAt(2) != 8) {
                throw new ImportException("Unsupported blender\'s compression method");
            }

            // Rewinds to the start so GZIPInputStream sees the whole gzip header, not the stream 7
            // bytes in.
            input.seek(0L, 0);

            // The decompressed content must itself begin with the signature. Otherwise control
            // leaves both try blocks and reaches the invalid-format error below.
            try(Stream next = Stream.wrap(new GZIPInputStream(input.getInputStream()))) {
                next.read(header.data);
                if(header.contentEquals(blender)) {
                    // The decompressed bytes are copied into a MemoryStream, with the signature
                    // written back first, so the reader gets a seekable stream whose offsets equal
                    // positions in the uncompressed file. readBlend seeks to block file offsets,
                    // which need this. The seek to 7 matches the plain-file position after the
                    // signature.
                    try(MemoryStream buffer = new MemoryStream()) {
                        buffer.write(header.data);
                        next.copyTo(buffer);
                        buffer.seek(7L, 0);
                        this.readBlend(new EndianBinaryReader(buffer));
                    }
                    return;
                }
            }
        }
        // Reached when neither signature matches, including a valid gzip stream whose content is
        // not a blend file.
        throw new ImportException(ErrorMessages.invalidFormat());

    }

    private void readBlend(EndianBinaryReader reader) throws IOException {
        // The reader must be set before readFile, which parses through it. initStructs comes after
        // because it needs the DNA that readFile fills.
        this.reader = reader;
        this.readFile();
        this.initStructs(this.dna);
        FileBlock sceneBlock;
        // The block found for the Scene struct index is read as one segment and linked into the
        // scene. Without such a block, nothing is added to the scene.
        if((sceneBlock = this.getBlock(this.sceneStruct.getIndex())) != null) {
            reader.seek(sceneBlock.getFileOffset());
            this.linkObjects(reader.readSegment(sceneBlock.getSize()));
        }

        StructInfo fileGlobal = this.getDna().getNode("FileGlobal");
        FileBlock globalBlock;
        if((globalBlock = this.getBlock(fileGlobal.getIndex())) != null) {
            reader.seek(globalBlock.getFileOffset());
            ByteSlice globalSlice = reader.readSegment(globalBlock.getSize());
            DnaField filenameField;
            if((filenameField = fileGlobal.findField("filename")) != null) {
                this.readString(filenameField, globalSlice);
            }
        }

    }

    /**
     * Assigns each known struct the kind number readStruct switches on, and caches field
     * descriptors. Field names keep the DNA's pointer and array decorations, such as *parent or
     * **mat, so lookups must spell them that way. Kind 0 has no case in readStruct; those structs
     * are read only field by field inside the mesh visitors.
     */
    private void initStructs(ElementMapper mapper) {
        this.sceneStruct = this.findStruct("Scene", 6);
        this.objectStruct = this.findStruct("Object", 4);
        this.idStruct = this.findStruct("ID", 8);
        this.collectionStruct = this.findStruct("Collection", 1);
        this.listBaseStruct = this.findStruct("ListBase", 7);
        this.collectionChildStruct = this.findStruct("CollectionChild", 2);
        this.collectionObjectStruct = this.findStruct("CollectionObject", 3);
        this.lampStruct = this.findStruct("Lamp", 5);
        this.cameraStruct = this.findStruct("Camera", 20);
        this.meshStruct = this.findStruct("Mesh", 9);
        this.vertexStruct = this.findStruct("MVert", 0);
        this.edgeStruct = this.findStruct("MEdge", 0);
        this.findStruct("Curve", 18);
        this.baseStruct = this.findStruct("Base", 19);
        this.textureStruct = this.findStruct("Tex", 21);
        this.imageStruct = this.findStruct("Image", 22);
        this.armatureStruct = this.findStruct("bArmature", 23);
        this.boneStruct = this.findStruct("Bone", 24);
        this.texMappingStruct = this.findStruct("MTex", 0);
        this.findStruct("bGPdata", 25);
        // MPoly gets no kind; it is only read by the polygon visitor through polyStruct.
        this.polyStruct = mapper.getNode("MPoly");
        this.findStruct("Link", 11);
        this.materialStruct = this.findStruct("Material", 12);
        this.nodeTreeStruct = this.findStruct("bNodeTree", 13);
        this.nodeStruct = this.findStruct("bNode", 14);
        this.nodeLinkStruct = this.findStruct("bNodeLink", 17);
        this.nodeSocketStruct = this.findStruct("bNodeSocket", 15);
        this.idPropertyStruct = this.findStruct("IDProperty", 16);
        this.modifierStruct = this.findStruct("ModifierData", 10);
        this.loopStruct = this.findStruct("MLoop", 0);
        this.loopColorStruct = this.findStruct("MLoopCol", 0);
        this.loopUvStruct = this.findStruct("MLoopUV", 0);
        // These lookups on Scene, ID, ListBase, Object and Lamp run without null checks, so those
        // structs are required.
        this.idPropertyField = this.sceneStruct.findField("id");
        this.masterCollectionField = this.sceneStruct.findField("*master_collection");
        this.idNameField = this.idStruct.findField("name");
        this.idFlagField = this.idStruct.findField("flag");
        // Optional structs are guarded here. When one is absent, its cached fields stay null.
        if(this.loopUvStruct != null) {
            this.uvCoordField = this.loopUvStruct.findField("uv");
        }

        if(this.collectionStruct != null) {
            this.collectionChildrenField = this.collectionStruct.findField("children");
            this.collectionIdField = this.collectionStruct.findField("id");
            this.collectionObjectsField = this.collectionStruct.findField("gobject");
        }

        // readList follows *first to walk the cell chain; *last is read there too.
        this.listFirstField = this.listBaseStruct.findField("*first");
        this.listLastField = this.listBaseStruct.findField("*last");
        if(this.collectionChildStruct != null) {
            this.childCollectionField = this.collectionChildStruct.findField("*collection");
        }

        // Kind 2 (CollectionChild) reads its next and prev through these same CollectionObject
        // descriptors, so both cell kinds use the offsets found here.
        if(this.collectionObjectStruct != null) {
            this.objectNextField = this.collectionObjectStruct.findField("*next");
            this.objectPrevField = this.collectionObjectStruct.findField("*prev");
            this.objectOwnerField = this.collectionObjectStruct.findField("*ob");
        }

        this.objectIdField = this.objectStruct.findField("id");
        this.objectTypeField = this.objectStruct.findField("type");
        this.parentInverseField = this.objectStruct.findField("parentinv");
        this.parentSubstrField = this.objectStruct.findField("parsubstr");
        this.parentField = this.objectStruct.findField("*parent");
        this.trackField = this.objectStruct.findField("*track");
        this.proxyField = this.objectStruct.findField("*proxy");
        this.proxyGroupField = this.objectStruct.findField("*proxy_group");
        this.proxyGroupAltField = this.objectStruct.findField("*proxy_group");
        this.dupGroupField = this.objectStruct.findField("*dup_group");
        this.dataField = this.objectStruct.findField("*data");
        this.objectStruct.findField("modifiers");
        // Both scale and size are looked up; kind 4 uses scale when present and falls back to
        // size.
        this.locationField = this.objectStruct.findField("loc");
        this.scaleField = this.objectStruct.findField("scale");
        this.sizeField = this.objectStruct.findField("size");
        this.rotationField = this.objectStruct.findField("rot");
        StructInfo cameraInfo;
        if((cameraInfo = this.cameraStruct) != null) {
            this.cameraIdField = cameraInfo.findField("id");
            this.cameraTypeField = cameraInfo.findField("type");
            cameraInfo.findField("flag");
            this.angleField = cameraInfo.findField("angle");
            this.clipStartField = cameraInfo.findField("clipsta");
            this.clipEndField = cameraInfo.findField("clipend");
            this.lensField = cameraInfo.findField("lens");
            this.orthoScaleField = cameraInfo.findField("ortho_scale");
            cameraInfo.findField("drawsize");
            this.dofObjectField = cameraInfo.findField("*dof_ob");
        }

        this.lampIdField = this.lampStruct.findField("id");
        this.lampTypeField = this.lampStruct.findField("type");
        this.lampFlagField = this.lampStruct.findField("flag");
        this.colorModelField = this.lampStruct.findField("colormodel");
        this.texCountField = this.lampStruct.findField("totex");
        this.colorRField = this.lampStruct.findField("r");
        this.colorGField = this.lampStruct.findField("g");
        this.colorBField = this.lampStruct.findField("b");
        this.lampKField = this.lampStruct.findField("k");
        this.energyField = this.lampStruct.findField("energy");
        this.distanceField = this.lampStruct.findField("dist");
        this.spotSizeField = this.lampStruct.findField("spotsize");
        this.spotBlendField = this.lampStruct.findField("spotblend");
        this.constantAttenuationField = this.lampStruct.findField("coeff_const");
        this.linearAttenuationField = this.lampStruct.findField("coeff_lin");
        this.quadraticAttenuationField = this.lampStruct.findField("coeff_quad");
        this.lampStruct.findField("att1");
        this.lampStruct.findField("att2");
        this.falloffTypeField = this.lampStruct.findField("falloff_type");
        this.sunBrightnessField = this.lampStruct.findField("sun_brightness");
        this.areaSizeField = this.lampStruct.findField("area_size");
        this.areaSizeYField = this.lampStruct.findField("area_sizey");
        this.areaSizeField2 = this.lampStruct.findField("area_size");
        this.areaShapeField = this.lampStruct.findField("area_shape");
        if(this.edgeStruct != null) {
            this.edgeV1Field = this.edgeStruct.findField("v1");
            this.edgeV2Field = this.edgeStruct.findField("v2");
            this.edgeCreaseField = this.edgeStruct.findField("crease");
        }

        if(this.loopColorStruct != null) {
            this.loopColorRField = this.loopColorStruct.findField("r");
            this.loopColorGField = this.loopColorStruct.findField("g");
            this.loopColorBField = this.loopColorStruct.findField("b");
            this.loopColorAField = this.loopColorStruct.findField("a");
        }

        if(this.loopStruct != null) {
            this.loopVertexField = this.loopStruct.findField("v");
            this.loopEdgeField = this.loopStruct.findField("e");
        }

        if(this.nodeSocketStruct != null) {
            StructInfo socketInfo;
            this.socketIdNameField = (socketInfo = this.nodeSocketStruct).findField("idname");
            this.socketNameField = socketInfo.findField("name");
            this.socketIdentifierField = socketInfo.findField("identifier");
            this.socketNextField = socketInfo.findField("*next");
            this.socketPrevField = socketInfo.findField("*prev");
            this.socketPropField = socketInfo.findField("*prop");
            socketInfo.findField("label");
            this.socketLinkField = socketInfo.findField("*link");
        }

        if(this.nodeLinkStruct != null) {
            StructInfo linkInfo;
            this.linkFromNodeField = (linkInfo = this.nodeLinkStruct).findField("*fromnode");
            this.linkToNodeField = linkInfo.findField("*tonode");
            this.linkFromSockField = linkInfo.findField("*fromsock");
            this.linkToSockField = linkInfo.findField("*tosock");
            this.linkFlagField = linkInfo.findField("flag");
            this.linkNextField = linkInfo.findField("*next");
            this.linkPrevField = linkInfo.findField("*prev");
        }

        if(this.nodeStruct != null) {
            StructInfo nodeInfo;
            this.nodeIdField = (nodeInfo = this.nodeStruct).findField("*id");
            this.nodeNameField = nodeInfo.findField("name");
            this.nodeIdNameField = nodeInfo.findField("idname");
            this.nodePropField = nodeInfo.findField("*prop");
            this.nodeFlagField = nodeInfo.findField("flag");
            this.nodeTypeField = nodeInfo.findField("type");
            this.nodeColorField = nodeInfo.findField("color");
            this.nodeNextField = nodeInfo.findField("*next");
            this.nodePrevField = nodeInfo.findField("*prev");
            this.nodeInputsField = nodeInfo.findField("inputs");
            this.nodeOutputsField = nodeInfo.findField("outputs");
        }

        if(this.nodeTreeStruct != null) {
            StructInfo treeInfo;
            this.nodeTreeIdField = (treeInfo = this.nodeTreeStruct).findField("id");
            this.nodeTreeIdNameField = treeInfo.findField("idname");
            this.nodeTreeNodesField = treeInfo.findField("nodes");
            this.nodeTreeLinksField = treeInfo.findField("links");
        }

        StructInfo imageInfo;
        if((imageInfo = this.imageStruct) != null) {
            this.imageIdField = imageInfo.findField("id");
            this.imageNameField = imageInfo.findField("name");
            imageInfo.findField("flag");
            this.packedFileField = imageInfo.findField("*packedfile");
        }

        StructInfo textureInfo;
        if((textureInfo = this.textureStruct) != null) {
            this.textureImageField = textureInfo.findField("*ima");
            this.textureIdField = textureInfo.findField("id");
            this.textureTypeField = textureInfo.findField("type");
        }

        StructInfo mappingInfo;
        if((mappingInfo = this.texMappingStruct) != null) {
            mappingInfo.findField("*object");
            this.mappingTexField = mappingInfo.findField("*tex");
            this.mappingTargetField = mappingInfo.findField("mapto");
        }

        if(this.meshStruct != null) {
            this.meshIdField = this.meshStruct.findField("id");
            this.totFaceField = this.meshStruct.findField("totface");
            this.totEdgeField = this.meshStruct.findField("totedge");
            this.totVertField = this.meshStruct.findField("totvert");
            this.totPolyField = this.meshStruct.findField("totpoly");
            this.totLoopField = this.meshStruct.findField("totloop");
            this.subdivField = this.meshStruct.findField("subdiv");
            this.subdivRenderField = this.meshStruct.findField("subdivr");
            this.subsurfTypeField = this.meshStruct.findField("subsurftype");
            this.smoothResField = this.meshStruct.findField("smoothresh");
            this.mfaceField = this.meshStruct.findField("*mface");
            this.mtfaceField = this.meshStruct.findField("*mtface");
            this.mvertField = this.meshStruct.findField("*mvert");
            this.medgeField = this.meshStruct.findField("*medge");
            this.mloopField = this.meshStruct.findField("*mloop");
            this.mloopUvField = this.meshStruct.findField("*mloopuv");
            this.mloopColField = this.meshStruct.findField("*mloopcol");
            this.mpolyField = this.meshStruct.findField("*mpoly");
            this.mtpolyField = this.meshStruct.findField("*mtpoly");
            this.meshStruct.findField("*dvert");
            this.mcolField = this.meshStruct.findField("*mcol");
            this.matArrayField = this.meshStruct.findField("**mat");
        }

        if(this.materialStruct != null) {
            this.materialIdField = this.materialStruct.findField("id");
            this.materialRField = this.materialStruct.findField("r");
            this.materialGField = this.materialStruct.findField("g");
            this.materialBField = this.materialStruct.findField("b");
            this.specRField = this.materialStruct.findField("specr");
            this.specGField = this.materialStruct.findField("specg");
            this.specBField = this.materialStruct.findField("specb");
            this.ambRField = this.materialStruct.findField("ambr");
            this.ambGField = this.materialStruct.findField("ambg");
            this.ambBField = this.materialStruct.findField("ambb");
            this.roughnessField = this.materialStruct.findField("roughness");
            this.metallicField = this.materialStruct.findField("metallic");
            this.alphaField = this.materialStruct.findField("alpha");
            this.mtexField = this.materialStruct.findField("*mtex");
            this.texPaintSlotField = this.materialStruct.findField("*texpaintslot");
            this.materialNodeTreeField = this.materialStruct.findField("*nodetree");
        }

    }

    /**
     * Looks a struct up by its DNA name and tags it with a kind. When the name is missing, it
     * returns null without tagging, so callers that dereference the result need the struct to
     * exist.
     */
    private StructInfo findStruct(String name, int kind) {
        StructInfo struct;
        if((struct = this.dna.getNode(name)) != null) {
            struct.setKind(kind);
        }

        return struct;
    }

    /**
     * Callers pass the sub-slice of an embedded ID struct. The name is decoded from the ID name
     * char array, using its offset and first dimension as start and maximum length within that
     * slice.
     */
    private String readName(ByteSlice slice) {
        String name = this.decodeString(slice, this.idNameField.getOffset(), this.idNameField.getDims()[0]);
        EntityRecord.readShort(this.idFlagField.slice(slice), 0, this.littleEndian);
        return name;
    }

    /**
     * Turns a ListBase into an ArrayList of cell values. The empty list is registered under index
     * first. Following *first through readObject builds the first cell, whose own read follows its
     * next pointer, and so on down the chain. The loop then walks Cell.next until null: cells
     * A->B->C give [A.value, B.value, C.value], and a null *first gives an empty list.
     */
    private Object readList(ByteSlice slice, int index) throws IOException {
        ArrayList list = setObject(index, new ArrayList());
        Cell first = (Cell) this.readObject(this.listFirstField.slice(slice));
        readObject(this.listLastField.slice(slice));

        for(Cell cur = first; cur != null; cur = cur.next) {
            list.add(cur.value);
        }

        return list;
    }

    /**
     * Reads the Scene block: its ID name, the master collection if the DNA has one, and the base
     * list whose objects go under the root node.
     */
    private void linkObjects(ByteSlice slice) throws IOException {
        sceneStruct.findField("*world");
        DnaField baseField = sceneStruct.findField("base");
        this.readName(this.idPropertyField.slice(slice));
        // When the DNA has scene collections, the master collection is read as kind 1 into a Node
        // and merged into the scene's root node.
        if(masterCollectionField != null) {
            Node master = (Node) this.readObject(this.masterCollectionField.slice(slice));
            this.scene.getRootNode().merge(master);
        }

        ArrayList objects;
        // Base cells (kind 19) carry object nodes, so each value is cast to Node. Objects whose
        // parentNode is already set are skipped, so only objects without a parent are added under
        // the root.
        if((objects = (ArrayList) this.readList(baseField.slice(slice), -1)) != null) {
            for (Object object : objects) {
                Node child;
                if ((child = (Node) object).parentNode == null) {
                    this.nodeLinker.addChild(this.scene.rootNode, child);
                }
            }
        }

    }

    // dispatches on the struct kind assigned in initStructs
    @Override
    protected final Object readStruct(StructInfo struct, ByteSlice slice, int index) throws IOException {
        switch(struct.getKind()) {
            // Kind 1, Collection: a Node named from the collection ID. Objects listed in gobject
            // are attached only when they have no parentNode yet; child collections from children
            // are attached without that check.
            case 1: {
                String name = this.readName(this.collectionIdField.slice(slice));
                // The node is registered under index before either list is read.
                Node node = this.setObject(index, new Node(name));
                Object objects = this.readList(this.collectionObjectsField.slice(slice), -1);
                Object children = this.readList(this.collectionChildrenField.slice(slice), -1);
                for (Object child : (ArrayList) objects) {
                    if (((Node) child).parentNode == null) {
                        this.nodeLinker.addChild(node, (Node) child);
                    }
                }
                for (Object child : (ArrayList) children) {
                    this.nodeLinker.addChild(node, (Node) child);
                }
                return node;
            }
            // Kind 2, CollectionChild: a list cell whose value is the child collection node,
            // chained by its next pointer so readList can walk it.
            case 2: {
                Cell cell = this.setObject(index, new Cell());
                cell.value = this.readObject(this.childCollectionField.slice(slice));
                cell.next = (Cell)this.readObjectField(this.objectNextField, slice);
                this.readObjectField(this.objectPrevField, slice);
                return cell;
            }
            // Kind 3, CollectionObject: a list cell whose value is whatever *ob resolves to,
            // normally an object Node from kind 4.
            case 3: {
                Object collectionObject = this.readObjectField(this.objectOwnerField, slice);
                Cell cell = this.setObject(index, new Cell(collectionObject));
                cell.next = (Cell)this.readObjectField(this.objectNextField, slice);
                this.readObjectField(this.objectPrevField, slice);
                return cell;
            }
            // Kind 4, Object. The previous currentNode is kept here. Following this object's
            // pointers, such as *parent, can re-enter this case for another object, and that call
            // restores this node as current before returning.
            case 4: {
                Node nodeLast = this.currentNode;
                Node node = this.setObject(index, new Node());
                this.currentNode = node;
                node.setName(this.readName(this.objectIdField.slice(slice)));
                this.readInt(this.objectTypeField, slice);
                // loc becomes the node's translation as read, with no unit change.
                if(this.locationField != null) {
                    node.getTransform().setTranslation(readVector3(this.locationField, slice));
                }

                if(this.scaleField != null) {
                    node.getTransform().setScaling(readVector3(this.scaleField, slice));
                } else if(this.sizeField != null) {
                    node.getTransform().setScaling(readVector3(this.sizeField, slice));
                }

                // the file keeps the angles in radians (XYZ order); obmat is only the world matrix these
                // values make, so it is not read
                if(this.rotationField != null) {
                    // Each angle is converted to degrees for setEulerAngles; for example, rot (0,
                    // 0, 1.5708) becomes about (0, 0, 90).
                    node.getTransform().setEulerAngles(MathUtils.toDegree(readVector3(this.rotationField, slice)));
                }

                // parentinv is read before the parent is resolved so it is ready for the matrix
                // step below.
                Matrix4 parentInverse = readMatrix4(this.parentInverseField, slice);
                this.readString(this.parentSubstrField, slice);
                // Resolving *parent may build the parent's Node now, re-entering this case with
                // currentNode switched to the parent until it returns.
                Object parent = this.readObject(this.parentField.slice(slice));
                this.readObject(this.trackField.slice(slice));
                this.readObject(this.proxyField.slice(slice));
                this.readObject(this.proxyGroupField.slice(slice));
                this.readObject(this.proxyGroupAltField.slice(slice));
                this.readObject(this.dupGroupField.slice(slice));
                Object obdata;
                // Data that resolves to an Entity is attached to this node. Because currentNode is
                // this node at that point, materials met while reading a mesh are attached here
                // through visit. Kinds 18 and 25 return null, so objects with such data stay plain
                // nodes.
                if((obdata = this.readObject(this.dataField.slice(slice))) instanceof Entity) {
                    Entity entity = (Entity)obdata;
                    this.nodeLinker.addEntity(node, entity);
                    Object children;
                    // Kind 23 parks an armature's bone nodes in the blender:bones property. They
                    // are removed from the entity and become children of this object node.
                    if((children = entity.getProperty("blender:bones")) instanceof ArrayList) {
                        entity.removeProperty("blender:bones");
                        for (Object child : (ArrayList) children) {
                            this.nodeLinker.addChild(node, (Node) child);
                        }
                    }
                }

                // For a node with a Node parent, the local matrix is replaced by Matrix4.mul of
                // parentinv and the local matrix, and then the node is linked under the parent.
                // Other nodes are left for the base or collection lists to attach.
                if(parent instanceof Node) {
                    // a child's world is its parent's world x parentinv x its own loc/rot/size
                    node.getTransform().setTransformMatrix(Matrix4.mul(parentInverse, node.getTransform().getTransformMatrix()));
                    this.nodeLinker.addChild((Node)parent, node);
                }

                // Restoring the saved node keeps visit pointed at the outer object once this
                // nested object is done.
                this.currentNode = nodeLast;
                return node;
            }
            // Kind 5, Lamp: a Light named from its ID, with type, colour, energy, spot angles and
            // the attenuation factors the DNA provides.
            case 5: {
                Light light = new Light();
                this.setObject(index, light);
                light.setName(this.readName(this.lampIdField.slice(slice)));
                int typeIndex;
                // Type values outside 0..4, including negatives, keep the Light's default type
                // instead of indexing past the table.
                if((typeIndex = this.readInt(this.lampTypeField, slice)) >= 0 && typeIndex < this.lightTypes.length) {
                    light.setLightType(this.lightTypes[typeIndex]);
                }

                if(this.lampFlagField != null) {
                    this.readInt(this.lampFlagField, slice);
                }

                if(this.colorModelField != null) {
                    this.readInt(this.colorModelField, slice);
                }

                if(this.texCountField != null) {
                    this.readInt(this.texCountField, slice);
                }

                // The colour channels are floats widened to double, giving the light colour as (r,
                // g, b); energy becomes the intensity unchanged.
                double r1 = this.readDouble(this.colorRField, slice);
                double g = this.readDouble(this.colorGField, slice);
                double b = this.readDouble(this.colorBField, slice);
                this.readDouble(this.lampKField, slice);
                light.setColor(new Vector3(r1, g, b));
                light.setIntensity(this.readDouble(this.energyField, slice));
                this.readDouble(this.distanceField, slice);
                // The hot spot is spotsize in degrees, and the falloff adds spotblend before
                // converting. For example, spotsize 0.785 and spotblend 0.15 give a hot spot of
                // about 45 and a falloff of about 53.6.
                double spotsize = this.readDouble(this.spotSizeField, slice);
                double spotblend = this.readDouble(this.spotBlendField, slice);
                light.setHotSpot(MathUtils.toDegree(spotsize));
                light.setFalloff(MathUtils.toDegree(spotsize + spotblend));
                // Each attenuation factor is set only when its field is in the DNA; otherwise the
                // Light keeps its own default.
                if(this.constantAttenuationField != null) {
                    light.setConstantAttenuation(this.readDouble(this.constantAttenuationField, slice));
                }

                if(this.linearAttenuationField != null) {
                    light.setLinearAttenuation(this.readDouble(this.linearAttenuationField, slice));
                }

                if(this.quadraticAttenuationField != null) {
                    light.setQuadraticAttenuation(this.readDouble(this.quadraticAttenuationField, slice));
                }

                this.readInt(this.falloffTypeField, slice);
                if(this.sunBrightnessField != null) {
                    this.readDouble(this.sunBrightnessField, slice);
                }

                this.readDouble(this.areaSizeField, slice);
                this.readDouble(this.areaSizeYField, slice);
                this.readDouble(this.areaSizeField2, slice);
                this.readInt(this.areaShapeField, slice);
                return light;
            }
            // Kind 7: a ListBase reached as a struct is flattened into a list as well, registered
            // under its index.
            case 7:
                return this.readList(slice, index);
            // Kind 9, Mesh. It reads vertices with optional normals, edges with crease, per-face
            // data (faces, face UVs, face colours), then loops, loop UVs and loop colours, then
            // polygons, and finally the material pointers through visit.
            case 9: {
                Mesh mesh = this.setObject(index, new Mesh());
                // arrays.indices receives each loop's vertex index from the loop visitor and is
                // read back by the polygon visitor, so loops must be read before polygons.
                MeshArrays arrays = new MeshArrays();
                mesh.setName(this.readName(this.meshIdField.slice(slice)));
                this.readInt(this.totFaceField, slice);
                this.readInt(this.totEdgeField, slice);
                this.readInt(this.totVertField, slice);
                this.readInt(this.subdivField, slice);
                this.readInt(this.subdivRenderField, slice);
                this.readInt(this.subsurfTypeField, slice);
                this.readInt(this.smoothResField, slice);
                this.forEachFieldEntry(this.mfaceField, slice, new BlendEntryVisitor() {
                    @Override
                    public void visit(ByteSlice data, int index, StructInfo struct) {
                    }
                });
                // A control-point normal element is created only when MVert has a no field. The
                // visitor checks the same field before using it.
                VertexElementNormal normals = this.vertexStruct.findField("no") == null ? null : (VertexElementNormal)mesh.createElement(VertexElementType.NORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
                this.forEachFieldEntry(this.mvertField, slice, new BlendEntryVisitor() {
                    @Override
                    public void visit(ByteSlice data, int index, StructInfo struct) {
                        PointCollector d = new PointCollector();
                        DnaField coField = vertexStruct.findField("co");
                        DnaField noField = vertexStruct.findField("no");
                        DnaField flagField = vertexStruct.findField("flag");
                        DnaField bweightField = vertexStruct.findField("bweight");
                        // co is the vertex position. Positions are appended in file order, so
                        // control point i is vertex i, which the edge, face and loop indices refer
                        // to.
                        Vector3 v = readVector3(coField, data);
                        mesh.controlPoints.addPoint3Vector(v);
                        if(noField != null) {
                            // normals are stored as three 16-bit components
                            FVector3 normal;
                            (normal = new FVector3()).x = EntityRecord.readShort(data, noField.getOffset(), littleEndian);
                            normal.y = EntityRecord.readShort(data, noField.getOffset() + 2, littleEndian);
                            normal.z = EntityRecord.readShort(data, noField.getOffset() + 4, littleEndian);
                            // The components are raw 16-bit integers, and normalize scales them to
                            // unit length, so their magnitude does not matter; for example, (0, 0,
                            // 32767) becomes (0, 0, 1).
                            normals.data.addVector3(normal.normalize());
                        }

                        data.byteAt(flagField.getOffset());
                        data.byteAt(bweightField.getOffset());
                    }
                });
                long edgesPtr;
                // A zero medge pointer means the mesh has no edge array, and then no crease
                // element is created.
                if((edgesPtr = this.readPointer(this.medgeField, slice)) != 0L) {
                    VertexElementEdgeCrease edgeCrease = (VertexElementEdgeCrease)mesh.createElement(VertexElementType.EDGE_CREASE, MappingMode.EDGE, ReferenceMode.DIRECT);
                    this.forEachEntry(edgesPtr, new BlendEntryVisitor() {
                        @Override
                        public void visit(ByteSlice data, int index, StructInfo struct) {
                            int v1 = readInt(edgeV1Field, data);
                            int v2 = readInt(edgeV2Field, data);
                            int crease = readInt(edgeCreaseField, data);
                            // Each edge appends its two vertex indices to mesh.edges and one
                            // crease value. Edge k occupies edges[2k] and edges[2k+1], and crease
                            // entry k belongs to it.
                            mesh.edges.add(v1);
                            mesh.edges.add(v2);
                            edgeCrease.data.add((double)crease);
                        }
                    });
                }

                // Per-face arrays: each MFace entry becomes one polygon built from its v1..v4
                // fields.
                if(this.mfaceField != null) {
                    this.forEachFieldEntry(this.mfaceField, slice, new BlendEntryVisitor() {
                        @Override
                        public void visit(ByteSlice data, int index, StructInfo struct) {
                            DnaField v1Field = struct.findField("v1");
                            DnaField v2Field = struct.findField("v2");
                            DnaField v3Field = struct.findField("v3");
                            DnaField v4Field = struct.findField("v4");
                            DnaField flagField = struct.findField("flag");
                            int v1 = readInt(v1Field, data);
                            int v2 = readInt(v2Field, data);
                            int v3 = readInt(v3Field, data);
                            int v4 = readInt(v4Field, data);
                            readInt(flagField, data);
                            mesh.createPolygon(v1, v2, v3, v4);
                        }
                    });
                    long mfacePtr;
                    if((mfacePtr = this.readPointer(this.mtfaceField, slice)) != 0L) {
                        // The face UV element is POLYGON_VERTEX mapped. The visitor appends four
                        // entries for every face, in face order.
                        VertexElementUV vertexElementUV = mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
                        this.forEachEntry(mfacePtr, new BlendEntryVisitor() {
                            @Override
                            public void visit(ByteSlice data, int index, StructInfo struct) {
                                DnaField uvField = struct.findField("uv");
                                struct.findField("tpage");
                                struct.findField("flag");
                                struct.findField("transp");
                                struct.findField("mode");
                                struct.findField("tile");
                                struct.findField("unwrap");
                                // four UV pairs per face
                                FloatView uvValues = data.subSlice(uvField.getOffset(), 32).toDoubles();
                                // Each (u, v) pair becomes a 3-component entry with w set to 0,
                                // corners 1 to 4 in order.
                                vertexElementUV.data.addFloats3(uvValues.get(0), uvValues.get(1), 0.0F);
                                vertexElementUV.data.addFloats3(uvValues.get(2), uvValues.get(3), 0.0F);
                                vertexElementUV.data.addFloats3(uvValues.get(4), uvValues.get(5), 0.0F);
                                vertexElementUV.data.addFloats3(uvValues.get(6), uvValues.get(7), 0.0F);
                            }
                        });
                    }

                    // MCol channels are unsigned bytes divided by 255, so 128 gives about 0.502.
                    // They are appended as r, g, b, a whatever their order in the struct.
                    if(this.readPointer(this.mcolField, slice) != 0L) {
                        StructInfo mcolStruct;
                        DnaField aField = (mcolStruct = this.dna.getNode("MCol")).findField("a");
                        DnaField rField = mcolStruct.findField("r");
                        DnaField gField = mcolStruct.findField("g");
                        DnaField bField = mcolStruct.findField("b");

                        VertexElementVertexColor colors = (VertexElementVertexColor)mesh.createElement(VertexElementType.VERTEX_COLOR, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
                        this.forEachFieldEntry(this.mcolField, slice, new BlendEntryVisitor() {
                            @Override
                            public void visit(ByteSlice data, int index, StructInfo struct) {
                                // Masking with 0xFF reads the byte as unsigned, so 255 stays 1.0
                                // instead of turning negative.
                                float a = (data.byteAt(aField.getOffset()) & 0xFF) / 255.0F;
                                float r = (data.byteAt(rField.getOffset()) & 0xFF) / 255.0F;
                                float g = (data.byteAt(gField.getOffset()) & 0xFF) / 255.0F;
                                float b = (data.byteAt(bField.getOffset()) & 0xFF) / 255.0F;
                                colors.data.addFloats4(r, g, b, a);
                            }
                        });
                    }
                }

                long loopsPtr;
                // Loop data is read only when the DNA has both totloop and mloop.
                if(this.totLoopField != null && this.mloopField != null) {
                    int loops = this.readInt(this.totLoopField, slice);
                    if((loopsPtr = this.readPointer(this.mloopField, slice)) != 0L) {
                        // Both arrays are sized from totloop, so loop entry indices reported by
                        // the visitor must stay below it.
                        arrays.indices = new int[loops];
                        arrays.counts = new int[loops];
                        this.forEachEntry(loopsPtr, new BlendEntryVisitor() {
                            @Override
                            public void visit(ByteSlice data, int index, StructInfo struct) {
                                int v = readInt(loopVertexField, data);
                                int e = readInt(loopEdgeField, data);
                                // The loop's edge index is kept in counts alongside its vertex
                                // index.
                                arrays.indices[index] = v;
                                arrays.counts[index] = e;
                            }
                        });
                    }

                    long loopuvPtr;
                    if((loopuvPtr = this.readPointer(this.mloopUvField, slice)) != 0L) {
                        VertexElementUV uvs = mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
                        this.forEachEntry(loopuvPtr, new BlendEntryVisitor() {
                            @Override
                            public void visit(ByteSlice data, int index, StructInfo struct) {
                                // uv is two consecutive 4-byte floats: u at the field offset and v
                                // 4 bytes later.
                                float u = EntityRecord.readFloat(data, uvCoordField.getOffset());
                                float v = EntityRecord.readFloat(data, uvCoordField.getOffset() + 4);
                                uvs.data.addFloats3(u, v, 0.0F);
                            }
                        });
                    }

                    long loopcolorPtr;
                    if((loopcolorPtr = this.readPointer(this.mloopColField, slice)) != 0L) {
                        VertexElementVertexColor loopColors = (VertexElementVertexColor)mesh.createElement(VertexElementType.VERTEX_COLOR, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
                        this.forEachEntry(loopcolorPtr, new BlendEntryVisitor() {
                            @Override
                            public void visit(ByteSlice data, int index, StructInfo struct) {
                                float r = (data.byteAt(loopColorRField.getOffset()) & 0xFF) / 255.0F;
                                float g = (data.byteAt(loopColorGField.getOffset()) & 0xFF) / 255.0F;
                                float b = (data.byteAt(loopColorBField.getOffset()) & 0xFF) / 255.0F;
                                float a = (data.byteAt(loopColorAField.getOffset()) & 0xFF) / 255.0F;
                                loopColors.data.addFloats4(r, g, b, a);
                            }
                        });
                    }
                }

                // Polygons need both totpoly and mpoly. Each MPoly entry references a run of loops
                // and becomes one polygon.
                if(this.totPolyField != null && this.mpolyField != null) {
                    this.readInt(this.totPolyField, slice);
                    this.forEachFieldEntry(this.mpolyField, slice, new BlendEntryVisitor() {
                        @Override
                        public void visit(ByteSlice data, int index, StructInfo struct) {
                            DnaField loopStart = polyStruct.findField("loopstart");
                            DnaField totLoop = polyStruct.findField("totloop");
                            DnaField matNr = polyStruct.findField("mat_nr");
                            DnaField polyFlag = polyStruct.findField("flag");
                            // A polygon covers loops loopstart through loopstart+totloop-1, and
                            // their vertex indices are copied in order. For example, loopstart 6
                            // and totloop 4 copy arrays.indices[6..9].
                            int loopStartValue = readInt(loopStart, data);
                            int count = readInt(totLoop, data);
                            readInt(matNr, data);
                            data.byteAt(polyFlag.getOffset());
                            // scratch buffer reused across polygons
                            if(count > loopIndices.length) {
                                loopIndices = new int[count];
                            }

                            for(int i = 0; i < count; ++i) {
                                loopIndices[i] = arrays.indices[i + loopStartValue];
                            }

                            // Only the first count entries are passed, so values left from a
                            // longer earlier polygon are ignored.
                            mesh.createPolygon(loopIndices, 0, count);
                        }
                    });
                    long faces;
                    if((faces = this.readPointer(this.mtpolyField, slice)) != 0L) {
                        this.forEachEntry(faces, new BlendEntryVisitor() {
                            @Override
                            public void visit(ByteSlice data, int index, StructInfo struct) {
                            }
                        });
                    }
                }

                // Each **mat pointer is handed to visit, which resolves the material and attaches
                // it to currentNode, the object whose data this mesh is.
                this.forEachFieldEntry(this.matArrayField, slice, this);
                return mesh;
            }
            case 10:
                this.modifierStruct.findField("next");
                this.modifierStruct.findField("prev");
                this.modifierStruct.findField("next");
                this.modifierStruct.findField("mode");
                this.modifierStruct.findField("name");
                throw new UnsupportedOperationException();
            case 11:
                throw new UnsupportedOperationException();
            // Kind 12, Material, is read by readMaterial.
            case 12:
                return this.readMaterial(slice, index);
            // Kind 13, node tree: the ID name and idname are read, then the nodes and links list
            // bases.
            case 13: {
                BlendNodeTree out = this.setObject(index, new BlendNodeTree());
                this.readName(this.nodeTreeIdField.slice(slice));
                this.readString(this.nodeTreeIdNameField, slice);
                // These list bases are read by calling readStruct with the ListBase descriptor
                // directly, which lands in kind 7 and flattens them.
                this.readStruct(this.listBaseStruct, this.nodeTreeNodesField.slice(slice), -1);
                this.readStruct(this.listBaseStruct, this.nodeTreeLinksField.slice(slice), -1);
                return out;
            }
            // Kind 14, node: reads the node's ID pointer, names, flags, type, colour and its input
            // and output socket lists, then its list links.
            case 14: {
                BlendNode node = this.setObject(index, new BlendNode());
                Object id = this.readObjectField(this.nodeIdField, slice);
                String idName = this.readString(this.nodeNameField, slice);
                String idIdName = this.readString(this.nodeIdNameField, slice);
                this.readObjectField(this.nodePropField, slice);
                this.readInt(this.nodeFlagField, slice);
                this.readInt(this.nodeTypeField, slice);
                readVector3(this.nodeColorField, slice);
                Object inputs = this.readStruct(this.listBaseStruct, this.nodeInputsField.slice(slice), -1);
                Object outputs = this.readStruct(this.listBaseStruct, this.nodeOutputsField.slice(slice), -1);
                // next is stored on the node so the list it belongs to can be walked like other
                // cells.
                node.next = (Cell)this.readObjectField(this.nodeNextField, slice);
                this.readObjectField(this.nodePrevField, slice);
                return node;
            }
            // Kind 15, socket: names and pointers are read, and next is kept for list walking.
            case 15: {
                BlendNodeSocket socket = this.setObject(index, new BlendNodeSocket());
                String socketIdName = this.readString(this.socketIdNameField, slice);
                String socketName = this.readString(this.socketNameField, slice);
                String identifier = this.readString(this.socketIdentifierField, slice);
                Object prop = this.readObjectField(this.socketPropField, slice);
                Object linkedLink = this.readObjectField(this.socketLinkField, slice);
                Object prev = this.readObjectField(this.socketPrevField, slice);
                socket.next = (Cell)this.readObjectField(this.socketNextField, slice);
                return socket;
            }
            // Kind 16, IDProperty, reads as an empty string.
            case 16:
                return "";
            // Kind 17, node link: the from/to nodes and sockets are resolved, and next is kept for
            // list walking.
            case 17: {
                BlendNodeLink nodeLink = this.setObject(index, new BlendNodeLink());
                this.readObjectField(this.linkFromNodeField, slice);
                this.readObjectField(this.linkToNodeField, slice);
                this.readObjectField(this.linkFromSockField, slice);
                this.readObjectField(this.linkToSockField, slice);
                this.readInt(this.linkFlagField, slice);
                nodeLink.next = (Cell)this.readObjectField(this.linkNextField, slice);
                this.readObjectField(this.linkPrevField, slice);
                return nodeLink;
            }
            // Kinds 18 and 25 read as null, so pointers to them give nothing to attach.
            case 18:
                return null;
            // Kind 19, Base: a list cell holding an object.
            case 19: {
                DnaField nextField = this.baseStruct.findField("*next");
                DnaField objectField = this.baseStruct.findField("*object");
                Cell cell = this.setObject(index, new Cell());
                // next is followed before object. A base list is therefore read by recursion down
                // to its tail before any object in it is built, and the tail's object is built
                // first.
                cell.next = (Cell)this.readObject(nextField.slice(slice));
                cell.value = this.readObject(objectField.slice(slice));
                return cell;
            }
            // Kind 20, Camera: clip planes, focal length, field of view and projection.
            case 20: {
                Camera camera = new Camera();
                // type, ortho_scale and lens are read first because the projection and
                // field-of-view branches below both use them.
                int type = this.readInt(this.cameraTypeField, slice);
                double orthoScale = this.readDouble(this.orthoScaleField, slice);
                double lens = this.readDouble(this.lensField, slice);
                camera.setName(this.readName(this.cameraIdField.slice(slice)));
                camera.setFarPlane(this.readDouble(this.clipEndField, slice));
                camera.setNearPlane(this.readDouble(this.clipStartField, slice));
                // The look direction is fixed at -Z with up +Y.
                camera.setLookAt(new Vector3(0.0, 0.0, -1.0));
                camera.setUp(new Vector3(0.0, 1.0, 0.0));
                camera.setFocalLength(lens);
                // When the DNA has angle, its stored value is given to setFieldOfView unchanged.
                if(this.angleField != null) {
                    camera.setFieldOfView(this.readDouble(this.angleField, slice));
                } else {
                    // Blender 2.8 and later keep only the lens; the sensor (36 mm unless the file says) fits the width
                    DnaField sensorField = this.cameraStruct.findField("sensor_x");
                    // Horizontal field of view uses 2*atan(sensor/(2*lens)). Sensor 36 and lens 50
                    // give 2*atan(0.36) ≈ 0.691 rad ≈ 39.6 degrees. Lens 0 gives an infinite ratio
                    // and 180 degrees.
                    double sensor = sensorField != null ? this.readDouble(sensorField, slice) : 36.0;
                    camera.setApertureMode(ApertureMode.HORIZONTAL);
                    camera.setFieldOfView(MathUtils.toDegree(2.0 * Math.atan(sensor / (2.0 * lens))));
                }

                // Type 1 switches to orthographic projection with ortho_scale as the ortho height;
                // other values keep the camera's default projection.
                if(type == 1) {
                    camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
                    camera.setOrthoHeight(orthoScale);
                }

                this.readObjectField(this.dofObjectField, slice);
                // Unlike the other kinds, the camera is registered under index only after all its
                // fields are read.
                return this.setObject(index, camera);
            }
            // Kind 21, texture. Only type 8 follows *ima. An image read by kind 22 gives its name
            // as the texture's file name and its data as the content; data stays unset when
            // nothing was packed.
            case 21: {
                Texture texture = this.setObject(index, new Texture());
                int type = this.readInt(this.textureTypeField, slice);
                texture.setName(this.readName(this.textureIdField.slice(slice)));
                if(type == 8) {
                    Object imageObject;
                    NamedData image;
                    if((image = (imageObject = this.readObjectField(this.textureImageField, slice)) instanceof NamedData ? (NamedData)imageObject : null) != null) {
                        texture.setFileName(image.name);
                        texture.setContent(image.data);
                    }
                }

                return texture;
            }
            // Kind 22, image: a NamedData with the image's name and, if the file packs it, its
            // bytes.
            case 22: {
                NamedData imageResult = this.setObject(index, new NamedData());
                this.readName(this.imageIdField.slice(slice));
                imageResult.name = this.readString(this.imageNameField, slice);
                // An EMPTY slice from readFieldData means there is no packed-file record, and no
                // bytes are loaded.
                ByteSlice packed = this.readFieldData(this.packedFileField, slice);
                if(packed != ByteSlice.EMPTY) {
                    StructInfo packedFile;
                    DnaField sizeField = (packedFile = this.dna.getNode("PackedFile")).findField("size");
                    DnaField seekField = packedFile.findField("seek");
                    DnaField dataField = packedFile.findField("*data");
                    int size = this.readInt(sizeField, packed);
                    long dataPtr = this.readPointer(dataField, packed);
                    // Bytes are copied only if size is positive, the pointer is set, a block
                    // contains the pointer, and size fits between the pointer and that block's
                    // end. A block at address 0x1000 of size 0x400 with dataPtr 0x1100 allows up
                    // to 0x300 bytes.
                    if(size > 0 && dataPtr != 0L) {
                        FileBlock dataBlock;
                        if((dataBlock = this.findBlock(dataPtr)) != null
                                && size <= dataBlock.getSize() - (dataPtr - dataBlock.getAddress())) {
                            // The pointer becomes a file position from its offset inside the block
                            // plus the block's file offset, and the PackedFile seek is then added.
                            // Address 0x1000, pointer 0x1100 and file offset 5000 give 5256 plus
                            // seek.
                            long fileOffset = dataPtr - dataBlock.getAddress() + dataBlock.getFileOffset();
                            int seek = this.readInt(seekField, packed);
                            this.reader.getStream().seek(seek + fileOffset, 0);
                            byte[] buffer = new byte[size];
                            this.reader.getStream().read(buffer);
                            imageResult.data = buffer;
                        }
                    }
                }

                return imageResult;
            }
            // Kind 23, armature: a Skeleton named from its ID. Its bonebase list (bone nodes from
            // kind 24) is parked in the blender:bones property for kind 4 to move under the owning
            // object.
            case 23: {
                Skeleton s = this.setObject(index, new Skeleton());
                DnaField idField = this.armatureStruct.findField("id");
                DnaField bonebaseField = this.armatureStruct.findField("bonebase");
                this.armatureStruct.findField("chainbase");
                String name = this.readName(idField.slice(slice));
                Object bones = this.readList(bonebaseField.slice(slice), -1);
                s.setName(name);
                s.setProperty("blender:bones", bones);
                return s;
            }
            // Kind 24, bone: a Node carrying a BONE skeleton whose size is the bone length. It is
            // wrapped in a registered cell so the bonebase list can hold it.
            case 24: {
                DnaField nameField = this.boneStruct.findField("name");
                DnaField bInternalMatField = this.boneStruct.findField("bone_mat");
                DnaField bInternalHeadField = this.boneStruct.findField("head");
                DnaField bInternalArmatureField = this.boneStruct.findField("arm_mat");
                DnaField lengthField = this.boneStruct.findField("length");
                Node bone = new Node();
                Cell cell = this.setObject(index, new Cell(bone));
                Skeleton skeleton = new Skeleton();
                skeleton.setType(SkeletonType.BONE);
                skeleton.setSize(this.readDouble(lengthField, slice));
                skeleton.setName(this.readString(nameField, slice));
                bone.setName(skeleton.getName());
                bone.setEntity(skeleton);
                if(bInternalMatField != null && bInternalHeadField != null) {
                    int[] dims;
                    // bone_mat must be declared as a [3][3] array; any other shape stops the
                    // import.
                    if((dims = bInternalMatField.getDims()) == null || dims.length != 2 || dims[0] != 3 || dims[1] != 3) {
                        throw new UnsupportedOperationException("Unsupported blender matrix type");
                    }

                    // 3x3 rotation stored as nine consecutive floats
                    Matrix3x3 rotation = new Matrix3x3();
                    // Element [i][j] sits at offset + 4*(3i+j), so m12 is at offset 20 and m22 at
                    // offset 32.
                    int offset = bInternalMatField.getOffset();
                    rotation.m00 = EntityRecord.readFloat(slice, offset);
                    rotation.m01 = EntityRecord.readFloat(slice, offset + 4);
                    rotation.m02 = EntityRecord.readFloat(slice, offset + 8);
                    rotation.m10 = EntityRecord.readFloat(slice, offset + 12);
                    rotation.m11 = EntityRecord.readFloat(slice, offset + 16);
                    rotation.m12 = EntityRecord.readFloat(slice, offset + 20);
                    rotation.m20 = EntityRecord.readFloat(slice, offset + 24);
                    rotation.m21 = EntityRecord.readFloat(slice, offset + 28);
                    rotation.m22 = EntityRecord.readFloat(slice, offset + 32);
                    Vector3 headRow3 = readVector3(bInternalHeadField, slice);
                    Matrix4 matrix = new Matrix4(rotation);
                    // head fills m30..m32 as the translation of the bone's local matrix.
                    matrix.m30 = headRow3.x;
                    matrix.m31 = headRow3.y;
                    matrix.m32 = headRow3.z;
                    bone.getTransform().setTransformMatrix(matrix);
                } else if(bInternalArmatureField != null) {
                    // Without bone_mat and head, arm_mat is read as a full 4x4 matrix and used as
                    // the transform.
                    bone.getTransform().setTransformMatrix(readMatrix4(bInternalArmatureField, slice));
                }

                return cell;
            }
            case 25:
                return null;
            default:
                // Any other kind, including kind 0 structs reached through a pointer, throws and
                // names the struct, except SolidifyModifierData, which reads as null.
                if("SolidifyModifierData".equals(struct.getType().name)) {
                    this.dna.getNode("SolidifyModifierData");
                    return null;
                }

                throw new IllegalStateException("Unsupported blender structure " + struct.getTypeName());
        }
    }

    /**
     * Builds a PbrMaterial when the DNA has both roughness and metallic, and a PhongMaterial
     * otherwise. It then applies alpha and binds the textures of the mtex slots.
     */
    private Object readMaterial(ByteSlice slice, int index) throws IOException {
        String name = this.readName(this.materialIdField.slice(slice));
        // alpha defaults to 1, giving a transparency factor of 0 when the field is absent.
        double alpha = 1.0;
        if(this.alphaField != null) {
            alpha = this.readDouble(this.alphaField, slice);
        }

        Vector3 diffuse = new Vector3();
        Vector3 specular = null;
        Vector3 ambient = null;
        diffuse.x = this.readDouble(this.materialRField, slice);
        diffuse.y = this.readDouble(this.materialGField, slice);
        diffuse.z = this.readDouble(this.materialBField, slice);
        if(this.specRField != null) {
            double r = this.readDouble(this.specRField, slice);
            double g = this.readDouble(this.specGField, slice);
            double b = this.readDouble(this.specBField, slice);
            specular = new Vector3(r, g, b);
        }

        if(this.ambRField != null) {
            Vector3 ambientValue;
            (ambientValue = new Vector3()).x = this.readDouble(this.ambRField, slice);
            ambientValue.y = this.readDouble(this.ambGField, slice);
            ambientValue.z = this.readDouble(this.ambBField, slice);
            ambient = Struct.byVal(ambientValue);
        }

        Material out;
        // The PBR branch uses metallic, roughness and the diffuse colour as albedo. The specular
        // and ambient colours read above are used only by the Phong branch.
        if(this.roughnessField != null && this.metallicField != null) {
            PbrMaterial pbrMaterial = this.setObject(index, new PbrMaterial());
            out = pbrMaterial;
            pbrMaterial.setName(name);
            pbrMaterial.setMetallicFactor(this.readDouble(this.metallicField, slice));
            pbrMaterial.setRoughnessFactor(this.readDouble(this.roughnessField, slice));
            pbrMaterial.setAlbedo(diffuse);
        } else {
            PhongMaterial phongMaterial = this.setObject(index, new PhongMaterial());
            out = phongMaterial;
            phongMaterial.setName(name);
            phongMaterial.diffuse.copyFrom(diffuse);
            if(specular != null) {
                phongMaterial.specular.copyFrom(specular);
            }

            if(ambient != null) {
                phongMaterial.ambient.copyFrom(ambient);
            }
        }

        // Transparency is 1 - alpha; alpha 0.25 gives 0.75.
        out._transparencyFactor = 1.0D - alpha;
        int pixCount;
        if(this.texPaintSlotField != null && (pixCount = this.forEachFieldEntry(this.texPaintSlotField, slice, new BlendEntryVisitor() {
            @Override
            public void visit(ByteSlice slice, int index, StructInfo struct) {
            }
        })) > 0) {
            throw new UnsupportedOperationException();
        } else {
            int count;
            // mtex is a fixed array of pointers. Its first dimension is the slot count, and each
            // slot is 8 or 4 bytes wide depending on the file's pointer size; slot 3 in a 64-bit
            // file is 24 bytes past the field offset.
            if(this.mtexField != null && (count = (this.mtexField.getDims().length > 0) ? this.mtexField.getDims()[0] : 0) > 0) {
                int stride = this.is64Bit ? 8 : 4;

                for(int i = 0; i < count; ++i) {
                    ByteSlice itemSlice;
                    // Unused slots resolve to ByteSlice.EMPTY and are skipped.
                    if((itemSlice = this.readBlockData(this.readValueAt(this.mtexField.getOffset() + i * stride, slice))) != ByteSlice.EMPTY) {
                        int mapTo = this.readInt(this.mappingTargetField, itemSlice);
                        Texture tex = (Texture)this.readObjectField(this.mappingTexField, itemSlice);
                        // mapto is tested bit by bit, and only the first set bit in the order 1,
                        // 2, 4, 64, 2048 binds the texture. mapto 5 has bits 1 and 4 set and binds
                        // only DiffuseColor.
                        if((mapTo & 1) != 0) {
                            out.setTexture("DiffuseColor", tex);
                        } else if((mapTo & 2) != 0) {
                            out.setTexture("NormalMap", tex);
                        } else if((mapTo & 4) != 0) {
                            out.setTexture("SpecularColor", tex);
                        } else if((mapTo & 64) != 0) {
                            out.setTexture("EmissiveColor", tex);
                        } else if((mapTo & 2048) != 0) {
                            out.setTexture("AmbientColor", tex);
                        } else {
                            // A value with none of those bits is logged, and the texture is left
                            // unbound.
                            this.logger.warn("Unsupported texture binding {0}", mapTo);
                        }
                    }
                }
            }

            if(this.materialNodeTreeField != null) {
                this.readObjectField(this.materialNodeTreeField, slice);
            }

            return out;
        }
    }

    public BlendImporter() {
        // Index order matches the lamp type integers read in kind 5.
        this.lightTypes = new LightType[]{LightType.POINT, LightType.DIRECTIONAL, LightType.SPOT, LightType.DIRECTIONAL, LightType.AREA};

        try {
            // Initial scratch size for polygon corners; the MPoly visitor enlarges it when needed.
            this.loopIndices = new int[10];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called for each **mat pointer of a mesh. It resolves the material and adds it to
     * currentNode; a mesh read outside any object leaves currentNode null, and the material is not
     * attached. IOException is rethrown unchecked because this method declares no checked
     * exceptions.
     */
    @Override
    public void visit(ByteSlice data, int index, StructInfo struct) {
        try {
            // The cast requires each material pointer to resolve through kind 12 to a Material.
            Material material = (Material)this.readObject(data);
            if(this.currentNode != null) {
                this.nodeLinker.addMaterial(this.currentNode, material);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

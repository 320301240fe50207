/*
 * Reads a DXF group-code stream into a scene in two passes: importInto walks the file section by
 * section, then buildNodes turns the collected model-space records into nodes under the scene
 * root. Objects that later steps must find are kept in objectsByHandle, keyed by handle, or by
 * name for block definitions. Because of that, inserts, materials and solid histories resolve only
 * after the whole file has been read. Consecutive entity records share state through currentBlock
 * and currentMesh: POLYLINE opens a mesh, VERTEX records fill it and SEQEND finalizes its indices,
 * while 3DFACE records accumulate into the block being read.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Autodesk DXF importer
 */
final class DxfImporter implements Importer {
    /**
     * Holds the records of the ENTITIES section and is where buildNodes starts. Its empty name
     * keeps it apart from named block definitions, and 3DFACE geometry read in that section is
     * gathered into its mesh.
     */
    private DxfBlock entitiesBlock;
    /**
     * Layers by name: name holds the name, index the color index, and material the material created
     * in buildNodes.
     */
    private HashMap<String, IntArrayMerger> layersByName;
    /**
     * Maps a key string to the object parsed for it: layers, non-null results of readEntity, and
     * non-null OBJECTS values such as materials, history chains and primitive nodes. Each finished
     * block definition is stored under its block name rather than a handle. A later entry with the
     * same key replaces the earlier one.
     */
    private HashMap<String, Object> objectsByHandle;
    /**
     * Scratch index buffer shared by read3DFace and readVertex. Each fills it from index 0 and
     * hands only the filled count to addPolygonRange, so values left from an earlier face past
     * that count are not read.
     */
    private int[] faceIndices;
    /**
     * Receives each HEADER variable under its group 9 name, paired with the value group that
     * follows it.
     */
    private PropertyBag header;
    /**
     * Block whose definition is being read: set by BLOCK, cleared by ENDBLK, and pointed at
     * entitiesBlock for the ENTITIES section. read3DFace writes its faces into this block, so it
     * must be non-null whenever a 3DFACE is read.
     */
    private DxfBlock currentBlock;
    /**
     * Mesh opened by the last POLYLINE. VERTEX records add points or faces to it until SEQEND
     * converts its indices and sets it back to null. While it is null, vertex data is dropped.
     */
    private Mesh currentMesh;
    /**
     * Obtained from the import context at the start of importInto; buildNodes uses it to attach
     * nodes, meshes and materials.
     */
    private SceneBuilder sceneBuilder;
    /**
     * Group-code cursor over the input stream, created per import. Every parsing helper below
     * moves this one shared cursor, so the order of their calls must follow the order of groups in
     * the file.
     */
    private DxfReader reader;
    /**
     * Colors indexed by the layer color number from group 62, each packed as 0xRRGGBB for rgbToColor.
     * buildNodes checks the index against the table length before use.
     */
    private static final int[] ACI_COLORS = {0x000000, 0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFFFFFF, 0x414141, 0x808080,
            0xFF0000, 0xFFAAAA, 0xBD0000, 0xBD7E7E, 0x810000, 0x815656, 0x680000, 0x684545, 0x4F0000, 0x4F3535,
            0xFF3F00, 0xFFBFAA, 0xBD2E00, 0xBD8D7E, 0x811F00, 0x816056, 0x681900, 0x684E45, 0x4F1300, 0x4F3B35,
            0xFF7F00, 0xFFD4AA, 0xBD5E00, 0xBD9D7E, 0x814000, 0x816B56, 0x683400, 0x685645, 0x4F2700, 0x4F4235,
            0xFFBF00, 0xFFEAAA, 0xBD8D00, 0xBDAD7E, 0x816000, 0x817656, 0x684E00, 0x685F45, 0x4F3B00, 0x4F4935,
            0xFFFF00, 0xFFFFAA, 0xBDBD00, 0xBDBD7E, 0x818100, 0x818156, 0x686800, 0x686845, 0x4F4F00, 0x4F4F35,
            0xBFFF00, 0xEAFFAA, 0x8DBD00, 0xADBD7E, 0x608100, 0x768156, 0x4E6800, 0x5F6845, 0x3B4F00, 0x494F35,
            0x7FFF00, 0xD4FFAA, 0x5EBD00, 0x9DBD7E, 0x408100, 0x6B8156, 0x346800, 0x566845, 0x274F00, 0x424F35,
            0x3FFF00, 0xBFFFAA, 0x2EBD00, 0x8DBD7E, 0x1F8100, 0x608156, 0x196800, 0x4E6845, 0x134F00, 0x3B4F35,
            0x00FF00, 0xAAFFAA, 0x00BD00, 0x7EBD7E, 0x008100, 0x568156, 0x006800, 0x456845, 0x004F00, 0x354F35,
            0x00FF3F, 0xAAFFBF, 0x00BD2E, 0x7EBD8D, 0x00811F, 0x568160, 0x006819, 0x45684E, 0x004F13, 0x354F3B,
            0x00FF7F, 0xAAFFD4, 0x00BD5E, 0x7EBD9D, 0x008140, 0x56816B, 0x006834, 0x456856, 0x004F27, 0x354F42,
            0x00FFBF, 0xAAFFEA, 0x00BD8D, 0x7EBDAD, 0x008160, 0x568176, 0x00684E, 0x45685F, 0x004F3B, 0x354F49,
            0x00FFFF, 0xAAFFFF, 0x00BDBD, 0x7EBDBD, 0x008181, 0x568181, 0x006868, 0x456868, 0x004F4F, 0x354F4F,
            0x00BFFF, 0xAAEAFF, 0x008DBD, 0x7EADBD, 0x006081, 0x567681, 0x004E68, 0x455F68, 0x003B4F, 0x35494F,
            0x007FFF, 0xAAD4FF, 0x005EBD, 0x7E9DBD, 0x004081, 0x566B81, 0x003468, 0x455668, 0x00274F, 0x35424F,
            0x003FFF, 0xAABFFF, 0x002EBD, 0x7E8DBD, 0x001F81, 0x566081, 0x001968, 0x454E68, 0x00134F, 0x353B4F,
            0x0000FF, 0xAAAAFF, 0x0000BD, 0x7E7EBD, 0x000081, 0x565681, 0x000068, 0x454568, 0x00004F, 0x35354F,
            0x3F00FF, 0xBFAAFF, 0x2E00BD, 0x8D7EBD, 0x1F0081, 0x605681, 0x190068, 0x4E4568, 0x13004F, 0x3B354F,
            0x7F00FF, 0xD4AAFF, 0x5E00BD, 0x9D7EBD, 0x400081, 0x6B5681, 0x340068, 0x564568, 0x27004F, 0x42354F,
            0xBF00FF, 0xEAAAFF, 0x8D00BD, 0xAD7EBD, 0x600081, 0x765681, 0x4E0068, 0x5F4568, 0x3B004F, 0x49354F,
            0xFF00FF, 0xFFAAFF, 0xBD00BD, 0xBD7EBD, 0x810081, 0x815681, 0x680068, 0x684568, 0x4F004F, 0x4F354F,
            0xFF00BF, 0xFFAAEA, 0xBD008D, 0xBD7EAD, 0x810060, 0x815676, 0x68004E, 0x68455F, 0x4F003B, 0x4F3549,
            0xFF007F, 0xFFAAD4, 0xBD005E, 0xBD7E9D, 0x810040, 0x81566B, 0x680034, 0x684556, 0x4F0027, 0x4F3542,
            0xFF003F, 0xFFAABF, 0xBD002E, 0xBD7E8D, 0x81001F, 0x815660, 0x680019, 0x68454E, 0x4F0013, 0x4F353B,
            0x333333, 0x505050, 0x696969, 0x828282, 0xBEBEBE, 0xFFFFFF};

    /**
     * Parses the whole stream in one forward pass. Each top-level section must open with a
     * 0/SECTION group followed by a group 2 name. An unrecognized section name stops the import
     * with UnsupportedOperationException. Scene nodes are only created after the last section, so
     * references between sections resolve whatever order the sections appear in.
     */
    @Override
    public final void importInto(ImportContext context) throws IOException {
        sceneBuilder = context.createDocument();
        // The text encoding comes from the import options, with UTF-8 passed as the default for
        // resolveEncoding.
        this.reader = new DxfReader(context.getStream(), context.getOptions().resolveEncoding(StandardCharsets.UTF_8), false);
        while (!this.reader.isEof()) {
            // The body below only runs once a 0/SECTION group has been matched.
            if (!this.reader.tryRead(0, "SECTION"))
                continue;
            this.reader.tryRead(2);

            String section = this.reader.getValue();
            // Each HEADER entry is a group 9 variable name followed by one value group. A name
            // that appears twice keeps the later value.
            if ("HEADER".equals(section)) {
                while (!this.reader.tryRead(0, "ENDSEC")) {
                    String key = this.reader.expectString(9);
                    Object value = this.reader.readValue();
                    this.header.properties.put(key, value);
                }
            }
            else if ("CLASSES".equals(section)) {
                // Each CLASS record carries groups 1, 2, 3 and 90, an optional 91, then 280 and
                // 281, in that fixed order. The values are read only to keep the cursor in step.
                while (!this.reader.tryRead(0, "ENDSEC")) {
                    this.reader.expectString(0, "CLASS");
                    this.reader.expectString(1);
                    this.reader.expectString(2);
                    this.reader.expectString(3);
                    int flag = ValueHelpers.parseInt(this.reader.expectString(90), 0);
                    this.hasGroup(91);
                    flag = ValueHelpers.parseInt(this.reader.expectString(280), 0);
                    flag = ValueHelpers.parseInt(this.reader.expectString(281), 0);
                }
            }
            else if ("TABLES".equals(section)) {
                // Each TABLE has its type in group 2, optional handle, application data and owner
                // groups, a group 70, then records that each start with a 0 group equal to the
                // type, closed by ENDTAB. Only LAYER records are kept. Other known record types
                // are walked past group by group.
                while (!this.reader.tryRead(0, "ENDSEC")) {
                    this.reader.expectString(0, "TABLE");
                    String tableType = this.reader.expectString(2);
                    this.hasGroup(5);
                    this.skipXData();
                    this.hasGroup(330); //Owner
                    if (this.isGroup(100)) {
                        this.readString(100, "AcDbSymbolTable");
                    }
                    int flag = ValueHelpers.parseInt(this.reader.expectString(70), 0);
                    // DIMSTYLE tables carry an extra subclass marker, a group 71 and any number of
                    // group 340 references before their first record.
                    if ("DIMSTYLE".equals(tableType)) {
                        this.hasGroup(100);
                        this.hasGroup(71);
                        while (this.hasGroup(340)) {
                        }
                    }
                    // The record loop runs for as long as the next 0 group repeats the table type.
                    // The first 0 group with another value, normally ENDTAB, ends it.
                    while (this.reader.tryRead(0, tableType)) {
                        // DIMSTYLE records keep their handle in group 105 rather than 5; R12 files
                        // written without $HANDLING have none.
                        String handle = this.hasGroup("DIMSTYLE".equals(tableType) ? 105 : 5) ? this.reader.getValue() : null;
                        this.hasGroup(330);
                        if (this.isGroup(100)) {
                            this.readString(100, "AcDbSymbolTableRecord");
                        }

                        Object eType = null;
                        // VPORT groups are dispatched on their code so that each value is consumed
                        // with the type the reader gives it. Unlisted codes are stepped over with
                        // advance, and the loop then re-checks for the end of the record.
                        if ("VPORT".equals(tableType)) {
                            this.expectSubclass(100, "AcDbViewportTableRecord");
                            Vector3Block vBlock = new Vector3Block();
                            while (!this.isEndOf("VPORT")) {
                                switch (this.reader.getGroupCode()) {
                                    case 10:
                                        vBlock.scratchA.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 11:
                                        vBlock.scratchB.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 12:
                                        vBlock.scratchC.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 13:
                                        vBlock.scratchD.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 14:
                                        vBlock.scratchE.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 15:
                                        vBlock.scratchF.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 16:
                                        vBlock.scratchG.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 17:
                                        vBlock.scratchH.copyFrom((Vector3) this.reader.readValue());
                                        break;
                                    case 110:
                                        vBlock.scratchI.copyFrom((Vector3) this.reader.readValue(1));
                                        break;
                                    case 111:
                                        vBlock.scratchJ.copyFrom((Vector3) this.reader.readValue(1));
                                        break;
                                    case 112:
                                        vBlock.scratchK.copyFrom((Vector3) this.reader.readValue(1));
                                        break;

                                    case 70:
                                        flag = (Integer) this.reader.readValue();
                                        break;
                                    case 71:
                                        flag = (Integer) this.reader.readValue();
                                        break;
                                    case 72:
                                        flag = (Integer) this.reader.readValue();
                                        break;
                                    case 79:
                                        flag = (Integer) this.reader.readValue();
                                        break;
                                    case 146:
                                        double dv = (Double) this.reader.readValue();
                                        break;
                                    case 2:
                                        this.reader.readValue();
                                        break;
                                    case 42:
                                        dv = (Double) this.reader.readValue();
                                        break;
                                    case 43:
                                        dv = (Double) this.reader.readValue();
                                        break;
                                    case 44:
                                        dv = (Double) this.reader.readValue();
                                        break;
                                    case 45:
                                        dv = (Double) this.reader.readValue();
                                        break;
                                    case 50:
                                        dv = (Double) this.reader.readValue();
                                        break;
                                    case 51:
                                        dv = (Double) this.reader.readValue();
                                        break;
                                    case 281:
                                        flag = (Integer) this.reader.readValue();
                                        break;

                                    default:
                                        this.reader.advance();
                                        continue;
                                }
                            }
                        } else if ("LTYPE".equals(tableType)) {
                            // isEndOf only peeks, so in these record types advance is what moves
                            // past each group until the next record or ENDTAB.
                            this.expectSubclass(100, "AcDbLinetypeTableRecord");
                            while (!this.isEndOf("LTYPE")) {
                                this.reader.advance();
                            }
                        } else if ("STYLE".equals(tableType)) {
                            this.expectSubclass(100, "AcDbTextStyleTableRecord");
                            while (!this.isEndOf("STYLE")) {
                                this.reader.advance();
                            }
                        } else if ("UCS".equals(tableType)) {
                            this.expectSubclass(100, "AcDbUCSTableRecord");
                            while (!this.isEndOf("UCS")) {
                                this.reader.advance();
                            }
                        } else if ("VIEW".equals(tableType)) {
                            this.expectSubclass(100, "AcDbViewTableRecord");
                            while (!this.isEndOf("VIEW")) {
                                this.reader.advance();
                            }
                        } else if ("APPID".equals(tableType)) {
                            this.expectSubclass(100, "AcDbRegAppTableRecord");
                            while (!this.isEndOf("APPID")) {
                                this.reader.advance();
                            }
                        } else if ("BLOCK_RECORD".equals(tableType)) {
                            this.expectSubclass(100, "AcDbBlockTableRecord");
                            while (!this.isEndOf("BLOCK_RECORD")) {
                                this.reader.advance();
                            }
                        } else if ("DIMSTYLE".equals(tableType)) {
                            this.expectSubclass(100, "AcDbDimStyleTableRecord");
                            while (!this.isEndOf("DIMSTYLE")) {
                                this.reader.advance();
                            }
                        } else if ("LAYER".equals(tableType)) {
                            this.expectSubclass(100, "AcDbLayerTableRecord");
                            // A LAYER record yields one IntArrayMerger: its name comes from group
                            // 2 and its color index from group 62. buildNodes later creates and
                            // caches the layer's material from that index.
                            IntArrayMerger layer = new IntArrayMerger();
                            while (!this.isEndOf("LAYER")) {
                                switch (this.reader.getGroupCode()) {
                                    case 2: {
                                        layer.name = (String) this.reader.readValue();
                                        break;
                                    }
                                    case 62: {
                                        layer.index = this.reader.getInt();
                                        break;
                                    }
                                    case 347: {
                                        this.reader.getValue();
                                        break;
                                    }
                                }
                                // Every group, recognized or not, is stepped past here, which is
                                // why the switch needs no default case.
                                this.reader.advance();
                            }
                            // A layer without a group 2 name stays out of layersByName, although
                            // it can still be registered by handle below. With a repeated name,
                            // the later layer replaces the earlier one.
                            if (layer.name != null)
                                this.layersByName.put(layer.name, layer);
                            eType = layer;
                        } else {
                            // Any table type not named above stops the import with an
                            // ImportException.
                            throw new ImportException(ErrorMessages.getString7());
                        }
                        // Only the LAYER branch sets eType, so layers are the only table records
                        // entered into objectsByHandle. They are entered only when the record had
                        // a handle.
                        if (eType != null && handle != null)
                            this.objectsByHandle.put(handle, eType);
                    }
                    this.reader.tryRead(0, "ENDTAB");
                }
            }
            else if ("BLOCKS".equals(section)) {
                // One EntityRecord is reused while entities return null and is replaced only after
                // one is stored. This way a stored record is never cleared by the next reset call.
                EntityRecord eRec = new EntityRecord();
                while (!this.reader.tryRead(0, "ENDSEC")) {
                    this.reader.expectString(0);
                    String entType = this.reader.getValue();
                    // reset consumes the common entity groups (handle, owner, layer, material)
                    // before the type-specific reader runs; BLOCK and ENDBLK records pass through
                    // it too.
                    this.reset(eRec);
                    if ("BLOCK".equals(entType)) {
                        this.expectSubclass(100, "AcDbBlockBegin");
                        this.readStringAt(2);
                        // The block name comes from group 2. Group 3 is then matched against that
                        // same name, and group 10, when present, is consumed as the base point.
                        currentBlock = new DxfBlock(this.reader.getValue());
                        this.hasGroup(70);
                        if (this.isGroup(10)) {
                            this.readValue(10);
                        }
                        this.matchesCode(3, currentBlock.name);
                        this.hasGroup(1);
                        this.hasGroup(4);

                    } else if ("ENDBLK".equals(entType)) {
                        this.expectSubclass(100, "AcDbBlockEnd");
                        // The finished block is registered under its name, not its handle, because
                        // INSERT names the block it places and buildNodes looks it up with
                        // lookupObject(sn.name). Clearing currentBlock afterwards keeps entities
                        // that fall outside a BLOCK/ENDBLK pair out of every block.
                        this.objectsByHandle.put(this.currentBlock.name, this.currentBlock);
                        this.currentBlock = null;

                    } else {
                        Object entity = this.readEntity(entType);
                        if ("VERTEX".equals(entType)) {
                        }
                        // A non-null entity is stored by its handle. It is added to a block only
                        // while one is open. An entity read outside any block is registered by
                        // handle but never reaches the scene.
                        if (entity != null) {
                            eRec.entity = entity;
                            if (eRec.handle != null)
                                this.objectsByHandle.put(eRec.handle, entity);
                            //Add entity to block
                            if (this.currentBlock != null)
                                this.currentBlock.entities.add(eRec);
                            eRec = new EntityRecord();
                        }
                    }

                    this.reader.skipUntil(null);
                }
            }
            else if ("ENTITIES".equals(section)) {
                EntityRecord eRec = new EntityRecord();
                // Pointing currentBlock at entitiesBlock lets read3DFace collect model-space faces
                // into entitiesBlock.mesh, which buildNodes adds under the scene root.
                this.currentBlock = this.entitiesBlock;
                while (!this.reader.tryRead(0, "ENDSEC")) {
                    String entType = this.reader.expectString(0);

                    this.reset(eRec);
                    Object entity = this.readEntity(entType);
                    System.out.println(String.format("Entity %s owner %s %s", eRec.handle, eRec.ownerHandle, entType));
                    // Only records with a non-null entity are added to entitiesBlock, the list
                    // buildNodes walks. Records of every other type are read and discarded.
                    if (entity != null) {
                        //associate the entity with handle
                        if (eRec.handle != null)
                            this.objectsByHandle.put(eRec.handle, entity);
                        eRec.entity = entity;
                        this.entitiesBlock.entities.add(eRec);
                        eRec = new EntityRecord();
                    }
                }
            }
            else if ("OBJECTS".equals(section)) {
                // Each object starts with its type in the 0 group and a required group 5 handle,
                // then optional 102 blocks and owner 330. The type selects a fixed reader below. A
                // value left non-null is stored by handle at the end of the iteration. An unknown
                // type stops the import with UnsupportedOperationException.
                while (!this.reader.tryRead(0, "ENDSEC")) {
                    String objTag = this.reader.expectString(0);
                    Object value = null;
                    String handle = this.readStringAt(5);
                    String ownerHandle = null;
                    this.skipXData();
                    if (this.hasGroup(330)) {
                        ownerHandle = this.reader.getValue();
                    }
                    System.out.println(String.format("%s, owner = %s, type = %s", handle, ownerHandle, objTag));
                    if ("DICTIONARY".equals(objTag)) {
                        this.expectSubclass(100, "AcDbDictionary");

                        this.hasGroup(280);
                        this.hasGroup(281);
                        // Dictionary entries are pairs of a group 3 name and a 350 or 360 handle.
                        // They are consumed until the next group is not a 3, and nothing is kept.
                        while (this.reader.tryRead(3)) {
                            this.reader.getValue();
                            if (this.reader.peekCodeIs(350))
                                this.reader.expectString(350);
                            else
                                this.reader.expectString(360);
                        }
                    } else if ("DICTIONARYVAR".equals(objTag)) {
                        this.expectSubclass(100, "DictionaryVariables");
                        this.readStringAt(280);
                        this.readStringAt(1);
                    } else if ("XRECORD".equals(objTag)) {
                        this.expectSubclass(100, "AcDbXrecord");
                        this.hasGroup(280);
                        // XRECORD data is free-form, so groups are consumed until one that cannot
                        // belong to it: a 5 or 105 handle, a code of 0 or less, or a code above
                        // 369. For example, reaching the next object's 0 group stops the loop, and
                        // unread hands that group back to the outer loop.
                        while (true) {
                            this.reader.advance();
                            int cc = this.reader.getGroupCode();
                            if ((cc == 5 || cc == 105) || cc <= 0 || cc > 369)
                                break;
                        }
                        this.reader.unread();
                    } else if ("LAYOUT".equals(objTag)) {
                        // A LAYOUT begins with the plot-settings subclass, so those groups are
                        // read first and the AcDbLayout groups follow in their fixed order.
                        this.readPlotSettings();
                        this.expectSubclass(100, "AcDbLayout");
                        this.readStringAt(1);
                        this.readStringAt(70);
                        this.readStringAt(71);
                        this.readStringAt(10);
                        this.readStringAt(20);
                        this.readStringAt(11);
                        this.readStringAt(21);
                        this.reader.readExpectedValue(12);
                        this.reader.readExpectedValue(14);
                        this.reader.readExpectedValue(15);
                        this.readStringAt(146);
                        this.reader.readExpectedValue(13);
                        this.reader.readExpectedValue(16);
                        this.reader.readExpectedValue(17);
                        this.readStringAt(76);
                        this.readStringAt(330);
                        this.hasGroup(331);
                        this.hasGroup(345);
                        this.hasGroup(346);
                        this.hasGroup(333);

                    } else if ("PLOTSETTINGS".equals(objTag)) {
                        // readPlotSettings returns null, so a PLOTSETTINGS object is consumed but
                        // no entry is made for its handle.
                        value = this.readPlotSettings();
                    } else if ("RASTERVARIABLES".equals(objTag)) {
                        this.expectSubclass(100, "AcDbRasterVariables");
                        this.readStringAt(90);
                        this.readStringAt(70);
                        this.readStringAt(71);
                        this.readStringAt(72);
                    } else if ("ACDBDICTIONARYWDFLT".equals(objTag)) {
                        this.expectSubclass(100, "AcDbDictionary");
                        this.readStringAt(281);
                        // Each entry is a group 3 name and a 350 handle, followed by a subclass
                        // marker and a default-value handle in 340.
                        while (this.reader.tryRead(3)) {
                            this.reader.getValue();
                            this.readStringAt(350);
                            this.expectSubclass(100, "AcDbDictionaryWithDefault");
                            this.readStringAt(340);
                        }
                    } else if ("ACAD_EVALUATION_GRAPH".equals(objTag)) {
                        // Only the group 360 handle of an evaluation graph is kept. buildNodes
                        // follows that handle from a history object to the primitive node stored
                        // under it.
                        NamedProperties graph = new NamedProperties("AcDbEvalGraph");
                        this.expectSubclass(100, "AcDbEvalGraph");
                        this.readValue(96);
                        this.readValue(97);
                        this.readValue(91);
                        this.readValue(93);
                        this.readValue(95);
                        graph.setValue(360, (String) this.readValue(360));
                        this.readValue(92);
                        this.readValue(92);
                        this.readValue(92);
                        this.readValue(92);
                        value = graph;
                    } else if ("ACSH_HISTORY_CLASS".equals(objTag)) {
                        this.expectSubclass(100, "AcDbShHistory");
                        // A history object keeps the handle of its evaluation graph in 360. It is
                        // the middle link between a 3DSOLID's 350 handle and the primitive node.
                        NamedProperties history = new NamedProperties("AcDbShHistory");
                        this.readValue(90);
                        this.readValue(91);
                        Object evalGraph = this.readValue(360);
                        this.readValue(92);
                        history.setValue(360, (String) evalGraph);
                        this.readValue(280);
                        this.readValue(281);
                        value = history;
                    } else if ("ACDBDETAILVIEWSTYLE".equals(objTag) || "ACDBSECTIONVIEWSTYLE".equals(objTag)
                            || "ACDBASSOCPERSSUBENTMANAGER".equals(objTag) || "ACDBPERSSUBENTMANAGER".equals(objTag)
                            || "CELLSTYLEMAP".equals(objTag) || "FIELDLIST".equals(objTag)
                            || "SORTENTSTABLE".equals(objTag) || "ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION".equals(objTag)
                            || "ACDB_BLOCKREPRESENTATION_DATA".equals(objTag) || "BLOCKROTATIONPARAMETER".equals(objTag)
                            || "BLOCKROTATIONGRIP".equals(objTag) || "BLOCKGRIPLOCATIONCOMPONENT".equals(objTag)
                            || "BLOCKVISIBILITYPARAMETER".equals(objTag) || "BLOCKVISIBILITYGRIP".equals(objTag)
                            || "BLOCKROTATEACTION".equals(objTag) || "ACSH_EXTRUSION_CLASS".equals(objTag)
                            || "ACSH_BOOLEAN_CLASS".equals(objTag) || "IMAGEDEF_REACTOR".equals(objTag)
                            || "WIPEOUTVARIABLES".equals(objTag) || "RAPIDRTRENDERSETTINGS".equals(objTag)
                            || "IMAGEDEF".equals(objTag) || "GROUP".equals(objTag)
                            || "DIMASSOC".equals(objTag) || "TABLECONTENT".equals(objTag)
                            || "PDFDEFINITION".equals(objTag) || "TABLEGEOMETRY".equals(objTag)) {
                        // These object types are not parsed; their groups are skipped up to the
                        // next record.
                        this.reader.skipUntil(null);
                    } else if ("MLEADERSTYLE".equals(objTag)) {
                        this.expectSubclass(100, "AcDbMLeaderStyle");
                        this.hasGroup(179);
                        this.readStringAt(170);
                        this.readStringAt(171);
                        this.readStringAt(172);
                        this.readStringAt(90);
                        this.hasGroup(40);
                        this.readStringAt(41);
                        this.readStringAt(173);
                        this.readStringAt(91);
                        this.hasGroup(340);
                        this.readStringAt(92);
                        this.readStringAt(290);
                        this.readStringAt(42);
                        this.readStringAt(291);
                        this.readStringAt(43);
                        this.readStringAt(3);
                        this.hasGroup(341);
                        this.readStringAt(44);
                        this.hasGroup(300);
                        this.hasGroup(342);
                        this.hasGroup(174);
                        this.hasGroup(178);
                        this.hasGroup(175);
                        this.hasGroup(176);
                        this.hasGroup(178);
                        this.readStringAt(93);
                        this.hasGroup(45);
                        this.readStringAt(292);
                        this.hasGroup(297);
                        this.hasGroup(46);
                        this.hasGroup(343);
                        this.hasGroup(94);
                        this.hasGroup(47);
                        this.hasGroup(49);
                        this.hasGroup(140);
                        this.hasGroup(293);
                        this.hasGroup(141);
                        this.readStringAt(294);
                        this.hasGroup(177);
                        this.hasGroup(142);
                        this.hasGroup(295);
                        this.hasGroup(296);
                        this.hasGroup(143);
                        this.hasGroup(271);
                        this.hasGroup(272);
                        this.hasGroup(273);
                        this.hasGroup(298);
                    } else if ("MATERIAL".equals(objTag)) {
                        this.expectSubclass(100, "AcDbMaterial");
                        String name = this.readStringAt(1);
                        // The material is named from group 1. Only the ambient, diffuse and
                        // specular colors, shininess, specular factor and transparency factor are
                        // set on it. Every other material group, including the 16-value matrices
                        // taken by readMatrix, is consumed so the cursor stays in step.
                        PhongMaterial material = new PhongMaterial(name);
                        this.hasGroup(2);
                        this.hasGroup(70);
                        this.hasGroup(40);
                        if (this.hasGroup(90))
                            material.ambient.copyFrom(DxfImporter.rgbToColor(this.reader.getInt()));
                        this.hasGroup(71);
                        this.hasGroup(41);
                        if (this.hasGroup(91))
                            material.diffuse.copyFrom(DxfImporter.rgbToColor(this.reader.getInt()));
                        this.hasGroup(42);
                        this.hasGroup(72);
                        this.hasGroup(3);
                        this.hasGroup(73);
                        this.hasGroup(74);
                        this.hasGroup(75);

                        Matrix4 specularMap = this.readMatrix(43);
                        if (this.hasGroup(44))
                            material.setShininess(this.reader.getDouble());
                        this.hasGroup(76);

                        if (this.hasGroup(45))
                            material.setSpecularFactor(this.reader.getDouble());

                        if (this.hasGroup(92))
                            material.specular.copyFrom(DxfImporter.rgbToColor(this.reader.getInt()));
                        this.hasGroup(46);
                        this.hasGroup(77);

                        this.hasGroup(4);
                        this.hasGroup(78);
                        this.hasGroup(79);

                        this.hasGroup(170);
                        Matrix4 normalMap = this.readMatrix(47);
                        this.hasGroup(48);
                        this.hasGroup(171);
                        this.hasGroup(6);
                        this.hasGroup(172);
                        this.hasGroup(173);
                        this.hasGroup(174);

                        Matrix4 translucenceMap = this.readMatrix(49);
                        if (this.hasGroup(140))
                            material._transparencyFactor = 1.0 - this.reader.getDouble();

                        this.hasGroup(141);

                        this.hasGroup(175);
                        this.hasGroup(7);
                        this.hasGroup(176);

                        this.hasGroup(177);
                        this.hasGroup(178);
                        Matrix4 selfIlluminationMap = this.readMatrix(142);
                        this.hasGroup(143);
                        this.hasGroup(179);

                        this.hasGroup(8);
                        this.hasGroup(270);
                        this.hasGroup(271);
                        this.hasGroup(272);

                        Matrix4 reflectionMap = this.readMatrix(144);
                        this.hasGroup(145);
                        this.hasGroup(146);
                        this.hasGroup(273);

                        this.hasGroup(9);

                        this.hasGroup(274);
                        this.hasGroup(275);

                        this.hasGroup(276);
                        Matrix4 refractionMap = this.readMatrix(147);
                        this.hasGroup(460);
                        this.hasGroup(461);
                        this.hasGroup(462);
                        this.hasGroup(463);
                        this.hasGroup(290);
                        this.hasGroup(464);
                        this.hasGroup(270);
                        this.hasGroup(271);
                        this.hasGroup(465);
                        this.hasGroup(42);
                        this.hasGroup(72);
                        this.hasGroup(3);
                        this.hasGroup(73);
                        this.hasGroup(74);
                        this.hasGroup(75);
                        this.hasGroup(43);
                        this.hasGroup(293);
                        this.hasGroup(272);
                        this.hasGroup(273);
                        this.hasGroup(300);
                        this.hasGroup(291);
                        this.hasGroup(271);
                        this.hasGroup(469);
                        this.hasGroup(301);
                        this.hasGroup(292);
                        this.hasGroup(62);
                        this.hasGroup(420);
                        this.hasGroup(430);
                        this.hasGroup(270);
                        this.hasGroup(148);
                        this.hasGroup(90);
                        this.hasGroup(468);
                        this.hasGroup(93);
                        this.hasGroup(94);
                        value = material;
                    }
                    else if("MLINESTYLE".equals(objTag)) {
                        this.expectSubclass(100, "AcDbMlineStyle");
                        this.readStringAt(2);
                        this.readStringAt(70);
                        this.hasGroup(1);
                        this.hasGroup(2);
                        this.hasGroup(16);
                        this.hasGroup(32);
                        this.hasGroup(64);
                        this.hasGroup(256);
                        this.hasGroup(512);
                        this.hasGroup(1024);
                        this.readStringAt(3);
                        this.readStringAt(62);
                        this.readStringAt(51);
                        this.readStringAt(52);
                        // The element count in group 71 decides how many 49/62/6 triples follow. A
                        // count that does not parse becomes 0, and then no elements are read.
                        int elementCount = ValueHelpers.parseInt(this.readStringAt(71), 0);
                        for(int i = 0; i < elementCount; i++) {
                            this.readStringAt(49);
                            this.readStringAt(62);
                            this.readStringAt(6);
                        }
                    }
                    else if ("ACDBPLACEHOLDER".equals(objTag)) {
                    }
                    else if("SCALE".equals(objTag)) {
                        this.expectSubclass(100, "AcDbScale");
                        this.readStringAt(70);
                        this.readStringAt(300);
                        this.readStringAt(140);
                        this.readStringAt(141);
                        this.readStringAt(290);
                    }
                    else if("TABLESTYLE".equals(objTag)) {
                        this.expectSubclass(100, "AcDbTableStyle");
                        this.hasGroup(280);
                        this.readStringAt(3);
                        this.readStringAt(70);
                        this.readStringAt(71);

                        this.readStringAt(40);
                        this.readStringAt(41);

                        this.readStringAt(280);
                        this.readStringAt(281);
                        // Cell style blocks repeat until the next group is a 0. For i from 0 to 5
                        // the inner loop offers groups 274 to 279, 284 to 289 and 64 to 69, each
                        // optional.
                        while (!this.reader.peekCodeIs(0)) {
                            this.hasGroup(7);
                            this.readStringAt(140);
                            this.readStringAt(170);
                            this.hasGroup(62);
                            this.hasGroup(63);
                            this.hasGroup(283);
                            this.hasGroup(90);
                            this.hasGroup(91);
                            this.hasGroup(1);
                            for (int i = 0; i < 6; i++){
                                this.hasGroup(274 + i);
                                this.hasGroup(284 + i);
                                this.hasGroup(64 + i);
                            }
                        }
                    }
                    else if("VISUALSTYLE".equals(objTag)) {
                        this.expectSubclass(100, "AcDbVisualStyle");
                        this.hasGroup(2);
                        this.hasGroup(70);
                        this.reader.skipUntil(null);
                    }
                    else if("ACAD_PROXY_OBJECT".equals(objTag)) {
                        // Proxy data is a run of 310 groups followed by any number of 330, 340,
                        // 350 or 360 references, all consumed without keeping values.
                        this.expectSubclass(100, "AcDbProxyObject");

                        this.readStringAt(90);
                        this.readStringAt(91);
                        this.readStringAt(93);

                        while (this.hasGroup(310)) {
                        }

                        int code;
                        while ((code = this.reader.peekCode()) == 330 || code == 340 || code == 350 || code == 360)
                            this.reader.advance();

                        this.hasGroup(94);
                        this.hasGroup(95);
                        this.hasGroup(70);
                    }
                    else if("ACSH_TORUS_CLASS".equals(objTag)) {
                        // The primitive objects share one layout: AcDbEvalExpr, then
                        // AcDbShHistoryNode, then AcDbShPrimitive, then their own subclass. The
                        // history node supplies the matrix that buildPrimitiveNode turns into a
                        // translation.
                        this.readEvalExpr();
                        NamedProperties props = this.readHistoryNode();
                        this.expectSubclass(100, "AcDbShPrimitive");
                        this.expectSubclass(100, "AcDbShTorus");
                        Object smoothness = this.reader.readExpectedValue(90);
                        Object maxSegments = this.reader.readExpectedValue(91);
                        Object major = this.reader.readExpectedValue(40);
                        Object minor = this.reader.readExpectedValue(41);

                        Torus obj = new Torus();
                        // Segment counts go through toString and parseInt, so a value that does
                        // not parse becomes 0. The radii are parsed as doubles.
                        obj.setRadialSegments(ValueHelpers.parseInt(smoothness.toString(), 0));
                        obj.setTubularSegments(ValueHelpers.parseInt(maxSegments.toString(), 0));
                        obj.setRadius(ValueHelpers.parseDouble(major.toString()));
                        obj.setTube(ValueHelpers.parseDouble(minor.toString()));
                        value = buildPrimitiveNode(props, obj);

                    }
                    else if("ACSH_CONE_CLASS".equals(objTag)) {
                        this.readEvalExpr();
                        NamedProperties props = this.readHistoryNode();
                        this.expectSubclass(100, "AcDbShPrimitive");
                        this.expectSubclass(100, "AcDbShCylinder");
                        Object smoothness = this.readValue(90);
                        Object maxSegments = this.readValue(91);
                        Object tBaseRad = this.readValue(40);
                        Object tTipRad = this.readValue(41);
                        Object tHeight = this.readValue(42);
                        Object bDoubleCap = this.readValue(43);
                        this.expectSubclass(100, "AcDbShCone");

                        Cylinder cone = new Cylinder();
                        cone.setHeight(ValueHelpers.parseDouble(tBaseRad.toString()));
                        cone.setRadiusBottom(ValueHelpers.parseDouble(tTipRad.toString()));
                        cone.setRadiusTop(ValueHelpers.parseDouble(bDoubleCap.toString()));
                        Node node = (Node)this.buildPrimitiveNode(props, cone);
                        // After buildPrimitiveNode has set the translation, the cone's node gets
                        // Euler angles (90, 0, 0).
                        node.getTransform().setEulerAngles(new Vector3(90, 0, 0));
                        value = node;
                    }
                    else if("ACSH_BOX_CLASS".equals(objTag)) {
                        this.readEvalExpr();
                        NamedProperties props = this.readHistoryNode();
                        this.expectSubclass(100, "AcDbShPrimitive");
                        this.expectSubclass(100, "AcDbShBox");
                        Object smoothness = this.readValue(90);
                        Object maxSegments = this.readValue(91);
                        Object tLength = this.readValue(40);
                        Object tWidth = this.readValue(41);
                        Object tHeight = this.readValue(42);
                        Box box = new Box();
                        // Box length, width and height come from groups 40, 41 and 42 in that
                        // order.
                        box.setLength(ValueHelpers.parseDouble(tLength.toString()));
                        box.setWidth(ValueHelpers.parseDouble(tWidth.toString()));
                        box.setHeight(ValueHelpers.parseDouble(tHeight.toString()));
                        value = buildPrimitiveNode(props, box);
                    }
                    else {
                        throw new UnsupportedOperationException(String.format("%s is not implemented", objTag));
                    }
                    // Trailing extended data and any unread groups are skipped, so the next
                    // iteration starts at the following 0 group.
                    this.reader.skipExtendedData();
                    this.reader.skipUntil(null);
                    // Objects whose value stays null, such as dictionaries and layouts, leave no
                    // entry in objectsByHandle.
                    if (value != null && handle != null)
                        this.objectsByHandle.put(handle, value);
                }
            }
            else if ("ACDSDATA".equals(section)) {
                // ACDSDATA content is skipped as a whole up to its ENDSEC, which is then read
                // explicitly.
                this.reader.skipUntil("ENDSEC");
                this.readString(0, "ENDSEC");
            }
            else {
                throw new UnsupportedOperationException("Unimplemented section " + this.reader.getValue());
            }
        }
        // Nodes are built only after every section has been read, so blocks, materials and solid
        // histories can be resolved however they are ordered in the file.
        buildNodes(entitiesBlock, context.getScene().rootNode);
    }

    /**
     * Resolves a handle or block name through objectsByHandle. A null, empty or unknown key gives
     * null, so callers test the type of the result rather than catching failures.
     */
    private Object lookupObject(String handle) {
        final Object[] r = new Object[1];
        if (handle == null || handle.length() == 0)
            return null;
        else if (FileExtensions.tryGetValue(this.objectsByHandle, handle, r))
            return r[0];
        else
            return null;
    }

    /**
     * Adds one block's contents under parent: first the mesh built from its 3DFACE records, then
     * each entity record in list order. Plain entities become named children with a material.
     * 3DSOLID records follow their handle chain to a primitive node. INSERT records create a child
     * for the named block and recurse into that block's contents.
     */
    private void buildNodes(DxfBlock b, Node parent) {
        if (b.mesh != null) {
            // The mesh's control points are rebuilt from the polygon builder's vertices on every
            // visit. A block inserted several times therefore refills the same mesh object before
            // it is attached again.
            b.mesh.controlPoints.clear();
            for (Object v : b.polygons.vertices)
                b.mesh.controlPoints.add(new Vector4((FVector4) v));
            sceneBuilder.addChildWithEntity(parent, b.mesh);
        }
        for (int i = 0; i < b.entities.size(); i++) {
            EntityRecord entity = b.entities.get(i);
            if (entity.entity instanceof Entity) {
                // The entity's handle becomes the node name, so an entity without a group 5 handle
                // gets a null name.
                Node node = sceneBuilder.addNamedChild(parent, entity.handle, (Entity) entity.entity);
                Material m = null;
                EntityRecord eRec = entity;
                // A material named by the entity's own 347 handle takes precedence over the layer
                // color. A handle that resolves to something other than a Material is ignored, and
                // the layer is tried instead.
                if (eRec.materialHandle != null) {
                    Object material = lookupObject(eRec.materialHandle);
                    if (material instanceof Material) {
                        m = (Material) material;
                    }
                }

                if (m == null && eRec.layerName != null) {
                    IntArrayMerger[] layer = new IntArrayMerger[1];
                    if (FileExtensions.tryGetValue(layersByName, eRec.layerName, layer)) {
                        // The material for a layer color is built once and cached in material, so
                        // every entity on that layer shares one LambertMaterial. An index of -1
                        // gets no material.
                        if (layer[0].material == null && layer[0].index != -1) {
                            int colorIndex = layer[0].index;
                            // Only an index inside ACI_COLORS produces a material. A negative
                            // color, which DXF uses for a layer that is turned off, or an index
                            // past the table leaves material null.
                            if (colorIndex >= 0 && colorIndex < ACI_COLORS.length) {
                                LambertMaterial material = new LambertMaterial();
                                material.diffuse.copyFrom(rgbToColor(ACI_COLORS[colorIndex]));
                                layer[0].material = material;
                            }
                        }
                        // When no material was created, material is still null, so m stays null and
                        // the node gets no material.
                        m = layer[0].material;
                    }
                }
                if (m != null)
                    this.sceneBuilder.addMaterial(node, m);
            }
            else if (NamedProperties.namesMatch(entity.entity, "AcDb3dSolid")) {
                NamedProperties solid = (NamedProperties) entity.entity;
                // When the solid's owner handle resolves to a Node, the primitive node is attached
                // there; otherwise it goes under parent.
                Object container = lookupObject(entity.ownerHandle);
                // The chain runs from the solid's 350 handle to an AcDbShHistory, from its 360 to
                // an AcDbEvalGraph, and from that graph's 360 to the Node built for the primitive.
                // A missing or mistyped link anywhere leaves the solid without a node.
                String modelHandle = (String) solid.getValue(350);
                if (modelHandle != null)
                {
                    Object model = lookupObject(modelHandle);
                    if (NamedProperties.namesMatch(model, "AcDbShHistory")) {
                        Object graph = lookupObject((String) ((NamedProperties) model).getValue(360));
                        if (NamedProperties.namesMatch(graph, "AcDbEvalGraph")) {
                            Object data = lookupObject((String) ((NamedProperties) graph).getValue(360));
                            if (data instanceof Node) {
                                if (container instanceof Node) {
                                    sceneBuilder.addChild((Node) container, (Node) data);
                                } else {
                                    sceneBuilder.addChild(parent, (Node) data);
                                }
                            }
                        }
                    }
                }
            } else if (entity.entity instanceof SceneNodeState) {
                SceneNodeState sn = (SceneNodeState) entity.entity;
                //Create a child node if the block is found
                DxfBlock block = null;
                // The lookup uses the block name, the same key ENDBLK registered the finished
                // block under. A name with no registered block creates no node.
                Object found = this.lookupObject(sn.name);
                if (found instanceof DxfBlock)
                    block = (DxfBlock) found;
                Node n = null;
                if (block != null)
                    n = sceneBuilder.addNamedEmptyChild(parent, block.name);
                if (n != null) {
                    // Scale and insertion point come from groups 41 to 43 and 10, and group 50
                    // becomes the Z Euler angle. For example, inserting block A at (5, 0, 0) with
                    // rotation 90 yields a node named A translated to (5, 0, 0) with Euler angles
                    // (0, 0, 90).
                    n.getTransform().setScaling(sn.scale);
                    n.getTransform().setTranslation(sn.translation);
                    n.getTransform().setEulerAngles(new Vector3(0, 0, sn.weight));
                    // Recursing with the new node as parent places the block's own mesh and
                    // entities, nested inserts included, under it.
                    buildNodes(block, n);
                }
            }
        }
    }

    /**
     * Allocates the lookup maps, the header bag, the face index buffer and the unnamed model-space
     * block before importInto runs. Any exception during this setup is rethrown as a
     * RuntimeException.
     */
    public DxfImporter() {
        try {
            this.header = new PropertyBag();
            faceIndices = new int[10];
            this.objectsByHandle = new HashMap<>();
            this.layersByName = new HashMap<String, IntArrayMerger>();
            this.entitiesBlock = new DxfBlock("");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Consumes a group 100 marker if one comes next and requires it to equal expectedValue,
     * throwing ImportException otherwise. A record with no marker at that point is accepted.
     */
    private void expectSubclass(int code, String expectedValue) throws IOException {
        if (this.hasGroup(100)) {
            String subClassName = this.reader.getValue();
            require(FileExtensions.areEqual((Object) subClassName, (Object) expectedValue));
        }
    }

    private String readString(int code, String defaultValue) throws IOException {
        return this.reader.expectString(code, defaultValue);
    }

    /**
     * Reads the group of the given code, passing null as the expected value, and returns its text.
     */
    private String readStringAt(int code) throws IOException {
        return this.readString(code, null);
    }

    /**
     * Turns a failed format check into an ImportException carrying the shared error message.
     */
    private static void require(boolean flag) throws ImportException {
        if (!flag)
            throw new ImportException(ErrorMessages.getString6());
    }

    /**
     * Test whether next group value matches the code and value
     */
    private boolean matchesCode(int groupCode, String value) throws IOException {
        return this.reader.tryRead(groupCode, value);
    }

    /**
     * Consumes the next group only when its code matches, whatever its value. Callers then read
     * the matched value with getValue, getInt or getDouble, and a false result means the optional
     * group was absent.
     */
    private boolean hasGroup(int groupCode) throws IOException {
        return this.matchesCode(groupCode, null);
    }

    /**
     * Peeks at the next group's code without consuming it, unlike hasGroup.
     */
    private boolean isGroup(int groupCode) throws IOException {
        return this.reader.peekCodeIs(groupCode);
    }

    /**
     * Reads the next group, which must have the given code, and returns its typed value; callers
     * cast point groups such as 10 to Vector3.
     */
    private Object readValue(int code) throws IOException {
        return this.reader.readExpectedValue(code);
    }

    /**
     * Skips each leading application block opened by a 102 group, advancing through its content up
     * to the closing 102 "}" group. Several consecutive blocks are skipped in turn.
     */
    private void skipXData() throws IOException {

        while (this.reader.tryRead(102)) {
            while (!this.reader.tryRead(102, "}"))
                this.reader.advance();
        }

    }

    /**
     * Read a 4 x 4 matrix stored as 16 values of the same group code
     */
    private Matrix4 readMatrix(int baseCode) throws IOException {
        // Returns null when the next group does not have baseCode. Otherwise exactly 16 groups of
        // that code must follow, and they fill val16 in file order.
        if (this.reader.peekCodeIs(baseCode)) {
            double[] val16 = new double[16];
            for (int i = 0; i < 16; i++) {
                this.readStringAt(baseCode);
                val16[i] = ValueHelpers.parseDouble(this.reader.getValue());
            }
            return new Matrix4(val16);
        }
        return null;
    }

    /**
     * Dispatches on the type read from the entity's 0 group. Only POLYLINE, INSERT and 3DSOLID
     * give a non-null result: a Mesh, a SceneNodeState and an AcDb3dSolid NamedProperties. 3DFACE
     * and VERTEX return null but still add geometry through currentBlock and currentMesh.
     */
    private Object readEntity(String type) throws IOException {
        Object entity = null;
        if ("POLYLINE".equals(type)) {
            entity = this.readPolyline();
        } else if ("LWPOLYLINE".equals(type)) {
            entity = this.readLwPolyline();
        } else if ("VERTEX".equals(type)) {
            entity = this.readVertex();
        } else if ("LINE".equals(type)) {
            entity = this.readLine();
        } else if ("INSERT".equals(type)) {
            entity = this.readInsert();
        } else if ("3DFACE".equals(type)) {
            entity = this.read3DFace();
        } else if ("SPLINE".equals(type)) {
            entity = this.readSpline();
        } else if ("ARC".equals(type)) {
            entity = this.readArc();
        } else if ("ATTRIB".equals(type)) {
            entity = this.readAttrib();
        } else if ("ATTDEF".equals(type)) {
            entity = this.readAttribDef();
        } else if ("CIRCLE".equals(type)) {
            entity = this.readCircle();
        } else if ("POINT".equals(type)) {
            entity = this.readPoint();
        } else if ("TEXT".equals(type)) {
            entity = this.readText();
        } else if ("SOLID".equals(type)) {
            entity = this.readSolid();
        } else if ("3DSOLID".equals(type)) {
            entity = this.read3DSolid();
        } else if ("MTEXT".equals(type)) {
            entity = this.readMText();
        } else if ("SEQEND".equals(type)) {
            entity = this.endSequence();
        } else if ("VIEWPORT".equals(type)) {
            entity = this.readViewport();
        } else if ("ELLIPSE".equals(type)) {
            entity = this.readEllipse();
        } else if ("IMAGE".equals(type)) {
            entity = this.readImage();
        } else if ("MESH".equals(type)) {
            entity = this.readMesh();
        } else if ("MULTILEADER".equals(type)) {
            // These types are not parsed; their groups are skipped to the next record.
            this.reader.skipUntil(null);
        } else if ("DIMENSION".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("LEADER".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("RAY".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("MLINE".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("XLINE".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("WIPEOUT".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("ACAD_TABLE".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("PDFUNDERLAY".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("SHAPE".equals(type) || "HATCH".equals(type) || "LIGHT".equals(type)) {
            this.reader.skipUntil(null);
        } else if ("SURFACE".equals(type)) {
            this.reader.skipUntil(null);
        } else {
            this.reader.skipUntil(null);
        }
        // After the type reader, extended data and any remaining groups are skipped, so the caller
        // resumes at the next 0 group.
        this.reader.skipExtendedData();
        this.reader.skipUntil(null);
        return entity;
    }

    /**
     * Finalizes the POLYLINE opened by readPolyline when its SEQEND arrives, and returns null so
     * the SEQEND record itself is never stored.
     */
    private Object endSequence() {
        if (currentMesh != null) {
            // Convert 1-based indices, negative ones included, into 0-based indices
            IndexList pList = currentMesh.polygons.indices;
            for (int i = 0; i < pList.size(); i++) {
                int idx;
                // A negative index marks an invisible edge and names vertex |index|: a stored 3
                // becomes 2, a stored -2 becomes 1, and 0 is left as is. Conversion happens only
                // here, so a polyline that never reaches a SEQEND keeps the indices as they appear
                // in the file.
                if ((idx = pList.values[i]) > 0)
                    pList.values[i] = idx - 1;
                else if (idx < 0)
                    pList.values[i] = -idx - 1;
            }
        }
        // With currentMesh cleared, VERTEX records that fall outside a POLYLINE/SEQEND pair drop
        // their data.
        this.currentMesh = null;
        return null;
    }

    /**
     * Consumes a subdivision mesh record. After each count group (92, 93, 94, 95), a run of
     * repeated groups is read for as long as the next group has the run's code. Nothing is kept
     * and null is returned, so the mesh does not reach the scene.
     */
    private Object readMesh() throws IOException {
        this.expectSubclass(100, "AcDbSubDMesh");
        String v1 = this.readStringAt(71);
        v1 = this.readStringAt(72);
        v1 = this.readStringAt(91);
        int v = ValueHelpers.parseInt(this.readStringAt(92), 0);
        while (this.isGroup(10)) {
            this.readValue(10);
        }
        v = ValueHelpers.parseInt(this.readStringAt(93), 0);
        while (this.isGroup(90)) {
            this.readStringAt(90);
        }
        v = ValueHelpers.parseInt(this.readStringAt(94), 0);
        // Entries in this run are read two group 90 values at a time.
        while (this.isGroup(90)) {
            this.readStringAt(90);
            this.readStringAt(90);
        }
        v = ValueHelpers.parseInt(this.readStringAt(95), 0);
        while (this.isGroup(140)) {
            v1 = this.readStringAt(140);
        }
        v1 = this.readStringAt(90);
        this.hasGroup(91);
        this.hasGroup(92);
        while (this.isGroup(90))
            v1 = this.readStringAt(90);

        return null;
    }

    /**
     * Consumes a raster image record in its fixed group order and returns null, so images are not
     * imported.
     */
    private Object readImage() throws IOException {
        this.readString(100, "AcDbRasterImage");
        this.readStringAt(90);
        this.readValue(10);
        this.readValue(11);
        this.readValue(12);
        this.readValue(13);
        this.readStringAt(340);
        this.readStringAt(70);
        this.readStringAt(280);
        this.hasGroup(281);
        this.hasGroup(282);
        this.hasGroup(283);
        this.hasGroup(290);
        this.hasGroup(360);
        this.readStringAt(71);
        this.readStringAt(91);
        this.readValue(14);
        this.readValue(14);
        return null;
    }

    /**
     * Reads points 10 and 11, an optional 210, then group 40 and optional groups 41 and 42. It
     * returns null, so ellipses produce no geometry.
     */
    private Object readEllipse() throws IOException {
        this.expectSubclass(100, "AcDbEllipse");
        this.readValue(10);
        this.readValue(11);
        if (this.isGroup(210))
            this.reader.readValue(1);
        this.readStringAt(40);
        this.hasGroup(41);
        this.hasGroup(42);
        return null;
    }

    /**
     * Consumes a VIEWPORT entity in fixed order. Groups read with readStringAt or readValue must
     * be present, while those read with hasGroup are optional. Returns null.
     */
    private Object readViewport() throws IOException {
        this.expectSubclass(100, "AcDbViewport");
        this.readValue(10);
        this.readStringAt(40);
        this.readStringAt(41);
        this.readStringAt(68);
        this.readStringAt(69);
        this.readValue(12);
        this.readValue(13);
        this.readValue(14);
        this.readValue(15);
        this.readValue(16);
        this.readValue(17);
        this.readStringAt(42);
        this.readStringAt(43);
        this.readStringAt(44);
        this.readStringAt(45);
        this.readStringAt(50);
        this.readStringAt(51);
        this.readStringAt(72);
        this.hasGroup(331);
        this.readStringAt(90);
        this.hasGroup(340);
        this.readStringAt(1);
        this.readStringAt(281);
        this.readStringAt(71);
        this.readStringAt(74);
        if (this.hasGroup(110))
            this.reader.readValue(1);
        if (this.hasGroup(111))
            this.reader.readValue(1);
        if (this.hasGroup(112))
            this.reader.readValue(1);
        this.hasGroup(345);
        this.hasGroup(346);
        this.readStringAt(79);
        this.readStringAt(146);
        this.readStringAt(170);
        this.readStringAt(61);
        this.hasGroup(332);
        this.hasGroup(333);
        this.hasGroup(348);
        this.readStringAt(292);
        this.readStringAt(282);
        this.readStringAt(141);
        this.readStringAt(142);
        this.hasGroup(63);
        this.hasGroup(421);
        this.hasGroup(431);
        this.hasGroup(361);
        this.hasGroup(335);
        this.hasGroup(343);
        this.hasGroup(344);
        this.hasGroup(91);
        return null;
    }

    private Object readMText() throws IOException {
        this.expectSubclass(100, "AcDbMText");
        this.readValue(10);
        this.readStringAt(40);
        this.readStringAt(41);
        this.hasGroup(46);
        this.readStringAt(71);
        this.readStringAt(72);
        this.hasGroup(1);
        // The text body may be split across any number of group 3 and group 1 groups, all consumed
        // by this loop.
        while (this.isGroup(3) || this.isGroup(1)) {
            this.reader.advance();
        }
        this.hasGroup(7);
        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);
        if (this.isGroup(11)) {
            this.readValue(11);
        }
        this.hasGroup(42);
        this.hasGroup(43);
        this.hasGroup(50);
        this.hasGroup(73);
        this.hasGroup(44);
        this.hasGroup(90);
        this.hasGroup(420);
        this.hasGroup(430);
        this.hasGroup(45);
        this.hasGroup(63);
        this.hasGroup(441);
        this.hasGroup(75);
        this.hasGroup(76);
        this.hasGroup(78);
        this.hasGroup(79);
        this.hasGroup(48);
        this.hasGroup(49);
        this.hasGroup(50);
        return null;
    }

    /**
     * Skips the modeler data carried in groups 1, 2 and 3, then keeps only the optional group 350
     * handle, which buildNodes follows to the solid's history and primitive node. The result is
     * non-null even without a 350 group, so the record is still stored and listed in its block.
     */
    private Object read3DSolid() throws IOException {
        this.expectSubclass(100, "AcDbModelerGeometry");
        this.hasGroup(290);
        this.hasGroup(70);
        while (this.isGroup(1) || this.isGroup(2) || this.isGroup(3)) {
            this.reader.advance();
        }
        this.expectSubclass(100, "AcDb3dSolid");

        NamedProperties props = new NamedProperties("AcDb3dSolid");
        if (this.hasGroup(350))
            props.setValue(350, this.reader.getValue());
        return props;
    }

    /**
     * Reads three required corners and an optional fourth, then optional thickness and extrusion
     * groups. It returns null, so SOLID entities produce no geometry.
     */
    private Object readSolid() throws IOException {
        this.expectSubclass(100, "AcDbTrace");
        this.readValue(10);
        this.readValue(11);
        this.readValue(12);
        if (this.isGroup(13)) {
            this.readValue(13);
        }
        this.hasGroup(39);
        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);
        return null;
    }

    /**
     * Consumes a TEXT entity. A second AcDbText marker follows the optional alignment point and
     * extrusion groups, and group 73 comes after it.
     */
    private Object readText() throws IOException {
        this.expectSubclass(100, "AcDbText");
        this.hasGroup(39);
        this.readValue(10);
        this.hasGroup(40);
        this.hasGroup(1);
        this.hasGroup(50);
        this.hasGroup(41);
        this.hasGroup(51);
        this.hasGroup(7);
        this.hasGroup(71);
        this.hasGroup(72);
        if (this.isGroup(11))
            this.readValue(11);

        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);

        this.expectSubclass(100, "AcDbText");
        this.hasGroup(73);

        return null;
    }

    /**
     * Consumes a POINT with its required location and optional groups, and returns null.
     */
    private Object readPoint() throws IOException {
        this.expectSubclass(100, "AcDbPoint");
        this.readValue(10);
        this.hasGroup(39);
        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);
        this.hasGroup(50);
        return null;
    }

    /**
     * Reads the leading ATTRIB groups in order, skips the rest of the record and returns null.
     */
    private Object readAttrib() throws IOException {
        this.expectSubclass(100, "AcDbText");
        this.hasGroup(39);
        this.readValue(10);
        this.readStringAt(40);
        this.readStringAt(1);
        this.hasGroup(100);
        this.hasGroup(280);
        this.hasGroup(2);
        this.hasGroup(70);
        this.hasGroup(73);
        this.hasGroup(50);
        this.hasGroup(41);
        this.hasGroup(51);
        this.hasGroup(7);
        this.hasGroup(71);
        this.hasGroup(72);
        this.hasGroup(74);

        if (this.isGroup(11)) {
            this.readValue(11);
        }

        if (this.hasGroup(210))
            this.reader.readValue(1);

        this.reader.skipUntil(null);
        return null;
    }

    /**
     * An ATTDEF may embed an AcDbXrecord and an MTEXT body with its own 0/MTEXT and AcDbEntity
     * groups. These are all matched optionally, so attribute definitions with or without them read
     * through, and nothing is kept.
     */
    private Object readAttribDef() throws IOException {
        this.expectSubclass(100, "AcDbText");
        this.hasGroup(39);
        if (this.isGroup(10))
            this.readValue(10);
        this.hasGroup(40);
        this.hasGroup(1);

        this.hasGroup(50);
        this.hasGroup(41);
        this.hasGroup(51);
        this.hasGroup(7);
        this.hasGroup(71);
        this.hasGroup(72);

        if (this.isGroup(11))
            this.readValue(11);

        this.hasGroup(210);
        this.expectSubclass(100, "AcDbAttributeDefinition");

        this.hasGroup(280);
        this.hasGroup(3);
        this.hasGroup(2);
        this.hasGroup(70);
        this.hasGroup(73);
        this.hasGroup(74);
        this.hasGroup(280);
        this.expectSubclass(100, "AcDbXrecord");
        this.hasGroup(280);

        this.hasGroup(70);
        this.hasGroup(70);
        this.hasGroup(70);
        this.hasGroup(340);

        if (this.isGroup(10)) {
            this.readValue(10);
        }
        this.hasGroup(40);
        this.hasGroup(2);

        this.matchesCode(0, "MTEXT");
        this.matchesCode(100, "AcDbEntity");
        this.hasGroup(67);
        this.hasGroup(8);

        this.matchesCode(100, "AcDbMText");
        if (this.isGroup(10))
            this.readValue(10);
        this.hasGroup(40);

        this.hasGroup(41);
        this.hasGroup(46);
        this.hasGroup(71);
        this.hasGroup(72);
        this.hasGroup(1);

        this.hasGroup(3);
        this.hasGroup(7);
        this.hasGroup(210);
        this.hasGroup(22);

        if (this.isGroup(11))
            this.readValue(11);
        this.hasGroup(42);
        this.hasGroup(43);
        this.hasGroup(50);
        this.hasGroup(73);
        this.hasGroup(44);
        this.hasGroup(90);
        this.hasGroup(63);
        this.hasGroup(42);
        this.hasGroup(43);
        this.hasGroup(45);
        this.hasGroup(63);
        this.hasGroup(441);
        return null;
    }

    /**
     * Group 90 gives the vertex count, and that many group 10 points are then required, each with
     * optional 91, 40, 41 and 42. A count that does not parse becomes 0. The points are not kept.
     */
    private Object readLwPolyline() throws IOException {
        this.expectSubclass(100, "AcDbPolyline");
        String v1 = this.readStringAt(90);
        int vertexCount = ValueHelpers.parseInt(v1, 0);
        this.hasGroup(70);
        this.hasGroup(43);
        this.hasGroup(38);
        this.hasGroup(39);
        for (int i = 0; i < vertexCount; i++) {
            this.readValue(10);
            this.hasGroup(91);
            this.hasGroup(40);
            this.hasGroup(41);
            this.hasGroup(42);
        }
        if (this.isGroup(210)) {
            this.readValue(210);
        }
        return null;
    }

    /**
     * Reads center 10 and radius 40 with optional thickness and extrusion, and returns null.
     */
    private Object readCircle() throws IOException {
        this.expectSubclass(100, "AcDbCircle");
        this.hasGroup(39);
        this.readValue(10);
        this.readStringAt(40);
        if (this.isGroup(210)) {
            this.readValue(210);
        }
        return null;
    }

    /**
     * An arc extends a circle: the AcDbCircle part (center, radius) is read before the AcDbArc
     * angles 50 and 51.
     */
    private Object readArc() throws IOException {
        this.expectSubclass(100, "AcDbCircle");
        this.hasGroup(39);
        this.readValue(10);
        this.readStringAt(40);
        this.expectSubclass(100, "AcDbArc");
        this.readStringAt(50);
        this.readStringAt(51);
        if (this.isGroup(210)) {
            this.readValue(210);
        }
        return null;
    }

    /**
     * Groups 72, 73 and 74 give the knot, control point and fit point counts, and exactly that
     * many 40, 10 and 11 groups are read afterwards. For example, counts 8, 4 and 0 read eight
     * knots and four control points. The curve is not kept.
     */
    private Object readSpline() throws IOException {
        this.expectSubclass(100, "AcDbSpline");
        if (this.hasGroup(210))
            this.reader.readValue(1);
        this.readStringAt(70); //Spline flag
        this.hasGroup(16);

        this.readStringAt(71);
        int knots = ValueHelpers.parseInt(this.readStringAt(72), 0);
        int controlPoints = ValueHelpers.parseInt(this.readStringAt(73), 0);
        int fit_points = ValueHelpers.parseInt(this.readStringAt(74), 0);

        this.hasGroup(42);
        this.hasGroup(43);
        this.hasGroup(44);

        if (this.isGroup(12))
            this.readValue(12);
        if (this.isGroup(13))
            this.readValue(13);

        for (int i = 0; i < knots; i++)
            this.readStringAt(40);

        this.hasGroup(41);
        for (int i = 0; i < controlPoints; i++) {
            this.readValue(10);
        }

        for (int i = 0; i < fit_points; i++) {
            this.readValue(11);
        }

        return null;
    }

    /**
     * Clears the record and fills it from the groups every entity shares: handle 5, owner 330,
     * then layer 8 and material handle 347 from the run of common groups. The run ends at a group
     * 100 or 0, or at the first unlisted code, which unread leaves for the type-specific reader.
     */
    private void reset(EntityRecord entity) throws IOException {
        entity.reset();
        if (this.hasGroup(5))
            entity.handle = this.reader.getValue();
        this.skipXData();
        if (this.hasGroup(330)) //Owner
            entity.ownerHandle = this.reader.getValue();
        this.expectSubclass(100, "AcDbEntity");

        boolean done = false;
        //Loop the common entity groups until a subclass marker or the next entity
        while (!this.isGroup(100) && !this.isGroup(0) && !done) {
            this.reader.advance();
            switch (this.reader.getGroupCode()) {
                // These common groups are consumed without keeping a value.
                case 6:
                case 48:
                case 62:
                case 92:
                case 160:
                case 284:
                case 310:
                case 348:
                case 370:
                case 390:
                case 410:
                case 420:
                case 430:
                case 440:
                    break;
                case 8:
                    //Layer name
                    entity.layerName = this.reader.getValue();
                    break;
                case 60:
                    this.reader.getInt();
                    break;
                case 67:
                    this.reader.getInt();
                    break;
                case 347:
                    //Material id
                    entity.materialHandle = this.reader.getValue();
                    break;
                default:
                    this.reader.unread();
                    done = true;
                    break;
            }
        }

    }

    /**
     * Builds the SceneNodeState that buildNodes uses to place a block. Each of the scale factors
     * 41 to 43 defaults to 1 when absent. When group 50 is missing, weight keeps whatever value
     * the new state started with.
     */
    private Object readInsert() throws IOException {
        SceneNodeState sn = new SceneNodeState();
        this.expectSubclass(100, "AcDbBlockReference");
        this.hasGroup(66);
        //Name of block
        this.readStringAt(2);
        sn.name = this.reader.getValue();
        sn.translation.copyFrom((Vector3) this.readValue(10)); //Insertion point
        double x_scale = 1, y_scale = 1, z_scale = 1;
        if (this.hasGroup(41))
            x_scale = this.reader.getDouble();
        if (this.hasGroup(42))
            y_scale = this.reader.getDouble();
        if (this.hasGroup(43))
            z_scale = this.reader.getDouble();
        // For example, when only group 41 = 2 is present, the scale is (2, 1, 1).
        sn.scale.copyFrom(new Vector3(x_scale, y_scale, z_scale));
        if (this.hasGroup(50))
            sn.weight = this.reader.getDouble();
        this.hasGroup(70);
        this.hasGroup(71);
        this.hasGroup(44);
        this.hasGroup(45);
        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);
        return sn;
    }

    /**
     * Adds the face's corners as one polygon of the current block's mesh rather than returning an
     * entity. Only point groups starting at 10 and a group 70 may appear. Any other code before
     * the next 0 group raises ImportException.
     */
    private Object read3DFace() throws IOException {
        this.expectSubclass(100, "AcDbFace");

        Vector3[] points = (Vector3[]) ArrayFactory.vector3Factory.create(5);
        int pIdx = 0;
        while (!this.isGroup(0)) {
            if (ValueHelpers.isInRange(this.reader.getGroupCode(), 10, 14)) {
                // The corner slot is the group code minus 10, so group 12 fills points[2]. pIdx
                // counts the corners read.
                points[this.reader.getGroupCode() - 10] = Struct.byVal((Vector3) this.readValue(this.reader.getGroupCode()));
                pIdx++;
            } else if (this.reader.getGroupCode() == 70) {
                this.reader.advance();
            } else {
                require(false);
            }
        }
        //The last two vertices are the same,
        //create a triangle face instead of quad
        if (pIdx > 2 && points[pIdx - 2].equals(points[pIdx - 1])) {
            pIdx -= 1;
        }
        // Fewer than three corners add nothing. With corners A, B, C, C, pIdx drops from 4 to 3
        // and the triangle A, B, C is added.
        if (pIdx != 2 && pIdx > 2) {
            // A block's mesh and polygon builder are created together on its first face.
            // buildNodes later copies the builder's vertices into the mesh's control points.
            if (this.currentBlock.mesh == null) {
                this.currentBlock.mesh = new Mesh();
                this.currentBlock.polygons = new PolygonBuilder();
            }
            for (int i = 0; i < pIdx; i++)
                this.faceIndices[i] = this.currentBlock.polygons.addVertex(new FVector4(new FVector3(points[i]), 1f));
            this.currentBlock.mesh.polygons.addPolygonRange(this.faceIndices, 0, pIdx);
        }
        return null;
    }

    /**
     * Consumes a LINE with required endpoints 10 and 11 and returns null, so lines are not
     * imported.
     */
    private Object readLine() throws IOException {
        this.expectSubclass(100, "AcDbLine");
        this.hasGroup(39);
        this.readValue(10);
        this.readValue(11);
        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);
        return null;
    }

    /**
     * Reads one VERTEX of the open POLYLINE. The record may carry up to two subclass markers, and
     * each must be one of the names listed below.
     */
    private Object readVertex() throws IOException {
        if (this.hasGroup(100)) {
            String v = this.reader.getValue();
            require("AcDbVertex".equals(v) || "AcDbFaceRecord".equals(v));
        }

        if (this.hasGroup(100)) {
            String v = this.reader.getValue();
            require("AcDbPolyFaceMeshVertex".equals(v) || "AcDb3dPolylineVertex".equals(v) || "AcDb2dVertex".equals(v));
        }

        // Every VERTEX location but a face record's goes to the open polyline's mesh; with no
        // POLYLINE open, it is dropped.
        Object location = this.readValue(10);

        this.hasGroup(40);
        this.hasGroup(41);
        this.hasGroup(42);
        this.hasGroup(70);
        this.hasGroup(50);
        // A group 71 marks a face record: groups 71 to 74 give up to four vertex indices, still
        // 1-based here and converted at SEQEND. Faces with fewer than three indices are dropped.
        // For example, 71 = 1, 72 = 2, 73 = 3 adds a triangle stored as 1, 2, 3.
        if (this.isGroup(71)) //Polyface mesh vertex
        {
            int xDataIndex = 0;
            this.readStringAt(71);
            this.faceIndices[xDataIndex++] = ValueHelpers.parseInt(this.reader.getValue(), 0);
            if (this.hasGroup(72)) {
                this.faceIndices[xDataIndex++] = ValueHelpers.parseInt(this.reader.getValue(), 0);
            }
            if (this.hasGroup(73)) {
                this.faceIndices[xDataIndex++] = ValueHelpers.parseInt(this.reader.getValue(), 0);
            }
            if (this.hasGroup(74)) {
                this.faceIndices[xDataIndex++] = ValueHelpers.parseInt(this.reader.getValue(), 0);
            }
            if (xDataIndex > 2 && this.currentMesh != null) {
                this.currentMesh.polygons.addPolygonRange(this.faceIndices, 0, xDataIndex);
            }
        } else if (this.currentMesh != null) {
            this.currentMesh.controlPoints.add((Vector3) location);
        }
        return null;
    }

    /**
     * Consumes the POLYLINE header and opens a new currentMesh, replacing any mesh still open. The
     * mesh is returned so it is stored as an entity and gets its own node in buildNodes, while the
     * VERTEX records that follow fill it.
     */
    private Object readPolyline() throws IOException {
        if (this.hasGroup(100))
            require("AcDbPolyFaceMesh".equals(this.reader.getValue()) || "AcDb3dPolyline".equals(this.reader.getValue()) || "AcDb2dPolyline".equals(this.reader.getValue()));
        this.hasGroup(66);
        if (this.isGroup(10))
            this.readValue(10);
        this.hasGroup(39);
        this.hasGroup(39);
        this.hasGroup(70);
        this.hasGroup(40);
        this.hasGroup(41);
        this.hasGroup(71);
        this.hasGroup(72);
        this.hasGroup(73);
        this.hasGroup(74);
        this.hasGroup(75);
        this.hasGroup(210);
        this.hasGroup(220);
        this.hasGroup(230);
        this.currentMesh = new Mesh();
        return this.currentMesh;
    }

    /**
     * Read the evaluation expression part of a history object
     */
    private void readEvalExpr() throws IOException {
        this.expectSubclass(100, "AcDbEvalExpr");
        this.readValue(90);
        this.readValue(98);
        this.readValue(99);
    }

    /**
     * Reads a history node. It keeps the 16 values of groups 40 to 55 in file order under key 40,
     * plus the values of groups 62, 92 and 347.
     */
    private NamedProperties readHistoryNode() throws IOException {
        this.expectSubclass(100, "AcDbShHistoryNode");
        this.readValue(90);
        this.readValue(91);

        double[] matrix = new double[16];
        for (int i = 40; i <= 55; i++) {
            this.readValue(i);
            matrix[i - 40] = this.reader.getDouble();
        }
        NamedProperties props = new NamedProperties("AcDbShHistoryNode");
        props.setValue(40, matrix);
        props.setValue(62, this.readValue(62));
        props.setValue(92, this.readValue(92));
        props.setValue(347, this.readValue(347));

        return props;
    }

    /**
     * Wraps the primitive in a new node and sets only the node's translation, dividing elements 3,
     * 7 and 11 of the history matrix by the diagonal element of their row. For example, 2 at [0]
     * and 10 at [3] give an X translation of 5, while a zero diagonal gives an infinite or NaN
     * coordinate rather than an exception. The node is not attached to a scene here.
     */
    private static Object buildPrimitiveNode(NamedProperties props, Primitive primitive) {
        Node node = new Node();
        node.setEntity(primitive);
        double[] matrix = (double[]) props.getValue(40);


        Vector3 translation = new Vector3(matrix[3] / matrix[0], matrix[7] / matrix[5], matrix[11] / matrix[10]);
        node.getTransform().setTranslation(translation);

        return node;
    }


    /**
     * Unpacks a 0xRRGGBB integer into components from 0 to 1, so 0xFF8000 gives (1.0, about 0.502,
     * 0.0). Bits above the low 24 are ignored.
     */
    private static Vector3 rgbToColor(int rgb) {
        return new Vector3((rgb >> 16 & 0xff) / 255.0, (rgb >> 8 & 0xff) / 255.0, (rgb & 0xff) / 255.0);
    }

    /**
     * Consumes the AcDbPlotSettings groups in fixed order and returns null; LAYOUT and
     * PLOTSETTINGS objects both call it.
     */
    private Object readPlotSettings() throws IOException {
        this.expectSubclass(100, "AcDbPlotSettings");
        this.readStringAt(1);
        this.readStringAt(2);
        this.readStringAt(4);
        this.hasGroup(6);
        this.readStringAt(40);
        this.readStringAt(41);
        this.readStringAt(42);
        this.readStringAt(43);
        this.readStringAt(44);
        this.readStringAt(45);
        this.readStringAt(46);
        this.readStringAt(47);
        this.readStringAt(48);
        this.readStringAt(49);
        this.readStringAt(140);
        this.readStringAt(141);
        this.readStringAt(142);
        this.readStringAt(143);
        this.readStringAt(70);
        this.readStringAt(72);
        this.readStringAt(73);
        this.readStringAt(74);
        this.readStringAt(7);
        this.readStringAt(75);
        this.hasGroup(147);
        this.hasGroup(76);
        this.hasGroup(77);
        this.hasGroup(78);
        this.hasGroup(147);
        this.hasGroup(148);
        this.hasGroup(149);
        this.hasGroup(333);
        return null;
    }


    /**
     * Peek whether the next group ends the table or starts another record of the given type
     */
    private boolean isEndOf(String entityType) throws IOException {
        // The probe advances one group and unread puts it back, so the callers' loops must move
        // the reader themselves or they would see the same group again.
        this.reader.advance();
        boolean flag = false;
        if (this.reader.matches(0, "ENDTAB") || this.reader.matches(0, entityType)) {
            flag = true;
        }
        this.reader.unread();
        return flag;
    }
}

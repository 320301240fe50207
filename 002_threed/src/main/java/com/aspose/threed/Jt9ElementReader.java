/*
 * Decodes a binary element stream into in-memory scene elements, with one visit override per
 * element type that consumes exactly that element's fields from the shared JtBinaryReader in
 * stored order. Subtype visitors first call their parent type's visitor, or readBase,
 * readNamedBase or readNamedNode, so base fields are consumed before subtype fields; then they
 * store or skip their own fields. Shape level-of-detail elements go through readSkinned, which
 * reads compressed integer arrays through the shared secondary decoder and picks curve readers
 * from packed flag bits. Boundary-representation elements are walked as count-gated groups of
 * arrays through the primary decoder. When PMI loading is enabled, the string-list visitor builds
 * a key/value map and stores it on the scene's asset info.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every read below advances the stream, so each visitor must read fields in exactly the stored
 * order; dropping or adding a single read misaligns every later element.
 */
final class Jt9ElementReader extends JtElementVisitor {
  /**
   * Shared decoder instance used only by visit(JtBRepElement) and its helpers readSubNode,
   * readSubGroup and readFlags4.
   */
  private final PredictiveDecoder primaryTable = PrimaryTables.instance;

  /**
   * Shared decoder instance used by the shape, skin, curve, matrix and block-table readers.
   */
  private final PredictiveDecoder secondaryTable = SecondaryTables.instance;

  private final ChannelMapReader mapReader = new ChannelMapReader();

  public Jt9ElementReader(JtFileImporter ctx) {
    this.context = ctx;
  }
  
  /**
   * Importer context: visit(StringListElement) reads its load options to decide whether to parse
   * PMI at all, and writes the resulting map into its scene's asset info.
   */
  private JtFileImporter context;

  /**
   * Lowest common prefix: every element that uses it starts with a 32-bit index stored on the
   * node.
   */
  private static void readBase(JtElement node, JtBinaryReader reader) throws IOException {
    node.index = reader.readInt();
  }

  /**
   * Prefix for graph nodes: index, a skipped short, unsigned flags, then a length-prefixed int
   * list of attribute ids.
   */
  private void readNamedBase(JtGraphNode node, JtBinaryReader reader) throws IOException {
    readBase((JtElement)node, reader);
    reader.readShort();
    node.flags = reader.readUInt();
    node.attributeIds = reader.readInts();
  }

  @Override
  public final void visit(ElementGroup group, JtBinaryReader reader) throws IOException {
    readNamedBase((JtGraphNode)group, reader);
    reader.readShort();
    group.indices = reader.readInts();
  }

  @Override
  public final void visit(PartitionNodeElement node, JtBinaryReader reader) throws IOException {
    visit((ElementGroup)node, reader);
    // Local flags word: only bit 0 is tested below, and it decides whether a second bounding box
    // follows.
    int flags = reader.readInt();
    reader.readString();
    node.boundingBox.copyFrom(reader.readBoundingBox());
    reader.readFloat();
    reader.readIntPair();
    reader.readIntPair();
    reader.readIntPair();
    // When bit 0 is clear, no extra bytes are read and transformedBox keeps whatever it already
    // held.
    if ((flags & 0x1) != 0)
      node.transformedBox.copyFrom(reader.readBoundingBox());
  }

  @Override
  public final void visit(JtMetaDataNodeElement node, JtBinaryReader reader) throws IOException {
    visit((ElementGroup)node, reader);
    reader.readShort();
  }

  @Override
  public final void visit(LodGroupElement element, JtBinaryReader reader) throws IOException {
    visit((ElementGroup)element, reader);
    reader.readShort();
    reader.readFloats();
    reader.readInt();
  }

  @Override
  public final void visit(RangeLodNode node, JtBinaryReader reader) throws IOException {
    visit((LodGroupElement)node, reader);
    reader.readShort();
    reader.readFloats();
    node.position.copyFrom(reader.readVector3());
  }

  @Override
  public final void visit(BaseShapeElement element, JtBinaryReader reader) throws IOException {
    readNamedBase((JtGraphNode)element, reader);
    reader.readShort();
    element.boundingBox.copyFrom(reader.readBoundingBox());
    element.shapeBounds.copyFrom(reader.readBoundingBox());
    reader.readFloat();
    reader.readIntPair();
    reader.readIntPair();
    reader.readIntPair();
    reader.readInt();
    reader.readFloat();
  }

  @Override
  public final void visit(VertexShapeElement element, JtBinaryReader reader) throws IOException {
    visit((BaseShapeElement)element, reader);
    // The short read here decides whether a trailing long follows the header block: type 1 has
    // none, and any other value has one.
    short type = reader.readShort();
    reader.readLong();
    readHeaderBlock(reader);
    switch (type) {
      case 1:
        break;
      default:
        reader.readLong();
        break;
    } 
  }

  @Override
  public final void visit(InstanceNode node, JtBinaryReader reader) throws IOException {
    readNamedBase((JtGraphNode)node, reader);
    reader.readShort();
    node.childIndex = reader.readInt();
  }

  @Override
  public final void visit(PartNodeElement element, JtBinaryReader reader) throws IOException {
    visit((JtMetaDataNodeElement)element, reader);
    reader.readShort();
    reader.readInt();
  }

  @Override
  public final void visit(BoundingBoxEntity entity, JtBinaryReader reader) throws IOException {
    reader.readShort();
    entity.boundingBox.copyFrom(reader.readBoundingBox());
  }

  @Override
  public final void visit(JtAttributeElement section, JtBinaryReader reader) throws IOException {
    readBase(section, reader);
    reader.readShort();
    reader.readByte();
    reader.readUInt();
  }

  @Override
  public final void visit(JtMaterialElement element, JtBinaryReader reader) throws IOException {
    visit((JtAttributeElement)element, reader);
    short type = reader.readShort();
    // Masking with 0xFFFF keeps the unsigned 16-bit value non-negative after widening to int.
    element.flags = reader.readUShort() & 0xFFFF;
    element.ambient.copyFrom(reader.readVector4());
    element.diffuse.copyFrom(reader.readVector4());
    element.specular.copyFrom(reader.readVector4());
    element.emissive.copyFrom(reader.readVector4());
    element.shininess = reader.readFloat();
    // Only type 2 carries one extra float after shininess; it is consumed but not kept.
    if (type == 2)
      reader.readFloat();
  }

  @Override
  public final void visit(TransformMatrixElement element, JtBinaryReader reader) throws IOException {
    // seek(0, 1) moves by zero from the current position, so it returns the position before the
    // attribute header is read; the difference is used below to measure the header's size.
    long startPos = reader.getStream().seek(0L, 1);
    visit((JtAttributeElement)element, reader);
    reader.readShort();
    int fullVector = reader.readUShort() & 0xFFFF;
    // Bytes left for the matrix entries: the metadata length minus its size plus four, minus the
    // bytes already consumed since startPos.
    long tmpDataSize = element.metadata.length - element.metadata.size + 4 - (reader.getStream().seek(0L, 1) - startPos);
    int cnt = 0;
    int v = fullVector;
    // Tests bit 15 and then shifts left, so after sixteen steps cnt is the number of set bits in
    // the low 16 bits of the mask; for example, mask 0x8421 gives cnt 4.
    for (int i = 0; i < 16; i++) {
      if ((v & 0x8000) != 0)
        cnt++; 
      v <<= 1;
    } 
    // The remaining payload size tells whether the stored entries are doubles or floats
    boolean doublePrecision = (tmpDataSize == (cnt * 8));
    // Entries absent from the mask stay at identity, with 1.0 on the diagonal at indices 0, 5, 10
    // and 15 and 0.0 elsewhere.
    double[] elements = new double[16];
    elements[0] = 1.0D;
    elements[5] = 1.0D;
    elements[10] = 1.0D;
    elements[15] = 1.0D;
    v = fullVector;
    // Mask bit 15 maps to element 0 and bit 0 maps to element 15; for example, mask 0x0008 reads
    // only element 12. With cnt 3 and 24 remaining bytes the entries are read as doubles, and with
    // 12 remaining bytes they are read as floats.
    for (int j = 0; j < 16; j++) {
      if ((v & 0x8000) != 0) {
        if (doublePrecision) {
          elements[j] = reader.readDouble();
        } else {
          elements[j] = reader.readFloat();
        } 
      } 
      v <<= 1;
    } 
    element.matrix.copyFrom(new Matrix4(elements));
  }

  @Override
  public final void visit(JtLineStyleElement element, JtBinaryReader reader) throws IOException {
    visit((JtAttributeElement)element, reader);
    reader.readShort();
    reader.readByte();
    reader.readFloat();
  }

  @Override
  public final void visit(VisitorElement element, JtBinaryReader reader) throws IOException {
    readBase(element, reader);
    reader.readShort();
  }

  /**
   * The four shape LOD visitors share one layout prefix and all route to readSkinned.
   */
  @Override
  public final void visit(JtPolygonSetLodElement leaf, JtBinaryReader reader) throws IOException {
    readSkinned(leaf, reader);
  }

  @Override
  public final void visit(JtPolylineSetShapeLodElement leaf, JtBinaryReader reader) throws IOException {
    readSkinned(leaf, reader);
  }

  @Override
  public final void visit(JtTriStripSetShapeLodElement node, JtBinaryReader reader) throws IOException {
    readSkinned((ParentedObject)node, reader);
  }

  @Override
  public final void visit(JtPointSetShapeLodElement section, JtBinaryReader reader) throws IOException {
    readSkinned(section, reader);
  }

  /**
   * Reads the VisitorElement prefix, a short and an unsigned long. Tri-strip elements then fill
   * MeshBuffers on the node, while the other three types go through readSkinData into a locally
   * built SkinBuffers.
   */
  private void readSkinned(ParentedObject obj, JtBinaryReader reader) throws IOException {
    visit((VisitorElement)obj, reader);
    reader.readShort();
    reader.readULong();
    if (obj instanceof JtTriStripSetShapeLodElement) {
      readSkinnedExtended((JtTriStripSetShapeLodElement)obj, reader);
      return;
    } 
    readSkinData(obj, reader);
  }

  /**
   * A leading flag and int are skipped. The following short selects the layout: 2 or more reads
   * the skin body plus a trailing flags block, and anything lower reads the body alone. Polyline
   * elements pass true so the body reads its extra int and array.
   */
  private void readSkinData(ParentedObject obj, JtBinaryReader reader) throws IOException {
    readSkipInt(reader);
    short maxElement = reader.readShort();
    SkinBuffers sbuffers = new SkinBuffers();
    if (maxElement >= 2) {
      readSkinLoad(sbuffers, reader, obj instanceof JtPolylineSetShapeLodElement);
      return;
    } 
    readSkinBody(sbuffers, reader, obj instanceof JtPolylineSetShapeLodElement);
  }

  private static int readSkipInt(JtBinaryReader reader) throws IOException {
    reader.readFlag();
    return reader.readInt();
  }

  /**
   * Allocates fresh MeshBuffers on every visit, replacing any earlier data on the node, then reads
   * the index arrays in fixed order. The uv and weight-index arrays use the LAG1 predictor; the
   * rest use NULL.
   */
  private void readSkinnedExtended(JtTriStripSetShapeLodElement node, JtBinaryReader reader) throws IOException {
    node.data = new MeshBuffers();
    MeshBuffers obj = node.data;
    readSkipInt(reader);
    reader.readFlag();
    // Exactly eight polygon-vertex arrays are stored, one per slot, with no count prefix in the
    // stream.
    obj.polygonVertices = new int[8][];
    for (int i = 0; i < 8; i++)
      obj.polygonVertices[i] = reader.readIntArray(this.secondaryTable, PredictorKind.NULL); 
    obj.pointIndices = reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    obj.normalIndices = reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    obj.uvIndices = reader.readIntArray(this.secondaryTable, PredictorKind.LAG1);
    for (int j = 0; j < 8; j++) {
      obj.edgeIndices[j] = reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    } 
    obj.edgeFlags = reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    obj.edgeTypes = reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    // Weights are a plain length-prefixed int list and do not go through the predictive decoder,
    // unlike their neighbours.
    obj.weights = reader.readInts();
    obj.weightIndices = reader.readIntArray(this.secondaryTable, PredictorKind.LAG1);
    obj.weightCounts = reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    reader.readUInt();
    readSkinPayload(reader, obj);
  }

  /**
   * The flags word drives which attribute curves follow, and they must be read in this order:
   * positions, normals, colors, then up to eight uv sets by bit index.
   */
  private void readSkinPayload(JtBinaryReader reader, MeshBuffers obj) throws IOException {
    obj.flags = PackedFlags.fromBits(reader.readULong());
    readHeaderBlock(reader);
    obj.count = reader.readInt();
    // A zero vertex count means no attribute blocks follow, so the method returns before reading
    // the int that would precede them.
    if (obj.count == 0)
      return; 
    reader.readInt();
    if (obj.flags.type != 0)
      obj.positions = readCurveA(reader); 
    if (obj.flags.flagA)
      obj.normals = readCurveB(reader); 
    if (obj.flags.mode != 0)
      obj.colors = readCurveD(reader); 
    for (int i = 0; i < 8; i++) {
      if (obj.flags.isSet(i))
        obj.uvs[i] = readCurveC(reader); 
    } 
  }

  /**
   * Consumes four bytes and returns the first as an unsigned value in 0..255.
   */
  private static IntHolder readHeaderBlock(JtBinaryReader reader) throws IOException {
    IntHolder obj = new IntHolder();
    obj.value = reader.readByte() & 0xFF;
    reader.readByte();
    reader.readByte();
    reader.readByte();
    return obj;
  }

  @Override
  public final void visit(JtPolylineSetShapeElement element, JtBinaryReader reader) throws IOException {
    visit((VertexShapeElement)element, reader);
    short type = reader.readShort();
    reader.readFloat();
    // Only type 1 omits the trailing unsigned long.
    if (type != 1)
      reader.readULong();
  }

  @Override
  public final void visit(JtXtBRepElement node, JtBinaryReader reader) throws IOException {
    readBase(node, reader);
    reader.readInt();
    reader.readInt();
    reader.readInt();
    reader.readInt();
    // The int read first gives the length of the byte blob that follows, which is consumed in one
    // call.
    reader.readBytes(reader.readInt());
  }

  /**
   * Prefix for property-style elements: index, a skipped short and a skipped int.
   */
  private void readNamedNode(com.aspose.threed.PostActionBase node, JtBinaryReader reader) throws IOException {
    readBase(node, reader);
    reader.readShort();
    reader.readInt();
  }

  @Override
  public final void visit(StringElement element, JtBinaryReader reader) throws IOException {
    readNamedNode(element, reader);
    reader.readShort();
    element.value = reader.readString();
  }

  @Override
  public final void visit(IntElement element, JtBinaryReader reader) throws IOException {
    readNamedNode(element, reader);
    reader.readShort();
    element.value = reader.readInt();
  }

  @Override
  public final void visit(FloatElement element, JtBinaryReader reader) throws IOException {
    readNamedNode(element, reader);
    reader.readShort();
    element.value = reader.readFloat();
  }

  @Override
  public final void visit(ObjectReferenceElement element, JtBinaryReader reader) throws IOException {
    readNamedNode(element, reader);
    reader.readShort();
    element.objectId = reader.readInt();
  }

  @Override
  public final void visit(DateElement element, JtBinaryReader reader) throws IOException {
    readNamedNode(element, reader);
    reader.readShort();
    // Date fields are stored as six signed shorts in the order year, month, day, hour, minute,
    // second and handed straight to Calendar.set.
    short year = reader.readShort();
    short month = reader.readShort();
    short dayOfMonth = reader.readShort();
    short hourOfDay = reader.readShort();
    short minute = reader.readShort();
    short second = reader.readShort();
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month + 1 - 1, dayOfMonth, hourOfDay, minute, second);
    element.value = calendar;
  }

  @Override
  public final void visit(JtLateLoadedPropertyElement record, JtBinaryReader reader) throws IOException {
    readNamedNode(record, reader);
    reader.readShort();
    // Layout after the prefix: a GUID, a skipped int, the stored value, then a trailing skipped
    // int.
    record.uuid = reader.readGuid();
    reader.readInt();
    record.value = reader.readInt();
    reader.readInt();
  }

  @Override
  public final void visit(Vector4Element node, JtBinaryReader reader) throws IOException {
    readNamedNode(node, reader);
    reader.readShort();
    Vector4 value = new Vector4();
    value.x = reader.readFloat();
    value.y = reader.readFloat();
    value.z = reader.readFloat();
    value.w = reader.readFloat();
    node.value.copyFrom(value);
  }

  @Override
  public final void visit(ExtraDataMap node, JtBinaryReader reader) throws IOException {
    readBase(node, reader);
    reader.readShort();
    String key;
    // Entries run until an empty key
    do {
      key = reader.readString();
      Object value = null;
      // A null or empty key ends the map and reads no type byte; the loop condition repeats this
      // test so the terminating key is never stored.
      if (key != null && key.length() != 0) {
        byte type = reader.readByte();
        // Type codes: 1 string, 2 int, 3 float, 4 a six-short date. Any other code stores a null
        // value and reads no value bytes.
        switch (type) {
          case 1:
            value = reader.readString();
            break;
          case 2:
            value = reader.readInt();
            break;
          case 3:
            value = reader.readFloat();
            break;
          case 4: {
            short year = reader.readShort();
            short month = reader.readShort();
            short dayOfMonth = reader.readShort();
            short hourOfDay = reader.readShort();
            short minute = reader.readShort();
            short second = reader.readShort();
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month + 1 - 1, dayOfMonth, hourOfDay, minute, second);
            value = calendar;
            break;
          }
          default:
            break;
        }
        node.entries.put(key, value);
      }
    } while (key != null && key.length() != 0);
  }

  /**
   * Reads a count, a component count and three quantizers, and takes the first quantizer's bit
   * count as the mode. Mode 0 stores raw floats rebuilt from two LAG1 arrays per component; any
   * other mode dequantizes one LAG1 array per component through all three quantizers. A trailing
   * int is then skipped.
   */
  private CurveData readCurveA(JtBinaryReader reader) throws IOException {
    int cnt = reader.readInt();
    byte compNum = reader.readByte();
    FixedPointQuantizer[] keys = readKeyTriple(reader);
    int mode = keys[0].bits;
    float[] x;
    CurveData cd = CurveData.ofVector3(10);
    cd.setCount(cnt);
    if (mode == 0) {
      for (int i = 0; i < (compNum & 0xFF); i++) {
        x = ElementTypes.combineFloats(reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1));
        ElementTypes.setComponents(cd, i, x);
      } 
    } else {
      for (int i = 0; i < (compNum & 0xFF); i++) {
        ElementTypes.setIndexedComponents(cd, i, reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1), keys);
      } 
    } 
    reader.readInt();
    return cd;
  }

  /**
   * A format byte of 0 yields a two-component curve of raw floats from two NULL-predicted arrays
   * per component. Any non-zero format is passed to the normal decoder, which consumes exactly
   * four arrays regardless of the component byte. A trailing unsigned int follows either way.
   */
  private CurveData readCurveB(JtBinaryReader reader) throws IOException {
    int cnt = reader.readInt();
    byte count = reader.readByte();
    byte fmt = reader.readByte();
    float[] x;
    CurveData cd = null;
    if (fmt == 0) {
      cd = CurveData.ofVector2(10);
      cd.setComponents(count & 0xFF);
      cd.setCount(cnt);
      for (int i = 0; i < (count & 0xFF); i++) {
        x = ElementTypes.combineFloats(reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL));
        ElementTypes.setComponents(cd, i, x);
      } 
    } else {
      OctahedralNormalDecoder dec = new OctahedralNormalDecoder(fmt & 0xFF);
      cd = dec.decodeNormals(reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL));
    } 
    reader.readUInt();
    return cd;
  }

  /**
   * Flag 0 reads two arrays per component combined into floats, followed by an unsigned int after
   * each component. Otherwise two quantizers are read, then one LAG1 array per component is
   * dequantized. A trailing unsigned int ends the block.
   */
  private CurveData readCurveC(JtBinaryReader reader) throws IOException {
    int count = reader.readInt();
    byte compNum = reader.readByte();
    byte flag = reader.readByte();
    float[] x;
    CurveData result = CurveData.ofVector4(10);
    result.setCount(count);
    if (flag == 0) {
      for (int i = 0; i < (compNum & 0xFF); i++) {
        x = ElementTypes.combineFloats(reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL));
        reader.readUInt();
        ValueHelpers.noOpThird();
        ElementTypes.setComponents(result, i, x);
      } 
    } else {
      FixedPointQuantizer[] keys = readKeyPair(reader);
      for (int j = 0; j < (compNum & 0xFF); j++) {
        ElementTypes.setIndexedComponents(result, j, reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1), keys);
      } 
    } 
    reader.readUInt();
    return result;
  }

  /**
   * Flag 0 reads raw float components with an int after each one. Otherwise the key block and four
   * LAG1 arrays are consumed, and the returned curve only has its count set.
   */
  private CurveData readCurveD(JtBinaryReader reader) throws IOException {
    int count = reader.readInt();
    byte compNum = reader.readByte();
    byte flag = reader.readByte();
    float[] x;
    CurveData result = CurveData.ofVector4(10);
    result.setCount(count);
    if (flag == 0) {
      for (int i = 0; i < (compNum & 0xFF); i++) {
        x = ElementTypes.combineFloats(reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL), reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL));
        reader.readInt();
        ElementTypes.setComponents(result, i, x);
      } 
    } else {
      readSkipKeys(reader);
      reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1);
      reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1);
      reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1);
      reader.readIntArrayCopy(this.secondaryTable, PredictorKind.LAG1);
    } 
    reader.readUInt();
    return result;
  }

  private int[] readMatrixData(JtBinaryReader reader) throws IOException {
    reader.readInt();
    // Two header bytes are read into a scratch slice. If the first is 0 or 4 and the second is 0,
    // one more short precedes the array.
    ByteSlice bv = ByteSlice.of(new byte[2]);
    reader.readInto(bv);
    if ((bv.byteAt(0) == 0 || bv.byteAt(0) == 4) && bv.byteAt(1) == 0)
      reader.readShort(); 
    return reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL);
  }

  /**
   * Three quantizer records are read back to back, each 9 bytes: two floats and a byte.
   */
  private FixedPointQuantizer[] readKeyTriple(JtBinaryReader reader) throws IOException {
    FixedPointQuantizer k1 = readKeyPoint(reader);
    FixedPointQuantizer k2 = readKeyPoint(reader);
    FixedPointQuantizer k3 = readKeyPoint(reader);
    return new FixedPointQuantizer[] { k1, k2, k3 };
  }

  /**
   * Builds a quantizer from a float range and an unsigned bit count in 0..255.
   */
  private static FixedPointQuantizer readKeyPoint(JtBinaryReader reader) throws IOException {
    float min = reader.readFloat();
    float max = reader.readFloat();
    byte b = reader.readByte();
    return new FixedPointQuantizer(min, max, b & 0xFF);
  }

  private FixedPointQuantizer[] readKeyPair(JtBinaryReader reader) throws IOException {
    FixedPointQuantizer k1 = readKeyPoint(reader);
    FixedPointQuantizer k2 = readKeyPoint(reader);
    return new FixedPointQuantizer[] { k1, k2 };
  }

  /**
   * A leading byte of 1 means only four bytes follow; any other value means four full quantizer
   * records, 36 bytes in total.
   */
  private void readSkipKeys(JtBinaryReader reader) throws IOException {
    byte isSkip = reader.readByte();
    if (isSkip == 1) {
      reader.readByte();
      reader.readByte();
      reader.readByte();
      reader.readByte();
      return;
    } 
    readKeyPoint(reader);
    readKeyPoint(reader);
    readKeyPoint(reader);
    readKeyPoint(reader);
  }

  /**
   * Indexed by a block-table type code, giving how many component arrays that code stores; its 47
   * entries make 0..46 the only accepted codes, and code 0 reads no arrays.
   */
  private static final int[] componentCounts = new int[] { 0, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 
      4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 
      4, 1, 2, 3, 4, 1, 2, 3, 4, 4, 9, 16, 1, 2, 3, 4, 
      4, 9, 16 };

  /**
   * Each of tc entries holds a GUID, a type code, that code's component arrays and a trailing int.
   * A zero or negative tc reads nothing.
   */
  private void readBlockTable(JtBinaryReader reader) throws IOException {
    int tc = reader.readInt();
    for (int i = 0; i < tc; i++) {
      reader.readGuid();
      byte dt = reader.readByte();
      // The code is compared as unsigned, so a byte such as 0xFF is rejected as 255 instead of
      // indexing with a negative value.
      if ((dt & 0xFF) >= componentCounts.length)
        throw new ImportException("Unsupported data type " + (dt & 0xFF));
      int realCount = componentCounts[dt & 0xFF];
      // Codes outside 33..46 read one array per component, two for codes 17..32, and three for
      // codes 25..32. For example, code 26 has 2 components and reads 6 arrays.
      if ((dt & 0xFF) < 33 || (dt & 0xFF) > 46) {
        for (int j = 0; j < realCount; j++) {
          reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL);
          if ((dt & 0xFF) >= 17 && (dt & 0xFF) <= 32)
            reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL); 
          if ((dt & 0xFF) >= 25 && (dt & 0xFF) <= 32)
            reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL); 
        } 
      } else {
        // Codes 33..46 rebuild doubles from an alignment array, a high array (only for codes
        // 40..46) and a low array per component; for example, code 41 reads three arrays for each
        // of its 2 components.
        double[][] v = new double[realCount][];
        for (int k = 0; k < realCount; k++) {
          int[] alignmentBits = reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL);
          int[] hiBits = null;
          if ((dt & 0xFF) >= 40 && (dt & 0xFF) <= 46)
            hiBits = reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL); 
          int[] loBits = reader.readIntArrayCopy(this.secondaryTable, PredictorKind.NULL);
          v[k] = ElementTypes.combineDoubles(alignmentBits, hiBits, loBits);
        } 
      } 
      reader.readInt();
    } 
  }

  /**
   * Uses its own prefix layout: index, element count, a skipped unsigned int, eleven counts, a
   * quantization box and resolution. Everything after the resolution is read only when
   * vertexCountOfVertexData is positive.
   */
  @Override
  public final void visit(JtBRepElement element, JtBinaryReader reader) throws IOException {
    element.index = reader.readInt();
    // Read again at the end: only counts above 4 carry a trailing pattern word.
    short elementNum = reader.readShort();
    reader.readUInt();
    int vertexCountOfVertexData = reader.readInt();
    int normalCountOfVertexData = reader.readInt();
    int textureCoordCountOfVertexData = reader.readInt();
    int vertexColorCountOfVertexData = reader.readInt();
    int attributeCountOfVertexData = reader.readInt();
    int generalCountOfVertexData = reader.readInt();
    int vopLength = reader.readInt();
    int stripElementCount = reader.readInt();
    int polygonElementCount = reader.readInt();
    int vertexExtraElementCount = reader.readInt();
    int vertexCount = reader.readInt();
    double quantize_box_dX = reader.readDouble(), y = reader.readDouble(), z = reader.readDouble();
    Vector3 quantize_box = new Vector3(quantize_box_dX, y, z);
    double quantize_resolution = reader.readDouble();
    // Each positive count below enables a fixed group of primary-decoder arrays; the groups must
    // be read in this order, because a skipped group leaves its bytes to be misread by the next
    // one.
    if (vertexCountOfVertexData > 0) {
      reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
      reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
      reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
      if (normalCountOfVertexData > 0) {
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.XOR1);
      } 
      if (textureCoordCountOfVertexData > 0) {
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.XOR1);
      } 
      if (vertexColorCountOfVertexData > 0) {
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.XOR1);
      } 
      if (attributeCountOfVertexData > 0) {
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.XOR1);
      } 
      if (generalCountOfVertexData > 0) {
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
      } 
      if (vopLength > 0) {
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
      } 
      // The strip group consists of two optional-array blocks, seven LAG1 arrays, a sub node and
      // three double blocks.
      if (stripElementCount > 0) {
        readFlags4(reader);
        readFlags4(reader);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        readSubNode(reader);
        ChannelMapReader.readDoubles(reader);
        ChannelMapReader.readDoubles(reader);
        ChannelMapReader.readDoubles(reader);
      } 
      // Three flags each gate extra arrays, but only the exact value 1 counts. The group always
      // ends with a sub group.
      if (polygonElementCount > 0) {
        int flag0 = reader.readInt();
        int flag1 = reader.readInt();
        int flag2 = reader.readInt();
        if (flag0 == 1)
          reader.readIntArray(this.primaryTable, PredictorKind.LAG1); 
        if (flag1 == 1) {
          reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
          ChannelMapReader.readDoubles(reader);
        } 
        if (flag2 == 1) {
          reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
          reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
        } 
        readSubGroup(reader);
      } 
      if (vertexExtraElementCount > 0)
        readSubGroup(reader); 
      // Vertices are read as raw Vector3 values with no decoder; the loop runs vertexCount times.
      if (vertexCount > 0) {
        ListHolder vertices = new ListHolder();
        for (int i = 0; i < vertexCount; i++)
          vertices.addVector(reader.readVector3()); 
      } 
      int pattern = 0;
      // A pattern value of 1 is rejected with UnsupportedOperationException; other values end the
      // element.
      if (elementNum > 4) {
        pattern = reader.readUInt();
        if (pattern == 1)
          throw new UnsupportedOperationException(); 
      } 
    } 
  }

  /**
   * Layout: a skipped int, one STRIDE1-predicted array, then a double block read by
   * ChannelMapReader.
   */
  private void readSubNode(JtBinaryReader reader) throws IOException {
    reader.readInt();
    reader.readIntArray(this.primaryTable, PredictorKind.STRIDE1);
    ChannelMapReader.readDoubles(reader);
  }

  /**
   * Layout: an optional-array block, five LAG1 arrays, a sub node and two double blocks; it is
   * shared by the polygon and vertex-extra groups.
   */
  private void readSubGroup(JtBinaryReader reader) throws IOException {
    readFlags4(reader);
    reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
    reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
    reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
    reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
    reader.readIntArray(this.primaryTable, PredictorKind.LAG1);
    readSubNode(reader);
    ChannelMapReader.readDoubles(reader);
    ChannelMapReader.readDoubles(reader);
  }

  /**
   * The int list must have at least four entries, or indexing throws
   * ArrayIndexOutOfBoundsException; entries equal to 1 each gate one STRIDE1 array, in order.
   */
  private void readFlags4(JtBinaryReader reader) throws IOException {
    int[] v = reader.readInts();
    if (v[0] == 1)
      reader.readIntArray(this.primaryTable, PredictorKind.STRIDE1); 
    if (v[1] == 1)
      reader.readIntArray(this.primaryTable, PredictorKind.STRIDE1); 
    if (v[2] == 1)
      reader.readIntArray(this.primaryTable, PredictorKind.STRIDE1); 
    if (v[3] == 1)
      reader.readIntArray(this.primaryTable, PredictorKind.STRIDE1); 
  }

  @Override
  public final void visit(StringListElement element, JtBinaryReader reader) throws IOException {
    // With PMI loading off, the method returns before reading any of the element's bytes.
    if (!context.getLoadOptions().getLoadPMI()) {
      return;
    }
    readBase((JtElement)element, reader);
    reader.readShort();
    element.value = reader.readShort();
    reader.readShort();
    // Only values above 5 carry the leading record list; each record reads an optional
    // three-vector block, groups of float arrays and short lists.
    if (element.value > 5) {
      int count = reader.readInt();
      for (int i = 0; i < count; i++) {
        reader.readInt();
        int hasVectors = reader.readByte() & 0xFF;
        if (hasVectors != 0) {
          reader.readVector3();
          reader.readVector3();
          reader.readVector3();
        } 
        reader.readFloat();
        if (element.value > 4)
          reader.readByte(); 
        int groupCount = reader.readInt();
        for (int j = 0; j < groupCount; j++) {
          reader.readInt();
          reader.readInt();
          reader.readInt();
          reader.readFloat();
          reader.readFloat();
          reader.readFloat();
          reader.readFloat();
          reader.readFloat();
          reader.readFloat();
          reader.readFloat();
          int floatArrayCount = reader.readInt();
          for (int k = 0; k < floatArrayCount; k++) {
            reader.readShort();
            reader.readFloats();
          } 
        } 
        int shortCount = reader.readInt();
        for (int j = 0; j < shortCount; j++)
          reader.readShort(); 
        if (element.value > 4) {
          int extraShortCount = reader.readInt();
          for (int j = 0; j < extraShortCount; j++)
            reader.readShort(); 
        } 
        reader.readFloats();
      } 
    } 
    // Exactly ten counts follow, and any positive one aborts the import with ImportException
    // naming its slot; zero or negative counts are accepted and have no payload.
    for (int p = 0; p < 10; p++) {
      int c = reader.readInt();
      if (c <= 0)
        continue; 
      throw new ImportException("Unsupported PMI element #" + p);
    } 
    // This first index-pair list is consumed and later overwritten by the second one.
    int[] indexPairs = readIndexPairs(reader);
    int flag = reader.readInt();
    // Only flag 0 is supported. The sequence is entries, index pairs, then the string table, and
    // it must end with a zero flag.
    if (flag == 0) {
      readPmiEntries(element, reader);
      indexPairs = readIndexPairs(reader);
      readStrings(element, reader);
      // Every index must fall inside the string table before buildMap dereferences it; an empty
      // table rejects any pair.
      for (int idx : indexPairs) {
        if (idx < 0 || idx >= element.names.length)
          throw new ImportException("Unsupported PMI element");
      }
      HashMap<String, String> metaProperties = buildMap(indexPairs, element.names);
      AssetInfo assetInfo = this
        .context
        .getScene()
        .getAssetInfo();
      // The map replaces any earlier value stored under the "PMI" property of the scene's asset
      // info.
      assetInfo.setProperty("PMI", metaProperties);
      flag = reader.readInt();
      if (flag != 0)
        throw new ImportException("Unsupported PMI element"); 
    } else {
      throw new ImportException("Unsupported PMI element");
    } 
  }

  /**
   * Each entry is three ints, or five when the element value is above 5; none are kept.
   */
  private static void readPmiEntries(StringListElement element, JtBinaryReader reader) throws IOException {
    int count = reader.readInt();
    for (int i = 0; i < count; i++) {
      reader.readInt();
      reader.readInt();
      reader.readInt();
      if (element.value > 5) {
        reader.readInt();
        reader.readInt();
      } 
    } 
  }

  /**
   * Returns a flat array of 2 * pairCount ints in key, value order. The upper bound keeps the
   * doubled count within int range.
   */
  private static int[] readIndexPairs(JtBinaryReader reader) throws IOException {
    int pairCount = reader.readInt();
    if (pairCount < 0 || pairCount > Integer.MAX_VALUE / 2)
      throw new ImportException("Unsupported PMI element");
    // Starts at no more than 64 pairs so a large declared count does not allocate up front; the
    // array grows only as pairs are actually read.
    int[] values = new int[Math.min(pairCount, 64) << 1];
    for (int i = 0; i < pairCount; i++) {
      int key = reader.readInt();
      int sval = reader.readInt();
      // Grows to the smaller of double the current size and the final size. For example, with 100
      // pairs the array starts at 128 ints and grows once, at pair 64, to exactly 200.
      if ((i << 1) + 1 >= values.length)
        values = Arrays.copyOf(values, (int)Math.min((long)pairCount << 1, (long)values.length << 1));
      values[i << 1] = key;
      values[(i << 1) + 1] = sval;
    } 
    return values;
  }

  /**
   * Each even slot names the key string and the next slot the value string; a duplicate key keeps
   * the last pair read.
   */
  private static HashMap<String, String> buildMap(int[] indexPairs, String[] str) {
    HashMap<String, String> parsed = new HashMap<>();
    for (int i = 0; i < indexPairs.length; i += 2)
      parsed.put(str[indexPairs[i]], str[indexPairs[i + 1]]); 
    return parsed;
  }

  /**
   * Reads a count of length-prefixed byte strings into element.names. A negative count is
   * rejected, and zero yields an empty array.
   */
  private static void readStrings(StringListElement element, JtBinaryReader reader) throws IOException {
    int strLen = reader.readInt();
    if (strLen < 0)
      throw new ImportException("Unsupported PMI element");
    ArrayList<String> names = new ArrayList<>(Math.min(strLen, 64));
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < strLen; i++) {
      int valLen = reader.readInt();
      sb.setLength(0);
      // All valLen bytes are always consumed, but characters stop at the first zero byte. Each
      // byte maps to the char with the same unsigned value, 0..255.
      boolean stop = false;
      for (int j = 0; j < valLen; j++) {
        byte b = reader.readByte();
        if (b == 0)
          stop = true; 
        if (!stop)
          sb.append((char)(b & 0xFF)); 
      } 
      names.add(sb.toString());
    } 
    element.names = names.toArray(new String[0]);
  }

  /**
   * After the body, a short and a flags word follow; the block table is present only when flagC is
   * set.
   */
  private void readSkinLoad(SkinBuffers sbuffers, JtBinaryReader reader, boolean bwise) throws IOException {
    readSkinBody(sbuffers, reader, bwise);
    reader.readShort();
    PackedFlags flags = PackedFlags.fromBits(reader.readULong());
    if (!flags.flagC)
      return; 
    readBlockTable(reader);
  }

  /**
   * The bwise flag adds one int before the two counts and one array before the two index arrays. A
   * zero weight count ends the body right after the header block.
   */
  private void readSkinBody(SkinBuffers sbuffers, JtBinaryReader reader, boolean bwise) throws IOException {
    if (bwise)
      reader.readInt(); 
    reader.readInt();
    reader.readInt();
    if (bwise)
      reader.readIntArray(this.secondaryTable, PredictorKind.NULL); 
    reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    reader.readInt();
    sbuffers.flags = PackedFlags.fromBits(reader.readULong());
    readHeaderBlock(reader);
    sbuffers.weightCount = reader.readInt();
    if (sbuffers.weightCount == 0)
      return; 
    reader.readInt();
    reader.readIntArray(this.secondaryTable, PredictorKind.NULL);
    reader.readInt();
    // Attribute curves follow the same flag order as readSkinPayload, with up to eight bone curves
    // by bit index.
    if (sbuffers.flags.type > 0)
      readCurveA(reader); 
    if (sbuffers.flags.flagA)
      readCurveB(reader); 
    if (sbuffers.flags.mode > 0)
      readCurveD(reader); 
    for (int i = 0; i < 8; i++) {
      if (sbuffers.flags.isSet(i))
        sbuffers.bones[i] = readCurveC(reader); 
    } 
    // Matrix data comes last and only when flagB is set.
    if (sbuffers.flags.flagB)
      readMatrixData(reader); 
  }
}

/*
 * Reads a PCD point cloud from the import stream and adds it to the scene as a point cloud under
 * the root node. importInto first reads the header lines in a fixed order through readHeaderValue,
 * then allocates one typed array per field in fieldData and fills it from ASCII, binary or
 * LZF-compressed data, the last decoded by decompressLzf. The x, y and z fields become control
 * points; rgb or rgba, and normal_x, normal_y and normal_z, become vertex elements, and each
 * remaining field is attached as raw user data. The per-field arrays are instance state filled
 * during an importInto call, and findFieldIndex relies on names being nulled once a field has been
 * consumed.
 */
package com.aspose.threed;

import com.aspose.threed.utils.BitUtils;

final class PcdImporter implements Importer
{
    
    /**
     * Parallel per-field arrays indexed by field position: name, byte size, type letter and value
     * count, taken from the FIELDS, SIZE, TYPE and COUNT header lines.
     */
    private String[] fieldNames;
    private int[] fieldSizes;
    private char[] fieldTypes;
    private int[] fieldCounts;
    /**
     * One primitive array per field holding pointCount * count values; a consumed field keeps its
     * array after its name is nulled.
     */
    private Object[] fieldData;
    /**
     * WIDTH and HEIGHT from the header; their product must equal pointCount.
     */
    private int width, height, pointCount;
    private int dataFormat = 0;
    /**
     * Reused to accumulate the characters of one ASCII token at a time.
     */
    private StringBuilder lineBuffer = new StringBuilder();
    
    /**
     * Tags for the three accepted DATA encodings; any other DATA value is rejected.
     */
    private static final int FORMAT_ASCII = 0x1;
    private static final int FORMAT_BINARY = 0x2;
    private static final int FORMAT_BINARY_COMPRESSED = 0x3;
    
    /**
    Imports a stream into an instance of Scene.
    
    @param context
    The import context object.
    
    @throws java.io.IOException
    Fail on I/O error.
    
    @throws ImportException
    Fail to parse the input data
    */
    @Override
    public final void importInto(ImportContext context) throws java.io.IOException
    {
        // All header and data reads go through this one reader, so the data section starts exactly
        // where the DATA line ended.
        EndianBinaryReader reader = new EndianBinaryReader(context.getStream());
        
        // Each header must sit on its own line in this order: VERSION, FIELDS, SIZE, TYPE, COUNT,
        // WIDTH, HEIGHT, VIEWPOINT, POINTS, DATA; readHeaderValue throws if a line does not start
        // with the expected keyword.
        double version = ValueHelpers.parseDouble(PcdImporter.readHeaderValue(reader, "VERSION "));
        // Field definitions
        fieldNames = PcdImporter.readHeaderValue(reader, "FIELDS ").split("[ ]");
        String[] fieldsSizeStr = PcdImporter.readHeaderValue(reader, "SIZE ").split("[ ]");
        fieldSizes = new int[fieldsSizeStr.length];
        
        for (int i = 0; i < fieldsSizeStr.length; i++)
        {
            // A size that does not parse becomes 0, which the allocation below treats like the
            // default case: float for F, int for U and I.
            fieldSizes[i] = ValueHelpers.parseInt(fieldsSizeStr[i], 0);
        }
        
        String[] fieldsTypeStr = PcdImporter.readHeaderValue(reader, "TYPE ").split("[ ]");
        
        fieldTypes = new char[fieldsTypeStr.length];
        for (int i = 0; i < fieldsTypeStr.length; i++)
        {
            // Only the first character of each type token is kept.
            fieldTypes[i] = fieldsTypeStr[i].charAt(0);
        }
        String[] fieldCountsStr = PcdImporter.readHeaderValue(reader, "COUNT ").split("[ ]");
        fieldCounts = new int[fieldCountsStr.length];
        for (int i = 0; i < fieldCountsStr.length; i++)
        {
            // An unparsable count defaults to one value per point.
            fieldCounts[i] = ValueHelpers.parseInt(fieldCountsStr[i], 1);
        }
        
        width = ValueHelpers.parseInt(PcdImporter.readHeaderValue(reader, "WIDTH "), 0);
        height = ValueHelpers.parseInt(PcdImporter.readHeaderValue(reader, "HEIGHT "), 0);
        // VIEWPOINT has to be present to keep the header order, but its parsed value is discarded.
        ValueHelpers.parseInt(PcdImporter.readHeaderValue(reader, "VIEWPOINT "), 0);
        pointCount = ValueHelpers.parseInt(PcdImporter.readHeaderValue(reader, "POINTS "), 0);
        String dataType = PcdImporter.readHeaderValue(reader, "DATA ");
        if ("ascii".equals(dataType))
            dataFormat = FORMAT_ASCII;
        else if ("binary".equals(dataType))
            dataFormat = FORMAT_BINARY;
        else if ("binary_compressed".equals(dataType))
            dataFormat = FORMAT_BINARY_COMPRESSED;
        else
            throw new ImportException(StringTable.invalidFormat());
        // Every field needs a name, size, type and count; mismatched list lengths would make the
        // per-field loops index past the end of one of the arrays.
        if (fieldNames.length != fieldSizes.length || fieldSizes.length != fieldTypes.length || fieldCounts.length != fieldNames.length)
            throw new ImportException(StringTable.invalidFormat());
        // A negative point count is rejected; with WIDTH 640 and HEIGHT 480 the header must say
        // POINTS 307200.
        if (width * height != pointCount || pointCount < 0)
            throw new ImportException(StringTable.invalidFormat());
        
        
        fieldData = new Object[fieldNames.length];
        int j;
        for (int i = 0; i < fieldNames.length; i++)
        {
            j = fieldSizes[i];
            switch (fieldTypes[i])
            {
                case 'F':
                    if (j == 8)
                    {
                        // F64
                        fieldData[i] = new double[pointCount * fieldCounts[i]];
                    } else
                    {
                        // F32
                        fieldData[i] = new float[pointCount * fieldCounts[i]];
                    }
                    
                    break;
                case 'U':
                    if (j == 1)
                    {
                        fieldData[i] = new byte[pointCount * fieldCounts[i]];
                    } else if (j == 2)
                    {
                        fieldData[i] = new short[pointCount * fieldCounts[i]];
                    } else
                    {
                        fieldData[i] = new int[pointCount * fieldCounts[i]];
                    }
                    
                    break;
                case 'I':
                    
                    if (j == 1)
                    {
                        fieldData[i] = new byte[pointCount * fieldCounts[i]];
                    } else if (j == 2)
                    {
                        fieldData[i] = new short[pointCount * fieldCounts[i]];
                    } else
                    {
                        fieldData[i] = new int[pointCount * fieldCounts[i]];
                    }
                    
                    break;
                
                default:
                    throw new ImportException("Unsupported field data type");
                    
            }
        }
        if (dataFormat == FORMAT_ASCII)
        {
            // ASCII values are read point by point and, within a point, field by field and value
            // by value, in the header's field order.
            for (int p = 0; p < pointCount; p++)
            {
                for (j = 0; j < fieldTypes.length; j++)
                {
                    char type = fieldTypes[j];
                    int size = fieldSizes[j];
                    Object arr = fieldData[j];
                    for (int k = 0; k < fieldCounts[j]; k++)
                    {
                    // Values of a multi-count field are stored point-major: with COUNT 3, value k
                    // = 1 of point 2 goes to index 2 * 3 + 1 = 7.
                    int i = p * fieldCounts[j] + k;
                    // Tokens are separated by any whitespace, so spaces and line breaks are
                    // treated alike; leading whitespace is skipped by peeking, and the first
                    // whitespace after a token is consumed along with it.
                    lineBuffer.setLength(0);
                    
                    // read one datum
                    while (Character.isWhitespace((char)reader.peekByte()))
                    {
                        reader.readByte();
                    }
                    
                    char c;
                    // Reading also stops at end of stream, so the final token needs no trailing
                    // newline.
                    while (!reader.isAtEnd() && !Character.isWhitespace(c = (char)reader.readByte()))
                    {
                        lineBuffer.append(c);
                    }
                    
                    String s = lineBuffer.toString();
                    // The token is parsed by the field's type and size; the casts to byte and
                    // short keep only the low bits of the parsed integer.
                    switch (type)
                    {
                        case 'F':
                            if (size == 8)
                            {
                                // F64
                                double[] arrayd = (arr instanceof Double[] ? ArrayConverter.toPrimitive((Double[])arr )  : (double[])arr);
                                arrayd[i] = ValueHelpers.parseDouble(s);
                            } else
                            {
                                // F32
                                float[] arrayf = (arr instanceof Float[] ? ArrayConverter.toPrimitive((Float[])arr )  : (float[])arr);
                                arrayf[i] = (float)ValueHelpers.parseDouble(s);
                            }
                            break;
                        case 'U':
                            if (size == 1)
                            {
                                byte[] arrayb = (arr instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[])arr )  : (byte[])arr);
                                arrayb[i] = (byte)ValueHelpers.parseIntValue(s);
                            } else if (size == 2)
                            {
                                short[] arrays = (arr instanceof Short[] ? ArrayConverter.toPrimitive((Short[])arr )  : (short[])arr);
                                arrays[i] = (short)ValueHelpers.parseIntValue(s);
                            } else
                            {
                                int[] arrayi = (arr instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[])arr )  : (int[])arr);
                                arrayi[i] = ValueHelpers.parseIntValue(s);
                            }
                            break;
                        case 'I':
                            if (size == 1)
                            {
                                byte[] arrayb = (arr instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[])arr )  : (byte[])arr);
                                arrayb[i] = (byte)ValueHelpers.parseIntValue(s);
                            } else if (size == 2)
                            {
                                short[] arrays = (arr instanceof Short[] ? ArrayConverter.toPrimitive((Short[])arr )  : (short[])arr);
                                arrays[i] = (short)ValueHelpers.parseInt(s, 0);
                            } else
                            {
                                int[] arrayi = (arr instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[])arr )  : (int[])arr);
                                arrayi[i] = ValueHelpers.parseInt(s, 0);
                            }
                            break;
                        
                        default:
                            break;
                        
                    }
                    
                    }
                }
            }
        } else if (dataFormat == FORMAT_BINARY)
        {
            for (int p = 0; p < pointCount; p++)
            {
                for (j = 0; j < fieldTypes.length; j++)
                {
                    char type = fieldTypes[j];
                    int size = fieldSizes[j];
                    Object arr = fieldData[j];
                    for (int k = 0; k < fieldCounts[j]; k++)
                    {
                    int i = p * fieldCounts[j] + k;
                    switch (type)
                    {
                        case 'F':
                            if (size == 8)
                            {
                                // F64
                                double[] arrayd = (arr instanceof Double[] ? ArrayConverter.toPrimitive((Double[])arr )  : (double[])arr);
                                arrayd[i] = reader.readDouble();
                            } else
                            {
                                // F32
                                float[] arrayf = (arr instanceof Float[] ? ArrayConverter.toPrimitive((Float[])arr )  : (float[])arr);
                                arrayf[i] = reader.readFloat();
                            }
                            break;
                        case 'U':
                            if (size == 1)
                            {
                                byte[] arrayb = (arr instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[])arr )  : (byte[])arr);
                                arrayb[i] = reader.readByte();
                            } else if (size == 2)
                            {
                                short[] arrays = (arr instanceof Short[] ? ArrayConverter.toPrimitive((Short[])arr )  : (short[])arr);
                                arrays[i] = reader.readUShort();
                            } else
                            {
                                int[] arrayi = (arr instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[])arr )  : (int[])arr);
                                arrayi[i] = reader.readUInt();
                            }
                            break;
                        case 'I':
                            if (size == 1)
                            {
                                byte[] arrayb = (arr instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[])arr )  : (byte[])arr);
                                arrayb[i] = reader.readByte();
                            } else if (size == 2)
                            {
                                short[] arrays = (arr instanceof Short[] ? ArrayConverter.toPrimitive((Short[])arr )  : (short[])arr);
                                arrays[i] = reader.readShort();
                            } else
                            {
                                int[] arrayi = (arr instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[])arr )  : (int[])arr);
                                arrayi[i] = reader.readInt();
                            }
                            break;
                        
                        default:
                            break;
                        
                    }
                    
                    }
                }
            }
        } else if (dataFormat == FORMAT_BINARY_COMPRESSED)
        {
            // Binary compressed data:
            // 4 bytes compressed size
            // 4 bytes decompressed size
            // [compressed_size] bytes of LZF-compressed data, holding the values of each field one after another
            int compressedSize = reader.readInt();
            int decompressedDataSize = reader.readInt();
            // Negative sizes are rejected before any buffer is allocated from them.
            if (compressedSize < 0 || decompressedDataSize < 0)
                throw new ImportException(StringTable.invalidFormat());
            // requiredSize repeats the allocation rule in bytes, summed as long so large clouds
            // cannot overflow; two float fields of count 1 over 1000 points need 2 * 4 * 1000 =
            // 8000 bytes.
            long requiredSize = 0;
            for (j = 0; j < fieldNames.length; j++)
            {
                int sz = fieldSizes[j];
                int elem = fieldTypes[j] == 'F' ? (sz == 8 ? 8 : 4) : (sz == 1 || sz == 2 ? sz : 4);
                requiredSize += (long)elem * pointCount * fieldCounts[j];
            }
            // The declared decompressed size must cover every field; extra bytes are allowed and
            // left unread.
            if (decompressedDataSize < requiredSize)
                throw new ImportException(StringTable.invalidFormat());
            byte[] compressedData = reader.readBytes(compressedSize);
            byte[] decompressedData = new byte[decompressedDataSize];
            // decompressLzf returns 0 on malformed input, otherwise the number of bytes produced,
            // which must also reach requiredSize.
            int r = PcdImporter.decompressLzf(compressedData, decompressedData);
            if (r == 0 || r < requiredSize)
                throw new ImportException(StringTable.invalidFormat());
            // offset runs through the decompressed buffer without resetting, so each field's
            // complete array is read in turn rather than the per-point interleaving of the other
            // two encodings.
            int offset = 0;
            int length = 0;
            for (j = 0; j < fieldNames.length; j++)
            {
                Object arr = fieldData[j];
                // The element width comes from the array's runtime class, matching the byte sizes
                // summed into requiredSize.
                if (arr instanceof double[] || arr instanceof Double[])
                {
                    length = 8;
                }
                else if (arr instanceof float[] || arr instanceof Float[])
                {
                    length = 4;
                }
                else if (arr instanceof byte[] || arr instanceof Byte[])
                {
                    length = 1;
                }
                else if (arr instanceof short[] || arr instanceof Short[])
                {
                    length = 2;
                }
                else if (arr instanceof short[] || arr instanceof Short[])
                {
                    length = 2;
                }
                else if (arr instanceof int[] || arr instanceof Integer[])
                {
                    length = 4;
                }
                else if (arr instanceof int[] || arr instanceof Integer[])
                {
                    length = 4;
                }
                else
                    throw new ImportException(StringTable.invalidFormat());
                if (length == 8)
                {
                    double[] arrayd = (arr instanceof Double[] ? ArrayConverter.toPrimitive((Double[])arr )  : (double[])arr);
                    // The bounds checks above guarantee offset stays within the decompressed
                    // buffer for every field.
                    for (int i = 0; i < pointCount * fieldCounts[j]; i++)
                    {
                        arrayd[i] = Double.longBitsToDouble(BitUtils.getInt64(decompressedData, offset));
                        offset += 8;
                    }
                }
                else if (length == 4 && (arr instanceof float[] || arr instanceof Float[]))
                {
                    // The float test comes before the int branch because float and int fields both
                    // have width 4.
                    float[] arrayf = (arr instanceof Float[] ? ArrayConverter.toPrimitive((Float[])arr )  : (float[])arr);
                    for (int i = 0; i < pointCount * fieldCounts[j]; i++)
                    {
                        arrayf[i] = Float.intBitsToFloat(BitUtils.getInt32(decompressedData, offset));
                        offset += 4;
                    }
                }
                else if (length == 1)
                {
                    byte[] arrayb = (arr instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[])arr )  : (byte[])arr);
                    for (int i = 0; i < pointCount * fieldCounts[j]; i++)
                    {
                        arrayb[i] = decompressedData[offset];
                        offset += 1;
                    }
                }
                else if (length == 2)
                {
                    short[] arrays = (arr instanceof Short[] ? ArrayConverter.toPrimitive((Short[])arr )  : (short[])arr);
                    for (int i = 0; i < pointCount * fieldCounts[j]; i++)
                    {
                        arrays[i] = BitUtils.getInt16(decompressedData, offset);
                        offset += 2;
                    }
                }
                else if (length == 4)
                {
                    int[] arrayi = (arr instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[])arr )  : (int[])arr);
                    for (int i = 0; i < pointCount * fieldCounts[j]; i++)
                    {
                        arrayi[i] = BitUtils.getInt32(decompressedData, offset);
                        offset += 4;
                    }
                }
                
            }
        } else
        {
            throw new ImportException(StringTable.invalidFormat());
        }
        
        // Building the cloud needs fields named exactly x, y and z; without all three the import
        // fails.
        Scene scene = context.getScene();
        PointCloud pc = new PointCloud();
        int xField = findFieldIndex("x");
        int yField = findFieldIndex("y");
        int zField = findFieldIndex("z");
        if (xField == -1 || yField == -1 || zField == -1)
            throw new ImportException(StringTable.invalidFormat());
        {
            int x = xField;
            int y = yField;
            int z = zField;
            
            PointCollector pts = pc.controlPoints;
            double[] arrayd1;
            double[] arrayd2;
            Object xarray,yarray,zarray;
            float[] arrayf1, arrayf2;
            if (x != -1 && y != -1 && z != -1)
            {
                xarray = fieldData[x];
                yarray = fieldData[y];
                zarray = fieldData[z];
                
                // The three coordinate arrays must share one element type so one conversion branch
                // handles them together.
                if (xarray.getClass() != yarray.getClass() || xarray.getClass() != zarray.getClass())
                {
                    throw new ImportException(StringTable.invalidFormat());
                }
                
                // Nulling the names marks these fields as consumed, hiding them from
                // findFieldIndex and from the user-data loop below.
                fieldNames[x] = null;
                fieldNames[y] = null;
                fieldNames[z] = null;
                // Only the first pointCount values of each coordinate array are used, one per
                // point.
                if (xarray instanceof double[] || xarray instanceof Double[])
                {
                    arrayd1 = (xarray instanceof Double[] ? ArrayConverter.toPrimitive((Double[])xarray )  : (double[])xarray);
                    arrayd2 = (yarray instanceof Double[] ? ArrayConverter.toPrimitive((Double[])yarray )  : (double[])yarray);
                    double[] arrayd3 = (zarray instanceof Double[] ? ArrayConverter.toPrimitive((Double[])zarray )  : (double[])zarray);
                    for (int i = 0; i < pointCount; i++)
                    {
                        pts.addPoint3(arrayd1[i], arrayd2[i], arrayd3[i]);
                    }
                }
                else if (xarray instanceof float[] || xarray instanceof Float[])
                {
                    arrayf1 = (xarray instanceof Float[] ? ArrayConverter.toPrimitive((Float[])xarray )  : (float[])xarray);
                    arrayf2 = (yarray instanceof Float[] ? ArrayConverter.toPrimitive((Float[])yarray )  : (float[])yarray);
                    float[] arrayf3 = (zarray instanceof Float[] ? ArrayConverter.toPrimitive((Float[])zarray )  : (float[])zarray);
                    for (int i = 0; i < pointCount; i++)
                    {
                        pts.addPoint3(arrayf1[i], arrayf2[i], arrayf3[i]);
                    }
                }
                
                // A color field named rgb takes precedence over one named rgba.
                int rgba = findFieldIndex("rgb");
                if (rgba == -1)
                    rgba = findFieldIndex("rgba");
                int[] arrayi1;
                // Only int or float color arrays become vertex colors; a color field of another
                // type stays unconsumed and ends up as user data.
                if (rgba != -1 && (fieldData[rgba] instanceof int[] || fieldData[rgba] instanceof Integer[] || fieldData[rgba] instanceof int[] || fieldData[rgba] instanceof Integer[] || fieldData[rgba] instanceof float[] || fieldData[rgba] instanceof Float[]))
                {
                    fieldNames[rgba] = null;
                    VertexElementVertexColor vec = new VertexElementVertexColor();
                    vec.mappingMode = MappingMode.CONTROL_POINT;
                    vec.referenceMode = ReferenceMode.DIRECT;
                    // Each int is unpacked by FVector4.fromColor into one color, one per array
                    // element, mapped directly to control points.
                    if (fieldData[rgba] instanceof int[] || fieldData[rgba] instanceof Integer[])
                    {
                        arrayi1 = (int[])fieldData[rgba];
                        for (int i = 0; i < arrayi1.length; i++)
                        {
                            vec.data.addVector4(FVector4.fromColor(arrayi1[i]));
                        }
                        pc.addElement(vec);
                    }
                    else if (fieldData[rgba] instanceof int[] || fieldData[rgba] instanceof Integer[])
                    {
                        arrayi1 = (int[])fieldData[rgba];
                        
                        for (int i = 0; i < arrayi1.length; i++)
                        {
                            vec.data.addVector4(FVector4.fromColor(arrayi1[i]));
                        }
                        pc.addElement(vec);
                    }
                    else if (fieldData[rgba] instanceof float[] || fieldData[rgba] instanceof Float[])
                    {
                        float[] arrayf = (float[])fieldData[rgba];
                        for (int i = 0; i < arrayf.length; i++)
                        {
                            // Float color values are reinterpreted bit for bit with
                            // floatToIntBits, so a packed color stored in a float field decodes
                            // the same as the int form.
                            vec.data.addVector4(FVector4.fromColor(Float.floatToIntBits(arrayf[i])));
                        }
                        pc.addElement(vec);
                    }
                    
                }
                
                // normal
                int nx = findFieldIndex("normal_x");
                int ny = findFieldIndex("normal_y");
                int nz = findFieldIndex("normal_z");
                // Normals are attached only when all three component fields exist.
                if (nx != -1 && ny != -1 && nz != -1)
                {
                    VertexElementNormal vec = new VertexElementNormal();
                    vec.mappingMode = MappingMode.CONTROL_POINT;
                    vec.referenceMode = ReferenceMode.INDEX;
                    CurveData vs = vec.data;
                    int x1 = nx;
                    int y1 = ny;
                    int z1 = nz;
                    
                    if (x1 != -1 && y1 != -1 && z1 != -1)
                    {
                        xarray = fieldData[x1];
                        yarray = fieldData[y1];
                        zarray = fieldData[z1];
                        
                        if (xarray.getClass() != yarray.getClass() || xarray.getClass() != zarray.getClass())
                        {
                            throw new ImportException(StringTable.invalidFormat());
                        }
                        
                        fieldNames[x1] = null;
                        fieldNames[y1] = null;
                        fieldNames[z1] = null;
                        if (xarray instanceof double[] || xarray instanceof Double[])
                        {
                            arrayd1 = (xarray instanceof Double[] ? ArrayConverter.toPrimitive((Double[])xarray )  : (double[])xarray);
                            arrayd2 = (yarray instanceof Double[] ? ArrayConverter.toPrimitive((Double[])yarray )  : (double[])yarray);
                            double[] arrayd3 = (zarray instanceof Double[] ? ArrayConverter.toPrimitive((Double[])zarray )  : (double[])zarray);
                            for (int i = 0; i < pointCount; i++)
                            {
                                // Normal data is stored as floats, so double components are
                                // narrowed.
                                vs.addFloats3((float)arrayd1[i], (float)arrayd2[i], (float)arrayd3[i]);
                            }
                        }
                        else if (xarray instanceof float[] || xarray instanceof Float[])
                        {
                            arrayf1 = (xarray instanceof Float[] ? ArrayConverter.toPrimitive((Float[])xarray )  : (float[])xarray);
                            arrayf2 = (yarray instanceof Float[] ? ArrayConverter.toPrimitive((Float[])yarray )  : (float[])yarray);
                            float[] arrayf3 = (zarray instanceof Float[] ? ArrayConverter.toPrimitive((Float[])zarray )  : (float[])zarray);
                            for (int i = 0; i < pointCount; i++)
                            {
                                vs.addFloats3(arrayf1[i], arrayf2[i], arrayf3[i]);
                            }
                        }
                    }
                    
                    pc.addElement(vec);
                }
                
                // also add fields that not recognized
                for (int i = 0; i < fieldNames.length; i++)
                {
                    // Any field not consumed above, including a duplicate name that findFieldIndex
                    // did not return, is attached as a user-data element holding its whole array.
                    if (fieldNames[i] != null)
                    {
                        VertexElementUserData vec = new VertexElementUserData();
                        vec.mappingMode = MappingMode.CONTROL_POINT;
                        vec.referenceMode = ReferenceMode.INDEX;
                        vec.setData(fieldData[i]);
                        pc.addElement(vec);
                    }
                }
                
                // Only clouds with HEIGHT above 1 record a dimension; a single-row cloud leaves it
                // unset.
                if (height > 1)
                    pc.setDimension(new com.aspose.threed.Vector2(width, height));
                
                // The cloud is added as a new child of the scene's root node.
                scene.getRootNode().createChildNode(pc);
            } else
            {
                throw new ImportException(StringTable.invalidFormat());
            }
            
        }
    }
    
    /**
    Decompresses LZF data into the output buffer.
    
    @return the number of bytes written, or 0 if the input is malformed.
    */
    private static int decompressLzf(byte[] input, byte[] output)
    {
        // Both buffers are sized by the caller; each write is bounds-checked, so output never
        // grows past output.length.
        int inPos = 0;
        int outPos = 0;
        int inLength = input.length;
        int outLength = output.length;
        if (inLength == 0)
            return 0;
        while (true)
        {
            // A control byte below 32 starts a literal run; any other value starts a back
            // reference.
            int ctrl = 0xff & input[inPos++];
            if ((0xffffffffL & ctrl) < 32L)
            {
                // literal run
                ctrl++;
                // A control value c copies the next c + 1 bytes verbatim, so 0 copies 1 byte and
                // 31 copies 32.
                if (outPos + ctrl > outLength)
                    return 0;
                if (inPos + ctrl > inLength)
                    return 0;
                System.arraycopy(input, inPos, output, outPos, ctrl);
                inPos += ctrl;
                outPos += ctrl;
            }
            else
            {
                // back reference
                int len = ctrl >>> 5;
                // The top three bits give the match length and the low five bits the high part of
                // the distance back from the current output position, minus one.
                int ref = outPos - ((ctrl & 0x1f) << 8) - 1;
                if (inPos >= inLength)
                    return 0;
                // A length of 7 means an extra byte follows and is added to it, extending long
                // matches.
                if (len == 7)
                {
                    len += 0xff & input[inPos++];
                    if (inPos >= inLength)
                        return 0;
                }
                // The next byte is the low part of the distance; for control 0x20 followed by 0x00
                // the reference is outPos - 1, and the length 1 plus 2 writes three copies of the
                // last byte.
                ref -= 0xff & input[inPos++];
                if (outPos + len + 2 > outLength)
                    return 0;
                // A reference before the start of the output is malformed.
                if (ref < 0)
                    return 0;
                len += 2;
                // Bytes are copied one at a time so a reference may overlap the bytes it is
                // producing, which repeats short patterns.
                for (int k = 0; k < (0xffffffffL & len); k++)
                {
                    output[outPos++] = output[ref++];
                }
            }
            // Decoding ends only when the input is exhausted; the result is the number of bytes
            // written.
            if (inPos >= inLength)
                return outPos;
        }
    }
    
    /**
     * Returns the first field whose current name matches; consumed fields have null names and are
     * skipped.
     */
    private int findFieldIndex(String name)
    {
        for (int i = 0; i < fieldNames.length; i++)
        {
            if (fieldNames[i] != null && fieldNames[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Reads one header line and returns the text after the keyword prefix, which callers pass with
     * its trailing space.
     */
    private static String readHeaderValue(EndianBinaryReader reader, String name) throws java.io.IOException
    {
        // Skip a single comment line prefixed with '#'
        if (reader.peekByte() == '#')
        {
            // At most one comment line is skipped before each header, so two consecutive comment
            // lines fail the prefix check.
            reader.readLine();
        }
        String header = reader.readLine();
        // A line for any other keyword, or a keyword out of order, raises an ImportException.
        if (!header.startsWith(name))
        {
            throw new ImportException(StringTable.invalidFormat());
        }
        return header.substring(name.length());
    }
}

package com.aspose.threed;

/**
 * Contains data type constants for VertexBuffer
 */
public final class VertexFieldDataType {

    /**
     * float type
     */
    public static final int FLOAT = 0x11;

    /**
     * float vector2
     */
    public static final int F_VECTOR2 = 0x12;

    /**
     * float vector3
     */
    public static final int F_VECTOR3 = 0x13;

    /**
     * float vector4
     */
    public static final int F_VECTOR4 = 0x14;

    /**
     * double type
     */
    public static final int DOUBLE = 0x21;

    /**
     * double vector2
     */
    public static final int VECTOR2 = 0x22;

    /**
     * double vector3
     */
    public static final int VECTOR3 = 0x23;


    /**
     * double vector4
     */
    public static final int VECTOR4 = 0x24;

    /**
     * byte vector4
     */
    public static final int BYTE_VECTOR4 = 0x34;

    /**
     * 1 byte
     */
    public static final int INT8 = 0x31;

    /**
     * int16
     */
    public static final int INT16 = 0x41;

    /**
     * int32
     */
    public static final int INT32 = 0x51;


    /**
     * int64
     */
    public static final int INT64 = 0x61;

}

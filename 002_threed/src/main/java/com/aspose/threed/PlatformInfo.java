package com.aspose.threed;

/** 
 Static platform information.

*/
final class PlatformInfo
{

    /** 
     Detects the current operating system.

    */
    private static Platform getPlatform()
    {
        // Windows is matched by prefix, while Unix and Linux are matched by substring. Any other
        // name gives OTHER.
        String osname = System.getProperty("os.name");
        Platform value = Platform.OTHER;
        if (osname.startsWith("Windows"))
        {
            value = Platform.WINDOWS;
        }
        else if (osname.contains("Unix"))
        {
            value = Platform.UNIX;
        }
        else if (osname.contains("Linux"))
        {
            value = Platform.LINUX;
        }

        return value;
    }

    private static Endianness getByteOrder()
    {
        // The byte order is always reported as little endian.
        return Endianness.LITTLE_ENDIAN;
    }

    private static Endianness byteOrder;

    /** 
     Flag indicating whether the byte order is little endian.

    */
    public static final boolean isLittleEndian;

    static
    {
        // Runs once when the class is loaded, so isLittleEndian is fixed from then on.
        getPlatform();
        byteOrder = getByteOrder();
        isLittleEndian = byteOrder == Endianness.LITTLE_ENDIAN;
    }
}

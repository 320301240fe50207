package com.aspose.threed;

/**
 * Detect image type with binary data
 */
final class ImageTypeDetector
{

    static final class ImageSignature
    {
        public ImageSignature(String mimeType, byte[] s, String ext)
        {
            this.mimeType = mimeType;
            this.signature = s;
            this.extension = ext;
        }

        public String mimeType;

        public String extension;

        public byte[] signature;
    }

    /**
     * Signatures are tested in array order, and the first one whose bytes prefix the data wins.
     * Both TIFF byte orders map to image/tiff.
     */
    private static ImageSignature[] signatures =
            new ImageSignature[]{
                    new ImageSignature("image/png", new byte[]{(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47}, ".png"),
                    new ImageSignature("image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, ".jpg"),
                    new ImageSignature("image/bitmap", new byte[]{0x42, 0x4D}, ".bmp"),
                    new ImageSignature("image/tiff", new byte[]{0x49, 0x49, 0x2A, 0x00}, ".tiff"),
                    new ImageSignature("image/tiff", new byte[]{0x4D, 0x4D, 0x2A, 0x00}, ".tiff"),
                    new ImageSignature("image/x-targa", new byte[]{0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00}, ".tga"),
                    new ImageSignature("image/vnd-ms.dds", new byte[]{0x44, 0x44, 0x53, 0x20}, ".dds"),
                    new ImageSignature("image/vnd.adobe.photoshop", new byte[]{0x38, 0x42, 0x50, 0x53}, ".psd"),
            };

    private static ImageSignature findSignature(byte[] data)
    {
        if (data == null)
            return null;
        for (int i = 0; i < signatures.length; i++)
        {
            byte[] signature = signatures[i].signature;
            // Data shorter than a signature cannot match it, so that signature is skipped rather
            // than compared.
            if (data.length < signature.length)
            {
                continue;
            }
            if (ValueHelpers.compareBytes(signature, data, signature.length) == 0)
            {
                return signatures[i];
            }
        }
        return null;
    }

    /**
     * Detect the file extension from the binary data.
     *
     * @param data the binary data
     * @return A string likes ".png" or ".jpg" or null(if the binary data has unknown signature)
     */
    public static String detectExtension(byte[] data)
    {
        ImageSignature signature = findSignature(data);
        if (signature != null)
        {
            return signature.extension;
        }
        return null;
    }

    /**
     * Detect the media type from the binary data
     *
     * @param data the binary data
     * @return A string likes "image/png" or "image/jpeg"
     * All unknown text files are marked as "text/plain" and other are "application/octet-stream".
     */
    public static String detectMimeType(byte[] data)
    {
        ImageSignature signature = findSignature(data);
        if (signature != null)
        {
            return signature.mimeType;
        }
        // No signature matched. The data counts as text only if every byte is printable ASCII
        // (0x20 to 0x7E), tab, CR or LF. Any other byte, including any byte of 0x80 or above such
        // as UTF-8 multibyte text, gives application/octet-stream. An empty array gives
        // text/plain.
        int validBytes;
        int limit = Math.max(data.length, 128);
        boolean validASCII = true;
        for (validBytes = 0; validBytes < data.length; validBytes++)
        {
            if ((data[validBytes] & 0xFF) >= 0x20 && (data[validBytes] & 0xFF) <= 0x7E ||
                    data[validBytes] == '\n' || data[validBytes] == '\r' || data[validBytes] == '\t')
                continue;
            validASCII = false;
            break;
        }
        if (validASCII)
        {
            return "text/plain";
        }
        return "application/octet-stream";
    }
}

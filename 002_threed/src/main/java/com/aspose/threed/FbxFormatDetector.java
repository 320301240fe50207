/*
 * Decides whether content is FBX and which kind it is. Data that starts with the binary magic
 * string is binary FBX, and its version is the 32-bit integer at offset 0x17. Any other data is
 * run through a lenient FbxTokenizer and must match a fixed sequence of header tokens followed by
 * an integer version. null means neither form matched.
 */
package com.aspose.threed;
import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class FbxFormatDetector implements FormatDetector {
    private static final byte[] BINARY_MAGIC = BitUtils.toBytes(StandardCharsets.UTF_8.encode("Kaydara FBX Binary"));
    /**
     * A null entry matches any token, here the value that follows FBXHeaderVersion.
     */
    private final String[] ASCII_HEADER_TOKENS = new String[]{
        "FBXHeaderExtension", ":", "{",
        "FBXHeaderVersion", ":", null,
        "FBXVersion", ":",
    };

    @Override
    public final FileFormat detect(String name, byte[] data) throws IOException {
        boolean isBinary = false;
        if (data != null && data.length >= BINARY_MAGIC.length) {
            isBinary = true;
            for (int i = 0; i < BINARY_MAGIC.length; i++) {
                // Both bytes are masked, so the comparison is unsigned. The loop stops at the
                // first mismatch, which leaves isBinary false.
                isBinary = (BINARY_MAGIC[i] & 0xFF) == (data[i] & 0xFF);
                if (!isBinary) {
                    break;
                }
            }
        }
        if (isBinary) {
            // the version number is stored at offset 23
            return new FileFormat(FileFormatType.FBX, FbxUtil.toVersion(BitUtils.getInt32(data, 0x17)), FileContentType.BINARY);
        } else {
            FbxTokenizer tokenizer = new FbxTokenizer(new Utf8TextReader(new MemoryStream(data)), true);
            FbxToken token = new FbxToken();
            for (String t : this.ASCII_HEADER_TOKENS) {
                // Because the tokenizer is lenient, running out of input and meeting an unexpected
                // character both end here as a plain null.
                if (!tokenizer.nextToken(token)) {
                    return null;
                }
                if (t != null && !ValueHelpers.contentEquals(token.text, t)) {
                    return null;
                }
            }
            //This must be the version number, can't be anything else
            if (tokenizer.nextToken(token) && token.type == FbxTokenType.INTEGER) {
                int[] out = new int[1];
                if (ValueHelpers.tryParseInt(token.text.toString(), out)) {
                    return new FileFormat(FileFormatType.FBX, FbxUtil.toVersion(out[0]), FileContentType.ASCII);
                }
            }
        }
        return null;
    }
}

/*
 * Imports a binary glTF stream into the context's scene. It reads the magic and version into a
 * reused scratch buffer, then branches on the version. Version 1 has a fixed header, one JSON
 * content block and one 4-byte-aligned body. Version 2 is walked as length-prefixed chunks,
 * keeping the JSON and BIN payloads. Either way the JSON is decoded with the charset resolved from
 * the load options (UTF-8 passed as fallback), parsed, and loaded into a document. Buffers without
 * a URI get the binary payload before the scene is built.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class GltfBinaryReader extends GltfReader
{
    /**
     * Sized for the version 1 header: magic, version, total length, content length and content
     * format, five 4-byte words. Version 2 reuses its first 8 bytes for each chunk prefix.
     */
    private byte[] header;

    @Override
    public final void importInto(ImportContext c) throws IOException, ParseException, DataFormatException
    {
        c.getScene();
        Logger warnings = Logger.getInstance();
        c.getStream().read(this.header, 0, 8); //magic + version
        if (ValueHelpers.compareBytes(this.header, GltfFormatDetector.GLTF_MAGIC, 4) != 0)
        {
            throw new ImportException("Input stream is not binary glTF format.");
        }
        int version = BinaryReader.readInt(this.header, 4);
        GltfLoadOptions options = IOConfig.resolve(GltfFactories.gltfLoadOptions, c.getOptions());
        if (version == 1)
        {
            Scene scene = c.getScene();
            Stream inputStream = c.getStream();
            // The first 8 bytes are already in the buffer, so only the remaining 12 header bytes
            // are read after them.
            inputStream.read(this.header, 8, this.header.length - 8);
            int totalLength = BinaryReader.readInt(this.header, 8);
            int contentLength = BinaryReader.readInt(this.header, 12);
            // Only content format 0 is accepted; the unsigned mask makes any other value fail.
            if ((0xffffffffL & BinaryReader.readInt(this.header, 16)) != 0L)
            {
                throw new ImportException("Unsupported binary glTF file.");
            }
            // The content must fit between the header and totalLength. Checking before allocation
            // keeps a negative or oversized length from creating the array.
            if (contentLength < 0 || contentLength > totalLength - this.header.length)
            {
                throw new ImportException("Binary glTF contains a invalid length for content payload");
            }
            byte[] content = new byte[contentLength];
            int contentEnd = this.header.length + contentLength;
            // the body starts at the next 4-byte boundary after the content
            int bodyStart = (contentEnd & 3) == 0 ? contentEnd : (contentEnd | 3) + 1;
            // Example: contentEnd 65 is not aligned, so bodyStart is (65 | 3) + 1 = 68 and the
            // seek below skips 3 padding bytes. An aligned 64 stays 64, and nothing is skipped.
            int bodyLength = totalLength - bodyStart;
            if (bodyLength < 0)
            {
                throw new ImportException("Binary glTF contains a invalid length for body payload");
            }
            if (inputStream.read(content, 0, contentLength) != contentLength)
            {
                throw new ImportException("Input stream contains corrupted glTF data.");
            }
            if (bodyStart > contentEnd)
            {
                inputStream.seek(bodyStart - contentEnd, 1);
            }
            byte[] body = new byte[bodyLength];
            if (inputStream.read(body, 0, bodyLength) != bodyLength)
            {
                throw new ImportException("Input stream contains corrupted glTF data.");
            }
            Charset charset = options.resolveEncoding(StandardCharsets.UTF_8);
            String json = charset.decode(ByteBuffer.wrap(content)).toString();
            Object parsed = JsonParser.parse(json);
            HashMap map = toDocument(parsed);
            GltfDocument loader = new GltfDocument();
            loader.setLoadOptions(options);
            loader.loadFields(map);
            // The body becomes the data of the buffer keyed binary_glTF and of any buffer whose
            // URI is null or empty. Setting loaded marks each of these as already filled.
            for (Map.Entry entry : loader.getBuffers().entrySet())
            {
                if (!"binary_glTF".equals(entry.getKey()) && ((GltfBuffer) entry.getValue()).getUri() != null
                        && ((GltfBuffer) entry.getValue()).getUri().length() != 0)
                {
                    continue;
                }
                ((GltfBuffer) entry.getValue()).loaded = true;
                ((GltfBuffer) entry.getValue()).data = body;
            }
            loader.load(scene, options);
            return;
        }
        else if (version == 2)
        {
            Scene scene = c.getScene();
            Stream inputStream = c.getStream();
            // The third header word, total length, overwrites the start of the scratch buffer
            // because magic and version are no longer needed.
            inputStream.read(this.header, 0, 4);
            int totalLength = BinaryReader.readInt(this.header, 0);
            byte[] jsonChunk = null;
            byte[] binChunk = null;
            int chunkLength;
            // filePos starts at 12, the bytes already consumed, and advances by each 8-byte chunk
            // prefix plus its payload. chunkLength is declared outside the loop because the update
            // expression uses it.
            for (int filePos = 12; filePos < totalLength; filePos += chunkLength + 8)
            {
                inputStream.read(this.header, 0, 8);
                chunkLength = BinaryReader.readInt(this.header, 0);
                int chunkType = BinaryReader.readInt(this.header, 4);
                // Each payload must fit in what remains of totalLength after its own prefix; this
                // also rejects negative lengths before any array is allocated.
                if (chunkLength < 0 || chunkLength > totalLength - filePos - 8)
                {
                    throw new ImportException("Binary glTF contains a invalid length for chunk payload");
                }
                // Chunks of other types are skipped by seeking past their payload. A later chunk
                // of the same type replaces an earlier one.
                switch (chunkType)
                {
                    case 5130562: // BIN chunk
                    {
                        binChunk = new byte[chunkLength];
                        inputStream.read(binChunk, 0, chunkLength);
                        break;
                    }
                    case 1313821514: // JSON chunk
                    {
                        jsonChunk = new byte[chunkLength];
                        inputStream.read(jsonChunk, 0, chunkLength);
                        break;
                    }
                    default:
                    {
                        inputStream.seek(chunkLength, 1);
                        break;
                    }
                }
            }
            // Only a missing JSON chunk is fatal. Without a BIN chunk, binChunk stays null and
            // URI-less buffers receive null data.
            if (jsonChunk == null)
            {
                throw new ImportException("The binary glTF file contains no JSON chunk");
            }
            Charset charset = options.resolveEncoding(StandardCharsets.UTF_8);
            String json = charset.decode(ByteBuffer.wrap(jsonChunk)).toString();
            Object parsed = JsonParser.parse(json);
            HashMap map = toDocument(parsed);
            Gltf2Document loader = new Gltf2Document();
            loader.setLoadOptions(options);
            loader.setTargetScene(scene);
            loader.loadFields(map);
            // Buffers with a non-empty URI are left alone; the rest take the BIN chunk and are
            // flagged dataLoaded.
            for (Buffer buffer : loader.getBuffers())
            {
                if (buffer.getUri() != null && buffer.getUri().length() != 0)
                {
                    continue;
                }
                buffer.dataLoaded = true;
                buffer.data = binChunk;
            }
            loader.importScene(warnings, scene, options);
            return;
        }
        throw new ImportException("Unsupported binary glTF file.");
    }

    /**
     * The scratch header is allocated once per reader and overwritten by every importInto call, so
     * concurrent imports on one instance would share it.
     */
    public GltfBinaryReader()
    {
        this.header = new byte[20];
    }
}

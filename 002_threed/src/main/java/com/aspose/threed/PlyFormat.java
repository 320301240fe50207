package com.aspose.threed;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Encoder and decoder for the ply file format.
 */
public class PlyFormat extends FileFormat {
    /**
     * Defaults to ASCII content, version 1.0.
     */
    PlyFormat() {
        super(FileFormatType.PLY, new Version(1, 0), FileContentType.ASCII);
    }

    /**
     * Omitting the options makes the encoder fall back to default PlySaveOptions.
     */
    public void encode(Entity entity, Stream stream) throws IOException {
        encode(entity, stream, null);
    }

    /**
     * Encode the entity with given options into stream.
     *
     * @param entity  The entity to be encoded.
     * @param stream  The stream that the text will be written to.
     * @param options The encoding options.
     */
    public void encode(Entity entity, Stream stream, PlySaveOptions options) throws IOException {
        if (entity == null) throw new IllegalArgumentException("Argument entity cannot be null");
        if (stream == null) throw new IllegalArgumentException("Argument stream cannot be null");
        // IMeshConvertible is tested first, so an entity that is also a PointCloud takes the mesh
        // path.
        if (entity instanceof IMeshConvertible) {
            var convertible = (IMeshConvertible) entity;
            if (convertible == null) throw new IllegalArgumentException("Argument mesh cannot be null");
            if (stream == null) throw new IllegalArgumentException("Argument stream cannot be null");
            var exporter = new PlyExporter();
            var mesh = convertible.toMesh();
            // Null options are replaced with defaults, which means ASCII output.
            exporter.writeGeometry(mesh, new StreamWrapper(stream), options != null ? options : new PlySaveOptions());
        } else if (entity instanceof PointCloud) {
            if (options == null)
                options = new PlySaveOptions();
            // The caller's options object is changed here, so after the call it stays in
            // point-cloud mode.
            options.setPointCloud(true);
            var exporter = new PlyExporter();
            exporter.writeEntity(entity, new StreamWrapper(stream), options);
        } else {
            // Any entity that is neither mesh-convertible nor a PointCloud is rejected.
            throw new IllegalStateException("Unsupported entity to encode");
        }
    }

    /**
     * Encode the entity into file.
     *
     * @param entity   The entity to be encoded.
     * @param fileName The file that the ply will be written to.
     */
    public void encode(Entity entity, String fileName) throws IOException {
        encode(entity, fileName, null);
    }

    /**
     * Encode the entity with given options into file.
     *
     * @param entity   The entity to be encoded.
     * @param fileName The file that the ply will be written to.
     * @param options  The encoding options.
     */

    public void encode(Entity entity, String fileName, PlySaveOptions options) throws IOException {
        // A null or empty name is rejected before any file is opened.
        if (fileName == null || fileName.length() == 0)
            throw new IllegalArgumentException("Invalid file name");
        // Try-with-resources closes the file even when encoding throws.
        try (Stream stream = new FileStream(fileName, 0, 2)) {
            encode(entity, stream, options);
        }
    }

    /**
     * Decode the geometry object from the ply file.
     *
     * @param fileName The file that contains the .ply data.
     * @return The decoded geometry object.
     */
    public Geometry decode(String fileName) throws IOException {
        return decode(fileName, null);
    }

    /**
     * Decode the geometry object from the ply file.
     *
     * @param fileName The file that contains the .ply data.
     * @param options  The options that controls the decoding operation.
     * @return The decoded geometry object.
     */
    public Geometry decode(String fileName, PlyLoadOptions options) throws IOException {
        if (fileName == null || fileName.length() == 0)
            throw new IllegalArgumentException("Invalid file name");
        // The existence check runs first, so a missing file reports FileNotFoundException with
        // this message.
        if (!Files.exists(Paths.get(fileName)))
            throw new FileNotFoundException("Cannot find the specified ply file.");
        try (Stream fileStream = new FileStream(fileName, 1, 1)) {
            return decode(fileStream, options);
        }
    }

    /**
     * Decode the geometry object from the ply stream.
     *
     * @param stream The stream that contains the .ply data.
     * @return The decoded geometry object.
     */
    public Geometry decode(Stream stream) throws IOException {
        return decode(stream, null);
    }

    /**
     * Decode the geometry object from the ply stream.
     *
     * @param options The options that controls the decoding operation.
     * @return The decoded geometry object.
     */
    public Geometry decode(Stream stream, PlyLoadOptions options) throws IOException {
        // The options, which may be null, are passed through unchanged to the importer.
        return new PlyImporter().readGeometry(stream, options);

    }
}

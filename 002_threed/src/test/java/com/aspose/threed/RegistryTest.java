/*
 * Checks how Scene chooses a format: by extension when saving to a path, by content when opening.
 * It also checks the errors raised for unknown extensions, formats that have no exporter,
 * unreadable content, missing files and null arguments. The last test runs Example.main from end
 * to end.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest {
    @TempDir
    Path dir;

    @Test
    void saveRefusesUnknownExtensionsAndFormatsThatCannotExport() {
        Scene scene = new Scene();
        // The extension picks the format, in any case; Blender files can only be imported.
        assertEquals(FileFormat.GLTF2_BINARY, FileFormat.getFormatByExtension(".GLB"));
        // An unknown extension and an import-only extension both fail with IllegalStateException,
        // while naming the import-only format directly for a stream fails with ExportException.
        assertThrows(IllegalStateException.class, () -> scene.save(dir.resolve("a.unknown").toString()));
        assertThrows(IllegalStateException.class, () -> scene.save(dir.resolve("a.blend").toString()));
        assertThrows(ExportException.class, () -> scene.save(new MemoryStream(), FileFormat.BLENDER));
        // A null path and a null format each raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> scene.save((String) null));
        assertThrows(IllegalArgumentException.class, () -> scene.save(new MemoryStream(), (FileFormat) null));
    }

    @Test
    void openRefusesUnknownContentMissingFilesAndNulls() throws Exception {
        Path junk = dir.resolve("junk.dat");
        Files.write(junk, "nothing here to read\n".getBytes(StandardCharsets.US_ASCII));
        // Text that no reader recognises fails the same way whether it comes from a file or from a
        // stream.
        assertThrows(ImportException.class, () -> Scene.fromFile(junk.toString()));
        assertThrows(ImportException.class, () -> Scene.fromStream(new MemoryStream(Files.readAllBytes(junk))));
        // A missing file surfaces as FileNotFoundException, not as ImportException.
        assertThrows(FileNotFoundException.class, () -> Scene.fromFile(dir.resolve("missing.obj").toString()));
        assertThrows(IllegalArgumentException.class, () -> Scene.fromStream((Stream) null));
        assertThrows(IllegalArgumentException.class, () -> Scene.fromStream(new MemoryStream(), (LoadOptions) null));
    }

    @Test
    void exampleConvertsAFileByExtension() throws Exception {
        String obj = dir.resolve("box.obj").toString(), ply = dir.resolve("box.ply").toString();
        // The one-argument run goes first, then the two-argument run converts box.obj into
        // box.ply, choosing the output format by extension.
        Example.main(new String[] {obj});
        Example.main(new String[] {obj, ply});
        assertEquals(FileFormat.PLY, FileFormat.detect(ply));
        Mesh mesh = (Mesh) Scene.fromFile(ply).getRootNode().getChildNodes().get(0).getEntity();
        // The mesh read back must span 2 units on every axis.
        assertEquals(new Vector3(2, 2, 2), mesh.getBoundingBox().getSize());
    }
}

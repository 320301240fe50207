/*
 * Loads a COLLADA document into a scene and then imports its animations. importInto resolves the
 * load options, parses the main stream through a ColladaReader bound to a SceneBuilder, and passes
 * that reader to AnimationImporter. References of the form file#path are resolved against other
 * documents, each parsed at most once and cached by file name.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

final class ColladaImporter implements Importer {
    private ProgressContext options;
    private SceneBuilder builder;

    @Override
    public final void importInto(ImportContext context) throws XMLStreamException, IOException {
        // options must be set here before resolveReference or loadDocument run, since loading
        // another file reads the file system from it.
        this.options = IOConfig.resolve(ProgressContext.progressContextFactory, context.getOptions());
        this.builder = SceneBuilder.create(context.getScene(), options);
        ColladaReader reader = this.readDocument(context.getStream());
        AnimationImporter importer;
        importer = new AnimationImporter(context.getScene(), reader.context, reader);
        importer.importAnimations();
    }

    private ColladaReader readDocument(Stream stream) throws XMLStreamException, IOException {
        ColladaReader reader;
        reader = new ColladaReader(this, builder);
        reader.context = this.options;
        try {
            reader.parse(new StreamXmlReader(stream));
        } catch (XMLStreamException e) {
            throw new ImportException(e);
        }
        return reader;
    }

    private ColladaReader loadDocument(String filename) throws IOException, XMLStreamException {
        FileSystem filesystem = this.options.getFileSystem();
        Stream stream = filesystem.readFile(filename, this.options);
        // A file the file system cannot supply yields null rather than an error; the stream is
        // closed after parsing whether or not parsing succeeds.
        if (stream == null) {
            return null;
        }
        try {
            return this.readDocument(stream);
        } finally {
            stream.close();
        }
    }

    public final ColladaElement resolveReference(String refString) throws IOException, XMLStreamException {
        ColladaReader reader;
        int index;
        // For "scene.dae#mesh1", filename is "scene.dae" and path is "mesh1"; a string without '#'
        // resolves to nothing.
        index = refString.indexOf('#');
        if (index == -1) {
            return null;
        }
        String filename = refString.substring(0, index);
        String path = refString.substring(index + 1);
        ColladaReader[] cached = new ColladaReader[1];
        if (!FileExtensions.tryGetValue(this.readers, filename, cached)) {
            reader = this.loadDocument(filename);
            // A null reader from a failed load is cached too, so later references to that file
            // return null without a second attempt.
            this.readers.put(filename, reader);
        } else {
            reader = cached[0];
        }
        if (reader == null) {
            return null;
        }
        return reader.resolve(ColladaTypes.colladaElementFactory, path);
    }

    private HashMap<String, ColladaReader> readers;

    public ColladaImporter() {
        this.readers = new HashMap<String, ColladaReader>();
    }
}

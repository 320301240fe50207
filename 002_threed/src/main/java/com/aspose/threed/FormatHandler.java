package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Per-type handler for creating, reading, linking and writing scene objects. getSupportedTypes
 * lists the TypeKeys it serves.
 */
interface FormatHandler {
    void writeObject(ExportContext context, A3DObject obj);

    ArrayList<TypeKey> getSupportedTypes();

    void readMetadata(ReaderContext context, A3DObject obj, FbxPropertyRecord metadata);

    A3DObject readObject(ReaderContext context, PropertyReader node) throws IOException;

    A3DObject createObject(Scene scene, TypeKey type, String name);

    boolean readProperties(ReaderContext context, A3DObject object, PropertyReader properties) throws IOException;

    void writeWithOptions(ExportContext context, A3DObject obj, PropertyWriter options) throws IOException;

    void linkObjects(ReaderContext context, A3DObject parent, String property, A3DObject child, String type);
}

/*
 * Contract for handling scene objects of given TypeKeys. A handler creates objects and reads them,
 * with their properties and metadata, from an FbxSceneReader. It links a child object to a parent
 * by property name, and writes objects through an ExportContext, optionally with FbxWriter
 * options.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

interface FormatHandler {
    void writeObject(ExportContext context, A3DObject obj);

    ArrayList<TypeKey> getSupportedTypes();

    void readMetadata(FbxSceneReader context, A3DObject obj, FbxPropertyRecord metadata);

    A3DObject readObject(FbxSceneReader context, PropertyReader node) throws IOException;

    A3DObject createObject(Scene scene, TypeKey type, String name);

    boolean readProperties(FbxSceneReader context, A3DObject object, PropertyReader properties) throws IOException;

    void writeWithOptions(ExportContext context, A3DObject obj, FbxWriter options) throws IOException;

    void linkObjects(FbxSceneReader context, A3DObject parent, String property, A3DObject child, String type);
}

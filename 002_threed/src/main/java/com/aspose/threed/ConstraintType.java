/*
 * Generic FBX serializer for constraint objects. On export, writeProperties emits Type from
 * typeName and MultiLayer 0, then a ConstraintWriter adds the Constrained Object slot and calls
 * back into writeWeights, while addConnections links the constrained object with a PO connection.
 * On import, readProperties copies Type into typeName and swallows MultiLayer, Offset and Version,
 * readMetadata turns "<name>.Weight" records into weights, and the "Constrained Object" connection
 * sets the constrained object. The header name is always the object's typeName.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.Map;

/**
 * Constraint type management.
 */
class ConstraintType<T extends Constraint> extends ObjectSerializer {
    public ConstraintType(Class<T> type, String className) {
        super(type, "Constraint", className);
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey key, String name) {
        return new Constraint(name);
    }

    protected void writeProperties(ExportContext ctx, T obj) {
        // Base connections come first; the constrained object is then linked under the property
        // name that readReference matches on import.
        super.addConnections(ctx, obj);
        ctx.addConnection(PairKind.PO, obj, "Constrained Object", obj.getConstrainedObject(), null);
    }

    @Override
    protected void addConnections(ExportContext ctx, A3DObject obj) {
        this.writeProperties(ctx, (T) obj);
    }

    @Override
    protected final void writeProperties(ExportContext ctx, A3DObject obj, FbxWriter p) throws IOException {
        T constraint = (T) obj;
        p.writeProperty("Type", constraint.typeName);
        p.writeProperty("MultiLayer", 0);
        ConstraintWriter<T> writer = new ConstraintWriter<T>(this, ctx, obj);
        writer.prepareAndWrite();
    }

    void writeWeights(ExportContext ctx, T constraint, PropertyWriter writer) {
        for (Map.Entry<A3DObject, Double> pair : constraint.weights.entrySet()) {
            // Writes one Number property per weight entry, named after the weighted object, so
            // "Arm" gives "Arm.Weight"; the output order follows HashMap iteration.
            writer.addProperty(pair.getKey().getName() + ".Weight", "Number", "", (byte) 4, pair.getValue(), null);
        }
    }

    @Override
    public final void readMetadata(FbxSceneReader ctx, A3DObject obj, FbxPropertyRecord record) {
        FbxObjectEntry[] keys = new FbxObjectEntry[1];
        if (record.propertyName.endsWith(".Weight")) {
            double value = (Double) record.value;
            new FbxObjectEntry();
            if (record.propertyName != null && record.propertyName.length() != 0) {
                // strip the ".Weight" suffix to get the name of the weighted object
                String name = record.propertyName.substring(0, 0 + (record.propertyName.length() - 7));
                // Cutting the 7-character ".Weight" suffix from "Arm.Weight" leaves "Arm"; if no
                // object of that name was read, the weight is dropped.
                if (PathUtils.lookup(ctx.objectsByName, name, keys)) {
                    FbxObjectEntry key = keys[0];
                    ((Constraint) obj).addWeight(key.node, value);
                }
            }
            // Weight records end here so they never reach the base metadata reader.
            return;
        }
        super.readMetadata(ctx, obj, record);
    }

    @Override
    public final boolean readProperties(FbxSceneReader ctx, A3DObject obj, PropertyReader reader) throws IOException {
        T constraint = (T) ((Constraint) obj);
        String name = reader.getName();
        if ("Type".equals(name)) {
            constraint.typeName = reader.getString(0);
            return true;
        }
        // MultiLayer, Offset and Version are consumed without effect; any other name is left to
        // the base reader.
        if (!"MultiLayer".equals(name) && !"Offset".equals(name) && !"Version".equals(name)) {
            return super.readProperties(ctx, obj, reader);
        }
        return true;
    }

    protected void readReference(FbxSceneReader ctx, A3DObject obj, String connectionPropertyName, T dst,
                                 String fileTypeName) {
        if ("Constrained Object".equals(fileTypeName)) {
            dst.setConstrainedObject(obj);
        } else {
            super.linkObjectsTyped(ctx, obj, connectionPropertyName, (A3DObject) dst, fileTypeName);
        }
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader ctx, A3DObject obj, String connectionPropertyName, A3DObject src,
                                 String fileTypeName) {
        this.readReference(ctx, obj, connectionPropertyName, (T) ((Constraint) src), fileTypeName);
    }

    @Override
    protected final String getHeaderName(A3DObject obj, TypeKey key) {
        T constraint;
        T t = constraint = (T) ((Constraint) obj);
        return t.typeName;
    }
}

/*
 * Property writer used when exporting a constraint: before the base writer runs, it adds the
 * Constrained Object slot and the per-object weights, and it drops any property named Source.
 */
package com.aspose.threed;

import java.io.IOException;

final class ConstraintWriter<T extends Constraint>
        extends PropertyWriter {
    private ExportContext exportContext;
    private ConstraintType<T> type;

    @Override
    public final void addProperty(String name, String typeName, String legacyTypeName, byte flags, Object value,
                                  String customPropertyTypeName) {
        if ("Source".equals(name)) {
            return;
        }
        super.addProperty(name, typeName, legacyTypeName, flags, value, customPropertyTypeName);
    }

    @Override
    public final void writeProperties() throws IOException {
        boolean isVersionLessThan7400 = this.exportContext.typeRegistry.version < 7400;
        T constraint = (T) this.target;
        // The object-typed slot is written only when a constrained object is set and the registry
        // version is 7400 or more.
        if (constraint.getConstrainedObject() != null && !isVersionLessThan7400) {
            this.addProperty("Constrained Object", "object", "", (byte) 0, null, null);
        }
        // Weights go through ConstraintType, which calls back into addProperty above.
        this.type.writeWeights(this.exportContext, constraint, this);
        super.writeProperties();
    }

    public ConstraintWriter(ConstraintType<T> type, ExportContext context, A3DObject target) {
        super(context, target);
        this.exportContext = context;
        this.type = type;
    }
}

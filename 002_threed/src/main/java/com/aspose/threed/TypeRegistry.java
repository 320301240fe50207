/*
 * Keeps EXPRESS types by name, seeded with the five built-in simple types under their names.
 * findType only looks names up. internType looks a name up by its upper-case form and creates and
 * stores an entity type the first time that form is seen.
 */
package com.aspose.threed;

import java.util.HashMap;

final class TypeRegistry
{
    public final ExpressType realType;
    
    public final ExpressType booleanType;
    
    public final ExpressType integerType;
    
    public final ExpressType logicalType;
    
    public final ExpressType stringType;
    
    private HashMap<String, ExpressType> typesByName;
    
    public TypeRegistry() {
        this.realType = new ExpressType("REAL", ExpressTypeKind.REAL);
        this.booleanType = new ExpressType("BOOLEAN", ExpressTypeKind.BOOLEAN);
        this.integerType = new ExpressType("INTEGER", ExpressTypeKind.INTEGER);
        this.logicalType = new ExpressType("LOGICAL", ExpressTypeKind.LOGICAL);
        this.stringType = new ExpressType("STRING", ExpressTypeKind.STRING);
        try {
            this.typesByName = new HashMap<String, ExpressType>();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        this.typesByName.put(this.realType.getName(), this.realType);
        this.typesByName.put(this.booleanType.getName(), this.booleanType);
        this.typesByName.put(this.integerType.getName(), this.integerType);
        this.typesByName.put(this.logicalType.getName(), this.logicalType);
        this.typesByName.put(this.stringType.getName(), this.stringType);
    }
    
    /**
     * The key must match exactly, with no case folding, so "REAL" finds the built-in but "real"
     * returns null.
     */
    public final ExpressType findType(final String name) {
        final ExpressType[] target = { null };
        return PathUtils.tryGet(this.typesByName, name, target) ? target[0] : null;
    }
    
    // Unknown names are registered as entity types, keyed by their upper-case form.
    public final ExpressType internType(final String name) {
        final String up = name.toUpperCase();
        final ExpressType[] target = { null };
        ExpressType result = null;
        if (!PathUtils.tryGet(this.typesByName, up, target)) {
            result = new ExpressType(name, ExpressTypeKind.ENTITY);
            this.typesByName.put(up, result);
        }
        else {
            result = target[0];
        }
        return result;
    }
}

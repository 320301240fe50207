/*
 * Issues names that are unique within one generator. The base name comes from the second object,
 * else the first, else a default. Characters that are not letters or digits become underscores. If
 * the name is already held by a different object pair, index suffixes are tried upward from
 * startIndex. namesInUse records which pair owns each issued name, so asking again for the same
 * pair returns the same name.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.HashMap;

final class UniqueNameGenerator
{
    /**
     * Maps each issued name to the pair it was issued for. Pairs compare by reference identity.
     */
    private HashMap<String, ObjectPair> namesInUse;
    private String prefix;
    private String separator;
    private int startIndex;
    
    public UniqueNameGenerator() {
        this.prefix = "obj";
        this.separator = "_";
        this.startIndex = 2;
        this.initNameMap();
    }
    
    /**
     * This overrides the "obj" default. A null or empty prefix turns on the class-based defaults
     * in defaultName.
     */
    public UniqueNameGenerator(final String prefix) {
        this.prefix = "obj";
        this.separator = "_";
        this.startIndex = 2;
        this.initNameMap();
        this.prefix = prefix;
    }
    
    /**
     * Separator and start index shape suffixes; for example, "-" and 1 give "box-1", then "box-2".
     */
    public UniqueNameGenerator(final String prefix, final String separator, final int startIndex, final String s) {
        this.prefix = "obj";
        this.separator = "_";
        this.startIndex = 2;
        this.initNameMap();
        this.prefix = prefix;
        this.separator = separator;
        this.startIndex = startIndex;
    }
    
    /**
     * A non-empty prefix always wins. Otherwise the exact runtime class is checked, so a subclass
     * of Camera gets "object". With no prefix, a null object throws NullPointerException.
     */
    private String defaultName(final INamedObject namedObject) {
        if (this.prefix != null && this.prefix.length() != 0) {
            return this.prefix;
        }
        final Class<?> objectClass;
        if ((objectClass = namedObject.getClass()) == Camera.class) {
            return "camera";
        }
        if (objectClass == Node.class) {
            return "node";
        }
        if (objectClass == Mesh.class) {
            return "mesh";
        }
        if (objectClass == Light.class) {
            return "light";
        }
        return "object";
    }
    
    public final String generateName(final INamedObject namedObject) {
        return this.generateName(null, namedObject);
    }
    
    /**
     * A first pass returns the string as-is when every character is a letter or digit, and an
     * empty string passes unchanged. Otherwise a copy is built, so "my node-1" becomes
     * "my_node_1".
     */
    private String sanitize(final String s) {
        boolean allValid = true;
        char ch;
        int i = 0;
        while (i < s.length()) {
            if (!Character.isLetterOrDigit(ch = s.charAt(i))) {
                allValid = false;
                break;
            }
            ++i;
        }
        if (allValid) {
            return s;
        }
        final char[] chars = new char[s.length()];
        for (int j = 0; j < s.length(); ++j) {
            if (Character.isLetterOrDigit(ch = s.charAt(j))) {
                chars[j] = ch;
            }
            else {
                chars[j] = '_';
            }
        }
        return new String(chars);
    }
    
    public final String generateName(final INamedObject namedObject, final INamedObject namedObject2) {
        // The default is computed first and then replaced by the second object's non-empty name,
        // or failing that the first object's.
        String name = this.defaultName(namedObject2);
        final ObjectPair objectPair = new ObjectPair(namedObject, namedObject2);
        final ObjectPair[] existingPair = new ObjectPair[1];
        if (namedObject2 != null && namedObject2.getName() != null && namedObject2.getName().length() != 0) {
            name = namedObject2.getName();
        }
        else if (namedObject != null && namedObject.getName() != null && namedObject.getName().length() != 0) {
            name = namedObject.getName();
        }
        ObjectPair existing = new ObjectPair();
        String candidate = this.sanitize(name);
        // Each retry rebuilds the candidate from the sanitized base. For example, if "box" belongs
        // to another pair and startIndex is 2, "box_2" is tried next. A name already owned by this
        // same pair is returned as-is without a new entry.
        for (int index = this.startIndex; PathUtils.tryGetValue(this.namesInUse, candidate, existingPair); candidate = this.appendIndex(this.sanitize(name), index++)) {
            if ((existing = existingPair[0]).equals(objectPair)) {
                return candidate;
            }
        }
        // A by-value copy of the pair is stored against the new name.
        this.namesInUse.put(candidate, Struct.byVal(objectPair));
        return candidate;
    }
    
    /**
     * With a null or empty separator the index is joined directly, as in "box2".
     */
    private String appendIndex(final String s, final int index) {
        final StringBuilder sb;
        (sb = new StringBuilder()).append(s);
        if (this.separator != null && this.separator.length() != 0) {
            sb.append(this.separator);
        }
        sb.append(Integer.toString(index));
        return sb.toString();
    }
    
    private void initNameMap() {
        try {
            this.namesInUse = new HashMap<String, ObjectPair>();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Key for namesInUse. Equality needs both items to be the very same references, and the hash
     * is the XOR of the items' hash codes, so a swapped pair hashes alike but is not equal.
     */
    static final class ObjectPair implements Struct, Serializable
    {
        private Object Item1;
        private Object Item2;
        static final long serialVersionUID = 1492125491L;
        
        public ObjectPair(final Object item1, final Object item2) {
            this.Item1 = item1;
            this.Item2 = item2;
        }
        
        @Override
        public final boolean equals(final Object o) {
            if (!(o instanceof ObjectPair)) {
                return false;
            }
            final ObjectPair other;
            return (other = Struct.byVal((ObjectPair)o)).Item1 == this.Item1 && other.Item2 == this.Item2;
        }
        
        public ObjectPair() {
        }
        
        private ObjectPair(final ObjectPair objectPair) {
            this.Item1 = objectPair.Item1;
            this.Item2 = objectPair.Item2;
        }
        
        @Override
        public final int hashCode() {
            int hash1 = 0;
            if (this.Item1 != null) {
                hash1 = this.Item1.hashCode();
            }
            int hash2 = 0;
            if (this.Item2 != null) {
                hash2 = this.Item2.hashCode();
            }
            // Two equal hash codes cancel, so a pair holding the same object twice hashes to 0.
            return hash1 ^ hash2;
        }
        
        @Override
        public final Object clone() {
            return new ObjectPair(this);
        }
        
        @Override
        public final void copyFrom(final Object o) {
            final ObjectPair objectPair = (ObjectPair)o;
            if (objectPair != null) {
                this.Item1 = objectPair.Item1;
                this.Item2 = objectPair.Item2;
            }
        }
    }
}

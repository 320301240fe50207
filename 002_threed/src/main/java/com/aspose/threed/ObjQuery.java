/*
 * Runs a compiled path query over an object graph. compile turns a path string into ObjQuery
 * through QueryPathParser; collect and first then walk objects from a root and pass each one to a
 * PathQuery that adds matches to a list. mode 1 walks with ObjectIterator and any other mode walks
 * the scene tree.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class ObjQuery
{
    private int mode;
    private ArrayList<ParsedFaces> groups;
    private String name;
    
    ObjQuery(final int mode, final ArrayList<ParsedFaces> groups, final String name) {
        super();
        this.groups = new ArrayList<ParsedFaces>();
        this.mode = mode;
        this.groups = groups;
        this.name = name;
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
    public static ObjQuery compile(final String path) throws IOException, ParseException {
        return new QueryPathParser().parse(path);
    }
    
    /**
     * The limit of Integer.MAX_VALUE lets every match from every visited object reach the list.
     */
    public final ArrayList<Object> collect(final Object root) {
        final ArrayList<Object> list = new ArrayList<Object>();
        final Enumerator itr = this.createIterator(root);
        final PathQuery query = new PathQuery(this.groups, list, Integer.MAX_VALUE);
        while (itr.hasNext()) {
            query.run(itr.next());
        }
        return list;
    }
    
    /**
     * The limit of 1 and the check after each object stop the walk at the first match; null means
     * nothing matched.
     */
    public final Object first(final Object root) {
        final Enumerator itr = this.createIterator(root);
        final ArrayList<Object> list = new ArrayList<Object>(1);
        final PathQuery query = new PathQuery(this.groups, list, 1);
        while (itr.hasNext()) {
            query.run(itr.next());
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }
    
    private Enumerator createIterator(final Object o) {
        if (this.mode == 1) {
            return new ObjectIterator(o);
        }
        return new SceneTreeIterator(o);
    }
}

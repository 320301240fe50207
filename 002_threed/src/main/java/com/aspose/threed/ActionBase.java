package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

abstract class ActionBase {
    protected MetaDataNodeConstants nodeType = MetaDataNodeConstants.BASE_NODE_ELEMENT;
    public ObjectHeader metadata;

    private A3DObject object;
    public int index;

    public final A3DObject getObject() {
        return this.object;
    }

    public final MetaDataNodeConstants getNodeType() {
        return nodeType;
    }

    private ArrayList<PdfToUnicodeMap> children;

    public final ArrayList<PdfToUnicodeMap> getChildren() {
        return this.children;
    }


    /**
     * Returns the first child whose toUnicode map yields a match for name, so child order decides
     * ties; otherwise null.
     */
    public final NamedNode findChild(String name) {
        NamedNode child = null;
        for (int i = 0; i < children.size(); i++) {
            NamedNode[] out_child = new NamedNode[] { child };
            if (FileExtensions.tryFind(children.get(i).toUnicode,name, out_child)) {
                child = (NamedNode) out_child[0];
                return child;
            }
        }

        return (NamedNode) null;
    }


    public abstract void read(Visitor visitor, VisitContext visit_context) throws IOException;
    public ActionBase() {
        // An index of -1 marks the action as not yet assigned a position.
        this.index = -1;
        children = new ArrayList<PdfToUnicodeMap>();
    }
}

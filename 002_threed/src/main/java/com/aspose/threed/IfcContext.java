/*
 * Reads an IFC STEP file into a scene. It plugs the IFC lexer, an ordered list of entity handlers,
 * and itself as value provider into the STEP reader. loadShellModels first resolves only
 * relationship, unit-assignment and styled-item records. It then walks the collected entities,
 * gathering the root parse node of each owner and attaching entity nodes. Next it links each
 * root's children and hangs the root under the scene root. Finally, groups with no parent are
 * added to the scene library.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;

final class IfcContext extends StepFileReader implements ValueProvider
{
    public UnitContext units;
    /**
     * Each entity starts a chain reached through next and then followed through previous;
     * loadShellModels and attachEntityNodes walk these chains.
     */
    public ArrayList<IfcEntity> entities;
    public TypeRegistry types;
    ArrayList<Group> groups;

    public IfcContext() {
        this.units = new UnitContext();
        this.entities = new ArrayList<>();
        this.groups = new ArrayList<>();
        // The type registry comes from the IFC plugin found in the format registry rather than
        // being built here.
        this.types = ((IfcFileFormat)FormatRegistry.getInstance().findPlugin(FileFormatType.IFC)).types;
    }

    @Override
    protected final ValueProvider createValueProvider()
    {
        // The context answers value reads itself; its readCommaValue throws
        // UnsupportedOperationException.
        return this;
    }

    @Override
    protected final ExpressLexer createLexer(Stream input)
    {
        return new IfcStringLexer(input);
    }

    @Override
    protected final void processSchema()
    {
        // Handlers are kept in this order; IfcValueParser alone is given this context, and
        // IfcUnsupportedEntityReader is added last.
        this.handlers.add(new IfcShapeParser());
        this.handlers.add(new IfcGeometryFactory());
        this.handlers.add(new IfcProfileFactory());
        this.handlers.add(new IfcSurfaceReader());
        this.handlers.add(new IfcCurveFactory());
        this.handlers.add(new IfcGeometryParser());
        this.handlers.add(new IfcPropertyFactory());
        this.handlers.add(new IfcRelationshipFactory());
        this.handlers.add(new IfcStyleReader());
        this.handlers.add(new IfcValueParser(this));
        this.handlers.add(new IfcUnsupportedEntityReader());
    }

    @Override
    protected final void loadShellModels() throws IOException, ParseException
    {
        // Resolve the relationship, unit assignment and styled item entities first
        int count = entityIds.getMaxKey() + 1;
        TokenParser.Token typeName = new TokenParser.Token();
        // Ids run from 1 to the largest key; ids whose stored position is -1 have no record and
        // are skipped.
        for (int i = 1; i < count; ++i)
        {
            int startPos = entityIds.get(i);
            if (startPos == -1) {
                continue;
            }
            lexer.seek(startPos);
            // The type name is read into one reused token; a record whose name cannot be read is
            // skipped.
            if (!lexer.readTokenInto(15, typeName))
            {
                continue;
            }
            if (!TokenParser.Token.matchesText(typeName, "IFCRELAGGREGATES") &&
                !TokenParser.Token.matchesText(typeName, "IFCRELCONTAINEDINSPATIALSTRUCTURE") &&
                !TokenParser.Token.matchesText(typeName, "IFCRELDEFINESBYPROPERTIES") &&
                !TokenParser.Token.matchesText(typeName, "IFCRELFILLSELEMENT") &&
                !TokenParser.Token.matchesText(typeName, "IFCRELASSIGNSTOGROUP") &&
                !TokenParser.Token.matchesText(typeName, "IFCUNITASSIGNMENT") &&
                !TokenParser.Token.matchesText(typeName, "IFCSTYLEDITEM"))
            {
                continue;
            }
            // The name becomes a String only for records that pass the filter, then readToken(5)
            // reads one more token before resolveEntity is called with isType false.
            String expected = typeName.toString();
            this.readToken(5);
            this.resolveEntity(expected, i, false);
        }

        // The same root may be added several times, once per entity leading to it, and
        // linkChildren then runs once per entry.
        ArrayList<ParseNode> roots = new ArrayList<>();
        for (IfcEntity entity : this.entities)
        {
            // An entity with an owner contributes its owner's root. Otherwise, its chain from next
            // via previous is scanned for owned children.
            if (entity.owner != null)
            {
                roots.add(rootOf(entity.owner));
            }
            else
            {
                IfcEntity child = entity.next;
                while (child != null)
                {
                    if (child.owner != null)
                    {
                        roots.add(rootOf(child.owner));
                    }
                    child = child.previous;
                }
            }
            this.attachEntityNodes(entity);
        }
        for (ParseNode nonLeaf : roots)
        {
            Node node = nonLeaf.node;
            nonLeaf.linkChildren(this);
            // Roots whose node is already a child of the scene root are not added again.
            if (node.parentNode != this.scene.getRootNode())
            {
                this.scene.getRootNode().addChildNode(node);
            }
        }
        addGroupsToLibrary();
    }

    /**
     * Only parentless groups go into the library, so nested groups stay reachable through their
     * parent alone.
     */
    private void addGroupsToLibrary() {
        for (Group g : groups)
        {
            if(g.getParent() == null) {
                this.scene.getLibrary().add(g);
            }
        }
    }

    /**
     * Visits the chain depth-first. Each child carrying nodes attaches them to its owner's node,
     * which is renamed to the child's type name, or to the scene root when it has no owner. Then
     * the child's own chain is visited.
     */
    private void attachEntityNodes(IfcEntity entity)
    {
        IfcEntity child = entity.next;
        while (child != null)
        {
            if (child.nodes != null)
            {
                Node node;

                if (child.owner == null)
                {
                    node = this.scene.rootNode;
                } else
                {
                    node = child.owner.node;
                    node.setName(child.typeName);
                }
                for (int i = 0; i < child.nodes.length; ++i)
                {
                    this.getHeader().addChild(node, child.nodes[i]);
                }
            }
            this.attachEntityNodes(child);
            child = child.previous;
        }
    }

    /**
     * Climbs parent links to the topmost parse node; the links must not form a cycle.
     */
    private ParseNode rootOf(ParseNode node)
    {
        ParseNode value = node;
        while (value.parent != null)
        {
            value = value.parent;
        }
        return value;
    }

    @Override
    public final Object readCommaValue()
    {
        throw new UnsupportedOperationException();
    }
}

package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;

final class IfcContext extends StepFileReader implements ValueProvider
{
    public UnitContext units;
    public ArrayList<IfcEntity> entities;
    public TypeRegistry types;
    ArrayList<Group> groups;

    public IfcContext() {
        this.units = new UnitContext();
        this.entities = new ArrayList<>();
        this.groups = new ArrayList<>();
        this.types = ((IfcFileFormat)FormatRegistry.getInstance().findPlugin(FileFormatType.IFC)).typeRegistry;
    }

    @Override
    protected final ValueProvider readComplexValue()
    {
        return this;
    }

    @Override
    protected final ExpressLexer createLexer(Stream input)
    {
        return new IfcStringLexer(input);
    }

    @Override
    protected final void readArgs()
    {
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
        int count = entityTable.count();
        StepTokenizer.Token typeName = new StepTokenizer.Token();
        for (int i = 1; i < count; ++i)
        {
            int startPos = entityTable.idAt(i);
            if (startPos == -1) {
                continue;
            }
            lexer.seek(startPos);
            if (!lexer.nextTokenInto(15, typeName))
            {
                continue;
            }
            if (!StepTokenizer.Token.matches(typeName, "IFCRELAGGREGATES") &&
                !StepTokenizer.Token.matches(typeName, "IFCRELCONTAINEDINSPATIALSTRUCTURE") &&
                !StepTokenizer.Token.matches(typeName, "IFCRELDEFINESBYPROPERTIES") &&
                !StepTokenizer.Token.matches(typeName, "IFCRELFILLSELEMENT") &&
                !StepTokenizer.Token.matches(typeName, "IFCRELASSIGNSTOGROUP") &&
                !StepTokenizer.Token.matches(typeName, "IFCUNITASSIGNMENT") &&
                !StepTokenizer.Token.matches(typeName, "IFCSTYLEDITEM"))
            {
                continue;
            }
            String expected = typeName.toString();
            this.readToken(5);
            this.resolveEntity(expected, i, false);
        }

        ArrayList<ParseNode> roots = new ArrayList<>();
        for (IfcEntity entity : this.entities)
        {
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
            if (node.parentNode != this.scene.getRootNode())
            {
                this.scene.getRootNode().addChildNode(node);
            }
        }
        addGroupsToLibrary();
    }

    private void addGroupsToLibrary() {
        for (Group item : groups)
        {
            Group g = item;
            if(g.getParent() == null) {
                this.scene.getLibrary().add(g);
            }
        }
    }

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
                    this.getHeader().attach(node, child.nodes[i]);
                }
            }
            this.attachEntityNodes(child);
            child = child.previous;
        }
    }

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

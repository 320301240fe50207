package com.aspose.threed;

/// <summary>
/// BooleanOperator specifies how operands, a pair of <see cref="Entity" /> , merge together to generate a combined mesh.
/// 
/// This technology is also known as CSG. BooleanOperator maintains the relationships between source operands
/// themselves and which operand from them should be used as first operand or second operand.
/// </summary>
public class BooleanOperator extends Entity implements IMeshConvertible {
    /// <summary>
    ///Get and set operator of current BooleanOperator.
    /// </summary>
    public BooleanOperation getOperator()
	{return operator;}
	public void setOperator(BooleanOperation value) {
        operator = value;
    }
    private BooleanOperation operator=BooleanOperation.ADD
    ;
    /// <summary>
    ///Get and Set first operand of this BooleanOperator.
    /// </summary>
    public BooleanOperand getFirst()
	{return first;}
	public void setFirst(BooleanOperand value) {
        first = value;
    }
    private BooleanOperand first;
    /// <summary>
    ///Get and Set second operand of this BooleanOperator.
    /// </summary>
    public BooleanOperand getSecond()
	{return second;}
	public void setSecond(BooleanOperand value) {
        second = value;
    }
    private BooleanOperand second;
    /// <summary>
    ///Initializes a new instance of this class.
    /// </summary>
    public BooleanOperator()
    {
        // A new operator subtracts by default; this replaces the ADD given at the field
        // declaration.
        operator = BooleanOperation.SUB;
    } @Override
    public Mesh toMesh() {
        BooleanOperand first = getFirst();
        BooleanOperand second = getSecond();
        // Both operands must be set before conversion; a missing one throws IllegalStateException
        // rather than producing a partial mesh.
        if (first == null)
            throw new IllegalStateException("Cannot convert BooleanOperator to mesh, first operator is undefined");
        if (second == null)
            throw new IllegalStateException("Cannot convert BooleanOperator to mesh, second operator is undefined");
        // Each operand is converted on its own and placed by its own transform, so both topologies
        // share one space before they are combined.
        if (first.mesh instanceof IMeshConvertible && second.mesh instanceof IMeshConvertible) {
            Mesh am = ((IMeshConvertible) first.mesh).toMesh();
            Mesh bm = ((IMeshConvertible) second.mesh).toMesh();
            Matrix4 at = first.getOperandTransform();
            Matrix4 bt = second.getOperandTransform();
            MeshTopology ta = com.aspose.threed.MeshTopology.fromMesh(am, at);
            MeshTopology tb = com.aspose.threed.MeshTopology.fromMesh(bm, bt);
            return com.aspose.threed.Mesh.booleanOperation(getOperator(), ta, tb);
        } else if (first.mesh instanceof HalfSpace) {
            if (getOperator() != BooleanOperation.SUB)
                throw new IllegalStateException("Only Sub is supported with HalfSpace");
            // The operand facing a HalfSpace must still be mesh-convertible, or this cast throws
            // ClassCastException.
            com.aspose.threed.Mesh am = ((IMeshConvertible) second.mesh).toMesh();
            Matrix4 at = second.getOperandTransform();
            HalfSpace halfSpace = (HalfSpace) first.mesh;
            MeshTopology ta = MeshTopology.fromMesh(am, at);
            // The half space never becomes a mesh. Its normal and distance cut the other operand's
            // topology, and the cut part is subtracted from it.
            com.aspose.threed.MeshTopology tb = MeshTopology.cut(ta, halfSpace.getNormal(), halfSpace.getDistance());
            return com.aspose.threed.Mesh.booleanOperation(BooleanOperation.SUB, ta, tb);
        } else if (second.mesh instanceof HalfSpace) {
            if (getOperator() != BooleanOperation.SUB)
                throw new IllegalStateException("Only Sub is supported with HalfSpace");
            com.aspose.threed.Mesh am = ((IMeshConvertible) first.mesh).toMesh();
            Matrix4 at = first.getOperandTransform();
            HalfSpace halfSpace = (HalfSpace) second.mesh;
            MeshTopology ta = MeshTopology.fromMesh(am, at);
            MeshTopology tb = MeshTopology.cut(ta, halfSpace.getNormal(), halfSpace.getDistance());
            return com.aspose.threed.Mesh.booleanOperation(BooleanOperation.SUB, ta, tb);
        } else {
            // This is reached when neither operand is a HalfSpace and at least one cannot be
            // converted to a mesh.
            throw new IllegalStateException("Only one operand of BinaryOperator can be HalfSpace.");
        }
    }
}

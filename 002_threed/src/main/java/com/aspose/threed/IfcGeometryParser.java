/*
 * Turns IFC geometry entities read from the STEP stream into scene objects. resolveEntity
 * dispatches on the keyword and reads the entity's argument list with readList. Extrusions and
 * revolutions become solids, usually wrapped in a Node that carries the placement's matrix. Disk
 * and curve sweeps become SweptAreaSolid, half spaces become HalfSpace, and boolean results become
 * BooleanOperator. Advanced B-reps become a Mesh built from tessellated face loops. Lengths and
 * angles pass through the file's UnitContext, and any keyword not listed returns the UNHANDLED
 * marker.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The parser to convert geometry value in Ifc format
 */
final class IfcGeometryParser extends IfcBaseParser {

    public IfcGeometryParser() {

    }

    /**
     * Shared by IFCHALFSPACESOLID and IFCPOLYGONALBOUNDEDHALFSPACE: it reads the base surface and
     * agreement flag and builds a HalfSpace whose normal is the plane placement's z axis and whose
     * position is the placement's location. Any surface other than IFCPLANE logs a warning and
     * yields null.
     */
    private Object readArgs() throws IOException, ParseException {
        ArrayList args = readList();
        Object o = args.get(0);

        StepTypedValue p = o instanceof StepTypedValue ? (StepTypedValue) o : null;

        if (!p.name.equals("IFCPLANE")) {
            logger.warn("Only supports IFCPLANE as IfcSurface in IfcHalfSpaceSolid");
            return null;
        }
        o = p.args[0];
        AxisPlacement placement = o instanceof AxisPlacement ? (AxisPlacement) o : null;

        // A false agreement flag negates the normal, so an axis of (0,0,1) becomes (0,0,-1).
        boolean agreement = (boolean) args.get(1);
        // The normal is taken from the axis of the plane's placement
        Vector3 normal = placement.axis == null ? null : placement.axis.clone();
        if (!agreement) {
            normal.copyFrom(Vector3.negative(normal));
        }

        HalfSpace hs = new HalfSpace();
        hs.setNormal(normal);

        hs.setPosition(placement.location);

        return hs;
    }

    @Override
    public final Object resolveEntity(String keyword, int id, boolean create) throws IOException, ParseException {
       // Arguments are the swept profile, the position placement, the extrusion direction and the
       // depth. The depth is multiplied by the length unit value, so 2500 with a unit value of
       // 0.001 becomes 2.5.
       if ("IFCEXTRUDEDAREASOLID".equals(keyword)) {
          
          ArrayList l = readList();

          Profile pp = (Profile) l.get(0);
          AxisPlacement placement = (AxisPlacement) l.get(1);
          Object dir = l.get(2);
          // The cast requires the fourth argument to have been parsed as a Double.
          double distance = this.convertLength((double) l.get(3));

          if (pp == null) throw new IllegalStateException("Swept Area is not supported in IFCEXTRUDEDAREASOLID");

          // Create simple mesh
          LinearExtrusion pl = new LinearExtrusion(pp, distance);
          pl.setDirection((Vector3) dir);
          // Records the STEP entity id on the extrusion.
          pl._objectId = id;

          // Contains extruded geometry
          Node subnode = new Node("", pl);
          // Without a placement the wrapping node keeps its default transform, so this branch
          // always returns a Node.
          if(placement != null){
              subnode.getTransform().setTransformMatrix(placement.toMatrix());
          }
         return subnode;
       
      } else if ("IFCREVOLVEDAREASOLID".equals(keyword)) {
          
          ArrayList l = readList();

          Profile sa = (Profile) l.get(0);
          AxisPlacement placement = (AxisPlacement) l.get(1);
          AxisPlacement axis = (AxisPlacement) l.get(2);
          // The angle is multiplied by the angle unit value, so 90 with a unit value of pi/180
          // becomes pi/2.
          double  angle = this.readCommaValue().scaleAngle ((double) l.get(3));

          RevolvedAreaSolid pl = new RevolvedAreaSolid();

          pl.setShape(sa);
          // The revolution axis comes from the third argument's placement: its location is the
          // origin, and its axis falls back to +Z when absent.
          pl.setOrigin( axis.location);
          pl.setAxis(axis.axis == null ? new Vector3(0, 0, 1) : axis.axis);
          pl.setAngleEnd(angle);
          
          // Unlike the extrusion branch, a missing placement returns the bare RevolvedAreaSolid,
          // so callers may receive either a Node or a solid.
          if(placement != null){
              Node subnode = new Node();
              subnode.setEntity(pl);
              subnode.getTransform().setTransformMatrix(placement.toMatrix());
              return subnode;
          }else{
              return pl;
          }
          
         
      } else if ("IFCSWEPTDISKSOLID".equals(keyword)) {
          
          ArrayList l = readList();

          Object src = l.get(0);
          double  diskradius = (double) l.get(1);
          Object innerRad = l.get(2);
          Object startParam = l.get(3);
          Object endParam = l.get(4);

          Profile circle;
          SweptAreaSolid disk = new SweptAreaSolid();

          // With an inner radius the cross-section is a hollow circle whose wall thickness is the
          // outer radius minus the inner radius, both scaled. For example, radius 10 and inner
          // radius 8 give a wall of 2 times the unit value.
          if (innerRad != null) {
              HollowCircleShape pc = new HollowCircleShape();
              pc.setRadius(this.convertLength(diskradius ));
              pc.setWallThickness(this.convertLength(diskradius - (double) innerRad));

              circle = pc;
          }
          else {
              CircleShape pc = new CircleShape();
              pc.setRadius(this.convertLength(diskradius ));

              circle = pc;
          }
          disk.setShape(circle);

          // Start and end parameters are optional. Only the ones present are scaled as lengths and
          // set as EndPoints.
          if (startParam != null) {
               disk.setStartPoint(  new EndPoint(this.readCommaValue().scaleLength( (double) startParam)));
          }

          if (endParam != null) {
               disk.setEndPoint(new EndPoint(this.readCommaValue().scaleLength( (double) endParam)));
          }

          // The first argument is the directrix curve the disk travels along.
          disk.setDirectrix((Curve) src);
            
          return disk; 
          
      } else if ("IFCHALFSPACESOLID".equals(keyword)) {
          // BaseSurface, AgreementFlag

          return readArgs();
          
      } else if ("IFCPOLYGONALBOUNDEDHALFSPACE".equals(keyword)) {
          // BaseSurface, AgreementFlag, Position, PolygonalBoundary

          return readArgs();
          
      } else if ("IFCSURFACECURVESWEPTAREASOLID".equals(keyword)) {
          
          // Arguments are the profile, the placement, the directrix, the start and end parameters,
          // and the reference surface.
          ArrayList l = readList();

          Object sourcecurve = l.get(0);
          Object placement = l.get(1);
          Object directrix = l.get(2);
          Object startParam = l.get(3);
          Object endParam = l.get(4);
          Object refSurface = l.get(5);

          SweptAreaSolid actual = new SweptAreaSolid();
          actual.setShape((Profile) sourcecurve);

          actual.setDirectrix((Curve) directrix);

          if (startParam != null) {

              actual.setStartPoint( new EndPoint(this.readCommaValue().scaleLength((double) startParam )));

          }

          if (endParam != null) {
               actual.setEndPoint(new EndPoint(this.readCommaValue().scaleLength((double) endParam)));
          }
          
          // With a placement, the solid is wrapped in a Node that carries the position.
          if (placement != null) {
              Node subnode = new Node();
              subnode.setEntity(actual);
              subnode.getTransform().setTransformMatrix(((AxisPlacement) placement).toMatrix());
              return subnode;
          }
          return actual;
      } else if ("IFCBOOLEANCLIPPINGRESULT".equals(keyword) || "IFCBOOLEANRESULT".equals(keyword)) {
         
          ArrayList a = readList();
          BooleanOperation bo;
          // Both clipping and plain boolean results follow this path. DIFFERENCE maps to SUB,
          // INTERSECTION to INTERSECT and UNION to ADD, and any other operator throws
          // IllegalArgumentException.
          String boolOperator = (String) a.get(0);

          if ("DIFFERENCE".equals(boolOperator)) {
              bo = BooleanOperation.SUB;
          }
          else if ("INTERSECTION".equals(boolOperator)) {
              bo = BooleanOperation.INTERSECT;
          }
          else if ("UNION".equals(boolOperator)) {
              bo = BooleanOperation.ADD;
          }
          else {
              throw new IllegalArgumentException(String.format("Invalid IFC Boolean operator %s", boolOperator));
          }

          Object op1 = a.get(1);
          Object op2 = a.get(2);

          BooleanOperator op = new BooleanOperator();
          op.setOperator(bo);
          // Each operand must already have been resolved to an A3DObject, which fromObject wraps
          // as a BooleanOperand.
          op.setFirst( BooleanOperand.fromObject((A3DObject) op1));
          op.setSecond(BooleanOperand.fromObject((A3DObject) op2));

          return op;
          
      } else if ("IFCADVANCEDBREP".equals(keyword)) {
          
          return readComplexValue();
          
      } else if ("IFCADVANCEDFACE".equals(keyword)) {
          
          // Returns only the face bounds. readComplexValue later treats these bounds as an array
          // of Curve edges forming one loop.
          ArrayList l = readList();
          Object bounds = l.get(0);
          l.get(1);
          l.get(2);
          return bounds;
      }

      // Not translated: return unique object
      return UNHANDLED;
   }

    /**
     * Builds a Mesh from an IFCCLOSEDSHELL. Each face's edges are tessellated into one
     * PolylineBuilder, and the resulting points become a single polygon. VertexDeduplicator merges
     * repeated points across faces, so a corner shared by several faces gets one control point.
     * Any other shell type logs a warning and returns null.
     */
    private Object readComplexValue() throws IOException, ParseException {

        ArrayList f = this.readList();

        // Assume only closed shells are supported
        StepTypedValue pvc = (StepTypedValue) f.get(0);

        if (!pvc.name.equals("IFCCLOSEDSHELL")) {
            logger.warn("Only supports IFCCLOSEDSHELL in IFCADVANCEDBREP");
            return null;
        }

        Object[] faces = (Object[]) pvc.args[0];

        Mesh c = new Mesh();

        VertexDeduplicator vm = new VertexDeduplicator();

        for (int i = 0; i < faces.length; i++) {

            Object[] loop = (Object[]) faces[i];

            PolylineBuilder output = new PolylineBuilder();
            for (int j = 0; j < loop.length; j++) {
                 Curve edge = (Curve) loop[j]; 

                 edge.tessellate(output);
            }

            // Add points from loop to final mesh and build polygon
            int[] dix= new int[output.getPath().count];

            for (int j = 0; j < dix.length; j++) {
                dix[j] = vm.addVertex(new FVector3(output.getPath().getVector3(j)));
            }
            
           c.addPolygon(dix);
        }

        // Control points are assigned after all faces are added, so the indices passed to
        // addPolygon line up with the order of vm.vertices.
        c.controlPoints.assignFrom(vm.vertices);

        return c;

    }

}

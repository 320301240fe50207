package com.aspose.threed;

import java.util.ArrayList;

/** 
 A curve composed from other curves
*/
public class CompositeCurve extends Curve
{
    /** 
     The segment of the composite curve
    */
    public static class Segment
    {
        private Curve curve;

        private boolean sameDirection;

        /** 
         Get the source curve.
         @return The source curve
        */
        public Curve getCurve()
        {
            return this.curve;
        }

        /** 
         Set the source curve.
         @param value The source curve
        */
        public void setCurve(Curve value)
        {
            this.curve = value;
        }

        public boolean getSameDirection()
        {
            return this.sameDirection;
        }

        public void setSameDirection(boolean value)
        {
            this.sameDirection = value;
        }
    }

    /**
     * getSegments returns this list itself, so changes made by callers change the curve.
     */
    private ArrayList<CompositeCurve.Segment> segments;

    /** 
     Get all segments in this composite curve.
    */
    public ArrayList<CompositeCurve.Segment> getSegments()
    {
        return this.segments;
    }

    /** 
     Construct an instance of {@link CompositeCurve} class.
    */
    public CompositeCurve()
    {
        this.segments = new ArrayList<CompositeCurve.Segment>();
    }

    /** 
     Append a curve at the end of this composite curve.
     @param curve         The source curve.
     @param sameDirection Direction.
    */
    public void addSegment(Curve curve, boolean sameDirection)
    {
        // A null curve is rejected when added, because tessellate calls into every segment's
        // curve.
        Guards.Argument.notNull((Object) curve);
        CompositeCurve.Segment seg = new CompositeCurve.Segment();
        seg.setCurve(curve);
        seg.setSameDirection(sameDirection);
        this.segments.add(seg);
    }

    /** 
     Append a curve at the end of this composite curve.
     
     @param curve The source curve.
    */
    public void addSegment(Curve curve)
    {
        this.addSegment(curve, true);
    }

    @Override
    final void tessellate(EndPoint pt1, EndPoint pt2, Boolean inSameDirection, PolylineBuilder curve)
    {
        // The trim points and direction passed in are ignored. Each segment is tessellated in full
        // with its own direction, after resetting the integrator.
        for (int i = 0; i < this.segments.size(); i++)
        {
            CompositeCurve.Segment seg = this.segments.get(i);
            curve.restart();
            seg.getCurve().tessellate(null, null, seg.getSameDirection(), curve);
        }

    }
}

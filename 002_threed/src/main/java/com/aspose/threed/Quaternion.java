/*
 * Represents a rotation as four doubles, with w the scalar part and x, y, z the vector part, and
 * builds one from an angle and axis, from Euler angles, or from the turn that carries one vector
 * onto another. Most operations return a new Quaternion and leave their operands as they were;
 * copyFrom, direct field writes and the out-parameters of toAngleAxis and fillMatrix change
 * existing objects. Rotations are chained with concat, applied to double and float vectors by the
 * mul overloads, turned into 4x4 matrices through fillMatrix, and blended by slerp. Many formulas
 * assume unit length: eulerAngles normalizes its input and fromEulerAngle normalizes its output,
 * while the others use the components as given.
 */
package com.aspose.threed;

import java.io.Serializable;

public final class Quaternion implements Struct<Quaternion>, Serializable
{
    /**
     * Has w = 1 and a zero vector part, so it rotates nothing and concat with it returns the other
     * operand's values.
     */
    public static final Quaternion IDENTITY = new Quaternion(1.0, 0.0, 0.0, 0.0);
    
    // Euler angles taken directly from the unnormalized components
    Vector3 computeEulerAngles()
    {
        Vector3 retval = new Vector3();
        final Quaternion q1 = this;
        final double sqw = q1.w * q1.w;
        final double sqx = q1.x * q1.x;
        final double sqy = q1.y * q1.y;
        final double sqz = q1.z * q1.z;
        // Roll about x comes from atan2(2(yz + wx), w² - x² - y² + z²); for (0.7071, 0.7071, 0, 0)
        // that is atan2(1, 0) = π/2.
        final double num = 2.0 * (q1.y * q1.z + q1.w * q1.x);
        final double denom = sqw - sqx - sqy + sqz;
        // When both arguments are near zero, atan2 has no usable direction, so the angle falls
        // back to twice the atan2 of x against w.
        if (ValueHelpers.isNearZero(denom) && ValueHelpers.isNearZero(num))
        {
            retval.x = 2.0 * Math.atan2(q1.x, q1.w);
        }
        else
        {
            retval.x = Math.atan2(num, denom);
        }
        // The clamp keeps rounding slightly past ±1 from making asin return NaN.
        retval.y = Math.asin(MathUtils.clamp(-2.0 * (q1.x * q1.z - q1.w * q1.y), -1.0, 1.0));
        final Quaternion q2 = this;
        final double sqw2 = q2.w * q2.w;
        final double sqx2 = q2.x * q2.x;
        final double sqy2 = q2.y * q2.y;
        final double sqz2 = q2.z * q2.z;
        final double test2 = q2.x * q2.y + q2.z * q2.w;
        final double num2 = 2.0 * test2;
        final double denom2 = sqw2 + sqx2 - sqy2 - sqz2;
        // With both terms near zero, the z angle is set to 0 rather than left to an undefined
        // atan2.
        if (ValueHelpers.isNearZero(denom2) && ValueHelpers.isNearZero(num2))
        {
            retval.z = 0.0;
        }
        else
        {
            retval.z = Math.atan2(num2, denom2);
        }
        return retval;
    }
    
    public static Quaternion add(final Quaternion lhs, final Quaternion rhs)
    {
        return new Quaternion(lhs.w + rhs.w, lhs.x + rhs.x, lhs.y + rhs.y, lhs.z + rhs.z);
    }
    
    public final Quaternion conjugate()
    {
        return new Quaternion(this.w, -this.x, -this.y, -this.z);
    }
    
    public final Quaternion inverse()
    {
        // Dividing by the squared length makes this correct for non-unit quaternions; for a unit
        // one it equals conjugate().
        return div(this.conjugate(), this.dot(this));
    }
    
    public final double dot(final Quaternion q)
    {
        return this.x * q.x + this.y * q.y + this.z * q.z + this.w * q.w;
    }
    
    public final Vector3 eulerAngles()
    {
        // Normalizing first lets computeEulerAngles use formulas that hold for unit quaternions.
        return this.normalize().computeEulerAngles();
    }
    
    public final double getLength()
    {
        return Math.sqrt(this.dot(this));
    }
    
    public final Quaternion normalize()
    {
        final double d = this.getLength();
        if (d < 0.0)
        {
            return new Quaternion(1.0, 0.0, 0.0, 0.0);
        }
        final double invD = 1.0 / d;
        return new Quaternion(this.w * invD, this.x * invD, this.y * invD, this.z * invD);
    }
    
    public final void toAngleAxis(final double[] angle, final Vector3 axis)
    {
        // Only the working value q is normalized when w exceeds 1, so acos below receives a value
        // it can accept.
        Quaternion q = Struct.byVal(this);
        if (q.w > 1.0)
        {
            q.copyFrom(q.normalize());
        }
        angle[0] = 2.0 * Math.acos(q.w);
        // den is sin(angle/2). Below 0.001 the angle is near zero, and the components are used
        // without dividing, which avoids dividing by almost nothing. Example: (0.7071, 0.7071, 0,
        // 0) gives angle π/2 and den 0.7071, so the axis is (1, 0, 0).
        final double den = Math.sqrt(1.0 - q.w * q.w);
        double x;
        double y;
        double z;
        if (den < 0.001)
        {
            x = q.x;
            y = q.y;
            z = q.z;
        }
        else
        {
            x = q.x / den;
            y = q.y / den;
            z = q.z / den;
        }
        axis.copyFrom(new Vector3(x, y, z));
    }
    
    public static Quaternion div(final Quaternion lhs, final double rhs)
    {
        // A zero rhs makes invRhs infinite, so nonzero components become infinite and zero
        // components become NaN.
        final double invRhs = 1.0 / rhs;
        return new Quaternion(lhs.w * invRhs, lhs.x * invRhs, lhs.y * invRhs, lhs.z * invRhs);
    }
    
    public static Quaternion mul(final Quaternion lhs, final double rhs)
    {
        return new Quaternion(lhs.w * rhs, lhs.x * rhs, lhs.y * rhs, lhs.z * rhs);
    }
    
    public final Quaternion concat(final Quaternion right)
    {
        // Hamilton product this × right. For this = (0, 1, 0, 0) and right = (0, 0, 1, 0), only dz
        // is nonzero, at 1, giving (0, 0, 0, 1).
        final double dw = this.w * right.w - this.x * right.x - this.y * right.y - this.z * right.z;
        final double dx = this.w * right.x + this.x * right.w + this.y * right.z - this.z * right.y;
        final double dy = this.w * right.y + this.y * right.w + this.z * right.x - this.x * right.z;
        final double dz = this.w * right.z + this.z * right.w + this.x * right.y - this.y * right.x;
        return new Quaternion(dw, dx, dy, dz);
    }
    
    public static Quaternion fromAngleAxis(final double angle, final Vector3 axis)
    {
        // Half angles are used; the result has unit length only if the axis does. Angle π about
        // (0, 0, 1) gives (0, 0, 0, 1).
        final double s = Math.sin(angle * 0.5);
        return new Quaternion(Math.cos(angle * 0.5), axis.x * s, axis.y * s, axis.z * s);
    }
    
    public static Quaternion fromRotation(Vector3 from, final Vector3 to)
    {
        Vector3 axis = new Vector3();
        final double dotProduct = from.dot(to);
        // For almost opposite vectors the cross product is too small to give a direction. Any axis
        // perpendicular to from works, so z × from is tried first, then x × from when from lies
        // along z, and the result is a half turn.
        if (dotProduct < -0.9998999834060669)
        {
            axis.copyFrom(new Vector3(0.0, 0.0, 1.0).cross(from));
            if (axis.getLength2() < 9.999999747378752E-5)
            {
                axis.copyFrom(new Vector3(1.0, 0.0, 0.0).cross(from));
            }
            axis.copyFrom(axis.normalize());
            return fromAngleAxis(Math.PI, axis);
        }
        axis.copyFrom(from.cross(to));
        // For unit vectors s = 2cos(θ/2), so w = cos(θ/2), and dividing the cross product (sinθ
        // times the axis) by s leaves sin(θ/2) times the axis. From (1, 0, 0) to (0, 1, 0): d = 0,
        // s = √2, and the result is (0.7071, 0, 0, 0.7071).
        final double s = Math.sqrt((dotProduct + 1.0) * 2.0);
        final double invs = 1.0 / s;
        return new Quaternion(s * 0.5, axis.x * invs, axis.y * invs, axis.z * invs);
    }
    
    public static Quaternion fromEulerAngle(final double pitch, final double yaw, final double roll)
    {
        // Pitch, yaw and roll become the x, y and z of the vector.
        return fromEulerAngle(new Vector3(pitch, yaw, roll));
    }
    
    public static Quaternion fromEulerAngle(final Vector3 eulerAngle)
    {
        final double fSinPitch = Math.sin(0.5 * eulerAngle.x);
        final double fCosPitch = Math.cos(0.5 * eulerAngle.x);
        final double fSinYaw = Math.sin(0.5 * eulerAngle.y);
        final double fCosYaw = Math.cos(0.5 * eulerAngle.y);
        final double fSinRoll = Math.sin(0.5 * eulerAngle.z);
        final double fCosRoll = Math.cos(0.5 * eulerAngle.z);
        // Each component combines half-angle sines and cosines; all zero angles give (1, 0, 0, 0).
        final Quaternion q = new Quaternion();
        q.x = fCosRoll * (fCosYaw * fSinPitch) - fSinRoll * (fSinYaw * fCosPitch);
        q.y = fCosRoll * (fSinYaw * fCosPitch) + fSinRoll * (fCosYaw * fSinPitch);
        q.z = fSinRoll * (fCosYaw * fCosPitch) - fCosRoll * (fSinYaw * fSinPitch);
        q.w = fCosRoll * (fCosPitch * fCosYaw) + fSinRoll * (fSinPitch * fSinYaw);
        return q.normalize();
    }
    
    public final Matrix4 toMatrix()
    {
        Matrix4 m = new Matrix4();
        this.fillMatrix(m);
        return m;
    }
    
    public final Matrix4 toMatrix(final Vector3 position)
    {
        Matrix4 m = new Matrix4();
        this.fillMatrix(m);
        // The translation goes into m30, m31 and m32, and fillMatrix leaves those entries at 0
        // beforehand.
        m.m30 = position.x;
        m.m31 = position.y;
        m.m32 = position.z;
        return m;
    }
    
    void fillMatrix(Matrix4 m)
    {
        // Despite their names, these locals hold pairwise products; fTy is x·y and fTz2 is y·z.
        final double fTx = this.x * this.x;
        final double fTy = this.x * this.y;
        final double fTz = this.x * this.z;
        final double fTw = this.x * this.w;
        final double fTy_sqrd = this.y * this.y;
        final double fTz2 = this.y * this.z;
        final double fTw2 = this.y * this.w;
        final double fTz_sqrd = this.z * this.z;
        final double fTzw = this.z * this.w;
        // The sixteen values fill the matrix four at a time. The diagonal terms 1 − 2(...) assume
        // unit length. For (0.7071, 0, 0, 0.7071) the first two groups are (0, 1, 0, 0) and (−1,
        // 0, 0, 0).
        m.copyFrom(new Matrix4(1.0 - 2.0 * (fTy_sqrd + fTz_sqrd), 2.0 * (fTy + fTzw), 2.0 * (fTz - fTw2), 0.0, 2.0 * (fTy - fTzw), 1.0 - 2.0 * (fTx + fTz_sqrd), 2.0 * (fTz2 + fTw), 0.0, 2.0 * (fTz + fTw2), 2.0 * (fTz2 - fTw), 1.0 - 2.0 * (fTx + fTy_sqrd), 0.0, 0.0, 0.0, 0.0, 1.0));
    }
    
    public static Quaternion mul(final Quaternion lhs, final Quaternion rhs)
    {
        return new Quaternion(lhs.w * rhs.w, lhs.x * rhs.x, lhs.y * rhs.y, lhs.z * rhs.z);
    }
    
    public static Vector3 mul(final Quaternion rotation, final Vector3 point)
    {
        // Rotates using p + 2w(u × p) + 2u × (u × p), with no matrix built. For a 90° turn about
        // z, (1, 0, 0) gives uv = (0, 0.7071, 0), uuv = (−0.5, 0, 0), and the result is (0, 1, 0).
        final Vector3 u = new Vector3(rotation.x, rotation.y, rotation.z);
        final Vector3 uv = u.cross(point);
        final Vector3 uuv = u.cross(uv);
        final Vector3 temp = Vector3.add(Vector3.mul(uv, rotation.w), uuv);
        return Vector3.add(point, Vector3.mul(temp, 2.0));
    }
    
    public static Vector4 mul(final Quaternion rotation, final Vector4 point)
    {
        final Vector3 u = new Vector3(rotation.x, rotation.y, rotation.z);
        final Vector3 uv = u.crossComponents(point.x, point.y, point.z);
        final Vector3 uuv = u.cross(uv);
        final Vector3 mul = Vector3.mul(uv, rotation.w);
        final Vector3 temp = Vector3.mul(Vector3.add(mul, uuv), 2.0);
        // Only x, y and z are rotated, and point.w passes through unchanged.
        return new Vector4(point.x + temp.x, point.y + temp.y, point.z + temp.z, point.w);
    }
    
    public static FVector3 mul(final Quaternion rotation, final FVector3 point)
    {
        // The components are cast to float, so precision drops before the same formula runs.
        FVector3 u = new FVector3((float)rotation.x, (float)rotation.y, (float)rotation.z);
        FVector3 uv = u.cross(point);
        FVector3 uuv = u.cross(uv);
        FVector3 temp = FVector3.add(FVector3.mul(uv, (float)rotation.w), uuv);
        return FVector3.add(point, FVector3.mul(temp, 2.0f));
    }
    
    public static FVector4 mul(final Quaternion rotation, final FVector4 point)
    {
        FVector3 u = new FVector3((float)rotation.x, (float)rotation.y, (float)rotation.z);
        float x = point.x;
        float y = point.y;
        float z = point.z;
        // u cross (x, y, z)
        FVector3 uv = new FVector3(u.y * z - u.z * y, u.z * x - u.x * z, u.x * y - u.y * x);
        FVector3 uuv = u.cross(uv);
        FVector3 mul = FVector3.mul(uv, (float)rotation.w);
        FVector3 temp = FVector3.mul(FVector3.add(mul, uuv), 2.0f);
        return new FVector4(point.x + temp.x, point.y + temp.y, point.z + temp.z, point.w);
    }
    
    @Override
    public final String toString()
    {
        // Prints w first. String.format uses the default locale, so the decimal separator can
        // vary.
        return String.format("(%.3f %.3f %.3f %.3f)", this.w, this.x, this.y, this.z);
    }
    
    public static Vector3 mul(final Vector3 v, final Quaternion quaternion)
    {
        // Rotates by the inverse, which undoes the rotation applied by mul(quaternion, v).
        return mul(quaternion.inverse(), v);
    }
    
    public static boolean op_eq(final Quaternion lhs, final Quaternion rhs)
    {
        // Exact double comparison: 0.0 equals −0.0, while a NaN component makes the quaternions
        // unequal even to themselves.
        if (lhs.x != rhs.x)
        {
            return false;
        }
        if (lhs.y != rhs.y)
        {
            return false;
        }
        if (lhs.z != rhs.z)
        {
            return false;
        }
        if (lhs.w != rhs.w)
        {
            return false;
        }
        return true;
    }
    
    public static boolean op_ne(final Quaternion lhs, final Quaternion rhs)
    {
        if (lhs.x != rhs.x)
        {
            return true;
        }
        if (lhs.y != rhs.y)
        {
            return true;
        }
        if (lhs.z != rhs.z)
        {
            return true;
        }
        return lhs.w != rhs.w;
    }
    
    @Override
    public final void copyFrom(final Quaternion src)
    {
        // A null source is ignored and the target keeps its values.
        if (src == null)
        {
            return;
        }
        this.w = src.w;
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
    }
    
    public static Quaternion interpolate(final float delta, final Quaternion source, final Quaternion dest)
    {
        double cosOmega;
        final Quaternion targetQuad = new Quaternion();
        cosOmega = source.w * dest.w + source.x * dest.x + source.y * dest.y + source.z * dest.z;
        // The negative branch negates every value taken from dest before blending.
        if (cosOmega < 0.0)
        {
            targetQuad.w = -dest.x;
            targetQuad.x = -dest.y;
            targetQuad.y = -dest.z;
            targetQuad.z = -dest.w;
        }
        else
        {
            targetQuad.w = dest.x;
            targetQuad.x = dest.y;
            targetQuad.y = dest.z;
            targetQuad.z = dest.w;
        }
        // The weights are linear, 1 − delta and delta, and the blended result is not renormalized.
        final double k0 = 1.0f - delta;
        final double k2 = delta;
        final Quaternion q = new Quaternion();
        q.x = k0 * source.x + k2 * targetQuad.w;
        q.y = k0 * source.y + k2 * targetQuad.x;
        q.z = k0 * source.z + k2 * targetQuad.y;
        q.w = k0 * source.w + k2 * targetQuad.z;
        return q;
    }
    
    /**
     * Public and mutable; w is the scalar part and x, y, z the vector part, as IDENTITY shows.
     */
    public double w;
    public double x;
    public double y;
    public double z;
    
    public Quaternion()
    {
    }
    
    public Quaternion(final double w, final double x, final double y, final double z)
    {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    /**
     * Used by clone to copy all four components.
     */
    private Quaternion(final Quaternion other)
    {
        this.w = other.w;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }
    
    static final long serialVersionUID = -1473791105L;
    
    @Override
    public final int hashCode()
    {
        // XOR of the component hashes, so swapping two equal-typed components, such as x and y,
        // leaves the hash the same.
        return Double.hashCode(this.x) ^ Double.hashCode(this.y) ^ Double.hashCode(this.z) ^ Double.hashCode(this.w);
    }
    
    @Override
    public final boolean equals(final Object obj)
    {
        if (!(obj instanceof Quaternion))
        {
            return false;
        }
        return op_eq(this, (Quaternion)obj);
    }
    
    @Override
    public final Quaternion clone()
    {
        return new Quaternion(this);
    }
    
    public static Quaternion slerp(final double t, final Quaternion v1, final Quaternion v2)
    {
        // Assumes unit inputs, so the dot product is the cosine of the angle between them.
        final double r = v1.dot(v2);
        final double angle = Math.acos(Math.abs(r));
        // When rounding puts |r| above 1, acos gives NaN, and at angle zero both weights would be
        // 0/0; in both cases v1 is returned.
        if (Double.isNaN(angle) || angle == 0.0)
        {
            return Struct.byVal(v1);
        }
        // take the shorter arc when the quaternions point into opposite hemispheres
        int sign = r < 0.0 ? -1 : 1;
        final double sinAngle = Math.sin(angle);
        // The sine weights give v1 at t = 0 and sign·v2 at t = 1. From the identity to (0.7071, 0,
        // 0, 0.7071) at t = 0.5, both weights are 0.5412, giving (0.9239, 0, 0, 0.3827), a 45°
        // turn about z.
        final double o1 = Math.sin(angle * (1.0 - t)) / sinAngle;
        final double o2 = sign * Math.sin(angle * t) / sinAngle;
        return new Quaternion(o1 * v1.w + o2 * v2.w, o1 * v1.x + o2 * v2.x, o1 * v1.y + o2 * v2.y, o1 * v1.z + o2 * v2.z);
    }
}

/*
 * Reads a compressed transform animation block. The block holds a name, a track count and two
 * factors shared by every track, then per track a name, a keyframe count and two more factors. One
 * Bounds2D carries all four factors: minX is the time step, minY the rotation step, maxX the
 * position step and maxY the scale step. The first and last keyframes of a track are stored in
 * full. Every other keyframe is a quantized delta from the keyframe decoded just before it, so
 * keyframes must be decoded strictly in order.
 */
package com.aspose.threed;

final class CompressedKeyframeDecoder implements U3dBlockReader
{
    @Override
    public final void load(final U3dLoadContext context, final PropertyGroup list) throws Exception {
        // The header opens a reader over the bytes of this block's property group.
        final U3dBinaryReader binaryReader = context.header.openReader(list);
        binaryReader.readString();
        final int trackCount = binaryReader.readInt();
        final Bounds2D quantization;
        (quantization = new Bounds2D()).minX = binaryReader.readFloat();
        quantization.minY = binaryReader.readFloat();
        // The count is treated as unsigned, so a stored 0xFFFFFFFF means 4294967295, not -1.
        for (int i = 0; i < (0xFFFFFFFFL & (long)trackCount); ++i) {
            binaryReader.readString();
            final int keyframeCount = binaryReader.readInt();
            // Each track overwrites the position and scale steps, while the time and rotation
            // steps read above stay fixed for the whole block.
            quantization.maxX = binaryReader.readFloat();
            quantization.maxY = binaryReader.readFloat();
            final TransformKeyframe[] keyframes = new TransformKeyframe[keyframeCount];
            TransformKeyframe previous = null;
            for (int j = 0; j < (0xFFFFFFFFL & (long)keyframeCount); ++j) {
                // With one keyframe, j == 0 is also the last. With two, both are stored in full
                // and no deltas are read.
                if (j == 0 || j == keyframeCount - 1) {
                    // first and last keyframes are stored uncompressed
                    final TransformKeyframe keyframe;
                    (keyframe = new TransformKeyframe()).time = binaryReader.readFloat();
                    keyframe.position.copyFrom(binaryReader.readVector3());
                    keyframe.rotation.copyFrom(binaryReader.readQuaternion());
                    // Scale is stored as an offset from 1, so a stored (0, 0, 0) gives a scale of
                    // (1, 1, 1).
                    keyframe.scale.copyFrom(FVector3.add(binaryReader.readVector3(), new FVector3(1.0f, 1.0f, 1.0f)));
                    previous = keyframe;
                }
                else {
                    // other keyframes are quantized deltas from the previous one
                    final TransformKeyframe keyframe = new TransformKeyframe();
                    final byte timeSign = binaryReader.decodeUInt8(1);
                    final int timeValue = binaryReader.decodeUInt32(2);
                    // Time delta is step times magnitude, with bit 0 of the sign byte negating it.
                    // For example, a step of 0.5, a value of 4 and the bit set give -2, which is
                    // added to the previous time.
                    float time = quantization.minX * timeValue;
                    if ((0xFF & timeSign & 0x1) != 0x0) {
                        time = -time;
                    }
                    keyframe.time = time + previous.time;
                    final FVector3 positionDelta = new FVector3();
                    final byte positionSigns = binaryReader.decodeUInt8(3);
                    final int positionX = binaryReader.decodeUInt32(4);
                    final int positionY = binaryReader.decodeUInt32(4);
                    final int positionZ = binaryReader.decodeUInt32(4);
                    // One position step applies to all three axes, and the sign byte then flips
                    // chosen components before the delta is added to the previous position.
                    positionDelta.x = quantization.maxX * positionX;
                    positionDelta.y = quantization.maxX * positionY;
                    positionDelta.z = quantization.maxX * positionZ;
                    ClodMeshReader.negateVector3(positionSigns, positionDelta);
                    keyframe.position.copyFrom(FVector3.add(positionDelta, Struct.byVal(previous.position)));
                    final byte rotationSigns = binaryReader.decodeUInt8(5);
                    final int rotationX = binaryReader.decodeUInt32(6);
                    final int rotationY = binaryReader.decodeUInt32(6);
                    final int rotationZ = binaryReader.decodeUInt32(6);
                    // Rotation x, y and z are capped at 1, and w is rebuilt so the delta is close
                    // to unit length. Math.abs keeps the square root real: for x = y = z = 0.6, 1
                    // - 1.08 = -0.08 gives w of about 0.283.
                    float x = quantization.minY * rotationX;
                    float y = quantization.minY * rotationY;
                    float z = quantization.minY * rotationZ;
                    if (x > 1.0f) {
                        x = 1.0f;
                    }
                    if (y > 1.0f) {
                        y = 1.0f;
                    }
                    if (z > 1.0f) {
                        z = 1.0f;
                    }
                    final float w = (float)Math.sqrt(Math.abs(1.0 - x * (double)x - y * (double)y - z * (double)z));
                    final Quaternion rotationDelta = new Quaternion(w, x, y, z);
                    // Sign bits map as bit 0 to w, bit 1 to x, bit 2 to y and bit 3 to z.
                    if ((0xFF & rotationSigns & 0x1) != 0x0) {
                        rotationDelta.w = -rotationDelta.w;
                    }
                    if ((0xFF & rotationSigns & 0x2) != 0x0) {
                        rotationDelta.x = -rotationDelta.x;
                    }
                    if ((0xFF & rotationSigns & 0x4) != 0x0) {
                        rotationDelta.y = -rotationDelta.y;
                    }
                    if ((0xFF & rotationSigns & 0x8) != 0x0) {
                        rotationDelta.z = -rotationDelta.z;
                    }
                    // The delta is concatenated onto a by-value copy of the previous rotation, so
                    // the stored previous keyframe is not changed.
                    keyframe.rotation.copyFrom(Struct.byVal(previous.rotation).concat(rotationDelta));
                    final FVector3 scaleDelta = new FVector3();
                    final byte scaleSigns = binaryReader.decodeUInt8(7);
                    final int scaleX = binaryReader.decodeUInt32(8);
                    final int scaleY = binaryReader.decodeUInt32(8);
                    final int scaleZ = binaryReader.decodeUInt32(8);
                    scaleDelta.x = quantization.maxY * scaleX;
                    scaleDelta.y = quantization.maxY * scaleY;
                    scaleDelta.z = quantization.maxY * scaleZ;
                    ClodMeshReader.negateVector3(scaleSigns, scaleDelta);
                    keyframe.scale.copyFrom(FVector3.add(scaleDelta, Struct.byVal(previous.scale)));
                    previous = keyframe;
                }
                // previous now holds the keyframe just decoded, whether it was stored in full or
                // rebuilt from a delta.
                keyframes[j] = previous;
            }
        }
    }
}

/*
 * Rebuilds unit normals from quantized angle codes, using sine and cosine tables precomputed for
 * every step of the given resolution. decodeNormals reads two angles from the tables to form a
 * vector, permutes its components by an octant code and flips signs by a bit mask.
 */
package com.aspose.threed;

final class OctahedralNormalDecoder {
    private float[] cosPhi;
    private float[] sinPhi;
    private float[] cosTheta;
    private float[] sinTheta;

    public OctahedralNormalDecoder(int octahedronResolution) {
        // Tables hold 2^resolution + 1 entries so that indices 0 through 2^resolution are all
        // valid; resolution 3 gives 9 entries.
        this.cosPhi = new float[(1 << octahedronResolution) + 1];
        this.sinPhi = new float[(1 << octahedronResolution) + 1];
        this.cosTheta = new float[(1 << octahedronResolution) + 1];
        this.sinTheta = new float[(1 << octahedronResolution) + 1];
        int intervals = (1 << octahedronResolution);
        float max = 1 << octahedronResolution;
        float normalMapping = 0.615479708270760f;
        for (int i = 0; i <= intervals; ++i) {
            // theta rises linearly from 0 at i = 0 to normalMapping at i = max, while phi falls to
            // 0 at i = max because tan(0) is 0.
            float phi = (float) Math.asin((float) Math.tan(normalMapping * (max - i) / max));
            float theta = normalMapping * ((float) i / max);
            this.cosPhi[i] = (float) Math.cos(phi);
            this.sinPhi[i] = (float) Math.sin(phi);
            this.cosTheta[i] = (float) Math.cos(theta);
            this.sinTheta[i] = (float) Math.sin(theta);
        }
    }

    public final CurveData decodeNormals(int[] encryptedX, int[] encryptedY, int[] encryptedZ, int[] flipBits) {
        // The count comes from encryptedX, so the other three arrays must be at least as long.
        CurveData result = CurveData.ofVector3(10);
        result.setCount(encryptedX.length);
        for (int i = 0; i < encryptedX.length; i++) {
            float oneX = 0, oneY = 0, oneZ = 0;
            int oct1T = encryptedX[i];
            int oct2T = encryptedY[i];
            int threeT = encryptedZ[i];
            int wianN = flipBits[i];
            // The low bit of the x code raises the phi index by one, so the sum must stay within
            // 0..2^resolution.
            threeT += (oct1T & 1);
            float x = this.cosPhi[threeT] * this.cosTheta[wianN];
            float y = this.sinTheta[wianN];
            float z = this.sinPhi[threeT] * this.cosTheta[wianN];
            // The octant selects how the three components are permuted
            switch (oct1T) {
                case 1: {
                    oneX = z;
                    oneY = y;
                    oneZ = x;
                    break;
                }
                case 2: {
                    oneX = y;
                    oneY = z;
                    oneZ = x;
                    break;
                }
                case 3: {
                    oneX = y;
                    oneY = x;
                    oneZ = z;
                    break;
                }
                case 4: {
                    oneX = z;
                    oneY = x;
                    oneZ = y;
                    break;
                }
                case 5: {
                    oneX = x;
                    oneY = z;
                    oneZ = y;
                    break;
                }
                default: {
                    oneX = x;
                    oneY = y;
                    oneZ = z;
                }
            }
            // A cleared bit negates a component: bit 4 for x, 2 for y, 1 for z. For example, code
            // 5 (binary 101) negates only y.
            if ((oct2T & 4) == 0) {
                oneX = -(oneX);
            }
            if ((oct2T & 2) == 0) {
                oneY = -(oneY);
            }
            if ((oct2T & 1) == 0) {
                oneZ = -(oneZ);
            }
            result.setVector3(i, new FVector3(oneX, oneY, oneZ));
        }
        return result;
    }
}

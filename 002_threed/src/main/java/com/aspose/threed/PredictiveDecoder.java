/*
 * Rebuilds index values from a stream of residuals by undoing a chosen prediction scheme.
 * Subclasses supply readRaw, which decodes the residual array. readIndices then rebuilds each
 * value from earlier output according to PredictorKind, adding the residual to the prediction or
 * XOR-ing it in. readBytes is a separate helper that copies 4-byte groups, reversing each group
 * when PlatformInfo reports a little-endian platform.
 */
package com.aspose.threed;

import java.io.IOException;

abstract class PredictiveDecoder implements IndexReader {
    /**
     * The length of the returned array sets how many indices readIndices produces.
     */
    protected abstract int[] readRaw(JtBinaryReader g) throws IOException;

    @Override
    public final int[] readIndices(JtBinaryReader g, PredictorKind kind) throws IOException {
        int[] deltas = this.readRaw(g);
        int[] ans = new int[deltas.length];
        for (int i = 0; i < ans.length; i++) {

            // With NULL the residuals are the values themselves. For other kinds the first four
            // values pass through unchanged, which gives STRIDE2 and STRIP_INDEX the four earlier
            // values they read.
            if (kind == PredictorKind.NULL) {
                ans[i] = deltas[i];
            } else {
                if (i < 4) {
                    ans[i] = deltas[i];
                } else {
                    int value;
                    switch (kind) {
                        //predictor: last value
                        case LAG1:
                        case XOR1: {
                            value = ans[i - 1];
                            break;
                        }
                        //predictor: 2nd to last value
                        case LAG2:
                        case XOR2: {
                            value = ans[i - 2];
                            break;
                        }
                        //predictor: last value + (last delta)
                        case STRIDE1: {
                            value = ans[i - 1] + (ans[i - 1] - ans[i - 2]);
                            break;
                        }
                        // The prediction is the position itself, so residuals of 0 at i = 4 and 5
                        // give 4 and 5.
                        case RAMP: {
                            value = i;
                            break;
                        }
                        //predictor: 2nd to last value + (2nd to last delta)
                        case STRIDE2: {
                            value = ans[i - 2] + (ans[i - 2] - ans[i - 4]);
                            break;
                        }
                        //predictor: stride when the 2nd to last delta is small, else 2nd to last value + 2
                        case STRIP_INDEX: {
                            // For ans = [0, 1, 20, 21] at i = 4, the gap 20 lies outside (-8, 8),
                            // so the prediction is 20 + 2 = 22. With [0, 1, 4, 5] it is 4 + 4 = 8.
                            value =
                                    (ans[i - 2] - ans[i - 4] < 8 && ans[i - 2] - ans[i - 4] > -8) ?
                                            ans[i - 2] + (ans[i - 2] - ans[i - 4]) :
                                            ans[i - 2] + 2;
                            break;
                        }
                        default: {
                            value = ans[i - 1];
                            break;
                        }
                    }
                    // XOR kinds combine by XOR and all others by addition, which wraps on int
                    // overflow. For example, LAG1 with ans[3] = 13 and residual 1 gives 14.
                    if ((kind == PredictorKind.XOR1) ||
                            (kind == PredictorKind.XOR2)) {
                        ans[i] = deltas[i] ^ value;
                    } else {
                        ans[i] = deltas[i] + value;
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Returns 4 * count bytes, e.g. 12 for count 3. Each 4-byte group is read into one reused
     * buffer, and its byte order is reversed when PlatformInfo.isLittleEndian is set.
     */
    public static byte[] readBytes(JtBinaryReader g, int count) throws IOException {
        byte[] ans = new byte[count << 2];
        ByteSlice b4 = ByteSlice.of(new byte[4]);
        for (int i = 0; i < count; i++) {
            g.readInto(b4);
            if (PlatformInfo.isLittleEndian) {
                ans[(i << 2)] = b4.byteAt(3);
                ans[(i << 2) + 1] = b4.byteAt(2);
                ans[(i << 2) + 2] = b4.byteAt(1);
                ans[(i << 2) + 3] = b4.byteAt(0);
            } else {
                ans[(i << 2)] = b4.byteAt(0);
                ans[(i << 2) + 1] = b4.byteAt(1);
                ans[(i << 2) + 2] = b4.byteAt(2);
                ans[(i << 2) + 3] = b4.byteAt(3);
            }
        }

        return ans;
    }
}

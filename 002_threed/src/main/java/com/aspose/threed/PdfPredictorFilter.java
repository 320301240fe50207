/*
 * Implements the PDF Flate filter with predictors. decode inflates the data and then reverses the
 * predictor named in the stream's DecodeParms, while encode only deflates and writes no predictor.
 * applyPredictor handles TIFF predictor 2 for 8-bit components in place, and PNG predictors (10
 * and above) row by row.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

final class PdfPredictorFilter implements PdfStreamFilter {
    @Override
    public final byte[] decode(byte[] data, PdfStream stream) throws IOException {
        byte[] buffer = CompressionUtil.inflate(data);
        Object obj = stream.dictionary.get(PdfName.decodeParms);
        PdfDictionary decodeParms = obj instanceof PdfDictionary ? (PdfDictionary) obj : null;
        return applyPredictor(buffer, decodeParms);
    }

    @Override
    public final byte[] encode(byte[] data, PdfStream stream) throws IOException {
        return CompressionUtil.deflate(data);
    }

    /**
     * Returns the input untouched when there are no parameters or no Predictor entry. The
     * one-element arrays receive the values that getInt reads for each key.
     */
    private static byte[] applyPredictor(byte[] b, PdfDictionary decodeParms) throws IOException {
        int[] predictor = new int[1];
        int[] columns = new int[1];
        int[] colors = new int[1];
        int[] bpc = new int[1];
        if (decodeParms == null)
            return b;
        if (!decodeParms.getInt(PdfName.predictor, predictor, 0))
        	return b;

        int k = predictor[0];
        // Values below 10 other than 2, such as 1, mean no prediction. For 10 and above every row
        // names its own PNG filter in a leading byte, so which value it is does not matter.
        if (k < 10 && k != 2)
            return b;
        decodeParms.getInt(PdfName.columns, columns, 1);
        int columnshint = columns[0];
        decodeParms.getInt(PdfName.colors, colors, 1);
        int colorshint = colors[0];
        decodeParms.getInt(PdfName.bitsPerComponent, bpc, 8);
        int bpchint = bpc[0];
        MemoryStream dataStream = new MemoryStream(b);
        MemoryStream fout = new MemoryStream(b.length);
        // bpp is bytes per pixel and rowlen is bytes per row, rounded up. Colors 3, bpc 8 and
        // columns 100 give bpp 3 and rowlen 300; colors 1, bpc 1 and columns 10 give rowlen (10 +
        // 7) / 8 = 2.
        int bpp = colorshint * bpchint / 8;
        int rowlen = ((colorshint * columnshint * bpchint) + 7) / 8;
        byte[] curr = new byte[rowlen];
        byte[] prior = new byte[rowlen];
        int i;
        // Each byte adds the byte bpp positions earlier in its row, in place. The first bpp bytes
        // of each row and any trailing partial row stay unchanged, and depths other than 8 bits
        // are returned unmodified.
        if (k == 2) {
            // horizontal differencing, applied in place row by row
            if (bpchint == 8) {
                int rows = b.length / rowlen;
                for (int row = 0; row < rows; row++) {
                    int rowStart = row * rowlen;
                    for (i = bpp; i < rowlen; i++)
                        b[rowStart + i] = (byte) (b[rowStart + i] + b[rowStart + i - bpp]);
                }
            }
            return b;
        }
        // Each PNG row is one filter byte followed by rowlen bytes. Decoding stops at end of
        // input, or when reading throws, and returns the rows decoded so far.
        while (true) {
            int filter;
            try {
                filter = dataStream.readByte();
                if (filter < 0)
                    return fout.toArray();
                dataStream.read(curr, 0, rowlen);
            } catch (Exception ex) {
                return fout.toArray();
            }
            switch(filter)
            {
                // Filter 0 keeps the row, 1 adds the left neighbour and 2 adds the byte above.
                // prior starts all zero, so Up on the first row changes nothing.
                case 0:
                    break;
                case 1:
                    for (i = bpp; i < rowlen; i++)
                        curr[i] = (byte) (curr[i] + curr[i - bpp]);
                    break;
                case 2:
                    for (i = 0; i < rowlen; i++)
                        curr[i] = (byte) (curr[i] + prior[i]);
                    break;
                // Average adds the floor of (left + above) / 2 on unsigned bytes, with left taken
                // as 0 for the first bpp bytes.
                case 3:
                    for (i = 0; i < bpp; i++)
                        curr[i] = (byte) (curr[i] + (byte) ((prior[i] & 0xff) / 2));

                    for (i = bpp; i < rowlen; i++)
                        curr[i] = (byte) (curr[i] + (byte) (((curr[i - bpp] & 0xff) + (prior[i] & 0xff)) / 2));

                    break;
                // Paeth uses left, above and upper-left, with left and upper-left taken as 0 for
                // the first bpp bytes.
                case 4:
                    for (i = 0; i < bpp; i++)
                        curr[i] = (byte) (curr[i] + prior[i]);

                    for (i = bpp; i < rowlen; i++)
                        curr[i] = (byte) (curr[i] + (byte) PaethPredictor(curr[i - bpp] & 0xff, prior[i] & 0xff, prior[i - bpp] & 0xff));

                    break;

                default:
                    // Any other filter byte aborts decoding with a RuntimeException.
                    throw new RuntimeException("Unknown PDF filter type");
            }
            // Swapping makes the decoded row the prior row for the next one, and the old prior
            // buffer is overwritten by the next read.
            fout.write(curr, 0, rowlen);
            byte[] tmp = prior;
            prior = curr;
            curr = tmp;
        }
    }

    /**
     * Returns whichever of left a, above b or upper-left c is closest to a + b - c, preferring a
     * and then b on ties. Example: a 10, b 20, c 15 give p 15 and distances 5, 5, 0, so c is
     * chosen.
     */
    private static int PaethPredictor(int a, int b, int c) {
        int p = (a + b - c);
        int pa = Math.abs(p - a);
        int pb = Math.abs(p - b);
        int pc = Math.abs(p - c);
        return ((pa <= pb && pa <= pc) ? a : (pb <= pc) ? b : c);
    }
}

/*
 * Tests the barcode builder by rendering images and reading them back, either with ZXing
 * one-dimensional readers or by turning the middle pixel row into a narrow/wide string compared
 * with tables written out by hand. The helpers form one path: a builder is set up (often by
 * pixels), drawn by image, save, render or png, then checked through read, widths or firstDark.
 * The tests cover every symbology's encoding and check characters, layout against margins,
 * borders, captions, rotation, units and fixed size, drawing into a caller's graphics or a servlet
 * response, colours, Codabar start symbols, the licence gate and bad input. Each test gets its own
 * temporary directory in tmp.
 */
package com.aspose.barcode;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarCodeBuilderTest {
    /**
     * JUnit injects a fresh directory for each test; check and the licence test write their files
     * here.
     */
    @TempDir
    Path tmp;

    /**
     * The image's ARGB pixels become a luminance source, HybridBinarizer turns it into black and
     * white, and the reader returns the decoded text. decode throws NotFoundException when it
     * finds no barcode, which the bad-input test relies on.
     */
    static String read(BufferedImage img, Reader reader) throws Exception {
        int w = img.getWidth(), h = img.getHeight();
        RGBLuminanceSource src = new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w));
        return reader.decode(new BinaryBitmap(new HybridBinarizer(src)), Map.of(DecodeHintType.TRY_HARDER, true)).getText();
    }

    /** Bars and spaces of the middle row, first to last bar, as n (narrowest) or w. */
    static String widths(BufferedImage img) {
        // A pixel counts as dark when its low byte (blue) is below 100. first and last bound the
        // dark pixels of the middle row, so the margins and any text beside the bars are left out.
        int y = img.getHeight() / 2, first = -1, last = -1;
        for (int x = 0; x < img.getWidth(); x++) {
            if ((img.getRGB(x, y) & 0xff) < 100) {
                last = x;
                if (first < 0) first = x;
            }
        }
        java.util.List<Integer> runs = new java.util.ArrayList<>();
        // The loop goes one past last so the final bar's run is still recorded. A run ends where
        // darkness differs from the pixel at start. A row dark at 10-11, light at 12-15 and dark
        // at 16-17 gives runs 2, 4 and 2.
        for (int x = first, start = first; x <= last + 1; x++) {
            if (x == last + 1 || ((img.getRGB(x, y) & 0xff) < 100) != ((img.getRGB(start, y) & 0xff) < 100)) {
                runs.add(x - start);
                start = x;
            }
        }
        // The narrowest run is the unit, and a run longer than one and a half units is wide. With
        // a unit of 2, integer 2 * 3 / 2 is 3, so runs 2, 4, 2 read as "nwn".
        int narrow = runs.stream().min(Integer::compare).get();
        StringBuilder sb = new StringBuilder();
        runs.forEach(r -> sb.append(r > narrow * 3 / 2 ? 'w' : 'n'));
        return sb.toString();
    }

    /** Saves in every format the builder offers that ImageIO writes for an RGB image, reads each back and checks it. */
    void check(int symbology, int set, String text, boolean checksum, Reader reader, String expected) throws Exception {
        // Set and checksum are applied once, and every format is saved from the same builder.
        BarCodeBuilder b = new BarCodeBuilder(symbology, text);
        b.setCode128Set(set);
        b.setEnableChecksum(checksum);
        // Code 39 draws each element at twice the X-dimension: 12 mm keeps ten narrow elements clear
        b.setMargins(new Margins(12, 12, 6, 4));
        for (String fmt : b.getSupportedImageFormats()) {
            // Formats with no ImageIO writer for TYPE_INT_RGB images are skipped, so only files
            // that can actually be written are read back.
            if (!ImageIO.getImageWriters(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), fmt).hasNext())
                continue;
            // Symbology, set and checksum in the name, with the extension, keep every saved file
            // apart.
            File f = tmp.resolve("bc" + symbology + set + checksum + "." + fmt).toFile();
            b.save(f.getPath());
            BufferedImage img = ImageIO.read(f);
            String msg = symbology + "/" + set + "/" + checksum + "/" + fmt;
            // A null reader switches to comparing bar widths instead of decoded text.
            assertEquals(expected, reader != null ? read(img, reader) : widths(img), msg);
        }
    }

    @Test
    void eachSymbologyScansOrMatchesItsTableInEachFormat() throws Exception {
        // Each symbology is checked with the checksum both on and off.
        int auto = Code128Set.AUTO;
        for (boolean cs : new boolean[] {true, false}) {
            check(Symbology.CODABAR, auto, "40156", cs, new CodaBarReader(), "40156");
            check(Symbology.CODE128, Code128Set.A, "CODE128A", cs, new Code128Reader(), "CODE128A");
            check(Symbology.CODE128, Code128Set.B, "Code 128b", cs, new Code128Reader(), "Code 128b");
            check(Symbology.CODE128, Code128Set.C, "12345678", cs, new Code128Reader(), "12345678");
            check(Symbology.CODE128, auto, "Hello 12345678", cs, new Code128Reader(), "Hello 12345678");
            check(Symbology.CODE39STANDARD, auto, "CODE 39", cs, new Code39Reader(cs), "CODE 39");
            check(Symbology.CODE39EXTENDED, auto, "Code39 ext!", cs, new Code39Reader(cs, true), "Code39 ext!");
            check(Symbology.CODE93STANDARD, auto, "CODE 93", cs, new Code93Reader(), "CODE 93");
            check(Symbology.CODE93EXTENDED, auto, "Code93 ext!", cs, new Code93Reader(), "Code93 ext!");
            // Weights 3 and 1 from the right give 5*3 + 4 + 3*3 + 2 + 1*3 = 33, so the check digit
            // is 7. Without it, the five digits are read back with a leading 0, since ITF carries
            // digits in pairs.
            check(Symbology.INTERLEAVED2OF5, auto, "12345", cs, new ITFReader(), cs ? "123457" : "012345");
            // Both runs expect check digit 2: odd places 0+6+0+2+1+5 = 14, times 3 is 42, plus
            // even places 3+0+0+9+4 = 16 gives 58.
            check(Symbology.UPCA, auto, "03600029145", cs, new UPCAReader(), "036000291452");
            // Both runs expect number system 0 in front and check digit 5 at the end, whatever the
            // checksum flag.
            check(Symbology.UPCE, auto, "123456", cs, new UPCEReader(), "01234565");
            // last digit 3 after a third digit of 0 to 2: read as 01200000045, check 4
            check(Symbology.UPCE, auto, "120453", cs, new UPCEReader(), "01204534");
            // Code 11 "12", check '4': start/stop nnwwn, 1 wnnnw, 2 nwnnw, 4 nnwnw, narrow gaps
            check(Symbology.CODE11, auto, "12", cs, null, "nnwwnn" + "wnnnwn" + "nwnnwn" + (cs ? "nnwnwn" : "") + "nnwwn");
            // MSI "12", check 5: start wn, bits 1 = wn and 0 = nw (1 = 0001, 2 = 0010, 5 = 0101), stop nwn
            check(Symbology.MSI, auto, "12", cs, null, "wn" + "nwnwnwwn" + "nwnwwnnw" + (cs ? "nwwnnwwn" : "") + "nwn");
            // Standard 2 of 5 "12", check 3: start wnwnnn, bars 1 = wnnnw, 2 = nwnnw, 3 = wwnnn, narrow spaces, stop wnnnw
            check(Symbology.STANDARD2OF5, auto, "12", cs, null, "wnwnnn" + "wnnnnnnnwn" + "nnwnnnnnwn" + (cs ? "wnwnnnnnnn" : "") + "wnnnw");
        }
    }

    @Test
    void code128KeepsUnitSeparatorDeleteAndFnc1() throws Exception {
        // {set, text, text read with FNC1 (202) as GS (29)}
        Object[][] cases = {
            {Code128Set.AUTO, "A\u001fB\u007f\u00caC", "A\u001fB\u007f\u001dC"},
            {Code128Set.A, "AB\u00caCD", "AB\u001dCD"},
            {Code128Set.B, "a\u001fb\u007f\u00cac", "a\u001fb\u007f\u001dc"},
            {Code128Set.C, "125\u00ca67\u00ca", "125\u001d67\u001d"},
        };
        // Each case fixes the Code 128 set, and the decoded text must keep unit separator 0x1f and
        // delete 0x7f unchanged.
        for (Object[] c : cases) {
            BarCodeBuilder b = new BarCodeBuilder(Symbology.CODE128, (String) c[1]);
            b.setCode128Set((Integer) c[0]);
            BufferedImage img = image(b);
            int w = img.getWidth(), h = img.getHeight();
            RGBLuminanceSource src = new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w));
            // ASSUME_GS1 makes the reader report each FNC1 (202) inside the data as GS (29).
            assertEquals(c[2], new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(src)),
                    Map.of(DecodeHintType.TRY_HARDER, true, DecodeHintType.ASSUME_GS1, true)).getText(), "set " + c[0]);
        }
    }

    /**
     * Pixel units with a 2 px X-dimension, 60 px bars and margins of 20 left, 20 right, 10 top and
     * 10 bottom make image sizes exact, so the layout test can compare against this base in whole
     * pixels.
     */
    static BarCodeBuilder pixels(String text) {
        BarCodeBuilder b = new BarCodeBuilder(Symbology.CODE128, text);
        b.setGraphicsUnit(BarCodeBuilder.GRAPHICSUNIT_PIXEL);
        b.setXDimension(2);
        b.setBarHeight(60);
        b.setMargins(new Margins(20, 20, 10, 10));
        return b;
    }

    static BufferedImage image(BarCodeBuilder b) {
        return (BufferedImage) b.generateBarCodeImage();
    }

    /**
     * Gives the leftmost column whose low byte is below 100 in row y, or -1 when the row has none.
     */
    static int firstDark(BufferedImage img, int y) {
        for (int x = 0; x < img.getWidth(); x++)
            if ((img.getRGB(x, y) & 0xff) < 100) return x;
        return -1;
    }

    @Test
    void layoutFollowsMarginsBorderCaptionsRotationUnitsAndSize() throws Exception {
        BufferedImage base = image(pixels("ABC"));
        int w = base.getWidth(), h = base.getHeight(), barY = h / 2;
        // The first bar begins exactly at the 20 px left margin.
        assertEquals(20, firstDark(base, barY));
        assertEquals("ABC", read(base, new Code128Reader()));

        BarCodeBuilder b = pixels("ABC");
        b.setMargins(new Margins(40, 20, 10, 10));
        BufferedImage img = image(b);
        // Raising the left margin by 20 px widens the image by 20 and moves the first bar to 40.
        assertEquals(w + 20, img.getWidth());
        assertEquals(40, firstDark(img, barY));

        b = pixels("ABC");
        b.setBorderWidth(5);
        img = image(b);
        // A 5 px border adds 5 on every side, 10 to each dimension, so the bars start at 25 and
        // the sampled row also moves down by 5.
        assertEquals(new Dimension(w + 10, h + 10), new Dimension(img.getWidth(), img.getHeight()));
        assertEquals(25, firstDark(img, barY + 5));

        b = pixels("ABC");
        b.setCaptionBelow(new Caption("Below", new Font("Serif", Font.BOLD, 24), Color.BLACK, BarCodeBuilder.TEXTALIGN_CENTER));
        img = image(b);
        assertTrue(img.getHeight() > h + 5);
        // A dark pixel near the bottom edge lying past a quarter of the width shows the caption is
        // drawn there and not from the left edge.
        assertTrue(firstDark(img, img.getHeight() - 4) > w / 4, "caption centred in the bottom margin");

        b = pixels("ABC");
        b.setRotationAngle(90);
        img = image(b);
        // A 90 degree turn swaps width and height, within 2 px, and the rotated bars must still
        // decode.
        assertEquals(h, img.getWidth(), 2);
        assertEquals(w, img.getHeight(), 2);
        assertEquals("ABC", read(img, new Code128Reader()));

        // 1.5 pt at 96 dpi is 2 px, 15 pt is 20 px, 7.5 pt is 10 px and 45 pt is 60 px
        b = pixels("ABC");
        b.setGraphicsUnit(BarCodeBuilder.GRAPHICSUNIT_POINT);
        b.setXDimension(1.5f);
        b.setBarHeight(45);
        b.setMargins(new Margins(15, 15, 7.5f, 7.5f));
        img = image(b);
        // The point sizes match the pixel base exactly, so the dimensions must match too.
        assertEquals(new Dimension(w, h), new Dimension(img.getWidth(), img.getHeight()));

        // millimetres: doubling the dpi doubles the bars and margins
        BarCodeBuilder mm = new BarCodeBuilder(Symbology.CODE128, "ABC");
        // This builder keeps its default unit and resolution, and the width at that resolution is
        // the reference.
        int w96 = image(mm).getWidth();
        mm.setResolution(new Resolution(192));
        // A tolerance of 2 px absorbs rounding when millimetres turn into pixels.
        assertEquals(2 * w96, image(mm).getWidth(), 2);

        b = pixels("ABC");
        b.setAutoSize(false);
        b.setWidth(300);
        b.setHeight(200);
        img = image(b);
        // With autoSize off, the image takes the given width and height instead of fitting the
        // content.
        assertEquals(new Dimension(300, 200), new Dimension(img.getWidth(), img.getHeight()));

        // a fixed size in millimetres, rotated, keeps its size when drawn again
        b = new BarCodeBuilder(Symbology.CODE128, "ABC");
        // Drawing twice from the same builder must give the same size even with rotation.
        b.setAutoSize(false);
        b.setRotationAngle(90);
        img = image(b);
        BufferedImage again = image(b);
        assertEquals(new Dimension(img.getWidth(), img.getHeight()), new Dimension(again.getWidth(), again.getHeight()));
    }

    @Test
    void rendersIntoTheCallersGraphicsAndServletResponse() throws Exception {
        // Both render overloads are covered: the Graphics one and the Graphics2D one.
        for (boolean asGraphics : new boolean[] {true, false}) {
            BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.RED);
            g.fillRect(0, 0, 400, 300);
            BarCodeBuilder b = new BarCodeBuilder(Symbology.CODE128, "Render");
            if (asGraphics) b.render((Graphics) g);
            else b.render(g);
            assertEquals("Render", read(img, new Code128Reader()));
            // The bottom-right pixel must stay red, so rendering must not paint over the whole
            // target.
            assertEquals(Color.RED.getRGB(), img.getRGB(399, 299));
        }

        // A one-element array lets the proxy's lambda pass the content type back to the caller.
        String[] type = new String[1];
        BufferedImage png = png(new BarCodeBuilder(Symbology.CODE39STANDARD, "SERVLET"), type);
        assertEquals("image/png", type[0]);
        assertEquals("SERVLET", read(png, new Code39Reader(true)));
    }

    /** Renders into a servlet response and reads the PNG back; type[0] gets the content type. */
    BufferedImage png(BarCodeBuilder b, String[] type) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ServletOutputStream out = new ServletOutputStream() {
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
            public void write(int c) { bytes.write(c); }
        };
        // The proxy acts on only two methods: setContentType is recorded and getOutputStream
        // returns the in-memory stream. Every other call returns null.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                    if (m.getName().equals("setContentType")) type[0] = (String) a[0];
                    return m.getName().equals("getOutputStream") ? out : null;
                });
        b.render(response);
        byte[] png = bytes.toByteArray();
        // 0x89 is the first byte of the PNG file signature.
        assertEquals(0x89, png[0] & 0xff);
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    @Test
    void servletPngShowsTheBarsInTheForeColourOnTheBackColour() throws Exception {
        BarCodeBuilder b = new BarCodeBuilder(Symbology.CODE128, "Colours");
        b.setForeColor(new Color(0, 0, 140));
        b.setBackColor(new Color(255, 250, 200));
        BufferedImage img = png(b, new String[1]);
        assertEquals("Colours", read(img, new Code128Reader()));
        java.util.Set<Integer> row = new java.util.HashSet<>();
        for (int x = 0; x < img.getWidth(); x++) row.add(img.getRGB(x, img.getHeight() / 2) & 0xffffff);
        // The middle row must hold exactly the two given colours, (0,0,140) and (255,250,200),
        // with no blended shades between them.
        assertEquals(java.util.Set.of(0x00008c, 0xfffac8), row);
    }

    @Test
    void codabarDrawsTheChosenStartSymbol() throws Exception {
        // The expected text starts with (char) start, so the test treats these constants as the
        // character codes of the start letters.
        for (int start : new int[] {BarCodeBuilder.CODABARSYMBOL_B, BarCodeBuilder.CODABARSYMBOL_C}) {
            BarCodeBuilder b = new BarCodeBuilder(Symbology.CODABAR, "40156");
            b.setCodabarStartSymbol(start);
            b.setCodabarStopSymbol(BarCodeBuilder.CODABARSYMBOL_D);
            BufferedImage img = image(b);
            int w = img.getWidth(), h = img.getHeight();
            RGBLuminanceSource src = new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w));
            // RETURN_CODABAR_START_END keeps the start and stop letters in the decoded text.
            assertEquals((char) start + "40156D", new CodaBarReader().decode(new BinaryBitmap(new HybridBinarizer(src)),
                    Map.of(DecodeHintType.TRY_HARDER, true, DecodeHintType.RETURN_CODABAR_START_END, true)).getText());
        }
    }

    @Test
    void msiCheckDigitOfALongTextFollowsMod10() throws Exception {
        // Mod 10: odd-place digits 1+3+5+7+9+1+3+5+7+9 = 50, 2468024680 doubled is 4936049360 with digit sum 44,
        // 94 needs 6 (0110 = nw wn wn nw) to reach 100; stop nwn
        BufferedImage img = image(new BarCodeBuilder(Symbology.MSI, "12345678901234567890"));
        // Only the end is checked, the check digit's pattern and the stop, and the full width
        // string is shown if the check fails.
        assertTrue(widths(img).endsWith("nwwnwnnw" + "nwn"), widths(img));
    }

    @Test
    void code11CheckCharactersOfALongTextCycleTheirWeights() throws Exception {
        // C weights 1-10 from the right, then 1 and 2: 2+2+0+36+40+42+42+40+36+30+2+2 = 274, 274 % 11 = 10 is '-'
        // (nnwnnn); K weights '-' 1 and the text 2-9, then 1-4: 10+4+3+0+45+48+49+48+45+4+6+6+4 = 272, 272 % 11 = 8
        // (wnnwnn); stop nnwwn
        BufferedImage img = image(new BarCodeBuilder(Symbology.CODE11, "123456789012"));
        // The two check characters and the stop are checked at the end of the width string.
        assertTrue(widths(img).endsWith("nnwnnn" + "wnnwnn" + "nnwwn"), widths(img));
    }

    @Test
    void appletPaintsTheDefaultBarcodeOnScreen() throws Exception {
        // The test is skipped in headless environments because Robot needs a real screen.
        assumeFalse(GraphicsEnvironment.isHeadless());
        BarCodeApplet applet = new BarCodeApplet();
        Frame frame = new Frame();
        frame.setUndecorated(true);
        frame.add(applet);
        frame.setBounds(0, 0, 400, 300);
        try {
            frame.setVisible(true);
            applet.init();
            Robot robot = new Robot();
            robot.waitForIdle();
            // Painting runs on the event dispatch thread, and waitForIdle before and after lets
            // the frame settle before the capture.
            EventQueue.invokeAndWait(() -> applet.paint(applet.getGraphics()));
            robot.waitForIdle();
            BufferedImage shot = robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
            assertEquals("12345678", read(shot, new Code128Reader()));
        } finally {
            frame.dispose();
        }
    }

    @Test
    void anAppletHostCreatesTheApplet() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // A null class loader makes Beans use the system class loader to build the applet.
        assertTrue(java.beans.Beans.instantiate(null, "com.aspose.barcode.BarCodeApplet") instanceof BarCodeApplet);
    }

    @Test
    void licenceRefusesNullAndUnsignedFilesAndEvaluationStays() throws Exception {
        License licence = new License();
        assertThrows(IllegalArgumentException.class, () -> licence.setLicense((String) null));
        assertThrows(IllegalArgumentException.class, () -> licence.setLicense((InputStream) null));
        // A signature of 128 bytes all set to 1 must be rejected both as a path and as a stream.
        byte[] sig = new byte[128];
        java.util.Arrays.fill(sig, (byte) 1);
        Path file = Files.writeString(tmp.resolve("test.lic"), "<License><Data><Products><Product>Any</Product></Products>"
                + "<EditionType>Enterprise</EditionType></Data><Signature>" + java.util.Base64.getEncoder().encodeToString(sig)
                + "</Signature></License>");
        assertThrows(PleaseReportException.class, () -> licence.setLicense(file.toString()));
        try (InputStream in = Files.newInputStream(file)) {
            assertThrows(PleaseReportException.class, () -> licence.setLicense(in));
        }
        // Refused licences must leave the library in evaluation mode.
        assertTrue(LicenseValidator.isEvaluation());
        // the demo caption stands in for the caller's caption above
        BarCodeBuilder b = pixels("EVAL");
        BufferedImage plain = image(b);
        b.setCaptionAbove(new Caption("TALL", new Font("Serif", Font.PLAIN, 90), Color.BLACK));
        // A 90 pt caption above would make the image taller, so an equal height shows it is not
        // drawn.
        assertEquals(plain.getHeight(), image(b).getHeight());
        // Row 5, inside the top margin, must contain dark pixels from the demo caption.
        assertTrue(firstDark(plain, 5) >= 0, "demo caption drawn at the top");
    }

    @Test
    void badInputEndsInTheCodesOwnOutcome() throws Exception {
        // Codabar refuses 'X': the image carries the encoder's error text and no bars
        BufferedImage img = image(new BarCodeBuilder(Symbology.CODABAR, "12X4"));
        // With no bars in the image, the reader finds nothing and throws.
        assertThrows(NotFoundException.class, () -> read(img, new CodaBarReader()));
        // UPC-A drops non-digits
        assertEquals("036000291452", read(image(new BarCodeBuilder(Symbology.UPCA, "036-000 29145")), new UPCAReader()));
        BarCodeBuilder b = new BarCodeBuilder();
        // A null path or file, and an extension with no image writer, each end in
        // BarCodeException.
        assertThrows(BarCodeException.class, () -> b.save((String) null, "png"));
        assertThrows(BarCodeException.class, () -> b.save((File) null, "png"));
        assertThrows(BarCodeException.class, () -> b.save(tmp.resolve("code.txt").toString()));
        // An accented letter is not ASCII, so Code 93 extended fails in toFullAscii, and Code 128
        // throws the same exception type.
        assertThrows(IllegalArgumentException.class, () -> image(new BarCodeBuilder(Symbology.CODE93EXTENDED, "caf\u00e9")));
        assertThrows(IllegalArgumentException.class, () -> image(new BarCodeBuilder(Symbology.CODE128, "caf\u00e9")));
    }
}

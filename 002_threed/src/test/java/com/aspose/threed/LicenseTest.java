/*
 * Exercises the licensing entry points: License.setLicense against inputs it must refuse, Metered
 * keys against a local MeteringStub that counts requests and refuses authentication, and the
 * evaluation limit on saves and loads.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {
    /**
     * JUnit creates this directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void setLicenseRefusesWhatItCannotVerifyAndNulls() throws Exception {
        License license = new License();
        Path signed = dir.resolve("signed.lic");
        // A well-formed licence whose signature does not verify must be refused with
        // IllegalStateException, as must one with no signature at all.
        Files.writeString(signed, "<License><Data><SerialNumber>1</SerialNumber></Data><Signature>AAAA</Signature></License>");
        assertThrows(IllegalStateException.class, () -> license.setLicense(signed.toString()));
        assertThrows(IllegalStateException.class, () -> license.setLicense(stream("<License><Data/></License>")));
        // Text that is not XML must fail, with any exception type accepted.
        assertThrows(Exception.class, () -> license.setLicense(stream("not a licence")));
        assertThrows(FileNotFoundException.class, () -> license.setLicense(dir.resolve("missing.lic").toString()));
        assertThrows(NullPointerException.class, () -> license.setLicense((String) null));
        assertThrows(NullPointerException.class, () -> license.setLicense((InputStream) null));
        assertFalse(LicenseChecker.isLicensed(null));
    }

    @Test
    void meteredKeysGoToTheMeteringServerWhichRefusesThem() throws Exception {
        // The stub is stopped in finally so a failing assertion does not leave it running.
        MeteringStub stub = MeteringStub.start();
        stub.configureClient();
        try {
            Metered metered = new Metered();
            assertEquals("Public key and private key should not be empty.",
                    assertThrows(Exception.class, () -> metered.setMeteredKey("", "private")).getMessage());
            assertThrows(Exception.class, () -> metered.setMeteredKey("public", null));
            // Empty or null keys are rejected locally: the stub has still seen no request.
            assertEquals(0, stub.getRequests());
            assertEquals("Authentication failed.",
                    assertThrows(Exception.class, () -> metered.setMeteredKey("public", "private")).getMessage());
            // The well-formed pair reaches the stub exactly once, and its refusal surfaces as an
            // exception.
            assertEquals(1, stub.getRequests());
            // No key was accepted, so the consumption queries stop in the same service before asking.
            assertEquals("You should set metered key firstly.",
                    assertThrows(Exception.class, Metered::getConsumptionQuantity).getMessage());
            assertEquals("You should set metered key firstly.",
                    assertThrows(Exception.class, Metered::getConsumptionCredit).getMessage());
        } finally {
            stub.stop();
        }
    }

    @Test
    void evaluationAllowsFiftySavesAndFiftyLoadsPerJvm() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode(new Box());
        MemoryStream saved = new MemoryStream();
        // Fifty saves are allowed; saved keeps the output of the last one for the load checks.
        for (int i = 0; i < 50; i++) {
            saved = new MemoryStream();
            scene.save(saved, FileFormat.WAVEFRONTOBJ);
        }
        // The 51st save hits the limit.
        assertThrows(TrialException.class, () -> scene.save(new MemoryStream(), FileFormat.WAVEFRONTOBJ));
        byte[] obj = saved.toArray();
        for (int i = 0; i < 50; i++)
            new Scene().open(new MemoryStream(obj), FileFormat.WAVEFRONTOBJ);
        // The 51st load fails too, with a different exception type from the save limit.
        assertThrows(IllegalStateException.class, () -> new Scene().open(new MemoryStream(obj), FileFormat.WAVEFRONTOBJ));
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}

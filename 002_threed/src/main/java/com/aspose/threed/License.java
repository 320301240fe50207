/*
 * Loads a license from a named resource or from a stream by passing it to a new LicenseLoader,
 * after rejecting null input.
 */
package com.aspose.threed;

import java.io.InputStream;

public class License {
    public void setLicense(String licenseName) throws Exception {
        if (licenseName == null)
            throw new NullPointerException("licenseName");
        LicenseLoader loader = new LicenseLoader();
        // The runtime class is passed along with the name.
        loader.load(licenseName, this.getClass());
    }

    public void setLicense(InputStream stream) throws Exception {
        if (stream == null)
            throw new NullPointerException("stream");
        LicenseLoader loader = new LicenseLoader();
        loader.load(stream);
    }
}

package com.aspose.barcode;

import java.io.InputStream;
import java.net.URISyntaxException;

/**
 * 
 * The License.class used to license Bar-Code API component. 
 * 
 */
public class License
{
  public License()
  {
  }

  /**
   * Sets license with data from file.
   * @param licenseName file name or uri
   */
  public void setLicense(String licenseName) throws Exception,
    URISyntaxException
  {
    // Null is rejected before any validator is created.
    if (licenseName == null)
      throw new IllegalArgumentException("licenseName");

    LicenseValidator lv = new LicenseValidator();
    // Reading and validating the license is delegated to LicenseValidator.
    lv.setLicense(licenseName);
  }

  /**
   * Sets license with data from stream.
   * @param licenseStream binary stream
   */
  public void setLicense(InputStream licenseStream) throws Exception
  {
    // A null stream is rejected up front, with an IllegalArgumentException.
    if (licenseStream == null)
      throw new IllegalArgumentException("stream is null");

    LicenseValidator lv = new LicenseValidator();
    lv.readLicense(licenseStream);
  }
}

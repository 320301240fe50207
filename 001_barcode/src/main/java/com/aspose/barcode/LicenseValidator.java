/*
 * Validates an XML license and records whether the program runs licensed. readLicense parses the
 * file, checks an RSA SHA1 signature over a re-serialized Data element, and reads products,
 * edition, serial number and two expiry dates. It then checks these against the manifest of the
 * jar or directory holding the License class, a signed list of revoked serial numbers bundled as a
 * resource, and the current time. Only when every check passes does it set licensed and publish
 * itself in the static instance, which isEvaluation and checkEdition read. setLicense with an
 * empty string publishes an unlicensed instance, which keeps evaluation mode on.
 */
package com.aspose.barcode;

import java.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads a signed license file and checks it against the product manifest.
 */
final class LicenseValidator {
    /**
     * Product names listed in the license; one must match the manifest product name or the
     * suite-wide name checked in readLicense.
     */
    private String[] products;
    private int edition;
    private String serialNumber;
    private Date subscriptionExpiry;
    private Date licenseExpiry;
    /**
     * Stays 0 until readLicense has passed every check; isEvaluation treats any nonzero value as
     * licensed.
     */
    private int licensed = 0;
    /**
     * The validator that isEvaluation and checkEdition consult. A readLicense call that throws
     * leaves the previous instance in place, because the assignment happens last.
     */
    private static LicenseValidator instance = null;
    /**
     * Revoked serial numbers, loaded once and shared by every validator; it stays null until the
     * resource's signature has verified.
     */
    private static ArrayList blackList = null;
    /**
     * Read from the manifest on every loadManifest call, so the latest call wins; either value can
     * be null when the attribute is missing.
     */
    private static String productName = null;
    private static String productVersion = null;

    /**
     * A non-empty value is a path to the license file. The stream is closed even when validation
     * throws.
     */
    final void setLicense(String license) throws Exception {
        if (!"".equals(license)) {
            InputStream inputStream = openLicenseStream(license);
            try {
                readLicense(inputStream);
            } finally {
                inputStream.close();
            }
        } else {
            // With an empty string the instance is published with licensed still 0, so
            // isEvaluation keeps returning true.
            instance = this;
            loadManifest();
        }
    }

    final void readLicense(InputStream licenseStream) throws Exception,
            IOException, SAXException {
        if (licenseStream == null) {
            throw new IllegalArgumentException("stream");
        }
        // External general entities, parameter entities and external DTDs are all turned off
        // before the license XML is parsed.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        // do not resolve external entities or DTDs from the license file
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        Document licenseXml = documentBuilder.parse(licenseStream);

        // parseLicense checks the signature before it reads any field, so unsigned or altered data
        // is rejected before use.
        parseLicense(licenseXml);

        loadManifest();

        if (blackList == null) {
            loadBlackList();
        }
        // The serial number must match a revoked entry exactly; the comparison is case-sensitive.
        for (int i = 0; i < blackList.size(); ++i) {
            String serial = (String) blackList.get(i);

            if (serialNumber.equals(serial)) {
                throw new RuntimeException(
                        "This license is disabled, please contact Examplesoft to obtain a new license.");
            }
        }

        if (productName == null) {
            throw new RuntimeException(
                    "AssemblyProduct attribute is not defined on the assembly. Please report this error to Examplesoft.");
        }

        boolean found = false;
        for (int i = 0; i < products.length; ++i) {
            String product = products[i];

            // A license naming the suite-wide product is accepted for any product; otherwise the
            // name must equal the manifest's AssemblyProduct exactly.
            if (("Aspose.Total for Java".equals(product))
                    || (product.equals(productName))) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new PleaseReportException(
                    "The license is not valid for this product.");
        }
        if (productVersion == null) {
            throw new PleaseReportException(
                    "AssemblyInformationalVersionAttribute attribute is not defined on the assembly. Please report this error to Examplesoft.");
        }
        // The manifest version must begin with a date in the form year.month.day. DateFormat.parse
        // reads from the start of the string and may ignore text after the date, so trailing
        // version parts are allowed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

        Date productReleaseDate = dateFormat.parse(productVersion);
        // A release dated after the end of the subscription is refused, even if the license itself
        // has not expired.
        if (productReleaseDate.after(subscriptionExpiry)) {
            throw new PleaseReportException(
                    "The subscription included in this license allows free upgrades until "
                            + new SimpleDateFormat("dd MMM yyyy")
                            .format(subscriptionExpiry)
                            + ", "
                            + "but this version of the product was released on "
                            + new SimpleDateFormat("dd MMM yyyy")
                            .format(productReleaseDate)
                            + ". "
                            + "Please renew the subscription or use a previous version of the product.");
        }

        // Compared against the current system time, so the result depends on the local clock.
        if (licenseExpiry.before(new Date())) {
            throw new PleaseReportException("The license has expired.");
        }
        licensed = 1;
        instance = this;
    }

    /**
     * Finds the jar or class directory that holds License, opens its META-INF/MANIFEST.MF, and
     * stores the product name and version. The class lookup is cached in licenseClass.
     */
    private static void loadManifest() throws Exception {
        Class cls = licenseClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.aspose.barcode.License");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            licenseClass = cls;
        }
        String classLocation = getClassLocation(cls);

        URL manifestUrl = buildManifestUrl(classLocation);
        InputStream manifestStream = manifestUrl.openStream();
        if (manifestStream == null) {
            throw new PleaseReportException(
                    "Cannot find the manifest. Please report this error to Examplesoft.");
        }

        Manifest manifest = new Manifest(manifestStream);
        Attributes attributes = manifest.getMainAttributes();

        productName = attributes.getValue("AssemblyProduct");
        productVersion = attributes
                .getValue("AssemblyInformationalVersion");

        manifestStream.close();
    }

    static boolean isEvaluation() {
        if ((instance != null) && (instance.licensed != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Gates a feature by edition. In evaluation mode it returns without checking. Otherwise the
     * requested code and the license's code must each be 0 or 1, and the request must not exceed
     * the license: requesting 1 (Enterprise) with a 0 (Professional) license throws, while
     * requesting 0 with a license of 1 passes.
     */
    private static void checkEdition(int requestedEdition, String featureName)
            throws Exception {
        if (isEvaluation()) {
            return;
        }
        String featureEdition;
        switch (requestedEdition) {
            case 0:
                featureEdition = "Professional";
                break;
            case 1:
                featureEdition = "Enterprise";
                break;
            default:
                throw new PleaseReportException("Invalid edition type.");
        }
        String licenseEdition;
        switch (instance.edition) {
            case 0:
                licenseEdition = "Professional";
                break;
            case 1:
                licenseEdition = "Enterprise";
                break;
            default:
                throw new PleaseReportException("Invalid edition type.");
        }
        if (requestedEdition > instance.edition) {
            throw new PleaseReportException(
                    featureName
                            + " Unfortunately, this feature is only available in "
                            + featureEdition + " Edition, but your license is for "
                            + licenseEdition + " Edition. "
                            + "Please contact Examplesoft to upgrade your license.");
        }
    }

    private String[] getProducts() {
        return products;
    }

    private int getEdition() {
        return edition;
    }

    private String getSerialNumber() {
        return serialNumber;
    }

    private Date getSubscriptionExpiry() {
        return subscriptionExpiry;
    }

    private Date getLicenseExpiry() {
        return licenseExpiry;
    }

    /**
     * Data and Signature are looked up among all descendants of the root, and the first match is
     * used. The edition text must be exactly "Professional" or "Enterprise"; any other text
     * throws.
     */
    private void parseLicense(Document licenseXml) throws Exception {
        Element rootNode = licenseXml.getDocumentElement();

        Element dataNode = findChildElement(rootNode, "Data");

        Element signatureNode = findChildElement(rootNode, "Signature");

        verifySignature(dataNode, signatureNode);

        Element productsNode = findChildElement(dataNode, "Products");
        NodeList productNodes = productsNode.getElementsByTagName("Product");

        products = new String[productNodes.getLength()];
        for (int i = 0; i < products.length; ++i) {
            // Each Product's value is its first child node, so a product element is expected to
            // hold plain text.
            products[i] = productNodes.item(i).getFirstChild().getNodeValue();
        }

        String edition = getElementText(dataNode, "EditionType");
        if ("Professional".equals(edition)) {
            this.edition = 0;
        } else if ("Enterprise".equals(edition)) {
            this.edition = 1;
        } else {
            throw new PleaseReportException("Invalid edition type.");
        }

        serialNumber = getElementText(dataNode, "SerialNumber");

        // A missing or empty date element falls back to the far-off instant in getExpiryDate.
        subscriptionExpiry = getExpiryDate(dataNode, "SubscriptionExpiry");
        licenseExpiry = getExpiryDate(dataNode, "LicenseExpiry");
    }

    private void verifyXml(String xmlFile) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        // do not resolve external entities or DTDs from the license file
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        Document licenseXml = documentBuilder.parse(xmlFile);

        parseLicense(licenseXml);
    }

    /**
     * The signed bytes are the UTF-16LE encoding of serializeNode's output rather than the raw
     * file text, so any change to serializeNode changes what every license must have been signed
     * over. The signature text is decoded with the MIME Base64 decoder, which skips line breaks
     * inside it.
     */
    private static void verifySignature(Node dataNode, Node signatureNode)
            throws Exception {
        String dataXml = "";
        if (dataNode != null) {
            dataXml = serializeNode(dataNode);
        }
        byte[] data = dataXml.getBytes("UTF-16LE");

        String signature = "";
        if (signatureNode != null) {
            signature = signatureNode.getFirstChild().getNodeValue();
        }
        byte[] signatureData = Base64.getMimeDecoder().decode(signature);

        Signature sng = Signature.getInstance("SHA1withRSA");

        PublicKey publicKey = buildPublicKey(
                "0nRuwNEddXwLfXB7pw66G71MS93gW8mNzJ7vuh3Sf4VAEOBfpxtHLCotymv1PoeukxYe31K441Ivq0Pkvx1yZZG4O1KCv3Omdbs7uqzUB4xXHlOub4VsTODzDJ5MWHqlRCB1HHcGjlyT2sVGiovLt0Grvqw5+QXBuinoBY0suX0=",
                "AQAB");
        sng.initVerify(publicKey);
        sng.update(data);
        if (!sng.verify(signatureData)) {
            throw new PleaseReportException("The signature is invalid.");
        }
    }

    /**
     * Tries the name as a path first, relative to the working directory or absolute, then relative
     * to the directory found by getClassDirectory. If neither exists it throws with the name in
     * the message.
     */
    private InputStream openLicenseStream(String license) throws Exception,
            MalformedURLException, URISyntaxException {
        File licenseFile = new File(license);
        if (licenseFile.exists()) {
            return new FileInputStream(licenseFile);
        }
        String classDirectory = getClassDirectory(getClass());
        licenseFile = new File(classDirectory, license);
        if (licenseFile.exists()) {
            return new FileInputStream(licenseFile);
        }
        throw new PleaseReportException("Cannot find license '" + license + "'.");
    }

    /**
     * Reads the bundled revoked-serial list from the class path and checks its signature the same
     * way as a license. Only after the signature is accepted is blackList assigned, so a failure
     * leaves it null and the next readLicense tries again.
     */
    private static void loadBlackList() throws Exception {
        Class cls = licenseClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.aspose.barcode.License");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            licenseClass = cls;
        }
        InputStream blackListStream = cls
                .getResourceAsStream("/resources/Aspose.License.BlackList.xml");

        if (blackListStream == null) {
            throw new PleaseReportException(
                    "Cannot find black listed licenses resource. Please report this error to Examplesoft.");
        }
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document licenseXml = docBuilder.parse(blackListStream);

            Element rootNode = licenseXml.getDocumentElement();

            Element dataNode = findChildElement(rootNode, "Data");

            Element signatureNode = findChildElement(rootNode, "Signature");

            verifySignature(dataNode, signatureNode);

            blackList = new ArrayList();

            NodeList snNodes = dataNode.getElementsByTagName("SN");
            for (int i = 0; i < snNodes.getLength(); ++i) {
                String serialNumber = snNodes.item(i).getFirstChild()
                        .getNodeValue();
                blackList.add(serialNumber);
            }
        } finally {
            blackListStream.close();
        }
    }

    private static String getElementText(Element dataNode, String elementName) {
        String text = "";

        Element element = findChildElement(dataNode, elementName);
        if (element != null) {
            text = element.getFirstChild().getNodeValue();
        }
        return text;
    }

    /**
     * Dates use the compact yearMonthDay form with no separators. An absent element yields the
     * same value as farFutureMillis instead of causing a parse error.
     */
    private static Date getExpiryDate(Element dataNode, String elementName)
            throws ParseException {
        String text = getElementText(dataNode, elementName);
        if (!"".equals(text)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            return dateFormat.parse(text);
        }
        return new Date(253402300799999L);
    }

    /**
     * getElementsByTagName searches every depth, so the result is the first matching descendant in
     * document order, not only a direct child. It returns null when there is none.
     */
    private static Element findChildElement(Element parentElement,
                                            String elementName) {
        NodeList list = parentElement.getElementsByTagName(elementName);

        if (list.getLength() > 0) {
            return (Element) list.item(0);
        }
        return null;
    }

    /**
     * Builds the canonical text used for signing. Only element nodes produce output; attributes,
     * comments and any text mixed with other children are left out. An element with exactly one
     * child emits that child only when it is text, escaped so that a value "a<b" is written as
     * "a&lt;b".
     */
    private static String serializeNode(Node node) {
        String result = "";

        if (node.getNodeType() == 1) {
            result = result + "<" + node.getNodeName() + ">";
            NodeList childNodes = node.getChildNodes();

            if (childNodes.getLength() != 1) {
                for (int i = 0; i < childNodes.getLength(); ++i) {
                    result = result + serializeNode(childNodes.item(i));
                }
            } else {
                Node child = childNodes.item(0);
                if (child.getNodeType() == 3) {
                    String text = child.getNodeValue();
                    // & is replaced first, so the & added by &lt; and &gt; is not escaped twice.
                    text = text.replace("&", "&amp;");
                    text = text.replace("<", "&lt;");
                    text = text.replace(">", "&gt;");
                    result = result + text;
                }
            }
            result = result + "</" + node.getNodeName() + ">";
        }
        return result;
    }

    /**
     * The modulus and exponent arrive as Base64 big-endian bytes. Leading zero bytes are removed
     * and the signum is forced positive, so a high first byte cannot make the value negative.
     */
    private static PublicKey buildPublicKey(String strModulus, String strExponent)
            throws Exception {
        byte[] modulusBytes = Base64.getMimeDecoder().decode(strModulus);
        byte[] exponentBytes = Base64.getMimeDecoder().decode(strExponent);

        modulusBytes = stripLeadingZero(modulusBytes);
        exponentBytes = stripLeadingZero(exponentBytes);

        BigInteger modulus = new BigInteger(1, modulusBytes);
        BigInteger exponent = new BigInteger(1, exponentBytes);

        RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(modulus, exponent);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(rsaKeySpec);
    }

    /**
     * Removes all leading zero bytes: {0,0,5,7} leaves offset 1, which becomes 2 after the
     * increment, giving {5,7}. With no leading zero the offset goes from -1 to 0 and the same
     * array is returned; {0,0} gives an empty array.
     */
    private static byte[] stripLeadingZero(byte[] data) {
        int offset = -1;
        for (int i = 0; (i < data.length) && (data[i] == 0); ++i) {
            offset = i;
        }
        ++offset;

        if (offset > 0) {
            byte[] newData = new byte[data.length - offset];
            System.arraycopy(data, offset, newData, 0, newData.length);
            data = newData;
        }
        return data;
    }

    /**
     * Takes the URL of the class file and cuts off its package path, leaving the root that holds
     * it. For a class inside a jar this ends in "!", for example "jar:file:/app/lib/x.jar!".
     */
    private static String getClassLocation(Class c) {
        String className = c.getName();
        String classFileName = "/" + className.replace('.', '/') + ".class";

        String classLocation = c.getResource(classFileName).toString();
        classLocation = classLocation.substring(0,
                classLocation.length() - classFileName.length());

        return classLocation;
    }

    private static URL buildManifestUrl(String classLocation)
            throws MalformedURLException {
        String delimiter = "/";
        // Directories and jar roots get "/", so "jar:file:/app/lib/x.jar!" becomes
        // "jar:file:/app/lib/x.jar!/META-INF/MANIFEST.MF"; a "code-source:" location is joined
        // with "!" instead.
        if (classLocation.startsWith("code-source:")) {
            delimiter = "!";
        }
        return new URL(classLocation + delimiter + "META-INF/MANIFEST.MF");
    }

    /**
     * Keeps the text between the first '/' and the last '/'. For "jar:file:/app/lib/x.jar!" this
     * is "app/lib", the jar's folder without its leading slash; for a class directory such as
     * "file:/app/classes" it is the parent, "app".
     */
    private static String getClassDirectory(Class c) {
        String classLocation = getClassLocation(c);

        int from = classLocation.indexOf('/') + 1;
        int to = classLocation.lastIndexOf('/');

        return classLocation.substring(from, to);
    }

    /**
     * The same value that getExpiryDate returns for a missing date.
     */
    static final long farFutureMillis = 253402300799999L;
    /**
     * Caches the License class for loadManifest and loadBlackList so that the lookup by name runs
     * only once.
     */
    static Class licenseClass;
}

/*
 * Reads an asset element into fields, then copies them onto an AssetInfo. parse must run before
 * applyTo. Fields for elements absent from the file stay null, except the unit, which starts at
 * scale 1.0 named "meter". Contributor children are flattened into single fields, so with several
 * contributors the last value of each field wins.
 */
package com.aspose.threed;

import java.util.Calendar;

import javax.xml.stream.XMLStreamException;

final class ColladaAsset extends SidValueHolder {
    private String authoringTool;
    private String author;
    private String authorEmail;
    private String authorWebsite;
    private String comments;
    private String copyright;
    private String sourceData;
    private Calendar created;
    private Calendar modified;
    private String keywords;
    private String revision;
    private String subject;
    private String title;
    /**
     * Unit scale; it stays 1.0 unless a unit element has a non-empty meter attribute.
     */
    private double unitScale = 1.0;
    private String unitName = "meter";
    /**
     * Set only for the exact texts X_UP, Y_UP and Z_UP; any other up_axis text leaves it
     * unchanged.
     */
    private Axis upAxis = null;

    public ColladaAsset() {

    }

    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            String elementName = xml.getName();
            if ("contributor".equals(elementName)) {
                xml.enterChildren();
                while (xml.hasMoreChildren()) {
                    String childName = xml.getName();
                    if ("author".equals(childName)) {
                        this.author = xml.readText();
                    } else if ("author_email".equals(childName)) {
                        this.authorEmail = xml.readText();
                    } else if ("author_website".equals(childName)) {
                        this.authorWebsite = xml.readText();
                    } else if ("authoring_tool".equals(childName)) {
                        this.authoringTool = xml.readText();
                    } else if ("comments".equals(childName)) {
                        this.comments = xml.readText();
                    } else if ("copyright".equals(childName)) {
                        this.copyright = xml.readText();
                    } else if ("source_data".equals(childName)) {
                        this.sourceData = xml.readText();
                    }
                    xml.nextChild();
                }
            } else if ("created".equals(elementName)) {
                String text = xml.readText();
                try {
                    // A date that fails to parse is ignored and leaves the field as it was, so a
                    // bad timestamp does not abort reading the asset.
                    this.created = com.aspose.threed.utils.Convert.parseISO8601(text);
                } catch (Exception e) {
                }
            } else if ("modified".equals(elementName)) {
                String text = xml.readText();
                try {
                    this.modified = com.aspose.threed.utils.Convert.parseISO8601(text);
                } catch (Exception e) {
                }
            } else if ("keywords".equals(elementName)) {
                this.keywords = xml.readText();
            } else if ("revision".equals(elementName)) {
                this.revision = xml.readText();
            } else if ("subject".equals(elementName)) {
                this.subject = xml.readText();
            } else if ("title".equals(elementName)) {
                this.title = xml.readText();
            } else if ("unit".equals(elementName)) {
                String meter = xml.getAttribute("meter");
                // name is taken as returned even when meter is absent, so it replaces the "meter"
                // default whenever a unit element appears.
                this.unitName = xml.getAttribute("name");
                if (!(meter == null || meter.length() == 0)) {
                    // An empty or missing meter keeps the previous scale; e.g. meter="0.01" gives
                    // 0.01, and 1.0 is passed as the default for text that fails to parse.
                    this.unitScale = ValueHelpers.parseDouble(meter, 1.0d);
                }
            } else if ("up_axis".equals(elementName)) {
                String upAxisText = xml.readText();
                if ("X_UP".equals(upAxisText)) {
                    this.upAxis = Axis.X_AXIS;
                } else if ("Y_UP".equals(upAxisText)) {
                    this.upAxis = Axis.Y_AXIS;
                } else if ("Z_UP".equals(upAxisText)) {
                    this.upAxis = Axis.Z_AXIS;
                }
            }
            xml.nextChild();
        }
    }

    public final void applyTo(AssetInfo asset) {
        asset.setApplicationName(this.authoringTool);
        asset.setAuthor(this.author);
        asset.setComment(this.comments);
        asset.setKeywords(this.keywords);
        asset.setRevision(this.revision);
        asset.setSubject(this.subject);
        asset.setTitle(this.title);
        // The author's website becomes the asset URL.
        asset.setUrl(this.authorWebsite);
        asset.setUpVector(this.upAxis);

        if (this.copyright != null && this.copyright.length() != 0) {
            asset.getProperties().set("Copyright", this.copyright);
        }
        if (this.sourceData != null && this.sourceData.length() != 0) {
            asset.getProperties().set("SourceFile", this.sourceData);
        }
        if (this.authorEmail != null && this.authorEmail.length() != 0) {
            asset.getProperties().set("AuthorEmail", this.authorEmail);
        }
        // Times are passed through as-is, including null when created or modified was absent or
        // failed to parse.
        asset.setModificationTime(this.modified);
        asset.setCreationTime(this.created);
        asset.setUnitScaleFactor(this.unitScale);
        asset.setUnitName(this.unitName);
    }
}

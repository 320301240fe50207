/*
 * Collects COLLADA asset metadata from an asset element in readAsset and later copies it onto an
 * AssetInfo in applyAssetInfo, so readAsset must run first for the copy to carry parsed values.
 * Each field holds the last value seen: repeated elements, or several contributor blocks,
 * overwrite earlier ones. Unit scale starts at 1.0 and unit name at "meter". The up axis stays
 * null unless a recognized value is read.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Convert;

import java.util.Calendar;

import javax.xml.stream.XMLStreamException;

final class AssetReader extends GeometryVertexAccess {
    private String author;
    private String authorEmail;
    private String authorWebsite;
    private String comments;
    private String sourceData;
    private String copyright;
    private String authoringTool;
    private Calendar created;
    private Calendar modified;
    private double unitScale = 1.0;
    private String unitName = "meter";
    private String subject;
    private String title;
    private String keywords;
    private String revision;
    private Axis upAxis = null;

    public AssetReader() {}

    public final void readAsset(XmlElementReader xmlReader) throws XMLStreamException {
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            String e = xmlReader.getName();
            // Only the listed contributor children are kept; any other child is passed over.
            if ("contributor".equals(e)) {
                xmlReader.beginChildren();
                while (xmlReader.hasElement()) {
                    String c = xmlReader.getName();
                    if ("author".equals(c)) {
                        this.author = xmlReader.readText();
                    } else if ("author_email".equals(c)) {
                        this.authorEmail = xmlReader.readText();
                    } else if ("author_website".equals(c)) {
                        this.authorWebsite = xmlReader.readText();
                    } else if ("authoring_tool".equals(c)) {
                        this.authoringTool = xmlReader.readText();
                    } else if ("comments".equals(c)) {
                        this.comments = xmlReader.readText();
                    } else if ("copyright".equals(c)) {
                        this.copyright = xmlReader.readText();
                    } else if ("source_data".equals(c)) {
                        this.sourceData = xmlReader.readText();
                    }
                    xmlReader.nextElement();
                }
            } else if ("created".equals(e)) {
                String dateValue = xmlReader.readText();
                // A date that fails to parse leaves created at its previous value, which is null
                // unless an earlier created element set it.
                try {
                    created = Convert.parseISO8601(dateValue);
                } catch(Exception ex) {
                    //ignore invalid format
                }
            } else if ("modified".equals(e)) {
                String dateValue = xmlReader.readText();
                try {
                    this.modified = Convert.parseISO8601(dateValue);
                } catch(Exception ex) {
                    //ignore invalid format
                }
            } else if ("keywords".equals(e)) {
                this.keywords = xmlReader.readText();
            } else if ("revision".equals(e)) {
                this.revision = xmlReader.readText();
            } else if ("subject".equals(e)) {
                this.subject = xmlReader.readText();
            } else if ("title".equals(e)) {
                this.title = xmlReader.readText();
            } else if ("unit".equals(e)) {
                // The scale comes from the meter attribute. An absent or empty value keeps the
                // current scale, and an unparseable one falls back to 1.0. For meter="0.01" the
                // scale becomes 0.01.
                String unitValueString = xmlReader.getAttribute("meter");
                this.unitName = xmlReader.getAttribute("name");
                if (unitValueString != null && unitValueString.length() != 0) {
                    this.unitScale = ValueUtils.parseDoubleOrDefault(unitValueString, 1.0);
                }
            } else if ("up_axis".equals(e)) {
                String upAxis = xmlReader.readText();
                // Only the exact strings X_UP, Y_UP and Z_UP map to an axis; any other text leaves
                // upAxis unchanged.
                if ("X_UP".equals(upAxis)) {
                    this.upAxis = Axis.X_AXIS;
                } else if ("Y_UP".equals(upAxis)) {
                    this.upAxis = Axis.Y_AXIS;
                } else if ("Z_UP".equals(upAxis)) {
                    this.upAxis = Axis.Z_AXIS;
                }
            }
            xmlReader.nextElement();
        }
    }

    public final void applyAssetInfo(AssetInfo assetInfo) {
        // The authoring tool becomes the application name, and the author website becomes the url.
        assetInfo.setApplicationName(authoringTool);
        assetInfo.setAuthor(author);
        assetInfo.setComment(comments);
        assetInfo.setKeywords(keywords);
        assetInfo.setRevision(revision);
        assetInfo.setSubject(subject);
        assetInfo.setTitle(title);
        assetInfo.setUrl(authorWebsite);
        assetInfo.setUpVector(upAxis);
        if(copyright != null && copyright.length() != 0)
        {
            assetInfo.getProperties().findOrCreate("Copyright").setValue(copyright);
        }
        if(sourceData != null && sourceData.length() != 0)
        {
            assetInfo.getProperties().findOrCreate("SourceFile").setValue(sourceData);
        }
        if(authorEmail != null && authorEmail.length() != 0)
        {
            assetInfo.getProperties().findOrCreate("AuthorEmail").setValue(authorEmail);
        }
        // Dates and unit values are copied even when they were never read, so unread dates pass
        // null and an unread unit passes 1.0 and "meter".
        assetInfo.setModificationTime(modified);
        assetInfo.setCreationTime(created);
        assetInfo.setUnitScaleFactor(unitScale);
        assetInfo.setUnitName(unitName);
    }
}

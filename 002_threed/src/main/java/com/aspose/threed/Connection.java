/*
 * Holds a source and target pair plus two entry names, each with its own getter and setter, and
 * renders the pair as text.
 */
package com.aspose.threed;

// Connection mark on FbxSemanticEntry and FbxPropertyEntry
final class Connection implements Marker
{
    private String source;
    private String propertyEntryName;
    private String target;
    private String semanticEntryName;

    public Connection()
    {
        super();
        // Both entry names start from fixed defaults, while source and target stay null until
        // their setters run.
        this.propertyEntryName = "FbxPropertyEntry";
        this.semanticEntryName = "FbxSemanticEntry";
    }

    public String getSource()
    {
        return this.source;
    }

    public void setSource(String value)
    {
        this.source = value;
    }

    public String getPropertyEntryName()
    {
        return this.propertyEntryName;
    }

    public void setPropertyEntryName(String value)
    {
        this.propertyEntryName = value;
    }

    public String getTarget()
    {
        return this.target;
    }

    public void setTarget(String value)
    {
        this.target = value;
    }

    public String getSemanticEntryName()
    {
        return this.semanticEntryName;
    }

    public void setSemanticEntryName(String value)
    {
        this.semanticEntryName = value;
    }

    @Override
    public String toString()
    {
        // A source of "a" and a target of "b" give "a -> b"; an unset side prints as null.
        return String.format("%s -> %s", this.source, this.target);
    }
}

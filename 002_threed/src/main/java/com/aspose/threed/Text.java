/*
 * Lays out a string as profile outlines from a font file and caches the result until the content,
 * font or size changes. Each character is mapped to a glyph index, and its outline is fed into a
 * PathBuilder and appended to the result. The builder's horizontal cursor is then advanced from
 * the font's horizontal metric record before the glyph ends.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Arrays;

public class Text extends Profile
{
    /**
     * Starts true so the first getEntries call builds the cache; each setter sets it again.
     */
    private boolean dirty = true;

    private String content;

    public String getContent()
    {
        return content;
    }

    public void setContent(String value)
    {
        content = value;
        dirty = true;
    }

    private FontFile fontFile;

    public FontFile getFont()
    {
        return fontFile;
    }

    public void setFont(FontFile value)
    {
        fontFile = value;
        dirty = true;
    }

    private float fontSize = 1;

    public float getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(float value)
    {
        // Zero and negative sizes are rejected, so the path builder always gets a positive scale.
        if (value <= 0)
        {
            throw new IllegalArgumentException("Invalid font size");
        }

        fontSize = value;
        dirty = true;
    }

    private ProfileData[] cachedTessellation;

    /**
     Get the main elements of the profile.
     This method will return an empty array if there is no font or no text to display.
    */
    @Override
    final ProfileData[] getEntries()
    {
        if (this.dirty || this.cachedTessellation == null)
        {
            Text text = this;

            ArrayList<ProfileData> pds = new ArrayList<ProfileData>();

            PathBuilder pb;
            float currentX;
            FontFile ff;
            // With no font, or with null or empty content, nothing is built and an empty array is
            // cached.
            if (text.fontFile != null && text.content != null && text.content.length() != 0)
            {
                pb = new PathBuilder(text.fontSize, text.fontFile.horiXMaxExtent, text.fontFile.vertYMaxExtent);
                pb.cursorY = 0;
                for (int i = 0; i < text.content.length(); i++)
                {
                    char c = text.content.charAt(i);
                    int glyphIndex = text.fontFile.subtable.remapIndex(c);

                    // A '\0' character adds no outline but still ends a glyph in the builder.
                    if (c != '\0')
                    {
                        text.fontFile.visitGlyph(glyphIndex, pb);
                        pds.addAll(Arrays.asList(pb.build()));
                        currentX = pb.cursorX;
                        ff = text.fontFile;
                        int metricIndex = glyphIndex;
                        // Glyphs past the last metric record reuse the last one: with 250 records,
                        // glyph 300 reads record 249.
                        if (glyphIndex >= ff.horiNumberOfHMetrics)
                        {
                            metricIndex = ff.horiNumberOfHMetrics - 1;
                        }
                        // Each record is two 16-bit values, 4 bytes, so record 249 starts at byte
                        // 996. The first value is added to the cursor, and the second is read only
                        // to move past it.
                        ff.hmtx.seek((long) (metricIndex << 2), 0);
                        short lsbd = ff.hmtx.readShort();
                        ff.hmtx.readShort();
                        pb.cursorX = currentX + lsbd;
                    }
                    pb.endGlyph();
                }
            }
            this.cachedTessellation = pds.toArray(new ProfileData[pds.size()]);
            this.dirty = false;
        }
        return cachedTessellation;
    }
}

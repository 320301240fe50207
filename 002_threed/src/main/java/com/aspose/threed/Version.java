/*
 * Holds a major.minor.build triple that can be parsed from a dotted string, compared field by
 * field and printed back in the same form.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Defines version
 */
public class Version implements Serializable , java.lang.Cloneable
{
    private int major;

    private int minor;

    private int build;

    private Version(int major, int minor, int build)
    {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    /**
     * build keeps its default of 0.
     */
    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public Version(String ver) {
        // Null or empty input is rejected. Otherwise up to three dot-separated tokens fill major,
        // minor and build in turn, with 0 as the parse fallback; tokens past the third are ignored
        // and absent parts stay 0.
        if (ver == null || ver.length() == 0)
        {
            throw new IllegalArgumentException("Invalid version");
        }
        else {
            StringTokenizer tokenizer = null;

            // StringTokenizer skips empty tokens, so "1..2" sets major 1 and minor 2.
            tokenizer = new StringTokenizer(ver, ".", false);

            if (tokenizer.hasMoreTokens())
                major = ValueHelpers.parseInt(tokenizer.nextToken(), 0);

            if (tokenizer.hasMoreTokens())
                minor = ValueHelpers.parseInt(tokenizer.nextToken(), 0);

            if (tokenizer.hasMoreTokens())
                build = ValueHelpers.parseInt(tokenizer.nextToken(), 0);

        }

    }

    public int getMajor()
	{
		return major;
	}

	public int getBuild() {
		return build;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Version))
		{
			return false;
		}

		Version version = (Version) obj;


		if (major == version.major && minor == version.minor && build == version.build)
        {
            return true;
        }



        return false;
	}

	@Override
	public Version clone()
	{
		return new Version(major, minor, build);
	}

	@Override
	public int hashCode()
	{
        // Built from the same three fields equals compares, so equal versions hash equally; 1.2.3
        // gives (100 + 2) * 100000 + 3 = 10200003, and large values wrap around the int range.
        return (major * 100 + minor) * 100000 + build;
	}

	@Override
	public String toString() {
		// Always prints three parts, so new Version(1, 2) prints 1.2.0.
		return String.format("%d.%d.%d", major, minor, build);
	}
}

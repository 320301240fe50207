package com.aspose.threed;

/**
 * Abstract entity for profile
 */
public abstract class Profile extends Entity {
    /**
     * Version of current profile data, incremented when key data changes
     */
    int version;

    /**
     * Called whenever key data changes; the counter wraps silently past Integer.MAX_VALUE.
     */
    final void bumpVersion() {
        version++;
    }

    abstract ProfileData[] getEntries();
}

/*
 * Holder pairing a nullable Long key and a name with a list of TargetHolder entries; getEntries
 * returns the live list, so callers add to it directly.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

final class NamedRecord{

    /**
     * The key to retrieve this object.
     */
    private Long key;

    public final Long getKey() {
        return key;
    }

    public final void setKey(Long value) {
        key = value;
    }

    private String name;

    public final String getName() { return name; }

    public final void setName(String value) {
        name = value;
    }

    /**
     * List of entries in this record.
     */
    private List<TargetHolder> entries = new ArrayList<TargetHolder>();

    public final List<TargetHolder> getEntries() {
        return entries;
    }


}

/*
 * Base class mapping sid attributes to the names of the elements that carried them. readSid
 * records the current element's sid, and a repeated sid overwrites the earlier entry. getSidValue
 * returns null for an unknown sid or before any sid is recorded. The map is created on the first
 * sid.
 */
package com.aspose.threed;

import java.util.HashMap;

class SidValueHolder {
    private HashMap<String, String> sidValues;

    public String getSidValue(String sid) {
        String[] resultArray = new String[1];
        if (sidValues == null) {
            return null;
        }
        PathUtils.tryGetValue(sidValues, sid, resultArray);
        return resultArray[0];
    }

    public final void readSid(StreamXmlReader xml) {
        String sid = xml.getAttribute("sid");
        if (sid == null) {
            return;
        }
        this.putSidValue(sid, xml.getName());
    }

    private void putSidValue(String sid, String value) {
        if (sidValues == null) {
            sidValues = new HashMap<>();
        }
        sidValues.put(sid, value);
    }
}

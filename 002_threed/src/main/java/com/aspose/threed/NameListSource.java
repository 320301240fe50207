/*
 * Supplies a list of name strings through getNames.
 */
package com.aspose.threed;

import java.util.ArrayList;

interface NameListSource {
    ArrayList<String> getNames();
}

/*
 * Declares operations on a sequence of byte modules: adding, counting, resetting and stepping
 * through them.
 */
package com.aspose.barcode;

interface BarWriter {
    int getLength();

    int getCount();

    void addModule(byte b);

    void addModules(byte[] bytes);

    void reset();

    byte nextModule();
}

/*
 * Load options tied to the 3DS format, with an array factory that lets generic code create, fill
 * and copy arrays of them.
 */
package com.aspose.threed;

/**
 * Options for loading 3DS files.
 */
public class Discreet3dsLoadOptions extends LoadOptions {
    // Reference factory for Discreet3dsLoadOptions, with the same rules as
    // discreet3dsSaveOptionsFactory.
    static final ArrayFactory<Discreet3dsLoadOptions> discreet3dsLoadOptionsFactory = new ArrayFactory<Discreet3dsLoadOptions>() {
        @Override
        public final Object createArray(int k) {
            return new Discreet3dsLoadOptions[k];
        }

        @Override
        public final Class<Discreet3dsLoadOptions> elementType() {
            return Discreet3dsLoadOptions.class;
        }

        @Override
        public final Object newElement() {
            return new Discreet3dsLoadOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            // The new typed array holds the same option references, not copies; a source element
            // of another type fails the cast.
            Discreet3dsLoadOptions[] discreet3dsLoadOptions = new Discreet3dsLoadOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                discreet3dsLoadOptions[i] = (Discreet3dsLoadOptions) source[i];
            }
            return discreet3dsLoadOptions;
        }
    };

    public Discreet3dsLoadOptions() {
        // The only constructor fixes the format, so each instance targets 3DS.
        super(FileFormat.DISCREET3DS);
    }
}

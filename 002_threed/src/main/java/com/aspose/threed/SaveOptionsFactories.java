package com.aspose.threed;

/**
 * Factories for the save options of the A3DW and HTML5 formats, as IOConfig's option lookups take them.
 */
final class SaveOptionsFactories {
    // createArray returns an all-null A3dwSaveOptions[k], and copyOf copies references, so input
    // and copy share the same options objects.
    static final ArrayFactory<A3dwSaveOptions> A3DW = new ArrayFactory<A3dwSaveOptions>() {
        @Override
        public final Object createArray(int k) {
            // Slots start null. Only newElement creates an A3dwSaveOptions, so code that reads
            // slots straight after createArray must handle null.
            return new A3dwSaveOptions[k];
        }

        @Override
        public final Class<A3dwSaveOptions> elementType() {
            return A3dwSaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new A3dwSaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            // A null source throws NullPointerException here. A zero-length input gives a
            // zero-length A3dwSaveOptions[].
            A3dwSaveOptions[] options = new A3dwSaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                // A wrong element type fails here with ClassCastException. A null element is
                // copied as null.
                options[i] = (A3dwSaveOptions) source[i];
            }
            return options;
        }
    };

    // Reference factory for Html5SaveOptions. newElement constructs a fresh instance on each
    // call.
    static final ArrayFactory<Html5SaveOptions> html5SaveOptionsFactory = new ArrayFactory<Html5SaveOptions>() {
        @Override
        public final Object createArray(int k) {
            return new Html5SaveOptions[k];
        }

        @Override
        public final Class<Html5SaveOptions> elementType() {
            return Html5SaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new Html5SaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Html5SaveOptions[] html5SaveOptions = new Html5SaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                html5SaveOptions[i] = (Html5SaveOptions) source[i];
            }
            return html5SaveOptions;
        }
    };
}

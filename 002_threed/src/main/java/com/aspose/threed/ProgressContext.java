/*
 * COLLADA load options, with a factory that ColladaImporter passes to IOConfig.resolve; the
 * constructor enables animation import and nothing here turns it off.
 */
package com.aspose.threed;

class ProgressContext extends LoadOptions {
    static final ArrayFactory<ProgressContext> progressContextFactory = new ArrayFactory<ProgressContext>() {
        @Override
        public Class<ProgressContext> elementType() {
            return ProgressContext.class;
        }

        @Override
        public Object newElement() {
            return new ProgressContext();
        }
    };

    public ProgressContext() {
        super(FileFormat.COLLADA);
        this.enabled = true;
    }

    private boolean enabled;

    public final boolean shouldImportAnimations() {
        return this.enabled;
    }

}

package com.aspose.threed;

class ProgressContext extends LoadOptions {
    public ProgressContext() {
        super(FileFormat.COLLADA);
        this.enabled = true;
    }

    private boolean enabled;

    public final boolean isEnabled() {
        return this.enabled;
    }

}

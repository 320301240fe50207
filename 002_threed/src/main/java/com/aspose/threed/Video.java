package com.aspose.threed;

/**
 * A video clip of an FBX file (group "Video"), used as a texture source.
 */
class Video extends A3DObject {
    public Video(String name) {
        super(name);
    }
}

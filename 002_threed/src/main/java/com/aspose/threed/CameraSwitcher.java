/*
 * Entity holding the CameraId, CameraName and CameraIndexName values that its FBX serializer reads
 * and writes.
 */
package com.aspose.threed;

class CameraSwitcher extends Entity {
    int cameraId;

    int cameraName = 100;

    String cameraIndexName;

    public CameraSwitcher(String name) {
        super(name);
    }
}

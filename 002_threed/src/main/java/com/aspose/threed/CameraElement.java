/*
 * Reads a camera element into a TechniqueBinding holding perspective or orthographic optics, then
 * turns it into a Camera entity on a scene node. read must run first, because writeNode uses only
 * what read stored in optics. getSidValue answers lookups from the sids recorded on the optics
 * children. If both projections were read, writeNode uses perspective.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

class CameraElement extends ColladaElement implements XmlNodeWriter {
    private TechniqueBinding optics = new TechniqueBinding();

    @Override
    public final String getSidValue(String sid) {
        return optics.getSidValue(sid);
    }

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            if (PathUtils.isEqual(xml.getName(), "optics")) {
                xml.enterChildren();
                while (xml.hasMoreChildren()) {
                    // Each child of optics records its sid, if any, mapped to its element name
                    // before the name is checked, so techniques of any kind can be looked up by
                    // sid.
                    optics.readSid(xml);
                    if (PathUtils.isEqual(xml.getName(), "technique_common")) {
                        xml.enterChildren();
                        while (xml.hasMoreChildren()) {
                            if (PathUtils.isEqual(xml.getName(), "perspective")) {
                                // A fresh object replaces any earlier one, so a repeated
                                // perspective element keeps only the last one's values; Double
                                // fields left unread stay null, and zNear and zFar stay 0.
                                optics.perspective = new PerspectiveOptics();
                                PerspectiveOptics perspectiveOptics = optics.perspective;
                                xml.enterChildren();
                                while (xml.hasMoreChildren()) {
                                    if (PathUtils.isEqual(xml.getName(), "xfov")) {
                                        perspectiveOptics.xFov = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "yfov")) {
                                        perspectiveOptics.yFov = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "aspect_ratio")) {
                                        perspectiveOptics.aspectRatio = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "znear")) {
                                        perspectiveOptics.zNear = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "zfar")) {
                                        perspectiveOptics.zFar = xml.readDouble();
                                    }
                                    // Advancing after every child makes unrecognised elements like
                                    // znear's siblings get skipped.
                                    xml.nextChild();
                                }
                            } else if (PathUtils.isEqual(xml.getName(), "orthographic")) {
                                // As with perspective, a repeated orthographic element discards
                                // the values of the earlier one.
                                optics.orthographic = new RangeValue();
                                RangeValue rangeValue = optics.orthographic;
                                xml.enterChildren();
                                while (xml.hasMoreChildren()) {
                                    if (PathUtils.isEqual(xml.getName(), "xmag")) {
                                        rangeValue.xMag = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "ymag")) {
                                        rangeValue.yMag = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "aspect_ratio")) {
                                        rangeValue.aspectRatio = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "znear")) {
                                        rangeValue.zNear = xml.readDouble();
                                    } else if (PathUtils.isEqual(xml.getName(), "zfar")) {
                                        rangeValue.zFar = xml.readDouble();
                                    }
                                    xml.nextChild();
                                }
                            }
                            // Moves past perspective, orthographic or any other technique_common
                            // child.
                            xml.nextChild();
                        }
                    }
                    xml.nextChild();
                }
            } else if (PathUtils.isEqual(xml.getName(), "imager")) {
                ImagerElement imager = new ImagerElement();
            }
            xml.nextChild();
        }
    }

    @Override
    public final void writeNode(ColladaReader reader, Node node) {
        Camera camera = new Camera(this.name);
        if (this.optics.perspective != null) {
            camera.setProjectionType(ProjectionType.PERSPECTIVE);
            // Aperture mode follows which angles are present: both give HORIZ_AND_VERT with
            // separate X and Y angles, only xfov gives HORIZONTAL, and only yfov gives VERTICAL.
            // In the single-angle cases aspect_ratio is applied when given, e.g. xfov 60 with
            // aspect_ratio 1.5. With neither angle present, the aperture mode is not set here.
            if (this.optics.perspective.xFov != null && this.optics.perspective.yFov != null) {
                camera.setApertureMode(ApertureMode.HORIZ_AND_VERT);
                camera.setFieldOfViewX(this.optics.perspective.xFov);
                camera.setFieldOfViewY(this.optics.perspective.yFov);
            } else if (this.optics.perspective.xFov != null) {
                camera.setApertureMode(ApertureMode.HORIZONTAL);
                camera.setFieldOfView(this.optics.perspective.xFov);
                if (this.optics.perspective.aspectRatio != null) {
                    camera.setAspectRatio(this.optics.perspective.aspectRatio);
                }
            } else if (this.optics.perspective.yFov != null) {
                camera.setApertureMode(ApertureMode.VERTICAL);
                camera.setFieldOfView(this.optics.perspective.yFov);
                if (this.optics.perspective.aspectRatio != null) {
                    camera.setAspectRatio(this.optics.perspective.aspectRatio);
                }
            }
            // zNear and zFar are primitives, so a missing znear or zfar sets that plane to 0.
            camera.setNearPlane(this.optics.perspective.zNear);
            camera.setFarPlane(this.optics.perspective.zFar);
        } else if (this.optics.orthographic != null) {
            camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
            // Only the xmag and ymag values present in the element are written into the vector
            // returned by getMagnification.
            Vector2 v = camera.getMagnification();
            if (this.optics.orthographic.xMag != null) {
                v.x = this.optics.orthographic.xMag;
            }
            if (this.optics.orthographic.yMag != null) {
                v.y = this.optics.orthographic.yMag;
            }
            if (this.optics.orthographic.aspectRatio != null) {
                camera.setAspectRatio(this.optics.orthographic.aspectRatio);
            }
            camera.setNearPlane(this.optics.orthographic.zNear);
            camera.setFarPlane(this.optics.orthographic.zFar);
        }

        // The camera is added to the node through the scene builder even when no optics were read,
        // and then no projection setting is made.
        reader.resolver.addEntity(node, camera);
    }

    public CameraElement() {
    }
}

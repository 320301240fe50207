/*
 * Reads a COLLADA camera element into optics data, then builds a Camera from that data when a node
 * is written. readElement fills optics.perspective or optics.orthographic from technique_common.
 * writeNode uses perspective first, then orthographic, and attaches the resulting camera to the
 * node through the scene reader's geometryElements. resolveName looks names up in the same optics
 * data, so it reflects only what readElement has already read.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import javax.xml.stream.XMLStreamException;

class CameraReader extends ElementReader implements NodeWriter {
    /**
     * Shared between reading and writing. It is created once in the constructor and never
     * reassigned, so it is never null.
     */
    private OpticsData optics;

    public CameraReader() {
        this.optics = new OpticsData();
    }

    @Override
    public final String resolveName(String s) {
        return this.optics.resolve(s);
    }

    @Override
    public final void readElement(ColladaSceneReader reader, XmlElementReader xmlReader) throws XMLStreamException {
        this.id = xmlReader.getAttribute("id");
        // Id and name come from attributes, and the name is passed to the Camera constructor in
        // writeNode.
        this.name = xmlReader.getAttribute("name");
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            if (AsposeUtils.equals(xmlReader.getName(), "optics")) {
                xmlReader.beginChildren();
                while (xmlReader.hasElement()) {
                    // Each optics child is first offered to optics.readChild before the
                    // technique_common check, so the same child can be handled by both.
                    this.optics.readChild(xmlReader);
                    if (AsposeUtils.equals(xmlReader.getName(), "technique_common")) {
                        xmlReader.beginChildren();
                        while (xmlReader.hasElement()) {
                            if (AsposeUtils.equals(xmlReader.getName(), "perspective")) {
                                // A new PerspectiveParams replaces any earlier one, so a second
                                // perspective element discards the values of the first.
                                this.optics.perspective = new PerspectiveParams();
                                PerspectiveParams perspective = this.optics.perspective;
                                xmlReader.beginChildren();
                                while (xmlReader.hasElement()) {
                                    // Children other than these five are ignored.
                                    if (AsposeUtils.equals(xmlReader.getName(), "xfov")) {
                                        perspective.xfov = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "yfov")) {
                                        perspective.yfov = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "aspect_ratio")) {
                                        perspective.aspectRatio = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "znear")) {
                                        perspective.znear = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "zfar")) {
                                        perspective.zfar = xmlReader.readDouble();
                                    }
                                    xmlReader.nextElement();
                                }
                            } else if (AsposeUtils.equals(xmlReader.getName(), "orthographic")) {
                                // Reading orthographic does not clear perspective, and writeNode
                                // prefers perspective when both exist.
                                this.optics.orthographic = new OrthographicParams();
                                OrthographicParams orthographic = this.optics.orthographic;
                                xmlReader.beginChildren();
                                while (xmlReader.hasElement()) {
                                    // Mirrors the perspective loop: only xmag, ymag, aspect_ratio,
                                    // znear and zfar are read, each as a double.
                                    if (AsposeUtils.equals(xmlReader.getName(), "xmag")) {
                                        orthographic.xmag = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "ymag")) {
                                        orthographic.ymag = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "aspect_ratio")) {
                                        orthographic.aspectRatio = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "znear")) {
                                        orthographic.znear = xmlReader.readDouble();
                                    } else if (AsposeUtils.equals(xmlReader.getName(), "zfar")) {
                                        orthographic.zfar = xmlReader.readDouble();
                                    }
                                    xmlReader.nextElement();
                                }
                            }
                            xmlReader.nextElement();
                        }
                    }
                    xmlReader.nextElement();
                }
            } else if (AsposeUtils.equals(xmlReader.getName(), "imager")) {
                // imager data is not used
                new ColladaEmptyElement();
            }
            xmlReader.nextElement();
        }
    }

    @Override
    public final void writeNode(ColladaSceneReader reader, Node node) {
        Camera camera = new Camera(this.name);
        // Perspective wins over orthographic when both were read. With neither, only the name is
        // set from the read data.
        if (this.optics.perspective != null) {
            camera.setProjectionType(ProjectionType.PERSPECTIVE);
            // The aperture mode follows which fields of view are present. Both give HORIZ_AND_VERT
            // with separate X and Y values, only xfov gives HORIZONTAL, and only yfov gives
            // VERTICAL. For example, xfov=45 alone sets mode HORIZONTAL and field of view 45. The
            // aspect ratio is applied only in the single-axis cases.
            if (this.optics.perspective.xfov != null && this.optics.perspective.yfov != null) {
                camera.setApertureMode(ApertureMode.HORIZ_AND_VERT);
                camera.setFieldOfViewX(this.optics.perspective.xfov);
                camera.setFieldOfViewY(this.optics.perspective.yfov);
            } else if (this.optics.perspective.xfov != null) {
                camera.setApertureMode(ApertureMode.HORIZONTAL);
                camera.setFieldOfView(this.optics.perspective.xfov);
                if (this.optics.perspective.aspectRatio != null) {
                    camera.setAspectRatio(this.optics.perspective.aspectRatio);
                }
            } else if (this.optics.perspective.yfov != null) {
                camera.setApertureMode(ApertureMode.VERTICAL);
                camera.setFieldOfView(this.optics.perspective.yfov);
                if (this.optics.perspective.aspectRatio != null) {
                    camera.setAspectRatio(this.optics.perspective.aspectRatio);
                }
            }
            // Near and far planes are set whichever aperture branch was taken.
            camera.setNearPlane(this.optics.perspective.znear);
            camera.setFarPlane(this.optics.perspective.zfar);
        } else if (this.optics.orthographic != null) {
            camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
            // xmag sets U and ymag sets V of the magnification returned by the camera; absent
            // values are not set.
            Vector2 magnification = camera.getMagnification();
            if (this.optics.orthographic.xmag != null) {
                magnification.setU(this.optics.orthographic.xmag);
            }
            if (this.optics.orthographic.ymag != null) {
                magnification.setV(this.optics.orthographic.ymag);
            }
            if (this.optics.orthographic.aspectRatio != null) {
                camera.setAspectRatio(this.optics.orthographic.aspectRatio);
            }
            camera.setNearPlane(this.optics.orthographic.znear);
            camera.setFarPlane(this.optics.orthographic.zfar);
        }
        // The camera is attached to the node even when no projection was read.
        reader.geometryElements.attach(node, camera);
    }
}

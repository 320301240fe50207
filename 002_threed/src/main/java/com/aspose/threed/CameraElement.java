package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

/**
 * Camera library entry: reads the optics into a TechniqueBinding and later turns them into a
 * Camera on a node.
 */
class CameraElement extends ColladaElement implements XmlNodeWriter {
    private TechniqueBinding optics = new TechniqueBinding();

    /**
     * Sid lookups are answered by the optics binding, not by this element's own sid map.
     */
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
                // The nested loops walk optics, then technique_common, then perspective or
                // orthographic; each level's nextChild must pair with that level's enterChildren
                // or the reader loses its place.
                TechniqueBinding optics = this.optics;
                StreamXmlReader reader1 = xml;
                TechniqueBinding techniqueBinding = optics;
                reader1.enterChildren();
                while (reader1.hasMoreChildren()) {
                    // Every optics child is checked for a sid, recording its element name under
                    // that sid.
                    techniqueBinding.readSid(reader1);
                    if (PathUtils.isEqual(reader1.getName(), "technique_common")) {
                        reader1.enterChildren();
                        while (reader1.hasMoreChildren()) {
                            if (PathUtils.isEqual(reader1.getName(), "perspective")) {
                                // A new object replaces any earlier perspective block, so the last
                                // one read wins.
                                techniqueBinding.perspective = new PerspectiveOptics();
                                PerspectiveOptics perspectiveOptics = techniqueBinding.perspective;
                                StreamXmlReader xml1 = reader1;
                                PerspectiveOptics perspectiveOptics2 = perspectiveOptics;
                                xml1.enterChildren();
                                while (xml1.hasMoreChildren()) {
                                    if (PathUtils.isEqual(xml1.getName(), "xfov")) {
                                        // Unlisted children are ignored; znear and zfar stay 0
                                        // when absent.
                                        perspectiveOptics2.xFov = xml1.readDouble();
                                    } else if (PathUtils.isEqual(xml1.getName(), "yfov")) {
                                        perspectiveOptics2.yFov = xml1.readDouble();
                                    } else if (PathUtils.isEqual(xml1.getName(), "aspect_ratio")) {
                                        perspectiveOptics2.aspectRatio = xml1.readDouble();
                                    } else if (PathUtils.isEqual(xml1.getName(), "znear")) {
                                        perspectiveOptics2.zNear = xml1.readDouble();
                                    } else if (PathUtils.isEqual(xml1.getName(), "zfar")) {
                                        perspectiveOptics2.zFar = xml1.readDouble();
                                    }
                                    xml1.nextChild();
                                }
                            } else if (PathUtils.isEqual(reader1.getName(), "orthographic")) {
                                // A new object replaces any earlier orthographic block, so the
                                // last one read wins.
                                techniqueBinding.orthographic = new RangeValue();
                                RangeValue rangeValue = techniqueBinding.orthographic;
                                StreamXmlReader xml2 = reader1;
                                RangeValue rangeValue2 = rangeValue;
                                xml2.enterChildren();
                                while (xml2.hasMoreChildren()) {
                                    if (PathUtils.isEqual(xml2.getName(), "xmag")) {
                                        rangeValue2.xMag = xml2.readDouble();
                                    } else if (PathUtils.isEqual(xml2.getName(), "ymag")) {
                                        rangeValue2.yMag = xml2.readDouble();
                                    } else if (PathUtils.isEqual(xml2.getName(), "aspect_ratio")) {
                                        rangeValue2.aspectRatio = xml2.readDouble();
                                    } else if (PathUtils.isEqual(xml2.getName(), "znear")) {
                                        rangeValue2.zNear = xml2.readDouble();
                                    } else if (PathUtils.isEqual(xml2.getName(), "zfar")) {
                                        rangeValue2.zFar = xml2.readDouble();
                                    }
                                    xml2.nextChild();
                                }
                            }
                            reader1.nextChild();
                        }
                    }
                    reader1.nextChild();
                }
            } else if (PathUtils.isEqual(xml.getName(), "imager")) {
                ImagerElement imager = new ImagerElement();
            }
            xml.nextChild();
        }
    }

    /**
     * Builds a Camera named after this element and attaches it to the node; perspective wins when
     * both blocks were read.
     */
    @Override
    public final void writeNode(ColladaReader reader, Node node) {
        CameraElement _this = this;
        Camera camera = new Camera(_this.name);
        if (_this.optics.perspective != null) {
            camera.setProjectionType(ProjectionType.PERSPECTIVE);
            // Aperture mode follows which fields of view are given: both give HORIZ_AND_VERT, xfov
            // alone HORIZONTAL, yfov alone VERTICAL. Aspect ratio is applied only with a single
            // field of view.
            if (_this.optics.perspective.xFov != null && _this.optics.perspective.yFov != null) {
                camera.setApertureMode(ApertureMode.HORIZ_AND_VERT);
                camera.setFieldOfViewX(_this.optics.perspective.xFov);
                camera.setFieldOfViewY(_this.optics.perspective.yFov);
            } else if (_this.optics.perspective.xFov != null) {
                camera.setApertureMode(ApertureMode.HORIZONTAL);
                camera.setFieldOfView(_this.optics.perspective.xFov);
                if (_this.optics.perspective.aspectRatio != null) {
                    camera.setAspectRatio(_this.optics.perspective.aspectRatio);
                }
            } else if (_this.optics.perspective.yFov != null) {
                camera.setApertureMode(ApertureMode.VERTICAL);
                camera.setFieldOfView(_this.optics.perspective.yFov);
                if (_this.optics.perspective.aspectRatio != null) {
                    camera.setAspectRatio(_this.optics.perspective.aspectRatio);
                }
            }
            // Near and far planes are always copied, so absent values arrive as 0.
            camera.setNearPlane(_this.optics.perspective.zNear);
            camera.setFarPlane(_this.optics.perspective.zFar);
        } else if (_this.optics.orthographic != null) {
            camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
            Vector2 v = camera.getMagnification();
            // Only magnification components that were given are set on the vector from
            // getMagnification.
            if (_this.optics.orthographic.xMag != null) {
                v.x = _this.optics.orthographic.xMag;
            }
            if (_this.optics.orthographic.yMag != null) {
                v.y = _this.optics.orthographic.yMag;
            }
            if (_this.optics.orthographic.aspectRatio != null) {
                camera.setAspectRatio(_this.optics.orthographic.aspectRatio);
            }
            camera.setNearPlane(_this.optics.orthographic.zNear);
            camera.setFarPlane(_this.optics.orthographic.zFar);
        }

        // The camera is added even when no optics block was read, with no projection settings
        // applied.
        reader.resolver.addEntity(node, camera);
    }

    public CameraElement() {
    }
}

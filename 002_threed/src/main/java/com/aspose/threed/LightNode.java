/*
 * Parses a COLLADA light element's technique_common into one holder per light kind, then builds a
 * Light entity on a scene node. Colours go into the holders' vector fields, and attenuation and
 * falloff values go into their nullable Double fields. An absent element therefore stays null and
 * leaves the Light's default in place. getSidValue and writeNode each check the holders in a fixed
 * order and use only the first one that is set.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

class LightNode extends ColladaElement implements XmlNodeWriter {
    public LightNode() {
    }

    /**
     * Checks ambient, directional, point, then spot; with no holder set, the base lookup answers.
     */
    @Override
    public final String getSidValue(String path) {
        if (this.ambient != null) {
            return this.ambient.getSidValue(path);
        }
        if (this.directional != null) {
            return this.directional.getSidValue(path);
        }
        if (this.point != null) {
            return this.point.getSidValue(path);
        }
        if (this.spot != null) {
            return this.spot.getSidValue(path);
        }
        return super.getSidValue(path);
    }

    /**
     * DirectionalLight
     */
    private Scale directional;
    /**
     * SpotLight
     */
    private TransformParams spot;
    /**
     * AmbientLight
     */
    private Translation ambient;
    /**
     * PointLight
     */
    private LookAt point;

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        // Elements are walked by advance into children, hasNext over siblings and next to move on;
        // each nested loop follows this pattern for one level.
        this.id = xml.getAttribute("id");

        this.name = xml.getAttribute("name");
        xml.advance();
        while (xml.hasNext()) {
            if (FileExtensions.equal((Object) xml.getName(), (Object) "technique_common")) {
                xml.advance();

                while (xml.hasNext()) {
                    // Every child of technique_common is passed to readSid before its kind is
                    // checked.
                    this.readSid(xml);
                    if (FileExtensions.equal((Object) xml.getName(), (Object) "ambient")) {
                        // Each kind creates a fresh holder, so a repeated element replaces the
                        // earlier one; ambient keeps only its colour, in translation.
                        this.ambient = new Translation();

                        xml.advance();

                        while (xml.hasNext()) {
                            if (FileExtensions.equal((Object) xml.getName(), (Object) "color")) {
                                // readVector3 fills the holder's existing vector in place.
                                xml.readVector3(this.ambient.translation);
                            }
                            xml.next();
                        }
                    } else if (FileExtensions.equal((Object) xml.getName(), (Object) "directional")) {
                        // A directional light keeps only its colour, in scale.
                        this.directional = new Scale();

                        xml.advance();
                        while (xml.hasNext()) {
                            if (FileExtensions.equal((Object) xml.getName(), (Object) "color")) {
                                xml.readVector3(this.directional.scale);
                            }
                            xml.next();
                        }
                    } else if (FileExtensions.equal((Object) xml.getName(), (Object) "spot")) {
                        this.spot = new TransformParams();
                        // Spot values land in TransformParams: colour in translation, linear
                        // attenuation in time, constant in weight, quadratic in start, falloff
                        // angle in end and falloff exponent in speed; each is read into a
                        // one-element array and copied out.
                        Double[] linearAttenuation = new Double[1];
                        Double[] constantAttenuation = new Double[1];
                        Double[] quadraticAttenuation = new Double[1];
                        Double[] falloffAngle = new Double[1];
                        Double[] falloffExponent = new Double[1];

                        xml.advance();

                        while (xml.hasNext()) {
                            if (FileExtensions.equal((Object) xml.getName(), (Object) "color")) {
                                xml.readVector3(this.spot.translation);
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "linear_attenuation")) {
                                xml.readDoubleObject(linearAttenuation);

                                this.spot.time = linearAttenuation[0];
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "constant_attenuation")) {
                                xml.readDoubleObject(constantAttenuation);

                                this.spot.weight = constantAttenuation[0];
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "quadratic_attenuation")) {
                                xml.readDoubleObject(quadraticAttenuation);

                                this.spot.start = quadraticAttenuation[0];
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "falloff_angle")) {
                                xml.readDoubleObject(falloffAngle);

                                this.spot.end = falloffAngle[0];
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "falloff_exponent")) {
                                xml.readDoubleObject(falloffExponent);
                                this.spot.speed = falloffExponent[0];
                            }
                            xml.next();
                        }
                    } else if (FileExtensions.equal((Object) xml.getName(), (Object) "point")) {
                        // A point light uses LookAt: colour in position, linear attenuation in
                        // pitch, constant in yaw, quadratic in roll.
                        this.point = new LookAt();
                        Double[] linearAttenuation = new Double[1];
                        Double[] constantAttenuation = new Double[1];
                        Double[] quadraticAttenuation = new Double[1];

                        xml.advance();

                        while (xml.hasNext()) {
                            if (FileExtensions.equal((Object) xml.getName(), (Object) "color")) {
                                xml.readVector3(this.point.position);
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "linear_attenuation")) {
                                xml.readDoubleObject(linearAttenuation);

                                this.point.pitch = linearAttenuation[0];
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "constant_attenuation")) {
                                xml.readDoubleObject(constantAttenuation);

                                this.point.yaw = constantAttenuation[0];
                            } else if (FileExtensions.equal((Object) xml.getName(), (Object) "quadratic_attenuation")) {
                                xml.readDoubleObject(quadraticAttenuation);

                                this.point.roll = quadraticAttenuation[0];
                            }
                            xml.next();
                        }
                    }

                    xml.next();
                }
            }
            xml.next();
        }
    }

    @Override
    public final void writeNode(ColladaReader reader, Node node) {
        Light light;
        light = new Light(this.name);
        // Directional wins over point, and point over spot, when several kinds were read; a light
        // with only an ambient holder, or none, gets no type or colour set here.
        if (this.directional != null) {
            light.setLightType(LightType.DIRECTIONAL);
            light.setColor(this.directional.scale);
        } else if (this.point != null) {
            light.setLightType(LightType.POINT);
            light.setColor(this.point.position);
            // Each attenuation is applied only when its element was present, e.g. a point light
            // with only linear_attenuation 0.5 gets linear attenuation 0.5 and keeps the other two
            // defaults.
            if (this.point.pitch != null) {
                light.setLinearAttenuation(this.point.pitch);
            }
            if (this.point.yaw != null) {
                light.setConstantAttenuation(this.point.yaw);
            }
            if (this.point.roll != null) {
                light.setQuadraticAttenuation(this.point.roll);
            }
        } else if (this.spot != null) {
            light.setLightType(LightType.SPOT);
            light.setColor(this.spot.translation);
            if (this.spot.weight != null) {
                light.setConstantAttenuation(this.spot.weight);
            }
            if (this.spot.time != null) {
                light.setLinearAttenuation(this.spot.time);
            }
            if (this.spot.start != null) {
                light.setQuadraticAttenuation(this.spot.start);
            }
            if (this.spot.end != null) {
                // The falloff angle becomes the Light's falloff, while the exponent is stored in
                // the generic FalloffExponent property.
                light.setFalloff(this.spot.end.doubleValue());
            }
            if (this.spot.speed != null) {
                light.getProperties().set("FalloffExponent", this.spot.speed.doubleValue());
            }
        }
        // The Light is attached to the node through the reader's resolver, the same path
        // GeometryInstance uses for materials.
        reader.resolver.addEntity(node, light);
    }

}

package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class NodeReader extends ColladaElement implements XmlNodeWriter
{
    private String sid;
    private String type;
    private TransformBuilder transform;
    private TemplateList<Instance> instances;
    private TemplateList<NodeReader> children;
    Node node;
    
    public NodeReader() {
        this.type = "NODE";
        try {
            this.transform = new TransformBuilder();
            this.instances = new TemplateList<Instance>();
            this.children = new TemplateList<NodeReader>();
        }
        catch (Exception x) {
            throw new RuntimeException(x);
        }
    }
    
    @Override
    public final void read(final ColladaReader reader, final StreamXmlReader xml) throws XMLStreamException {
        final double[][] array;
        final double[][] array2;
        final double[][] array3;
        final double[][] array4;
        final double[][] array5;
        final double[][] array6;
        (array = new double[1][])[0] = null;
        (array2 = new double[1][])[0] = null;
        (array3 = new double[1][])[0] = null;
        (array4 = new double[1][])[0] = null;
        (array5 = new double[1][])[0] = null;
        (array6 = new double[1][])[0] = null;
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        this.sid = xml.getAttribute("sid");
        if (this.sid != null) {
            reader.elements.put(this.sid, this);
        }
        if ((this.type = xml.getAttribute("type")) == null) {
            this.type = "NODE";
        }
        xml.getAttribute("layer");
        this.transform.reset();
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            this.readSid(xml);
            final String g;
            if ("lookat".equals(g = xml.getName())) {
                xml.readDoubleArray(array);
                xml.nextChild();
            }
            else if ("matrix".equals(g)) {
                xml.readDoubleArray(array2);
                if (array2[0] != null && array2[0].length == 16) {
                    this.applyMatrix(new Matrix4(array2[0]).transpose());
                }
                xml.nextChild();
            }
            else {
                if ("rotate".equals(g)) {
                    xml.readDoubleArray(array3);
                    if (array3[0] != null && array3[0].length == 4) {
                        final Quaternion fromAngleAxis = Quaternion.fromAngleAxis(MathUtils.toRadian(array3[0][3]), new Vector3(array3[0][0], array3[0][1], array3[0][2]));
                        final Matrix4 matrix4 = new Matrix4();
                        fromAngleAxis.fillMatrix(matrix4);
                        this.applyMatrix(matrix4);
                    }
                    xml.nextChild();
                    continue;
                }
                if ("scale".equals(g)) {
                    xml.readDoubleArray(array4);
                    if (array4[0] != null && array4[0].length == 3) {
                        this.applyMatrix(TransformMatrices.scale(array4[0][0], array4[0][1], array4[0][2]));
                    }
                }
                else if ("skew".equals(g)) {
                    xml.readDoubleArray(array5);
                }
                else if ("translate".equals(g)) {
                    xml.readDoubleArray(array6);
                    if (array6[0] != null && array6[0].length == 3) {
                        this.applyMatrix(TransformMatrices.translation(array6[0][0], array6[0][1], array6[0][2]));
                    }
                }
                else if ("instance_camera".equals(g)) {
                    final GeometryElement geometryElement;
                    (geometryElement = new GeometryElement()).parse(xml);
                    this.instances.add(geometryElement);
                }
                else if ("instance_light".equals(g)) {
                    final LightInstance lightInstance;
                    (lightInstance = new LightInstance()).parse(xml);
                    this.instances.add(lightInstance);
                }
                else if ("instance_geometry".equals(g)) {
                    final GeometryInstance geometryInstance;
                    (geometryInstance = new GeometryInstance()).parse(xml);
                    this.instances.add(geometryInstance);
                }
                else if ("instance_node".equals(g)) {
                    final NodeInstance nodeInstance;
                    (nodeInstance = new NodeInstance()).parse(xml);
                    this.instances.add(nodeInstance);
                }
                else if ("instance_controller".equals(g)) {
                    final GeometryInstance instanceGeometry;
                    (instanceGeometry = new GeometryInstance()).parse(xml);
                    this.instances.add(instanceGeometry);
                }
                else if ("node".equals(g)) {
                    final NodeReader nodeReader;
                    (nodeReader = reader.readElement(ColladaTypes.nodeReaderFactory, xml)).read(reader, xml);
                    this.children.add(nodeReader);
                }
                xml.nextChild();
            }
        }
    }
    
    public final Node buildNode(final ColladaReader colladaReader, final Node node) {
        final ProgressContext context;
        Cancellation.checkCancelled((context = colladaReader.context).cancellationToken);
        final Node node2 = new Node(this.name);
        this.node = node2;
        colladaReader.resolver.addChild(node, node2);
        node2.getTransform().setTransformMatrix(this.transform.getMatrix());
        NodeReader nodeReader;
        for (int n = this.children.size, i = 0; i < n; ++i) {
            nodeReader = this.children.get(i);
            nodeReader.buildNode(colladaReader, node2);
        }
        return node2;
    }
    
    public final void bindInstances() throws IOException, XMLStreamException {
        for (final Instance instance : this.instances) {
            ProgressContext context;
            Cancellation.checkCancelled((context = this.document.context).cancellationToken);
            final Instance j = instance;
            j.writeNode(this.document, this.node);
        }
        for (int n = this.children.size, i = 0; i < n; ++i) {
            this.children.get(i).bindInstances();
        }
    }
    
    private void applyMatrix(final Matrix4 matrix4) {
        this.transform.compose(matrix4);
    }
    
    @Override
    public final void writeNode(final ColladaReader reader, final Node node) throws IOException, XMLStreamException {
        if (this.node != null) {
            return;
        }
        this.buildNode(this.document, node);
        this.bindInstances();
    }
}

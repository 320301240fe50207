/*
 * Parses a COLLADA node element and later turns it into a scene Node. read collects the node's
 * attributes, composes its transform elements into one matrix, records its instance elements and
 * recursively parses nested node elements as child readers. buildNode then creates the Node tree
 * under a parent, using the composed matrix. bindInstances needs buildNode to have set the node
 * field first; it lets each recorded instance write into that node, then recurses into the
 * children. writeNode chains both steps and does nothing once a node has been built.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class NodeReader extends ColladaElement implements XmlNodeWriter
{
    /**
     * Scoped id; when present, read registers this reader under it in reader.elements.
     */
    private String sid;
    private String type;
    /**
     * Accumulates the applied transform elements in document order; reset at the start of each
     * read.
     */
    private TransformBuilder transform;
    private TemplateList<Instance> instances;
    private TemplateList<NodeReader> children;
    /**
     * Null until buildNode runs; writeNode checks it to build only once, and bindInstances writes
     * instances into it.
     */
    Node node;
    
    /**
     * Type starts as NODE, the same default read falls back to when the type attribute is absent.
     */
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
        // Each single-slot array is an out parameter whose slot 0 receives the values parsed by
        // readDoubleArray; the null checks below cover the case where slot 0 is left null.
        final double[][] lookAtValues;
        final double[][] matrixValues;
        final double[][] rotateValues;
        final double[][] scaleValues;
        final double[][] skewValues;
        final double[][] translateValues;
        (lookAtValues = new double[1][])[0] = null;
        (matrixValues = new double[1][])[0] = null;
        (rotateValues = new double[1][])[0] = null;
        (scaleValues = new double[1][])[0] = null;
        (skewValues = new double[1][])[0] = null;
        (translateValues = new double[1][])[0] = null;
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        this.sid = xml.getAttribute("sid");
        if (this.sid != null) {
            // Lets other elements look this reader up by its sid.
            reader.elements.put(this.sid, this);
        }
        if ((this.type = xml.getAttribute("type")) == null) {
            this.type = "NODE";
        }
        xml.getAttribute("layer");
        // Clears any matrix left from an earlier read so this node's transforms compose from the
        // builder's reset state.
        this.transform.reset();
        xml.enterChildren();
        // lookat, matrix and rotate advance with their own nextChild; every other child, including
        // unrecognised ones, reaches the shared nextChild at the end of the loop.
        while (xml.hasMoreChildren()) {
            this.readSid(xml);
            final String elementName;
            if ("lookat".equals(elementName = xml.getName())) {
                xml.readDoubleArray(lookAtValues);
                xml.nextChild();
            }
            else if ("matrix".equals(elementName)) {
                xml.readDoubleArray(matrixValues);
                // Only a full 4x4 of exactly 16 values is applied, transposed before composing;
                // arrays of any other length change nothing.
                if (matrixValues[0] != null && matrixValues[0].length == 16) {
                    this.applyMatrix(new Matrix4(matrixValues[0]).transpose());
                }
                xml.nextChild();
            }
            else {
                if ("rotate".equals(elementName)) {
                    xml.readDoubleArray(rotateValues);
                    if (rotateValues[0] != null && rotateValues[0].length == 4) {
                        // Values are axis x, y, z followed by an angle in degrees, e.g. 0 0 1 90
                        // becomes a quarter turn (pi/2 radians) about Z, converted to a quaternion
                        // and then to a matrix.
                        final Quaternion fromAngleAxis = Quaternion.fromAngleAxis(MathUtils.toRadian(rotateValues[0][3]), new Vector3(rotateValues[0][0], rotateValues[0][1], rotateValues[0][2]));
                        final Matrix4 matrix4 = new Matrix4();
                        fromAngleAxis.fillMatrix(matrix4);
                        this.applyMatrix(matrix4);
                    }
                    xml.nextChild();
                    continue;
                }
                if ("scale".equals(elementName)) {
                    xml.readDoubleArray(scaleValues);
                    // Applied only with exactly three factors, one per axis.
                    if (scaleValues[0] != null && scaleValues[0].length == 3) {
                        this.applyMatrix(TransformMatrices.scale(scaleValues[0][0], scaleValues[0][1], scaleValues[0][2]));
                    }
                }
                else if ("skew".equals(elementName)) {
                    xml.readDoubleArray(skewValues);
                }
                else if ("translate".equals(elementName)) {
                    xml.readDoubleArray(translateValues);
                    // Applied only with exactly three offsets, e.g. 1 2 3 composes translation(1,
                    // 2, 3).
                    if (translateValues[0] != null && translateValues[0].length == 3) {
                        this.applyMatrix(TransformMatrices.translation(translateValues[0][0], translateValues[0][1], translateValues[0][2]));
                    }
                }
                else if ("instance_camera".equals(elementName)) {
                    // Each instance element is parsed into an Instance and kept until
                    // bindInstances attaches it to the built node.
                    final GeometryElement geometryElement;
                    (geometryElement = new GeometryElement()).parse(xml);
                    this.instances.add(geometryElement);
                }
                else if ("instance_light".equals(elementName)) {
                    final LightInstance lightInstance;
                    (lightInstance = new LightInstance()).parse(xml);
                    this.instances.add(lightInstance);
                }
                else if ("instance_geometry".equals(elementName)) {
                    final GeometryInstance geometryInstance;
                    (geometryInstance = new GeometryInstance()).parse(xml);
                    this.instances.add(geometryInstance);
                }
                else if ("instance_node".equals(elementName)) {
                    final NodeInstance nodeInstance;
                    (nodeInstance = new NodeInstance()).parse(xml);
                    this.instances.add(nodeInstance);
                }
                else if ("instance_controller".equals(elementName)) {
                    final GeometryInstance instanceGeometry;
                    (instanceGeometry = new GeometryInstance()).parse(xml);
                    this.instances.add(instanceGeometry);
                }
                else if ("node".equals(elementName)) {
                    final NodeReader nodeReader;
                    (nodeReader = reader.readElement(ColladaTypes.nodeReaderFactory, xml)).read(reader, xml);
                    this.children.add(nodeReader);
                }
                xml.nextChild();
            }
        }
    }
    
    /**
     * Checks cancellation, creates this node under parent with the composed transform, then builds
     * the child readers depth first with the new node as their parent.
     */
    public final Node buildNode(final ColladaReader colladaReader, final Node parent) {
        final ProgressContext context;
        Cancellation.checkCancelled((context = colladaReader.context).cancellationToken);
        final Node node = new Node(this.name);
        // Stored so bindInstances and writeNode can find the built node.
        this.node = node;
        colladaReader.resolver.addChild(parent, node);
        node.getTransform().setTransformMatrix(this.transform.getMatrix());
        NodeReader nodeReader;
        for (int n = this.children.size, i = 0; i < n; ++i) {
            nodeReader = this.children.get(i);
            nodeReader.buildNode(colladaReader, node);
        }
        return node;
    }
    
    /**
     * Must run after buildNode, because each instance writes into this.node; instances bind before
     * descending into children, with a cancellation check before each one.
     */
    public final void bindInstances() throws IOException, XMLStreamException {
        for (final Instance instance : this.instances) {
            ProgressContext context;
            Cancellation.checkCancelled((context = this.document.context).cancellationToken);
            instance.writeNode(this.document, this.node);
        }
        for (int n = this.children.size, i = 0; i < n; ++i) {
            this.children.get(i).bindInstances();
        }
    }
    
    /**
     * Composes matrix4 into the running transform in the order read calls it, so the element order
     * in the file determines the final matrix.
     */
    private void applyMatrix(final Matrix4 matrix4) {
        this.transform.compose(matrix4);
    }
    
    @Override
    public final void writeNode(final ColladaReader reader, final Node node) throws IOException, XMLStreamException {
        // Repeated calls leave the already built node in place instead of building it again.
        if (this.node != null) {
            return;
        }
        // Builds under the given node first, because bindInstances needs the node that buildNode
        // sets.
        this.buildNode(this.document, node);
        this.bindInstances();
    }
}

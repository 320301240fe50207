/*
 * Reads a COLLADA skin controller, meaning its bind shape matrix, sources, joint inputs and vertex
 * weight arrays, and applies it to a node as a skin deformer. read fills the fields from the XML
 * and must run before apply. apply resolves joint names to built nodes and creates one bone per
 * joint from its inverse bind and bind shape matrices. It then assigns the weights per vertex and
 * attaches the deformer only if every lookup and index succeeds.
 */
package com.aspose.threed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

final class SkinController {
    /**
     * Stays the identity unless a bind_shape_matrix with exactly 16 values is read.
     */
    private Matrix4 bindShapeMatrix = Matrix4.getIdentity();

    /**
     * Keyed by source id, so a repeated id replaces the earlier source.
     */
    private HashMap<String, ColladaSource> sources = new HashMap<String, ColladaSource>();

    private ArrayList<ColladaInput> joints = new ArrayList<ColladaInput>();

    private ArrayList<ColladaInput> weightInputs = new ArrayList<ColladaInput>();

    /**
     * One entry per vertex: how many bone and weight index pairs it has in weightIndices.
     */
    private int[] vertexCounts;

    /**
     * Flat pairs of bone index and weight index, consumed in vertex order.
     */
    private int[] weightIndices;

    public final void read(ColladaReader context, StreamXmlReader cursor) throws XMLStreamException {
        // One-element arrays serve as out parameters for the cursor's array readers.
        double[][] float1 = new double[1][];
        int[][] int1 = new int[1][];
        int[][] int2 = new int[1][];
        cursor.enterElement();
        while (cursor.hasNext()) {
            String name = cursor.getName();
            if ("bind_shape_matrix".equals(name)) {
                cursor.readDoubleArray(float1);
                if (float1[0] != null && float1[0].length == 16) {
                    this.bindShapeMatrix.copyFrom(SkinController.toMatrix(float1[0]));
                }
            }
            else if ("source".equals(name)) {
                ColladaSource source = new ColladaSource();
                source.read(context, cursor);
                this.sources.put(source.id, source);
            } else if ("joints".equals(name)) {
                // Every child of joints is parsed as an input.
                cursor.enterElement();
                while (cursor.hasNext()) {
                    ColladaInput input = new ColladaInput();
                    input.parse(cursor);
                    this.joints.add(input);
                    cursor.next();
                }
            }
            else if ("vertex_weights".equals(name)) {
                cursor.enterElement();
                while (cursor.hasNext()) {
                    String e = cursor.getName();
                    if ("input".equals(e)) {
                        ColladaInput input = new ColladaInput();
                        input.parse(cursor);
                        this.weightInputs.add(input);
                    }
                    else if ("vcount".equals(e)) {
                        cursor.readIntArray(int1);
                        this.vertexCounts = int1[0];
                    }
                    else if ("v".equals(e)) {
                        cursor.readIntArray(int2);
                        this.weightIndices = int2[0];
                    }
                    cursor.next();
                }
            }
            // Advances past each child, whether it was recognized or not.
            cursor.next();
        }
    }

    public final void apply(ColladaReader context, Node node) {
        // The node's transform is set before any check, so it changes even when apply returns
        // early.
        node.getTransform().setTransformMatrix(this.bindShapeMatrix);
        Geometry geometry = node.<Geometry>findEntity(ArrayFactory.geometryFactory);
        if (geometry == null) {
            return;
        }
        SkinDeformer deformer = new SkinDeformer();
        ColladaSource jointSource = ColladaReader.findByName(this.joints, "JOINT", this.sources);
        if (jointSource == null) {
            return;
        }
        ColladaSource weightSource = ColladaReader.findByName(this.weightInputs, "WEIGHT", this.sources);
        // Weights are accepted as primitive or boxed double arrays; any other type stops apply.
        if (weightSource == null || ((weightSource.values instanceof double[] ) == false && (weightSource.values instanceof Double[]) == false)) {
            return;
        }
        double[] weightValues;
        if (weightSource.values instanceof Double[]) {
            Double[] boxedWeights = (Double[])weightSource.values;
            weightValues = new double[boxedWeights.length];
            for (int k = 0; k < boxedWeights.length; k++) {
                weightValues[k] = boxedWeights[k];
            }
        } else {
            weightValues = (double[])weightSource.values;
        }
        ColladaSource invBindSource = ColladaReader.findByName(this.joints, "INV_BIND_MATRIX", this.sources);
        if (invBindSource == null) {
            return;
        }
        double[] invBinds = (double[])invBindSource.values;
        int jointLength = Array.getLength(jointSource.values);
        // Exactly one 16-value inverse bind matrix is needed per joint; 3 joints need 48 values.
        if (jointLength != invBinds.length / 16) {
            return;
        }
        double[] buffer = new double[16];
        String[] jointNames = (String[])jointSource.values;
        Bone[] bones = new Bone[jointNames.length];
        for (int i = 0; i < jointLength; i++) {
            System.arraycopy(invBinds, i << 4, buffer, 0, 16);
            Matrix4 matrix = SkinController.toMatrix(buffer);
            String jointName = jointNames[i];
            ColladaElement[] found = new ColladaElement[1];
            ColladaElement element;
            // A null or empty joint name gives no element, which ends apply below.
            if (jointName != null && jointName.length() != 0) {
                PathUtils.lookup(context.elements, jointName, found);
                element = found[0];
            } else {
                element = null;
            }
            NodeReader joint = ((element instanceof NodeReader) ? ((NodeReader)element) : null);
            if (joint == null) {
                // A joint that does not resolve to a node ends apply here, without attaching the
                // deformer.
                return;
            }
            Bone bone = bones[i] = new Bone(jointNames[i]);
            bone.setNode(joint.node);
            // boneTransform takes the joint node's global transform.
            bone.boneTransform.copyFrom(bone.getNode().evaluateGlobalTransform(true));
            // The bone transform is the affine part of global transform × inverse bind × bind
            // shape matrix.
            bone.setTransform(Matrix4.mul(Matrix4.mul(bone.boneTransform, matrix), this.bindShapeMatrix).getAffine());
            // Joint nodes with no entity get a bone-type skeleton.
            if (bone.getNode().getEntity() == null) {
                Skeleton skeleton = new Skeleton();
                skeleton.setType(SkeletonType.BONE);
                bone.getNode().setEntity(skeleton);
            }
            deformer.getBones().add(bone);
        }
        // Apply the vertex weights
        if (this.vertexCounts == null || this.weightIndices == null) {
            return;
        }
        int off = 0;
        for (int i = 0; i < this.vertexCounts.length; i++) {
            int count = this.vertexCounts[i];
            for (int j = 0; j < count; ++j) {
                // Each pair needs two entries. With 6 entries, off 4 reads entries 4 and 5, while
                // off 5 stops apply.
                if (off < 0 || off + 1 >= this.weightIndices.length) {
                    return;
                }
                int boneIndex = this.weightIndices[off++];
                if (boneIndex >= bones.length || boneIndex < 0) {
                    return;
                }
                int weightIndex = this.weightIndices[off++];
                if (weightIndex >= weightValues.length || weightIndex < 0) {
                    return;
                }
                // The vertex's position in vcount is the control point index whose weight is set
                // on the bone.
                bones[boneIndex].setWeight(i, weightValues[weightIndex]);
            }
        }
        // Attached only after every weight pair has passed its range checks.
        geometry.getDeformers().add(deformer);
    }

    /**
     * Used for the bind shape matrix and for every inverse bind matrix, so both are transposed the
     * same way.
     */
    private static Matrix4 toMatrix(double[] buffer) {
        // COLLADA writes column-vector matrices row by row: the library's matrix is the transpose
        return new Matrix4(buffer).transpose();
    }
}

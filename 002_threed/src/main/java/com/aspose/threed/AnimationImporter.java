/*
 * Builds scene nodes from a parsed COLLADA visual scene, then turns its animations into animation
 * clips whose keyframe sequences are bound to node transform properties. importAnimations resolves
 * the visual scene and builds every top-level node. It binds instances in a second pass, then
 * imports the declared clips; when no clips are declared and the options allow it, it gathers all
 * animations into one default clip. Each channel is resolved to a target element and the sid type
 * of its transform. Matrix, translate, rotate and scale channels are split per axis by addTrack,
 * which skips constant components, and every imported track widens the clip's start and stop to
 * cover its key times.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

final class AnimationImporter {

    private ColladaReader context;

    private Scene scene;

    private ProgressContext options;

    private HashMap<String, KeyframeSequence> params = new HashMap<>();

    private HashMap<String, String> targetParams = new HashMap<>();

    private HashMap<String, String> arrayIdMap = new HashMap<>();

    /**
     * Receives the errors logged for rotation and matrix channels whose target or fields cannot be
     * imported.
     */
    private Logger logger;

    public AnimationImporter(Scene scene, ProgressContext options, ColladaReader context) {
        this.scene = scene;
        this.context = context;
        this.options = options;
        this.logger = Logger.getInstance();
    }

    public final void importAnimations() throws IOException, XMLStreamException {
        // The document has no scene element, so nothing is created, not even asset info.
        if (this.context.scene == null)
        {// No scene 
            return;
        }
        // Resolves the visual scene named by the scene's URL; if it cannot be found, import stops
        // before asset info is applied.
        ColladaNodes root = this.context.<ColladaNodes>resolve(ColladaTypes.colladaNodesFactory, this.context.scene.visualScene.url);
        if (root == null) {
            return;
        }
        if (this.context.asset != null) {
            this.context.asset.applyTo(this.scene.getAssetInfo());
        }

        // Create the nodes in the scene
        for (NodeReader childNode : root.nodes) {
            // Each top-level node is built under the scene root node.
            childNode.buildNode(this.context, this.scene.getRootNode());
        }
        // Runs in its own loop, so instance binding starts only after every top-level node has
        // been built.
        for (NodeReader childNode : root.nodes) {
            childNode.bindInstances();
        }
        if (this.context.animationClips != null && this.context.animationClips.isEmpty() == false) {
            for (ColladaAnimationClip clipElement : this.context.animationClips) {
                // The clip name falls back from the id to the name, then to "AnimationClip".
                AnimationClip clip = this.scene.createAnimationClip(clipElement.id != null ? clipElement.id : (clipElement.name != null ? clipElement.name : "AnimationClip"));
                for (String animationId : clipElement.instanceAnimations) {
                    // Animation ids that do not resolve are skipped without error.
                    Animation track = this.context.<Animation>resolve(ColladaTypes.animationFactory, animationId);
                    if (track != null) {
                        this.importTrack(clip, track);
                    }
                }
            }
        }
        else if (this.options.shouldImportAnimations() && this.context.animations != null && this.context.animations.isEmpty() == false) {
            // Only this branch checks shouldImportAnimations; declared clips above are imported
            // regardless of the option.
            AnimationClip clip = this.scene.createAnimationClip("AnimationClip");
            for (Animation animation : this.context.animations) {
                this.importTrack(clip, animation);
            }
        }
    }
    /**
     * The default fields for translate and scale channels whose path names no component; values
     * are then read as x, y, z triples per key.
     */
    private static String[] AXIS_NAMES = { "X", "Y", "Z" };

    private void importTrack(AnimationClip clip, Animation animation) throws IOException, XMLStreamException {
        // Each top-level animation gets its own animation node named by its id, which nested
        // animations then share.
        this.importTrack(clip, animation, clip.createAnimationNode(animation.id));
    }

    /** Binds the channels of the animation and of the animations nested in it to one node. */
    private void importTrack(AnimationClip clip, Animation animation, AnimationNode node) throws IOException, XMLStreamException {
        // Nested animations bind into the same node, and each recursive call widens the clip range
        // on its own.
        for (Animation nested : animation.animations) {
            this.importTrack(clip, nested, node);
        }
        // Set up bind points
        double maxTime = 0, minTime = -1;
        // minTime starts at -1 to mean that no key time has been seen yet.
        for (Animation.Channel channel : animation.channels) {
            if (channel.targetPath == null) {
                continue;
            }
            // Splits on '(' or '.', so a path such as "translate.x" gives the sid "translate" and
            // the field "x", which is upper-cased to "X" below.
            String[] tokens = channel.targetPath.split("[(.]");
            String targetParam = tokens[0];
            ColladaElement target = this.context.<ColladaElement>resolve(ColladaTypes.colladaElementFactory, channel.targetId);
            if (target == null) {
                continue;
            }
            // The sid's value names the transform type; a target without that sid makes the
            // channel be skipped.
            String type = target.getSidValue(targetParam);
            if (type == null) {
                continue;
            }
            ColladaSource input = ColladaReader.findByName(channel.sampler.inputs, "INPUT", animation.sources);
            if (input == null) {
                continue;
            }
            // Key times are taken as ascending: the last one raises maxTime and the first one
            // lowers minTime. For example, keys {0.5, 1, 2} with minTime still -1 give minTime 0.5
            // and maxTime 2.
            double[] keyframes = (double[])input.values;
            if (keyframes.length != 0) {
                maxTime = Math.max(maxTime, keyframes[keyframes.length - 1]);
                minTime = (minTime < 0 ? keyframes[0] : Math.min(minTime, keyframes[0]));
            }
            ColladaSource output = ColladaReader.findByName(channel.sampler.inputs, "OUTPUT", animation.sources);
            ColladaSource interpolations = ColladaReader.findByName(channel.sampler.inputs, "INTERPOLATION", animation.sources);
            String[] interpolationList = null;
            if (interpolations != null) {
                interpolationList = (String[])interpolations.values;
            }
            String[] fields = null;
            if (tokens.length > 1) {
                fields = new String[] { tokens[1].toUpperCase() };
            }
            // Output values are interleaved per component, key by key.
            double[] values = (double[])output.values;
            // Sid types other than these four are skipped silently.
            if ("matrix".equals(type)) {
                this.addMatrixTrack(node, target, keyframes, values, interpolationList);
            }
            else if ("translate".equals(type)) {
                this.addTranslationTrack(node, target, keyframes, values, interpolationList, fields != null ? fields : AXIS_NAMES);
            }
            else if ("rotate".equals(type)) {
                // Fields go through as they are; addRotationTrack accepts only a rotation without
                // fields.
                this.addRotationTrack(node, target, keyframes, values, interpolationList, fields);
            }
            else if ("scale".equals(type)) {
                this.addScaleTrack(node, target, keyframes, values, interpolationList, fields != null ? fields : AXIS_NAMES);
            }
        }
        // hasRange records whether an earlier track has set a stop. Example: on a clip with stop
        // 0, keys 1..3 give stop 3 and start 1; later keys 0.5..2 keep stop 3 and lower start to
        // 0.5.
        boolean hasRange = clip.getStop() > 0;
        // If every key time is 0 or less, maxTime stays 0 and the stop is left unchanged.
        if (maxTime > 0) {
            clip.setStop(Math.max(clip.getStop(), maxTime));
        }
        if (minTime >= 0) {
            clip.setStart(hasRange ? Math.min(clip.getStart(), minTime) : minTime);
        }
    }

    /**
     * Binds translation keyframes of a node, one sequence per field.
     * @param node
     * @param target
     * @param keyframes
     * @param values
     * @param fields
     */
    private void addTranslationTrack(AnimationNode node, ColladaElement target, double[] keyframes, double[] values, String[] interpolations, String[] fields) {
        // Targets that are not nodes are ignored silently here, while rotation and matrix channels
        // log an error.
        if ((target instanceof NodeReader) == false) {
            return;
        }
        this.addTrack(node, ((NodeReader)target).node.getTransform(), "Translation", fields, keyframes, values, interpolations);
    }

    private void addScaleTrack(AnimationNode node, ColladaElement target, double[] keyframes, double[] values, String[] interpolations, String[] fields) {
        if ((target instanceof NodeReader) == false) {
            return;
        }
        this.addTrack(node, ((NodeReader)target).node.getTransform(), "Scaling", fields, keyframes, values, interpolations);
    }

    private void addRotationTrack(AnimationNode node, ColladaElement target, double[] keyframes, double[] values, String[] interpolations, String[] fields) {
        if ((target instanceof NodeReader) == false) {
            this.logger.error("Rotation animation is only supported on a node object");
            return;
        }
        if (fields != null) {
            this.logger.error("Rotation animation with custom fields is not supported yet, please post a user request in our forum to make it get supported");
            return;
        }
        Node targetNode = ((NodeReader)target).node;
        // Each key uses four values, an axis x, y, z and an angle. Integer division drops any
        // trailing partial key, so 8 values give 2 keys and 6 Euler values.
        double[] eulers = new double[(values.length / 4) * 3];
        int valueIndex = 0;
        int eulerIndex = 0;
        // A single vector is reused for every key, and each iteration overwrites all three of its
        // components.
        Vector3 vector = new Vector3();
        // Each key is an axis (x, y, z) followed by an angle in degrees
        for (int k = 0; k < values.length / 4; k++) {
            vector.x = values[valueIndex++];
            vector.y = values[valueIndex++];
            vector.z = values[valueIndex++];
            double radian = MathUtils.toRadian(values[valueIndex++]);
            Quaternion quaternion = Quaternion.fromAngleAxis(radian, vector);
            // The angle-axis rotation is converted through a quaternion to Euler angles in
            // radians, which are then stored in degrees.
            Vector3 euler = quaternion.eulerAngles();
            eulers[eulerIndex++] = MathUtils.toDegree(euler.x);
            eulers[eulerIndex++] = MathUtils.toDegree(euler.y);
            eulers[eulerIndex++] = MathUtils.toDegree(euler.z);
        }
        // Always binds all three axes; axes that stay constant across keys are dropped by
        // addTrack.
        this.addTrack(node, targetNode.getTransform(), "EulerAngles", AXIS_NAMES, keyframes, eulers, interpolations);
    }

    /**
     * Splits 4x4 matrix keyframes into translation, scaling and Euler angle tracks.
     * @param node
     * @param target
     * @param keyframes
     * @param values
     */
    private void addMatrixTrack(AnimationNode node, ColladaElement target, double[] keyframes, double[] values, String[] interpolations) {
        if ((target instanceof NodeReader) == false) {
            this.logger.error("Matrix animation is only supported on a node object");
            return;
        }
        // The buffer is reused for each key's 16 values; array only sets the key count,
        // values.length / 16.
        double[] buffer = new double[16];
        Matrix4[] array = ArrayFactory.matrix4Factory.newArray(values.length / 16);
        Vector3 vector = new Vector3();
        Vector3 vector2 = new Vector3();
        Quaternion quaternion = new Quaternion();
        double[] translations = new double[array.length * 3];
        double[] scales = new double[array.length * 3];
        double[] eulers = new double[array.length * 3];
        int index = 0;
        for (int k = 0; k < array.length; k++) {
            // k << 4 is k * 16, so key 2 starts at value 32.
            System.arraycopy(values, k << 4, buffer, 0, 16);
            // Keys are transposed in full, as a static <matrix> is.
            Matrix4 matrix = new Matrix4(buffer).transpose();
            // Fills vector with the translation, vector2 with the scaling and quaternion with the
            // rotation of this key.
            matrix.decompose(vector, vector2, quaternion);
            translations[index] = vector.x;
            translations[index + 1] = vector.y;
            translations[index + 2] = vector.z;
            scales[index] = vector2.x;
            scales[index + 1] = vector2.y;
            scales[index + 2] = vector2.z;
            Vector3 euler = quaternion.eulerAngles();
            eulers[index] = MathUtils.toDegree(euler.x);
            eulers[index + 1] = MathUtils.toDegree(euler.y);
            eulers[index + 2] = MathUtils.toDegree(euler.z);
            index += 3;
        }
        Node targetNode = ((NodeReader)target).node;
        // One matrix channel becomes three bind points on the same transform, each keeping only
        // the axes that change.
        this.addTrack(node, targetNode.getTransform(), "Translation", AXIS_NAMES, keyframes, translations, interpolations);
        this.addTrack(node, targetNode.getTransform(), "Scaling", AXIS_NAMES, keyframes, scales, interpolations);
        this.addTrack(node, targetNode.getTransform(), "EulerAngles", AXIS_NAMES, keyframes, eulers, interpolations);
    }

    /**
     * Adds one bind point with a keyframe sequence for every non-constant dimension.
     * @param node
     * @param object
     * @param parameter  Property name, such as "Translation" or "Scaling"
     * @param dimensions Field names, such as "X", "Y", "Z"
     * @param keyframes
     * @param values
     */
    private void addTrack(AnimationNode node, A3DObject object, String parameter, String[] dimensions, double[] keyframes, double[] values, String[] interpolations) {
        // The bind point is created even when every dimension is constant, so it may get no
        // sequence.
        BindPoint point = node.createBindPoint(object, parameter);
        for (int dimension = 0; dimension < dimensions.length; ++dimension) {
            // Values are interleaved with a stride equal to the number of dimensions.
            if (isConstant(values, dimension, dimensions.length)) {
                continue;
            }
            String field = dimensions[dimension];
            // Sequences are named after the property and field, for example "Translation-X".
            KeyframeSequence sequence = new KeyframeSequence(parameter + "-" + field);
            int index = dimension;
            // values must hold keyframes.length * dimensions.length entries. For dimension 1 of
            // three, index runs 1, 4, 7, and so on.
            for (int k = 0; k < keyframes.length; ++k, index += dimensions.length) {
                // Values are narrowed to float, and the interpolation is looked up by key index.
                sequence.add(keyframes[k], (float)values[index], toInterpolation(interpolations, k));
            }
            point.bindKeyframeSequence(field, sequence);
        }
    }


    private static boolean isConstant(double[] keyframes, int index, int step) {
        // count is the number of keys per dimension; with no values the dimension counts as
        // constant and is skipped.
        int count = (keyframes.length / step);
        if (count == 0) {
            return true;
        }
        // Each key is compared with the first one within tolerance. Example: {1, 5, 2, 1, 6, 2}
        // with step 3 and index 1 compares 5 with 5 and then with 6, so the dimension is not
        // constant.
        double value = keyframes[index];
        for (int k = 0; k < count; ++k, index += step) {
            if (ValueHelpers.isApproxEqual(value, keyframes[index]) == false) {
                return false;
            }
        }
        return true;
    }

    private static Interpolation toInterpolation(String[] interpolationMapping, int index) {
        // A missing list or a key beyond it defaults to linear interpolation.
        if (interpolationMapping == null || index < 0 || index >= interpolationMapping.length) {
            return Interpolation.LINEAR;
        }
        String mode = interpolationMapping[index];
        if ("LINEAR".equals(mode)) {
            return Interpolation.LINEAR;
        }
        else if ("BEZIER".equals(mode)) {
            return Interpolation.BEZIER;
        }
        else if ("HERMITE".equals(mode)) {
            // HERMITE maps to the TCB spline and STEP to constant interpolation.
            return Interpolation.TCB_SPLINE;
        }
        else if ("CARDINAL".equals(mode)) {
            return Interpolation.CARDINAL_SPLINE;
        }
        else if ("BSPLINE".equals(mode)) {
            return Interpolation.B_SPLINE;
        }
        else if ("STEP".equals(mode)) {
            return Interpolation.CONSTANT;
        }
        // Interpolation names not listed above fall back to linear.
        return Interpolation.LINEAR;
         
    }
}

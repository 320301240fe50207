/*
 * Serializes a Scene into one COLLADA XML document through an XmlWriter. writeScene first walks
 * the node tree and gives each node, entity, material and texture an XML id through getObjectName,
 * which keeps the two mirror maps objectNames and objectsByName. Each library writer then scans
 * objectsByName for objects of its own type, and every later reference resolves the same id from
 * the cache. While the visual scene is written, writeNode gathers the transform animation bindings
 * into animationBindings, so writeAnimations and writeAnimationClips depend on running after
 * writeVisualScene. The options, logger and maps are instance state filled during a writeScene
 * call.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/// <summary>
/// A Collada exporter
/// </summary>
final class ColladaExporter extends TextureExporter
{
    /**
     * Writes the scene as one COLLADA 1.4.1 document. Every exported object is named first; the
     * libraries are then written from that name map, followed by the visual scene, the animations
     * and the scene reference.
     */
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions saveOptions) throws XMLStreamException
    {
        // The logger receives the warnings and errors for animations that cannot be exported;
        // those cases are logged and skipped rather than thrown.
        this.logger = Logger.getInstance();
        // Turns the generic save options into ColladaSaveOptions. Its transform style decides
        // between matrix and translate/rotate/scale output in both writeTransform and
        // writeAnimations, and its cancellation token is checked during traversal and geometry
        // writing.
        this.options = IOConfig.resolve(ColladaTypes.colladaSaveOptionsFactory, saveOptions);
        // UTF-8 is the fallback when the options name no encoding. The chosen charset is used both
        // for the writer and for the encoding named in the XML declaration, so the two agree.
        Charset enc = saveOptions.resolveEncoding(StandardCharsets.UTF_8);
        // The try-with-resources block closes the writer once the root element is ended, or when
        // any write throws.
        try (XmlWriter writer = new XmlWriter(stream, enc))
        {
            this.options.getIndented();
            writer.writeProcessingInstruction("xml", "version=\"1.0\" encoding=\"" + enc.name() + "\"");
            // COLLADA 1.4.1, whose way the textures are written in: 1.5 has no <surface> and no
            // <sampler2D><source>.
            writer.writeStartElementWithNamespace("COLLADA", "http://www.collada.org/2005/11/COLLADASchema");
            writer.writeAttribute("version", "1.4.1");
            AssetInfo assetInfo = scene.getAssetInfo();
            writer.writeStartElement("asset");
            writer.writeStartElement("contributor");
            writer.writeElement("author", assetInfo.getAuthor());
            writer.writeElement("authoring_tool", assetInfo.getApplicationName());
            writer.writeElement("comments", assetInfo.getComment());
            writer.writeProperty("copyright", assetInfo, "Copyright");
            writer.writeProperty("source_data", assetInfo, "SourceFile");
            writer.writeEndElement();
            // formatDate yields ISO-8601 UTC text, or null when the asset info has no time set.
            writer.writeElement("created", formatDate(assetInfo.getCreationTime()));
            writer.writeElement("modified", formatDate(assetInfo.getModificationTime()));
            writer.writeElement("keywords", assetInfo.getKeywords());
            writer.writeElement("revision", assetInfo.getRevision());
            writer.writeElement("subject", assetInfo.getSubject());
            writer.writeElement("title", assetInfo.getTitle());
            writer.writeStartElement("unit");
            // Double.toString writes the scale factor in Java's own notation, so 0.01 becomes
            // "0.01" while very small values use exponent form, such as "1.0E-4" for 0.0001.
            writer.writeAttribute("meter", Double.toString(assetInfo.getUnitScaleFactor()));
            writer.writeAttribute("name", assetInfo.getUnitName());
            writer.writeEndElement();

            // Without an up vector no up_axis element is written; the switch covers the three axis
            // values and writes nothing for any other.
            if (assetInfo.getUpVector() != null)
            {
                switch (assetInfo.getUpVector())
                {
                    case X_AXIS:
                        writer.writeElement("up_axis", "X_UP");
                        break;
                    case Y_AXIS:
                        writer.writeElement("up_axis", "Y_UP");
                        break;
                    case Z_AXIS:
                        writer.writeElement("up_axis", "Z_UP");
                        break;
                }
            }

            writer.writeEndElement();

            // The visual scene id is taken before any object is named, so no object can claim it.
            objectsByName.put("Scene", scene.rootNode);
            // assign names to all exported objects before writing the libraries
            scene.rootNode.accept(new NodeVisitor() {
                @Override
                public final boolean call(Node child) {
                    // Excluded nodes get no id, and because this branch returns before the loops,
                    // their entities and materials are not named through it.
                    if (child.excluded)
                        return true;

                    if (child != scene.rootNode)
                        getObjectName(child);
                    // Checked once per visited node, so a cancellation during a large scene is
                    // noticed before the next node's objects are named.
                    Cancellation.checkCancelled(options.cancellationToken);
                    // Excluded entities are skipped here and again in writeNode, so they get
                    // neither a library entry nor an instance.
                    for (Entity e : child.getEntities())
                    {
                        if (!e.excluded)
                        {
                            getObjectName(e);
                        }
                    }
                    // Materials and the textures in their slots are named here so that
                    // writeMaterial, writeEffects and writeImages find them in objectsByName; a
                    // null slot is skipped, while a slot's texture is named as given.
                    for (Material m : child.getMaterials())
                    {
                        getObjectName(m);
                        if (m.textureSlots != null)
                        {
                            for (int i = 0; i < m.textureSlots.size(); i++)
                            {
                                TextureSlot slot = m.textureSlots.get(i);
                                if (slot != null)
                                {
                                    getObjectName(slot.texture);
                                }
                            }
                        }
                    }
                    return true;
                }
            });
            // Each library is built by scanning every named object and keeping those of one type,
            // so the element order inside a library follows HashMap iteration over the ids rather
            // than scene order.
            writer.writeStartElement("library_lights");
            for (Map.Entry<String, A3DObject> entry : objectsByName.entrySet())
            {
                Light light =  entry.getValue() instanceof Light ? (Light) entry.getValue() : null;
                if (light != null)
                    writeLight(writer, light, entry.getKey());
            }
            writer.writeEndElement();
            // writeMaterial points each material at "#effect-" plus its id, which matches the ids
            // writeEffects builds from effectIdPrefix in the next call.
            writer.writeStartElement("library_materials");
            for (Map.Entry<String, A3DObject> entry : objectsByName.entrySet())
            {
                Material m = entry.getValue() instanceof Material ? (Material) entry.getValue() : null;
                if (m != null)
                    writeMaterial(writer, m, entry.getKey());
            }
            writer.writeEndElement();
            writeEffects(writer);
            writeCameras(writer);
            // A skin controller's source attribute names the geometry id given in this library, so
            // both use the same cached id.
            writeGeometries(writer);
            writeControllers(writer);
            writeImages(writer);
            // writeVisualScene also fills animationBindings through writeNode, so the two
            // animation libraries have to be written after this element.
            writer.writeStartElement("library_visual_scenes");
            writeVisualScene(writer, scene, "Scene");
            writer.writeEndElement();
            // writeAnimations writes one animation per collected animation node;
            // writeAnimationClips then references those same ids and writes nothing when there
            // were no bindings.
            writeAnimations(writer);
            writeAnimationClips(writer, scene);
            writer.writeStartElement("scene");
            writer.writeStartElement("instance_visual_scene");
            // The URL refers to the id "Scene" reserved before naming and passed to
            // writeVisualScene.
            writer.writeAttribute("url", "#Scene");
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndElement();
        }
    }

    /**
     * Returns a cached id when the object has one. Otherwise it derives an id from the trimmed
     * name: each character after the first that is not a letter, digit, '.', '-' or '_' becomes
     * '-', and a name whose first character is neither a letter nor '_' is rejected. A rejected,
     * empty or already used id falls back to a type prefix plus the lowest free counter. For
     * example "my box" becomes "my-box", while "3d" on a mesh becomes "mesh_1", or "mesh_2" when
     * "mesh_1" is taken.
     */
    private String getObjectName(A3DObject node)
    {
        String[] val = new String[1];
        // The cache makes repeated calls for one object return the same id, which is how
        // instances, channels and bindings written later refer to library entries written earlier.
        if (PathUtils.tryGetValue(objectNames, node, val))
            return val[0];
        String name = node.getName();
        if (name != null)
        {
            // Trimming first means "  box " and "box" compete for the same id.
            name = name.trim();
        }
        if (name != null && name.length() != 0)
        {
            char[] chars = name.toCharArray();
            boolean isValidNC_Name = true;
            String invalidChar = "-";
            // Character.isLetter accepts any Unicode letter, so a first character such as 'é' is
            // kept, while a leading digit or punctuation mark rejects the name.
            if (!Character.isLetter(chars[0]))
            {
                isValidNC_Name = false;
            }
            // An underscore is accepted as first character here even though it is not a letter.
            if (isValidNC_Name || chars[0] == '_')
            {
                for (int i = 1; i < chars.length; i++)
                {
                    char ch = chars[i];
                    if (!Character.isLetterOrDigit(ch) && ch != '.' && ch != '-' && ch != '_')
                    {
                        // Every replaced character becomes '-', so "a b" and "a/b" both map to
                        // "a-b", and whichever is named second falls back to a generated id.
                        chars[i] = invalidChar.charAt(0);
                    }
                }
                name = new String(chars);
            }
            else
                name = null;
        }
        boolean validName = false;
        if (name != null && name.length() != 0)
        {
            validName = true;
        }
        // A name taken by another object is not shared: the first object keeps it and the later
        // one gets a generated id, e.g. a second node called "box" becomes "node_1" if that is
        // still free.
        if (!validName || objectsByName.containsKey(name))
        {
            // Find an alternative name
            String prefix = node instanceof Node ? "node" : node instanceof Light ? "light" : node instanceof Camera ? "camera" : node instanceof IMeshConvertible ? "mesh" : node instanceof Material ? "material" : node instanceof SkinDeformer ? "skin" : "object";
            int counter = 1;
            while (true)
            {
                // The counter restarts at 1 on every call and climbs past taken ids, so generated
                // ids fill gaps: with "light_1" and "light_3" in use, the next unnamed light gets
                // "light_2".
                String candidate = String.format("%s_%d", prefix, counter);
                if (!objectsByName.containsKey(candidate))
                {
                    name = candidate;
                    break;
                }
                counter++;
            }
        }

        // Both maps are updated together so that each object has one id and each id one object;
        // the library writers read objectsByName and references read objectNames.
        objectsByName.put(name, node);
        objectNames.put(node, name);
        return name;
    }

    /**
     * Set anew by each writeScene call and read for the transform style and the cancellation
     * token.
     */
    ColladaSaveOptions options;
    /**
     * Object to id; consulted first by getObjectName so every reference to an object repeats the
     * same id.
     */
    private java.util.HashMap<A3DObject, String> objectNames;
    /**
     * Id to object; holds the reserved "Scene" entry and is the map every library writer scans.
     */
    private java.util.HashMap<String, A3DObject> objectsByName;
    private Logger logger;
    /**
     * Filled by writeNode while the visual scene is written: each animation node maps to the
     * channel bindings of the transforms it animates, and writeAnimations writes one animation
     * element per key.
     */
    private java.util.HashMap<AnimationNode, ArrayList<ColladaExporter.ChannelBinding>> animationBindings;
    /**
     * The same prefix is written literally as "#effect-" in writeMaterial, so changing it here
     * alone would break the links from materials to effects.
     */
    private String effectIdPrefix = "effect-";

    /**
     * Converting to an Instant makes the text UTC ending in Z whatever the calendar's time zone; a
     * null calendar yields null.
     */
    private static String formatDate(Calendar date)
    {
        if (date == null)
        {
            return null;
        }
        return date.toInstant().toString();
    }

    /**
     * All three maps start empty; any exception while creating them is rethrown unchecked.
     */
    public ColladaExporter()
    {
        try
        {
            this.objectNames = new HashMap<A3DObject, String>();
            this.objectsByName = new HashMap<String, A3DObject>();
            this.animationBindings = new HashMap<AnimationNode, ArrayList<ColladaExporter.ChannelBinding>>();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes library_animations with one animation element per animation node collected by
     * writeNode, its id taken from getObjectName. With separate transform elements each binding
     * becomes its own sampler set aimed at sid t, r or s. With the matrix style the translation,
     * rotation and scaling bindings of the node are baked per key into one 4x4 matrix sampler
     * aimed at sid transform. Unsupported cases are logged and skipped.
     */
    private void writeAnimations(XmlWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("library_animations");
        for (Map.Entry<AnimationNode, ArrayList<ColladaExporter.ChannelBinding>> binding : this.animationBindings.entrySet())
        {
            AnimationNode target = binding.getKey();
            ArrayList<ColladaExporter.ChannelBinding> bindings = binding.getValue();
            writer.writeStartElement("animation");
            writer.writeAttribute("id", getObjectName(target));
            bindingLoop:
            for (int i = 0; i < bindings.size(); i++)
            {
                ColladaExporter.ChannelBinding channel = bindings.get(i);
                // Only Node targets are exported; a binding on any other object is warned about
                // and skipped, while the remaining bindings are still written.
                if (!(channel.target instanceof Node))
                {
                    this.logger.warn("Unsupported property animation on object {0}", channel.target);
                    continue;
                }
                else
                {
                    // The sids t, r and s used below are the ones writeTransform puts on the
                    // translate, rotate and scale elements when the transform is animated.
                    if (this.options.getTransformStyle() != ColladaTransformStyle.MATRIX)
                    {
                        String propertyName = channel.property.getName();
                        if ("Translation".equals(propertyName))
                        {
                            // writeChannelAnimations writes one combined vector sampler when all
                            // three axes match, or one sampler per keyed axis.
                            writeChannelAnimations(writer, channel, "t");
                        }
                        else if ("EulerAngles".equals(propertyName))
                        {
                            // Euler keys become angle-axis keys, since the node's rotation is
                            // written as one rotate element with an axis and an angle.
                            writeRotationAnimation(writer, channel);
                        }
                        else if ("Scaling".equals(propertyName))
                        {
                            writeChannelAnimations(writer, channel, "s");
                        }
                        else
                        {
                            this.logger.warn("Unsupported property animation {0} on object {1}", channel.property.getName(), channel.target);
                        }
                    }
                    else
                    {
                        // support matrix transform
                        Node targetNode = bindings.get(0).target instanceof Node ? (Node) bindings.get(0).target : null;
                        // One holder array is reused for every channel lookup below; tryGetValue
                        // overwrites its first slot on success.
                        AnimationChannel[] found = new AnimationChannel[1];
                        AnimationChannel tx = null, ty = null, tz = null;
                        AnimationChannel sx = null, sy = null, sz = null;
                        AnimationChannel rx = null, ry = null, rz = null;
                        // A first binding whose target is not a Node drops to the error at the end
                        // of this branch.
                        if (targetNode != null)
                        {
                            BindPoint T = null;
                            BindPoint S = null;
                            BindPoint R = null;
                            KeyframeSequence refSequence = null;
                            for (i = 0; i < bindings.size(); i++)
                            {
                                // A matrix sampler can only drive one node, so a binding for a
                                // second target abandons the whole animation node and leaves its
                                // animation element empty.
                                if (bindings.get(i).target != targetNode)
                                {
                                    this.logger.error("The animation on {0} is not supported by Aspose.3D collada exporter", bindings.get(0).target);
                                    break bindingLoop;
                                }
                                BindPoint bindPoint = bindings.get(i).bindPoint;
                                String bindingName = bindings.get(i).property.getName();
                                if ("Translation".equals(bindingName))
                                {
                                    T = bindPoint;
                                }
                                else if ("Scaling".equals(bindingName))
                                {
                                    S = bindPoint;
                                }
                                else if ("EulerAngles".equals(bindingName))
                                {
                                    R = bindPoint;
                                }
                                else
                                {
                                    // Properties other than Translation, Scaling and EulerAngles are
                                    // left out of the merge rather than failing it.
                                    continue;
                                }
                                // The first channel with keys sets the reference sequence, and
                                // every other keyed channel must match it key for key because the
                                // merged sampler shares one time input for all sixteen matrix
                                // values. Channels without keys are not compared and later
                                // contribute their default values.
                                for (Map.Entry<String, AnimationChannel> channelPair : bindPoint.channels.entrySet())
                                {
                                    if (channelPair.getValue().getKeyframeSequence() != null)
                                    {
                                        if (refSequence == null)
                                        {
                                            refSequence = channelPair.getValue().getKeyframeSequence();
                                        }
                                        else
                                        {
                                            // for TRSformation, we require all animation curves must have the same
                                            // number of data points, all times are identical
                                            if (!keyframesMatch(refSequence.keyFrameData, channelPair.getValue().getKeyframeSequence().keyFrameData))
                                            {
                                                this.logger.error("Transformation animation contains mismatched animation characteristics, cannot merge them into one matrix animation");
                                                break bindingLoop;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached when no translation, scaling or rotation channel carries
                            // keys.
                            if (refSequence == null)
                            {
                                this.logger.error("The animation contains invalid transformation data, cannot export this animation node");
                                break;
                            }
                            // Each matched channel has exactly frameCount keys, so every channel
                            // fills its component at the same frame positions.
                            int frameCount = refSequence.keyFrameData.size;
                            // The arrays hold x, y and z interleaved per frame: frame 2's y
                            // component sits at index 2 * 3 + 1 = 7.
                            Matrix4[] mats = (Matrix4[]) ArrayFactory.matrix4Factory.createArray(frameCount);
                            double[] pValues = new double[frameCount * 3];
                            double[] sValues = new double[frameCount * 3];
                            double[] rValues = new double[frameCount * 3];

                            // Scale defaults to 1 while translation and rotation keep Java's
                            // default 0, so an axis without a channel stays neutral; without this
                            // loop a missing scale axis would collapse the matrix to zero along
                            // it.
                            for (i = 0; i < sValues.length; i++)
                                sValues[i] = 1.0;
                            if (T != null)
                            {
                                // Channels are looked up by the names "X", "Y" and "Z"; an absent
                                // name leaves that component at its default.
                                if (PathUtils.tryGetValue(T.channels, "X", found))
                                {
                                    tx = found[0];
                                    this.fillChannelValues(pValues, 3, 0, tx);
                                }
                                if (PathUtils.tryGetValue(T.channels, "Y", found))
                                {
                                    ty = found[0];
                                    this.fillChannelValues(pValues, 3, 1, ty);
                                }
                                if (PathUtils.tryGetValue(T.channels, "Z", found))
                                {
                                    tz = found[0];
                                    this.fillChannelValues(pValues, 3, 2, tz);
                                }
                            }
                            if (S != null)
                            {
                                if (PathUtils.tryGetValue(S.channels, "X", found))
                                {
                                    sx = found[0];
                                    this.fillChannelValues(sValues, 3, 0, sx);
                                }
                                if (PathUtils.tryGetValue(S.channels, "Y", found))
                                {
                                    sy = found[0];
                                    this.fillChannelValues(sValues, 3, 1, sy);
                                }
                                if (PathUtils.tryGetValue(S.channels, "Z", found))
                                {
                                    sz = found[0];
                                    this.fillChannelValues(sValues, 3, 2, sz);
                                }
                            }
                            if (R != null)
                            {
                                if (PathUtils.tryGetValue(R.channels, "X", found))
                                {
                                    rx = found[0];
                                    this.fillChannelValues(rValues, 3, 0, rx);
                                }
                                if (PathUtils.tryGetValue(R.channels, "Y", found))
                                {
                                    ry = found[0];
                                    this.fillChannelValues(rValues, 3, 1, ry);
                                }
                                if (PathUtils.tryGetValue(R.channels, "Z", found))
                                {
                                    rz = found[0];
                                    this.fillChannelValues(rValues, 3, 2, rz);
                                }
                            }
                            // Each frame composes translation times rotation times scaling from
                            // the sampled values, with the stored Euler degrees turned into
                            // radians first; frame 0 with translation (1, 2, 3), zero angles and
                            // scale (2, 2, 2) gives translate(1, 2, 3) times scale(2, 2, 2).
                            for (i = 0; i < frameCount; i++)
                            {
                                int idx = i * 3;
                                Matrix4 translation = Matrix4.translate(pValues[idx], pValues[idx + 1], pValues[idx + 2]);
                                Matrix4 scaling = Matrix4.scale(sValues[idx], sValues[idx + 1], sValues[idx + 2]);
                                Matrix4 rotation = Matrix4.rotateFromEuler(MathUtils.toRadian(rValues[idx]), MathUtils.toRadian(rValues[idx + 1]), MathUtils.toRadian(rValues[idx + 2]));
                                // writeMatrix writes a key fully transposed, as writeTransform writes a
                                // static <matrix>.
                                mats[i] = Matrix4.mul(Matrix4.mul(translation, rotation), scaling);
                            }
                            // The sampler id ends in "-transform" and the output is the Matrix4
                            // array, so writeSource writes a float4x4 source with stride 16; the
                            // break that follows ends the binding loop because this one sampler
                            // covers every binding of the node.
                            this.writeSampler(writer, this.getObjectName(bindings.get(0).target) + "-transform", bindings.get(0), "transform", null, "TRANSFORM", 16, refSequence, mats);
                            break;
                        }
                        // Reached only when the first binding's target is not a Node.
                        this.logger.error("The animation on {0} is not supported by Aspose.3D collada exporter", bindings.get(0).target);
                        break;
                    }
                }
            }
            // Closes the animation element even when an error above left it without samplers.
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    /// <summary>
    /// Partial animation clip supports
    /// </summary>
    private void writeAnimationClips(XmlWriter writer, Scene scene) throws XMLStreamException
    {
        // Without any binding no animation ids exist, so the library is omitted even when the
        // scene defines clips.
        if (this.animationBindings.size() == 0)
        {
            return;
        }
        writer.writeStartElement("library_animation_clips");
        for (AnimationClip clip : scene.getAnimationClips())
        {
            writer.writeStartElement("animation_clip");
            // Start is written for every clip; end only when stop is positive, so a clip with stop
            // 0 leaves the end to the reader.
            writer.writeAttribute("start", ValueHelpers.formatDouble(clip.getStart()));
            if (clip.getStop() > 0)
            {
                writer.writeAttribute("end", ValueHelpers.formatDouble(clip.getStop()));
            }
            if (clip.getName() != null && clip.getName().length() != 0)
            {
                writer.writeAttribute("name", clip.getName());
            }
            for (AnimationNode node : clip.getAnimations())
            {
                // Only animation nodes that produced bindings get an instance, and getObjectName
                // returns the id already used by writeAnimations, so the URL resolves.
                if (this.animationBindings.containsKey(node))
                {
                    writer.writeStartElement("instance_animation");
                    writer.writeAttribute("url", "#"+ getObjectName(node));
                    writer.writeEndElement();
                }
            }
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    /// <summary>
    /// Fill the values of one animation channel
    /// </summary>
    private void fillChannelValues(double[] values, int stride, int component, AnimationChannel channel)
    {
        // A channel without keys leaves the target slots untouched, so defaults the caller wrote,
        // such as a scale of 1, remain.
        KeyframeSequence seq = channel.getKeyframeSequence();
        if (seq == null)
        {
            return;
        }
        fillKeyframeValues(values, 3, component, seq);
    }

    /**
     * Copies each key's value into values starting at component and stepping by stride; with 4
     * keys, stride 3 and component 1 the written indices are 1, 4, 7 and 10. The array must hold
     * at least component + stride * (count - 1) + 1 entries.
     */
    private static void fillKeyframeValues(double[] values, int stride, int component, KeyframeSequence seq)
    {
        int count = seq.keyFrameData.size;
        int index = component;
        for (int i = 0; i < count; i++)
        {
            values[index] = seq.keyFrameData.get(i).value;
            index += stride;
        }
    }

    /// <summary>
    /// Write the fbx's euler angle animations as Collada's rotation animation
    /// </summary>
    private void writeRotationAnimation(XmlWriter writer, ColladaExporter.ChannelBinding binding) throws XMLStreamException
    {
        // A missing axis channel comes back as null and is treated like an axis without keys.
        AnimationChannel[] xFound = new AnimationChannel[1];
        PathUtils.tryGetValue(binding.bindPoint.channels, "X", xFound);
        AnimationChannel xAxis = xFound[0];

        AnimationChannel[] yFound = new AnimationChannel[1];
        PathUtils.tryGetValue(binding.bindPoint.channels, "Y", yFound);
        AnimationChannel yAxis = yFound[0];

        AnimationChannel[] zFound = new AnimationChannel[1];
        PathUtils.tryGetValue(binding.bindPoint.channels, "Z", zFound);
        AnimationChannel zAxis = zFound[0];
        AnimationChannel[] validChannels = new AnimationChannel[3];
        int channalCount = 0;
        // Keyed axes are packed into validChannels in X, Y, Z order; since X is tested first,
        // storing it at index 0 after counting keeps the packing consistent.
        if (xAxis != null && xAxis.getKeyframeSequence() != null)
        {
            channalCount++;
            validChannels[0] = xAxis;
        }
        if (yAxis != null && yAxis.getKeyframeSequence() != null)
        {
            validChannels[channalCount++] = yAxis;
        }
        if (zAxis != null && zAxis.getKeyframeSequence() != null)
        {
            validChannels[channalCount++] = zAxis;
        }
        if (channalCount == 0)
        {
            return;
        }
        // Each keyed axis is compared with the one before it; any mismatch logs an error and no
        // rotation animation is written for this binding.
        for (int i = 1; i < channalCount; i++)
        {
            if (!keyframesMatch(validChannels[i - 1].getKeyframeSequence().keyFrameData, validChannels[i].getKeyframeSequence().keyFrameData))
            {
                this.logger.error("Cannot export euler angles on target {0}, the channel {1} and {2} has mismatched data", binding.target, validChannels[i - 1].getName(), validChannels[i].getName());
                return;
            }
        }
        int keyframeCount = validChannels[0].getKeyframeSequence().keyFrameData.size();
        TemplateList<KeyFrameData>[] allAxisByKeyframe = new TemplateList[channalCount];
        for (int i = 0; i < channalCount; i++)
        {
            allAxisByKeyframe[i] = validChannels[i].getKeyframeSequence().keyFrameData;
        }
        double[] angleOut = {0};

        Vector3 axis = new Vector3();
        // the missing axes keep the node's current euler angles
        Vector3 e = MathUtils.toRadian(((Node) binding.target).getTransform().getEulerAngles());

        // Four values per key, the axis x, y, z and the angle in degrees; 5 keys give 20 values,
        // which writeSource reads with stride 4 as X, Y, Z and ANGLE.
        double[] rVec = new double[keyframeCount << 2];
        int index = 0;
        // e carries over between keys, but only keyed axes are overwritten, so an unkeyed axis
        // keeps the node's current angle on every key. With only a Z channel keyed at 90 and zero
        // current angles, e is (0, 0, π/2) and the key becomes axis (0, 0, 1) with angle 90.
        for (int i = 0; i < keyframeCount; i++)
        {
            for (int j = 0; j < channalCount; j++)
            {
                AnimationChannel channel = validChannels[j];
                // Channel values are stored in degrees and become radians here for the quaternion
                // conversion.
                float value = MathUtils.toRadian(allAxisByKeyframe[j].get(i).value);
                if (channel == xAxis)
                {
                    e.x = value;
                }
                else if (channel == yAxis)
                {
                    e.y = value;
                }
                else if (channel == zAxis)
                {
                    e.z = value;
                }
            }
            Quaternion q = Quaternion.fromEulerAngle(e);

            // The angle comes back in radians through angleOut and is stored in degrees, the unit
            // of COLLADA's rotate element.
            q.toAngleAxis(angleOut, axis);
            double angle = (angleOut[0]);
            rVec[index++] = axis.x;
            rVec[index++] = axis.y;
            rVec[index++] = axis.z;
            rVec[index++] = MathUtils.toDegree(angle);
        }
        // Targets sid "r" on the rotate element written by writeTransform, with the first keyed
        // axis supplying the key times and interpolation.
        writeSampler(writer, getObjectName(binding.target) + "-r", binding, "r", null, "ROTATION", 4, validChannels[0].getKeyframeSequence(), rVec);
    }

    /**
     * Called only after all three axes have matching keys, so the X sequence supplies the times
     * for all. Values are x, y, z per key, written with the VALUE output type and stride 3 and
     * aimed at the whole translate or scale element with no component selector.
     */
    private void writeCombinedAnimation(XmlWriter writer, ColladaExporter.ChannelBinding binding, String sidTarget, AnimationChannel xAxis, AnimationChannel yAxis, AnimationChannel zAxis) throws XMLStreamException
    {
        KeyframeSequence seq = xAxis.getKeyframeSequence();
        double[] values = new double[seq.keyFrameData.size * 3];
        fillChannelValues(values, 3, 0, xAxis);
        fillChannelValues(values, 3, 1, yAxis);
        fillChannelValues(values, 3, 2, zAxis);
        writeSampler(writer, getObjectName(binding.target) + "-" + sidTarget, binding, sidTarget, null, "VALUE", 3, seq, values);
    }

    /// <summary>
    /// Check whether the two keyframe sequence match, they have the same number of keyframes and
    /// have identical keyframe settings.
    /// </summary>
    private static boolean keyframesMatch(TemplateList<KeyFrameData> left, TemplateList<KeyFrameData> right)
    {
        // Sequences of different length never match; two empty sequences do.
        if (left.size != right.size)
        {
            return false;
        }
        // Times, weights and tangents are compared within tolerance, while interpolation, step
        // mode, the flags and the data index must be identical; one differing field on any key
        // rejects the pair.
        for (int i = 0; i < left.size; i++)
        {
            KeyFrameData l = left.get(i);
            KeyFrameData r = right.get(i);
            if (!ValueHelpers.isApproxEqual(l.time, r.time))
            {
                return false;
            }
            if (l.interpolation != r.interpolation)
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.weight, r.weight))
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.rightTangentValue, r.rightTangentValue))
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.rightWeight, r.rightWeight))
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.rightTangent, r.rightTangent))
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.leftWeight, r.leftWeight))
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.leftTangent, r.leftTangent))
            {
                return false;
            }
            if (!ValueHelpers.isApproxEqual(l.leftTangentValue, r.leftTangentValue) || l.rightWeighted != r.rightWeighted)
            {
                return false;
            }
            if (l.stepMode != r.stepMode)
            {
                return false;
            }
            if (l.dataIndex != r.dataIndex)
            {
                return false;
            }
            if (l.leftWeighted != r.leftWeighted)
            {
                return false;
            }
            if (l.constant != r.constant)
            {
                return false;
            }
        }
        return true;
    }

    private void writeChannelAnimations(XmlWriter writer, ColladaExporter.ChannelBinding binding, String sidTarget) throws XMLStreamException
    {
        java.util.HashMap<String, AnimationChannel> channels = binding.bindPoint.channels;

        AnimationChannel[] xFound  = new AnimationChannel[1];
        PathUtils.tryGetValue(channels, "X", xFound);
        AnimationChannel xAxis = xFound[0];

        AnimationChannel[] yFound = {null};
        PathUtils.tryGetValue(channels, "Y", yFound);
        AnimationChannel yAxis = yFound[0];

        AnimationChannel[] zFound = {null};
        PathUtils.tryGetValue(channels, "Z", zFound);
        AnimationChannel zAxis = zFound[0];

        boolean xyMatch = false;
        // Combining requires exactly three channels, named X, Y and Z and all keyed; otherwise
        // each axis is written alone.
        if (channels.size() == 3 && xAxis != null && yAxis != null && zAxis != null)
        {
            if (xAxis.getKeyframeSequence() != null && yAxis.getKeyframeSequence() != null && zAxis.getKeyframeSequence() != null)
            {
                xyMatch = keyframesMatch(xAxis.getKeyframeSequence().keyFrameData, yAxis.getKeyframeSequence().keyFrameData);
            }

        }
        // X must match Y and Y must match Z before one vector sampler is written; X and Y keyed at
        // the same four times but Z at three times falls through to per-axis samplers.
        if (xyMatch)
        {
            if (keyframesMatch(yAxis.getKeyframeSequence().keyFrameData, zAxis.getKeyframeSequence().keyFrameData))
            {
                writeCombinedAnimation(writer, binding, sidTarget, xAxis, yAxis, zAxis);
                return;
            }
        }
        // Each keyed channel gets its own sampler with id "<node>-<sid>-<channel>" and target
        // "<node>/<sid>.<channel>", e.g. "box/t.X"; the channel name doubles as member selector
        // and output param name.
        for (Map.Entry<String, AnimationChannel> channelEntry : binding.bindPoint.channels.entrySet())
        {
            AnimationChannel channel = channelEntry.getValue();
            String baseId = getObjectName(binding.target) + "-" + sidTarget;
            KeyframeSequence seq = channel.getKeyframeSequence();
            // Channels without keys produce no sampler.
            if (seq == null)
                continue;
            String channelId = baseId + "-" + channel.getName();
            double[] values = new double[seq.keyFrameData.size];
            fillKeyframeValues(values, 1, 0, seq);
            writeSampler(writer, channelId, binding, sidTarget, channel.getName(), channel.getName(), 1, seq, values);
        }
    }

    /**
     * Writes the three sources a sampler needs, the sampler itself and the channel that binds it
     * to its target. All ids derive from baseId through the suffixes -interpolation, -input,
     * -output and -sampler, so baseId has to be unique within the document. The channel target is
     * the target's id, a slash, the sid and, when sidComponent is set, a dot and that component.
     */
    private void writeSampler(XmlWriter writer, String baseId, ColladaExporter.ChannelBinding binding, String sidTarget, String sidComponent, String outputType, int elementWordSize, KeyframeSequence keyframes, Object outputValues) throws XMLStreamException
    {
        int keys = keyframes.keyFrameData.size();
        String[] outputNames = new String[keys];
        double[] inputValues = new double[keys];
        for (int i = 0; i < keys; i++)
        {
            KeyFrameData k = keyframes.keyFrameData.get(i);
            // Key times form the TIME input, and each key's interpolation is mapped to its COLLADA
            // name: constant keys to STEP, TCB keys to HERMITE, anything unlisted to LINEAR.
            inputValues[i] = (k.time);
            switch (k.interpolation)
            {
                case LINEAR:
                    outputNames[i] = "LINEAR";
                    break;
                case CONSTANT:
                    outputNames[i] = "STEP";
                    break;
                case B_SPLINE:
                    outputNames[i] = "BSPLINE";
                    break;
                case BEZIER:
                    outputNames[i] = "BEZIER";
                    break;
                case CARDINAL_SPLINE:
                    outputNames[i] = "CARDINAL";
                    break;
                case TCB_SPLINE:
                    outputNames[i] = "HERMITE";
                    break;
                default:
                    outputNames[i] = "LINEAR";
                    break;
            }
        }
        String interpolationSrc = baseId + "-interpolation";
        String inputSrc = baseId + "-input";
        String outputSrc = baseId + "-output";
        writeSimpleSource(writer, interpolationSrc, outputNames, "INTERPOLATION");
        writeSimpleSource(writer, inputSrc, inputValues, "TIME");
        // outputValues is passed as Object so writeSource picks the layout from its runtime type:
        // a Matrix4 array for baked transforms, a double array otherwise.
        writeSource(writer, outputSrc, outputValues, outputType, elementWordSize);
        String samplerId = baseId + "-sampler";
        writer.writeStartElement("sampler");
        writer.writeAttribute("id", samplerId);
        writeInput(writer, "INPUT", inputSrc, -1);
        writeInput(writer, "OUTPUT", outputSrc, -1);
        writeInput(writer, "INTERPOLATION", interpolationSrc, -1);
        writer.writeEndElement();
        writer.writeStartElement("channel");
        writer.writeAttribute("source", "#" + samplerId);
        String target = getObjectName(binding.target) + "/" + sidTarget;
        if (sidComponent != null)
            target += "." + sidComponent;
        writer.writeAttribute("target", target);
        writer.writeEndElement();
    }

    /**
     * Cameras are written under their id from the name maps with their own name as the name
     * attribute; orthographic cameras give their magnification, and every other projection is
     * written as perspective with the field of view as xfov.
     */
    private void writeCameras(XmlWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("library_cameras");
        for (Map.Entry<String, A3DObject> entry : objectsByName.entrySet())
        {
            Camera cam =  entry.getValue() instanceof Camera ? (Camera) entry.getValue() : null;
            if (cam != null)
            {
                String id = entry.getKey();
                writer.writeStartElement("camera");
                writer.writeAttribute("id", id);
                writer.writeAttribute("name", cam.getName());
                writer.writeStartElement("optics");
                writer.writeStartElement("technique_common");
                if (cam.projectionType == ProjectionType.ORTHOGRAPHIC)
                {
                    writer.writeStartElement("orthographic");
                    writer.writeDouble("xmag", cam.getMagnification().x);
                    writer.writeDouble("ymag", cam.getMagnification().y);
                    writer.writeDouble("aspect_ratio", cam.getAspectRatio());
                    writer.writeDouble("znear", cam.getNearPlane());
                    writer.writeDouble("zfar", cam.getFarPlane());
                    writer.writeEndElement();
                }
                else
                {
                    // assume it has a perspective projection
                    writer.writeStartElement("perspective");
                    writer.writeDouble("xfov", cam.getFieldOfView());
                    writer.writeDouble("aspect_ratio", cam.getAspectRatio());
                    writer.writeDouble("znear", cam.getNearPlane());
                    writer.writeDouble("zfar", cam.getFarPlane());
                    writer.writeEndElement();
                }
                writer.writeEndElement();
                writer.writeEndElement();
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
    }

    private void writeControllers(XmlWriter writer) throws XMLStreamException
    {
        // Skinned geometries are collected first so that library_controllers is omitted when none
        // exists; a geometry counts as skinned when its first deformer is a SkinDeformer.
        ArrayList<Geometry> controllers = new ArrayList<Geometry>();

        for (Map.Entry<String, A3DObject> entry : objectsByName.entrySet())
        {
            if (!(entry.getValue() instanceof Geometry))
            {
                continue;
            }

            if (hasSkin((Geometry) entry.getValue()))
            {
                controllers.add((Geometry) entry.getValue());
            }
        }

        if (controllers.isEmpty())
        {
            return;
        }

        writer.writeStartElement("library_controllers");

        for (Geometry geometry : controllers)
        {
            writeSkinController(writer, geometry);
        }

        writer.writeEndElement();
    }

    /**
     * Writes one skin controller for the geometry: the bind shape matrix, joint names, inverse
     * bind matrices and, per control point, the list of bone and weight index pairs. The
     * controller id is the skin's own id, which writeInstanceController requests for the same
     * deformer, so the instance URL matches.
     */
    private void writeSkinController(XmlWriter writer, Geometry geometry) throws XMLStreamException
    {
        SkinDeformer skin = getSkinDeformer(geometry);

        // The skin is first named here, taking the "skin" prefix when its own name is unusable.
        String skinId = getObjectName(skin);
        writer.writeStartElement("controller");
        writer.writeAttribute("id", skinId);
        writer.writeStartElement("skin");
        // The source is the geometry's id in library_geometries.
        writer.writeAttribute("source", "#" + getObjectName(geometry));

        // Derived from the local transform matrix of the geometry's parent node, and written
        // transposed by writeMatrix like every matrix in this document.
        Matrix4 bindShapeMatrix = geometry.getParentNode().getTransform().getTransformMatrix();
        bindShapeMatrix.inverse();
        writer.writeStartElement("bind_shape_matrix");
        writeMatrix(writer, bindShapeMatrix);
        writer.writeEndElement();

        String[] jointNames = new String[skin.getBones().size()];

        Matrix4[] inverseBindMatrices = (Matrix4[]) ArrayFactory.matrix4Factory.createArray(skin.getBones().size());
        // The bind shape matrix places the geometry in its parent node's space, the skin's bind space.
        Matrix4 bindSpace = Matrix4.mul(geometry.getParentNode().evaluateGlobalTransform(false), bindShapeMatrix.inverse());

        // Each joint is named by its bone node's id; writeNode writes that id as the node's sid
        // too, which is the name a reader looks up from the Name_array.
        for (int i = 0; i < jointNames.length; i++)
        {
            Bone bone = skin.getBones().get(i);
            jointNames[i] = getObjectName(bone.getNode());
            // The inverse bind matrix is the product of the inverted bone transform and the bind
            // space matrix, in that order.
            inverseBindMatrices[i] = Matrix4.mul(bone.getBoneTransform().inverse(), bindSpace);
        }
        String jointsSrc = skinId + "-joints";
        String weightsSrc = skinId + "-weights";
        String bindPosesSrc = skinId + "-bind_poses";
        writeSimpleSource(writer, jointsSrc, jointNames, "JOINT");
        writeSimpleSource(writer, bindPosesSrc, inverseBindMatrices, "TRANSFORM");

        ComparableList<Double> weights = new ComparableList<Double>();
        // One vcount entry per control point, including points no bone influences, which get 0.
        int[] vcounts = new int[geometry.controlPoints.count]; // vcount has the same element count as position list
        IndexList indices = new IndexList();
        // For control point i each bone j with a positive weight at i adds the pair (j, weight
        // index); a point weighted 0.7 by bone 0 and 0.3 by bone 2 gets vcount 2 and the pairs 0 a
        // 2 b, where a and b are the indices weights.intern returned for 0.7 and 0.3.
        for (int i = 0; i < vcounts.length; i++)
        {
            int boneCount = 0;
            for (int j = 0; j < skin.getBones().size(); j++)
            {
                Bone b = skin.getBones().get(j);
                // A bone stores weights for its first numWeights control points only; later points
                // count as unweighted by it.
                if (i >= b.numWeights)
                    continue;
                double weight = b.weights[i];
                if (weight <= 0.0)
                    continue;
                boneCount++;
                indices.appendInt(j);
                indices.appendInt(weights.intern(weight));
            }
            vcounts[i] = boneCount;
        }
        // The interned list comes back as Object[], is copied into a Double[] and unboxed, so
        // writeSource writes a plain float array for the WEIGHT source.
        Object[] weightValues = weights.toArray();
        writeSimpleSource(writer, weightsSrc, ArrayConverter.toPrimitive(java.util.Arrays.copyOf(weightValues, weightValues.length, Double[].class)), "WEIGHT");
        writer.writeStartElement("joints");
        writeInput(writer, "JOINT", jointsSrc, -1);
        writeInput(writer, "INV_BIND_MATRIX", bindPosesSrc, -1);
        writer.writeEndElement();
        writer.writeStartElement("vertex_weights");
        // JOINT at offset 0 and WEIGHT at offset 1 match the order in which each pair was appended
        // to indices.
        writer.writeAttribute("count", vcounts.length);
        writeInput(writer, "JOINT", jointsSrc, 0);
        writeInput(writer, "WEIGHT", weightsSrc, 1);
        writer.writeStartElement("vcount");
        writer.writeCharacters(ValueHelpers.join(vcounts, " "));
        writer.writeEndElement();
        writer.writeStartElement("v");
        writer.writeCharacters(ValueHelpers.join(indices.toIntArray(), " "));
        writer.writeEndElement();
        writer.writeEndElement();
        // endof vertex_weights
        writer.writeEndElement();
        // endof skin
        writer.writeEndElement();// endof controller
    }

    /**
     * Expects the geometry's first deformer to be a SkinDeformer, which writeNode checks through
     * hasSkin before calling. The skeleton root is the node of the first bone, and each of the
     * node's materials is bound to symbol "mat" plus its position, the naming getMaterialSymbols
     * also gives the sub meshes.
     */
    private void writeInstanceController(XmlWriter writer, Geometry geom, Node node) throws XMLStreamException
    {
        SkinDeformer deformer = (SkinDeformer) geom.deformers.get(0);

        String deformerId = getObjectName(deformer);
        writer.writeStartElement("instance_controller");
        writer.writeAttribute("url", "#" + deformerId);
        if (!deformer.getBones().isEmpty())
        {
            Node root = deformer.getBones().get(0).getNode();
            writer.writeStartElement("skeleton");
            writer.writeCharacters("#" + getObjectName(root));
            writer.writeEndElement();
        }
        if (!node.getMaterials().isEmpty())
        {
            writer.writeStartElement("bind_material");
            writer.writeStartElement("technique_common");
            for (int i = 0; i < node.getMaterials().size(); i++)
            {
                String id = getObjectName(node.getMaterials().get(i));
                writer.writeStartElement("instance_material");
                writer.writeAttribute("symbol", "mat" + i);
                writer.writeAttribute("target", "#" + id);
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    /**
     * Accepts String[], Matrix4[] and double[]/Double[]; any other type throws. The float_array
     * count is the total number of scalars, while the accessor count is the number of elements.
     * For example, 10 rotation keys with elementWordSize 4 give count 40, accessor count 10,
     * stride 4 and the float params X, Y, Z and ANGLE.
     */
    private void writeSource(XmlWriter writer, String id, Object values, String targetName, int elementWordSize) throws XMLStreamException
    {
        // Each branch below sets stride and elementCount for the accessor; only the double branch
        // uses elementWordSize.
        int stride = 1;
        // number of elements read through the accessor
        int elementCount;
        writer.writeStartElement("source");
        writer.writeAttribute("id", id);
        String sourceId = id + "-array";
        String typeOfValue = "float";
        // Strings become a Name_array with one param of type Name named by targetName, written
        // space separated.
        if (values instanceof String[])
        {
            typeOfValue = "Name";
            String[] sary = (String[]) values;
            writer.writeStartElement(typeOfValue + "_array");
            writer.writeAttribute("id", sourceId);
            writer.writeAttribute("count", sary.length);
            elementCount = sary.length;
            for (int i = 0; i < sary.length; i++)
            {
                if (i > 0)
                {
                    writer.writeCharacters(" ");
                }
                writer.writeCharacters(sary[i]);
            }
        }
        else if (values instanceof Matrix4[]) {
            // Matrices count as 16 floats each, so 3 matrices give count 48, accessor count 3 and
            // stride 16, with one float4x4 param named by targetName.
            typeOfValue = "float4x4";
            Matrix4[] fary = (Matrix4[]) values;
            writer.writeStartElement("float_array");
            writer.writeAttribute("id", sourceId);
            writer.writeAttribute("count", fary.length << 4);
            elementCount = fary.length;
            stride = 16;
            for (int i = 0; i < fary.length; i++)
            {
                if (i > 0)
                {
                    writer.writeCharacters(" ");
                }
                Matrix4 mat = fary[i];
                writeMatrix(writer, mat);
            }
        }
        else if(values instanceof double[] || values instanceof Double[]){
            // A Double[] is unboxed first, so both array forms are written the same way.
            double[] fary = values instanceof Double[] ? ArrayConverter.toPrimitive((Double[]) values) : (double[]) values;
            int length = fary.length;
            // With elementWordSize above 1 the accessor reads groups: 12 values with word size 3
            // give count 12, accessor count 4 and stride 3. Integer division drops leftover values
            // from the accessor count.
            if (elementWordSize > 1)
            {
                stride = elementWordSize;
                length = length / elementWordSize;
            }
            writer.writeStartElement("float_array");
            writer.writeAttribute("id", sourceId);
            writer.writeAttribute("count", fary.length);
            elementCount = length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fary.length; i++)
            {
                if (i > 0)
                    sb.append(" ");
                // Each value is narrowed to float before printing, so the text has float
                // precision; 0.1 prints as "0.1".
                sb.append(Float.toString((float) fary[i]));
            }
            writer.writeCharacters(sb.toString());
        }
        else {
            // Any other array type throws, so callers must pass one of the three supported forms.
            throw new UnsupportedOperationException("Unsupported source array type");
        }
        writer.writeEndElement();
        writer.writeStartElement("technique_common");
        writer.writeStartElement("accessor");
        writer.writeAttribute("source", "#" + sourceId);
        writer.writeAttribute("count", elementCount);
        writer.writeAttribute("stride", ValueHelpers.intToString(stride));
        // Readers bind one value to each param, so a float source of stride 3 or 4 gets one float
        // param per component: X, Y, Z, and ANGLE for a rotate.
        String[] paramNames = stride > 1 && "float".equals(typeOfValue) ? java.util.Arrays.copyOf(new String[] {"X", "Y", "Z", "ANGLE"}, stride) : new String[] {targetName};
        for (String paramName : paramNames)
        {
            writer.writeStartElement("param");
            writer.writeAttribute("name", paramName);
            writer.writeAttribute("type", typeOfValue);
            writer.writeEndElement();
        }
        // endof accessor
        writer.writeEndElement();
        // endof technique_common
        writer.writeEndElement();
        // endof source
        writer.writeEndElement();
    }

    /**
     * A word size of -1 keeps stride 1, one value per accessor element.
     */
    private void writeSimpleSource(XmlWriter writer, String id, Object values, String targetName) throws XMLStreamException
    {
        writeSource(writer, id, values, targetName, -1);
    }

    private static void writeMatrix(XmlWriter writer, Matrix4 mat) throws XMLStreamException
    {
        // Writes 16 values transposed from the Matrix4 layout, the same order writeTransform uses
        // for a static matrix element.
        writer.writeCharacters(ValueHelpers.join(mat.transpose().toArray(), " "));
    }

    /**
     * Writes one geometry per named object that converts to a mesh: a position source, one source
     * per supported vertex element, the vertices element and one triangles or polylist element per
     * material used. For each polygon corner the p list holds the control point index followed by
     * one index per vertex element, in the order the elements were registered.
     */
    private void writeGeometries(XmlWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("library_geometries");
        for (Map.Entry<String, A3DObject> entry : this.objectsByName.entrySet())
        {
            IMeshConvertible meshObj =  entry.getValue() instanceof IMeshConvertible ? (IMeshConvertible) entry.getValue() : null;
            if (meshObj == null)
            {
                continue;
            }
            // toMesh is called on each mesh-convertible object, and one that yields null is
            // skipped without a geometry element.
            Mesh mesh = meshObj.toMesh();
            if (mesh == null)
            {
                continue;
            }
            String id = entry.getKey();
            writer.writeStartElement("geometry");
            writer.writeAttribute("id", id);
            writer.writeAttribute("name", mesh.getName());
            writer.writeStartElement("mesh");
            // Cancellation is checked once per geometry before its data is written.
            Cancellation.checkCancelled(options.cancellationToken);
            PointCollector controlPoints = mesh.controlPoints;
            String positionId = id + "-position";
            String positionChannels = "XYZ";
            String positionArrayId = positionId + "-array";
            writer.writeStartElement("source");
            writer.writeAttribute("id", positionId);
            writer.writeAttribute("name", "position");
            int positionStride = positionChannels.length();
            writer.writeStartElement("float_array");
            writer.writeAttribute("id", positionArrayId);
            writer.writeAttribute("count", controlPoints.size() * positionStride);
            // Only x, y and z of each control point are written, three floats per point to match
            // the count attribute.
            writer.writeCharacters(joinVector4s(controlPoints, positionStride));
            writer.writeEndElement();
            writeAccessor(writer, positionArrayId, controlPoints.size(), positionChannels);
            writer.writeEndElement();
            // The two lists stay parallel: the k-th index function produces the index for the
            // input written at offset k + 1.
            ArrayList<Callback<Integer, int[]>> indexProcesses = new ArrayList<Callback<Integer, int[]>>();
            ArrayList<Map.Entry<String, String>> geometryInputHelps = new ArrayList<Map.Entry<String, String>>();
            for (VertexElement e : mesh.vertexElements)
            {
                switch (e.getVertexElementType())
                {
                    case UV:
                        writeVertexElement(writer, e, id, "TEXCOORD", "ST", geometryInputHelps, indexProcesses);
                        break;
                    case NORMAL:
                        writeVertexElement(writer, e, id, "NORMAL", "XYZ", geometryInputHelps, indexProcesses);
                        break;
                    case BINORMAL:
                        writeVertexElement(writer, e, id, "BINORMAL", "XYZ", geometryInputHelps, indexProcesses);
                        break;
                    case TANGENT:
                        writeVertexElement(writer, e, id, "TANGENT", "XYZ", geometryInputHelps, indexProcesses);
                        break;
                    case SPECULAR:
                        writeVertexElement(writer, e, id, "SPECULAR", "RGB", geometryInputHelps, indexProcesses);
                        break;
                    case VERTEX_COLOR:
                        writeVertexElement(writer, e, id, "COLOR", "RGB", geometryInputHelps, indexProcesses);
                        break;
                    // Element types without a case here get no source, no input and no index
                    // function, so the p layout contains only the supported ones.
                    default:
                        continue;
                }
            }
            writer.writeStartElement("vertices");
            writer.writeAttribute("id", id + "-vertices");
            writeInput(writer, "POSITION", id + "-position", -1);
            writer.writeEndElement();
            VertexElementMaterial vem = (VertexElementMaterial) mesh.getElement(VertexElementType.MATERIAL);
            String[] materialSymbols = getMaterialSymbols(vem);
            int[] physicalToLogicalMapping = null;
            // Without a material element every polygon maps to sub mesh 0.
            if (vem == null)
                physicalToLogicalMapping = new int[1];
            else
            {
                Integer[] result = new Integer[1];
                HashMap<Integer, Integer> physicalToLogical = new HashMap<Integer, Integer>();
                int logicalMaterialId = 0;
                int maxPhysicalIndex = 0;
                // Logical ids are given in order of first appearance: indices [2, 0, 2, 5] give 2
                // to 0, 0 to 1 and 5 to 2, in a mapping array of length 6 whose unused slots stay
                // 0.
                for (int i = 0; i < vem.indices.size(); i++)
                {
                    int physicalIndex = vem.indices.values[i];
                    if (PathUtils.tryGetValue(physicalToLogical, physicalIndex, result))
                    {
                        // we already have the mapping for this physical material index
                        continue;
                    }
                    physicalToLogical.put(physicalIndex, logicalMaterialId++);
                    maxPhysicalIndex = physicalIndex > maxPhysicalIndex ? physicalIndex : maxPhysicalIndex;
                }
                physicalToLogicalMapping = new int[maxPhysicalIndex + 1];
                // construct the arrays that maps the physical index to logical index
                for (java.util.Map.Entry<Integer, Integer> entry1 : physicalToLogical.entrySet())
                {
                    physicalToLogicalMapping[entry1.getKey()] = entry1.getValue();
                }
            }
            // Sized by the symbol count, max index + 1, which is at least the number of distinct
            // logical ids.
            CoderState[] subMeshData = new CoderState[materialSymbols.length];
            // The symbol index of each sub mesh, taken from the physical material index.
            int[] materialSymbolIndices = new int[materialSymbols.length];

            int polygonSlot = 0;
            // Reused for every corner as the argument of the index functions: control point index,
            // polygon index and the running corner slot.
            int[] polygonValues = new int[3];
            for (int polygonIndex = 0; polygonIndex < mesh.polygons.size(); polygonIndex++)
            {
                int materialLocalIndex;
                if (vem == null)
                {
                    materialLocalIndex = 0;
                }
                else
                {
                    switch (vem.mappingMode)
                    {
                        case ALL_SAME:
                            // ALL_SAME uses the first index for every polygon; POLYGON reads the
                            // polygon's own entry.
                            materialLocalIndex = vem.indices.size() > 0 ? vem.getIndices().get(0) : 0;
                            break;
                        case POLYGON:
                            materialLocalIndex = polygonIndex < vem.getIndices().size() && polygonIndex >= 0 ? vem.getIndices().get(polygonIndex) : -1;
                            break;
                        default:
                            materialLocalIndex = 0;
                            break;
                    }
                }
                // The physical index picks the material symbol, while the logical index picks the
                // sub mesh slot.
                int materialPhysicalIndex = materialLocalIndex;
                materialLocalIndex = physicalToLogicalMapping[materialLocalIndex];
                CoderState state = subMeshData[materialLocalIndex];
                if (state == null)
                {
                    state = new CoderState();
                    subMeshData[materialLocalIndex] = state;
                    // With one symbol every sub mesh uses "mat0"; with several the symbol follows
                    // the physical index, so physical material 5 becomes "mat5", bound in
                    // writeInstanceGeometry to the node's material at position 5.
                    materialSymbolIndices[materialLocalIndex] = materialSymbols.length > 1 ? materialPhysicalIndex : 0;
                }
                int[] points = mesh.polygons.getPolygon(polygonIndex);

                // One polygon with more than three corners turns the whole sub mesh into a
                // polylist.
                if (points.length > 3)
                {
                    state.valid = false;
                }

                // index counts polygons and becomes the count attribute; currentValues collects
                // the vcount list and previousValues the p list.
                state.index += 1;
                polygonValues[1] = polygonIndex;
                state.currentValues.appendInt(points.length);
                // For a triangle on corners 4, 5 and 6 with one POLYGON_VERTEX direct normal
                // element and corner slot starting at 9, p gains 4 9 5 10 6 11 and vcount gains 3.
                for (int i = 0; i < points.length; i++)
                {
                    int pi = points[i];
                    polygonValues[0] = pi;
                    polygonValues[2] = polygonSlot;
                    state.previousValues.appendInt(pi);
                    for (Callback<Integer, int[]> indexProcess : indexProcesses)
                    {
                        /* Each indexProcess will generate a index for the vertex, the order of the index
                         * should match the attributes' value index
                         */
                        int index = indexProcess.invoke(polygonValues);
                        state.previousValues.appendInt(index);
                    }
                    // The corner slot runs over all polygons of the mesh rather than per sub mesh,
                    // matching how polygon-vertex data is stored.
                    polygonSlot++;
                }
            }
            for (int i = 0; i < subMeshData.length; i++)
            {
                CoderState state = subMeshData[i];
                Cancellation.checkCancelled(options.cancellationToken);
                // Material slots that no polygon used have no state and produce no element.
                if (state == null)
                {
                    continue;
                }
                if (state.valid)
                {
                    writer.writeStartElement("triangles");
                }
                else
                {
                    writer.writeStartElement("polylist");
                }
                writer.writeAttribute("material", materialSymbols[materialSymbolIndices[i]]);
                writer.writeAttribute("count", state.index);
                // VERTEX takes offset 0 and the other inputs follow at 1, 2 and so on, in the
                // order their index functions append values.
                writeInput(writer, "VERTEX", id + "-vertices", 0);
                int index = 1;
                for (java.util.Map.Entry<String, String> geoInput : geometryInputHelps)
                {
                    writeInput(writer, geoInput.getValue(), geoInput.getKey(), index++);
                }
                /* We can't be sure here whether all the vertexElements in the mesh is used by this sub mesh
                 * so we iterate the geometry inputs instead of vertexElements to write the indices, the index list
                 * will be stored in the CoderState class. Each vertex will be decoded into an array containing
                 * [controlPoint index, polygon index, vertexIndex], we need to find out the appropriate value index
                 * according to the mapping mode.
                 */
                if (!state.valid)
                {
                    writer.writeElement("vcount", joinIndices(state.currentValues));
                }
                writer.writeElement("p", joinIndices(state.previousValues));
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndElement();
            // endof geometry
        }
        writer.writeEndElement();
    }

    private static String joinIndices(IndexList indices)
    {
        // Reserves about six characters per index to limit regrowth of the buffer.
        StringBuilder sb = new StringBuilder(indices.size() * 6);
        for (int i = 0; i < indices.size(); i += 1)
        {
            if (i > 0)
            {
                sb.append(" ");
            }
            sb.append(indices.values[i]);
        }
        return sb.toString();
    }

    private void writeVertexElement(XmlWriter writer, VertexElement e, String prefix, String sourceSemantic, String channels, ArrayList<Map.Entry<String, String>> geometrySource, ArrayList<Callback<Integer, int[]>> geometrySemantic) throws XMLStreamException
    {
        // Every handled vertex element type must be a VertexElementFVector, or this cast throws.
        VertexElementFVector element = (VertexElementFVector) e;

        // The id is the geometry id plus the lowercased semantic, e.g. "box-normal" or
        // "box-texcoord".
        String id = prefix + "-" + sourceSemantic.toLowerCase();
        geometrySemantic.add(createIndexFunction(element));
        writeFloatSource(writer, element.data, id, sourceSemantic.toLowerCase(), channels);
        geometrySource.add(KeyValuePair.of(id, sourceSemantic));
    }

    /// <summary>
    /// Create a closure which maps the index from prop.indices(w/o indirect referencing) to the
    /// actual indexing of the specified property index. It guarantees a valid index is returned(
    /// usually 0 if we can't find the appropriate mapping mode or the index is out of bounds)
    /// </summary>
    private Callback<Integer, int[]> createIndexFunction(VertexElementFVector element)
    {
        // A one-element array so the anonymous callbacks can read the chosen slot.
        final int[] selector = {-1};
        /* selector specifies which value in the array should be used to fit
         * the geometry source given a specified mapping mode.
         * [0] is the polygon vertex index (under CONTROL_POINT(ByControllerPoint) mapping mode, the value stored in this array is actually the control point index)
         * [1] is the polygon index
         * [2] is the index in the polygon vertex index array
         */

        switch (element.mappingMode)
        {
            case CONTROL_POINT:
                selector[0] = 0;
                break;
            case ALL_SAME:
                // ALL_SAME with indices returns the first index for every corner; ALL_SAME with
                // direct reference falls through to the callback that returns 0.
                if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT && element.indices.size() > 0)
                {
                    return new Callback() {
                        @Override
                        public final Object invoke(Object n) {
                            return element.indices.values[0];
                        }
                    };
                }
                break;
            case POLYGON:
                selector[0] = 1;
                break;
            case POLYGON_VERTEX:
                selector[0] = 2;
                break;
        }

        if (selector[0] != -1)
        {
            switch (element.referenceMode)
            {
                case DIRECT:
                    return new Callback() {
                        @Override
                        public final Object invoke(Object n) {
                            return ((int[]) n)[selector[0]];
                        }
                    };
                // Indirect reference looks the selected slot up in element.indices: POLYGON
                // mapping with indices [7, 3] yields 3 for polygon 1, and an out of range slot
                // yields 0.
                case INDEX_TO_DIRECT:
                    return new Callback() {
                        @Override
                        public final Object invoke(Object n) {
                            int idx;
                            if ((idx = ((int[]) n)[selector[0]]) >= 0 && idx < element.indices.size())
                            {
                                return element.indices.values[idx];
                            }
                            return 0;
                        }
                    };
            }
        }
        // Any mapping mode not handled above maps every corner to value 0.
        return new Callback() {
            @Override
            public final Object invoke(Object n) {
                return 0;
            }
        };
    }

    /// <summary>
    /// Generate the materials referred in the specified material mapping, generated symbols are like mat0,
    /// mat1, mat2, etc.Null material mapping will return an array containing one item: "mat0", the symbol of the node's first material
    /// </summary>
    private static String[] getMaterialSymbols(VertexElementMaterial vem)
    {
        String defaultMaterialSymbol = "mat0";
        // An absent or empty material element gives the single symbol "mat0".
        if (vem == null || vem.indices.size() == 0)
        {
            return new String[] {defaultMaterialSymbol};
        }
        // find the max index
        int maxIndexInUse = ValueHelpers.maxInRange(vem.indices, 0, vem.indices.size());
        // One symbol per index up to the largest in use, so indices [0, 3] produce mat0 to mat3
        // even though mat1 and mat2 are unused.
        String[] symbols = new String[maxIndexInUse + 1];
        for (int i = 0; i < symbols.length; i++)
        {
            symbols[i] = "mat" + i;
        }
        return symbols;
    }

    /**
     * A negative offset omits the offset attribute, as the vertices, sampler and joints inputs
     * use; shared inputs pass their position within each index group.
     */
    private static void writeInput(XmlWriter writer, String semantic, String source, int offset) throws XMLStreamException
    {
        writer.writeStartElement("input");
        writer.writeAttribute("semantic", semantic);
        writer.writeAttribute("source", "#" + source);
        if (offset >= 0)
        {
            writer.writeAttribute("offset", offset);
        }
        writer.writeEndElement();
    }

    /**
     * Writes the first elementCount components of each vector followed by a space, so the text
     * ends with a trailing space; a count outside 1 to 4 writes only the spaces.
     */
    private String joinVector4s(PointCollector array, int elementCount)
    {
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < array.size(); i++)
        {
            Vector4 v = array.getVector(i);
            switch (elementCount)
            {
                case 1:
                    b.append(v.x);
                    break;
                case 2:
                    b.append(v.x);
                    b.append(" ");
                    b.append(v.y);
                    break;
                case 3:
                    b.append(v.x);
                    b.append(" ");
                    b.append(v.y);
                    b.append(" ");
                    b.append(v.z);
                    break;
                case 4:
                    b.append(v.x);
                    b.append(" ");
                    b.append(v.y);
                    b.append(" ");
                    b.append(v.z);
                    b.append(" ");
                    b.append(v.w);
                    break;
            }

            b.append(" ");
        }

        return b.toString();
    }

    /**
     * Same layout as joinVector4s, for curve data made of FVector4 values.
     */
    private String joinFVector4s(CurveData array, int elementCount)
    {
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < array.size(); i++)
        {
            FVector4 v = array.getVector(i);
            switch (elementCount)
            {
                case 1:
                    b.append(v.x);
                    break;
                case 2:
                    b.append(v.x);
                    b.append(" ");
                    b.append(v.y);
                    break;
                case 3:
                    b.append(v.x);
                    b.append(" ");
                    b.append(v.y);
                    b.append(" ");
                    b.append(v.z);
                    break;
                case 4:
                    b.append(v.x);
                    b.append(" ");
                    b.append(v.y);
                    b.append(" ");
                    b.append(v.z);
                    b.append(" ");
                    b.append(v.w);
                    break;
            }

            b.append(" ");
        }

        return b.toString();
    }

    /**
     * The float_array count is the vector count times the channel count, and the accessor has one
     * param per channel letter; "ST" gives stride 2 with params S and T.
     */
    private void writeFloatSource(XmlWriter writer, CurveData data, String id, String name, String channels) throws XMLStreamException
    {
        String sourceId = id + "-array";
        writer.writeStartElement("source");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", name);
        int channelCount = channels.length();
        writer.writeStartElement("float_array");
        writer.writeAttribute("id", sourceId);
        writer.writeAttribute("count", data.size() * channelCount);
        writer.writeCharacters(joinFVector4s(data, channelCount));
        writer.writeEndElement();
        writeAccessor(writer, sourceId, data.size(), channels);
        writer.writeEndElement();
    }

    /**
     * Each character of channels names one float param, so the string's length is the stride.
     */
    private static void writeAccessor(XmlWriter writer, String id, int count, String channels) throws XMLStreamException
    {
        writer.writeStartElement("technique_common");
        writer.writeStartElement("accessor");
        writer.writeAttribute("source", "#" + id);
        writer.writeAttribute("count", count);
        writer.writeAttribute("stride", channels.length());
        for (int i = 0; i < channels.length(); i++)
        {

            writer.writeStartElement("param");
            writer.writeAttribute("name", Character.toString(channels.charAt(i)));
            writer.writeAttribute("type", "float");
            writer.writeEndElement();
        }
        writer.writeEndElement();
        writer.writeEndElement();
    }

    /**
     * Each texture's image takes the texture's id, the value writeEffect puts in a surface's
     * init_from; only a Texture with a non-empty file name gets an init_from of its own.
     */
    private void writeImages(XmlWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("library_images");
        for (Map.Entry<String, A3DObject> entry : this.objectsByName.entrySet())
        {
            TextureBase tex = entry.getValue() instanceof TextureBase ? (TextureBase) entry.getValue() : null;
            if (tex != null)
            {
                String value = entry.getKey();
                writer.writeStartElement("image");
                // The image id should be the same with texture id
                writer.writeAttribute("id", value);
                writer.writeAttribute("name", tex.getName());

                Texture texture = tex instanceof Texture ? (Texture) tex : null;
                if (texture != null)
                {
                    String url = texture.getFileName();
                    if (url != null && url.length() != 0)
                    {
                        writer.writeElement("init_from", url);
                    }
                }
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
    }

    private void writeEffects(XmlWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("library_effects");
        for (Map.Entry<String, A3DObject> entry : this.objectsByName.entrySet())
        {
            Material m = entry.getValue() instanceof Material ? (Material) entry.getValue() : null;
            if (m != null)
            {
                // Lambert materials, Phong ones included since writeEffect handles PhongMaterial
                // as a LambertMaterial, get a full effect; any other material gets an empty effect
                // element so its instance_effect URL still resolves.
                if (m instanceof LambertMaterial)
                {
                    writeEffect(writer, (LambertMaterial) m, this.effectIdPrefix + entry.getKey());
                }
                else
                {
                    String meid = this.effectIdPrefix + entry.getKey();
                    writer.writeStartElement("effect");
                    writer.writeAttribute("id", meid);
                    writer.writeEndElement();
                }
            }
        }
        writer.writeEndElement();
    }

    /**
     * Writes the profile_COMMON effect for a material: one surface and one sampler2D newparam per
     * texture slot, then a technique whose shading element lists emission, ambient, diffuse,
     * specular, shininess, reflective, reflectivity, transparent and transparency in that order.
     */
    private void writeEffect(XmlWriter writer, LambertMaterial m, String id) throws XMLStreamException
    {
        writer.writeStartElement("effect");
        writer.writeAttribute("id", id);
        writer.writeStartElement("profile_COMMON");
        if (m.textureSlots != null)
        {
            for (int i = 0; i < m.textureSlots.size(); i++)
            {
                TextureSlot slot = m.textureSlots.get(i);
                if (slot != null)
                {
                    writer.writeStartElement("newparam");
                    // The sids follow the slot name, so slot DiffuseColor yields
                    // DiffuseColor-surface and DiffuseColor-sampler; writeColorParam refers to
                    // "<property>-sampler", so a texture reaches a color only when its slot name
                    // equals that property name.
                    writer.writeAttribute("sid", String.format("%s-surface", slot.slotName));
                    writer.writeStartElement("surface");
                    writer.writeAttribute("type", "2D");
                    // init_from names the image id from writeImages, which is the texture's own
                    // id.
                    writer.writeElement("init_from", getObjectName(slot.texture));
                    writer.writeEndElement();
                    writer.writeEndElement();
                    writer.writeStartElement("newparam");
                    writer.writeAttribute("sid", String.format("%s-sampler", slot.slotName));
                    String surfaceSid = String.format("%s-surface", slot.slotName);
                    TextureBase texture = slot.texture;
                    writer.writeStartElement("sampler2D");
                    writer.writeElement("source", surfaceSid);
                    writer.writeElement("wrap_s", wrapModeName(texture.getWrapModeU()));
                    writer.writeElement("wrap_t", wrapModeName(texture.getWrapModeV()));
                    writer.writeElement("minfilter", filterName(texture.getMinFilter()));
                    writer.writeElement("magfilter", filterName(texture.getMagFilter()));
                    writer.writeElement("mipfilter", filterName(texture.getMipFilter()));
                    writer.writeEndElement();
                    writer.writeEndElement();
                }
            }
        }
        writer.writeStartElement("technique");
        writer.writeAttribute("sid", "COMMON");
        String shadingMode = "lambert";
        // Phong materials write blinn when their shading model is "blinn" in any case and phong
        // otherwise; other Lambert materials write lambert.
        if (m instanceof PhongMaterial)
        {
            if ("blinn".equalsIgnoreCase(m.shadingModel))
            {
                shadingMode = "blinn";
            }
            else
            {
                shadingMode = "phong";
            }
        }
        writer.writeStartElement(shadingMode);
        writeColorParam(writer, m, "emission", "EmissiveColor", m.getEmissiveColor());
        writeColorParam(writer, m, "ambient", "AmbientColor", m.getAmbientColor());
        writeColorParam(writer, m, "diffuse", "DiffuseColor", m.getDiffuseColor());
        if (m instanceof PhongMaterial)
        {
            PhongMaterial pm = (PhongMaterial) m;
            writeColorParam(writer, m, "specular", "SpecularColor", pm.getSpecularColor());
            writeFloatParam(writer, "shininess", pm.getShininess());
        }

        String key = "ReflectiveColor";
        Property property = null;
        // Reflective color is written only when the property holds a Vector3; reflectivity accepts
        // a Double or a Float value, and any other type is left out.
        if ((property = m.getProperties().findProperty(key)) != null)
        {
            if (property.getValue() instanceof Vector3)
            {
                writeColorParam(writer, m, "reflective", key, Struct.byVal((Vector3) property.getValue()));
            }
        }
        key = "Reflectivity";
        if ((property = m.getProperties().findProperty(key)) != null)
        {
            if (property.getValue() instanceof Double)
            {
                writeFloatParam(writer, "reflectivity", (Double) property.getValue());
            }

            if (property.getValue() instanceof Float)
            {
                writeFloatParam(writer, "reflectivity", (Float) property.getValue());
            }
        }
        writeColorParam(writer, m, "transparent", "TransparentColor", m.getTransparentColor());
        writeFloatParam(writer, "transparency", m.getTransparency());
        writer.writeEndElement();
        writer.writeEndElement();

        // endof technique
        writer.writeEndElement();
        // endof profile_COMMON
        writer.writeEndElement();
        // endof effect
    }

    private static String wrapModeName(WrapMode mode)
    {
        // Modes not listed yield null.
        switch (mode)
        {
            case BORDER:
                return "BORDER";
            case CLAMP:
                return "CLAMP";
            case MIRROR:
                return "MIRROR";
            case MIRROR_ONCE:
                return "MIRROR_ONCE";
            case WRAP:
                return "WRAP";
        }
        return null;
    }

    private static String filterName(TextureFilter filter)
    {
        // POINT filtering is written as NEAREST; any value not listed yields null.
        switch (filter)
        {
            case NONE:
                return "NONE";
            case POINT:
                return "NEAREST";
            case LINEAR:
                return "LINEAR";
            case ANISOTROPIC:
                return "ANISOTROPIC";
        }
        return null;
    }

    private static void writeFloatParam(XmlWriter writer, String slot, double value) throws XMLStreamException {
        writer.writeStartElement(slot);
        writer.writeDouble("float", value);
        writer.writeEndElement();
    }

    private static void writeColorParam(XmlWriter writer, LambertMaterial m, String slot, String taregt, Vector3 value) throws XMLStreamException
    {
        // A texture bound under the property name replaces the color with a reference to
        // "<property>-sampler" on texcoord "uv0"; otherwise the color is written with an alpha of
        // 1 appended as a fourth value.
        TextureBase texture = m.getTexture(taregt);
        writer.writeStartElement(slot);
        if (texture == null)
        {
            String colorValue = ValueHelpers.formatVector(value , " ") + " 1";
            writer.writeElement("color", colorValue);
        }
        else
        {
            writer.writeStartElement("texture");
            writer.writeAttribute("texture", taregt + "-sampler");
            writer.writeAttribute("texcoord", "uv0");
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    private void writeVisualScene(XmlWriter writer, Scene scene, String id) throws XMLStreamException
    {
        writer.writeStartElement("visual_scene");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", scene.getName());
        // The root node itself gets no node element; only its children that are not excluded are
        // written, each recursively.
        for (Node n : scene.rootNode.getChildNodes())
        {
            if (!n.excluded)
                writeNode(writer, n);
        }
        writer.writeEndElement();
    }

    private void writeNode(XmlWriter writer, Node n) throws XMLStreamException
    {
        Cancellation.checkCancelled(options.cancellationToken);
        // Holder for the lookups into animationBindings, reused for every bind point of this node.
        ArrayList<ChannelBinding>[] existing = new ArrayList[1];
        writer.writeStartElement("node");
        String nodeId = getObjectName(n);
        writer.writeAttribute("id", nodeId);
        // The sid repeats the id, so animation targets and skin joint names built from the id also
        // resolve as sids.
        writer.writeAttribute("sid", nodeId);
        writer.writeAttribute("name", n.getName());
        Entity e = n.getEntity();
        // Only the node's main entity decides the JOINT type.
        if (e instanceof Skeleton)
        {
            writer.writeAttribute("type", "JOINT");
        }
        else
            writer.writeAttribute("type", "NODE");

        writeTransform(writer, n.getTransform());

        for (Entity e2 : n.getEntities())
        {
            if (e2.excluded)
                continue;
            if (e2 instanceof Camera)
            {
                writeInstance(writer, "instance_camera", e2);
            }
            else if (e2 instanceof Light)
            {
                writeInstance(writer, "instance_light", e2);
            }
            else if (e2 instanceof IMeshConvertible)
            {
                // A geometry whose first deformer is a skin is instanced through its controller;
                // any other mesh-convertible entity is instanced as plain geometry.
                if (hasSkin(e2))
                {
                    writeInstanceController(writer, (Geometry) e2, n);
                }
                else
                {
                    writeInstanceGeometry(writer, (IMeshConvertible) e2, n);
                }
            }
        }

        for (Node child : n.getChildNodes())
        {
            if (!child.excluded)
                writeNode(writer, child);
        }
        writer.writeEndElement();
        // Bindings are collected after the children have been written, grouped by the animation
        // node that owns each bind point, and each records this node, the bind point and the
        // transform property.
        if (n.getTransform().hasProperties())
        {
            for (Property p : n.getTransform().getProperties())
            {
                if (p.bindPoints == null)
                {
                    continue;
                }
                for (BindPoint bindpoint : p.bindPoints)
                {
                    AnimationNode target = bindpoint.owner;
                    ArrayList<ColladaExporter.ChannelBinding> bindings;
                    if (!PathUtils.tryGetValue(this.animationBindings, target, existing))
                    {
                        bindings = new ArrayList<ColladaExporter.ChannelBinding>();
                        this.animationBindings.put(target, bindings);
                    }
                    else
                    {
                        bindings = existing[0];
                    }
                    bindings.add(new ColladaExporter.ChannelBinding(n, bindpoint, p));
                }
            }
        }
    }

    private static SkinDeformer getSkinDeformer(Entity e) {
        if (!(e instanceof Geometry))
            return null;
         Geometry g = (Geometry) e;
         // Only the first deformer is considered; a skin in a later position is not found.
         if (g.deformers.size() > 0 && g.deformers.get(0) instanceof SkinDeformer)
            return (SkinDeformer) g.deformers.get(0);
        return null;
    }

    private boolean hasSkin(Entity e)
    {
        SkinDeformer deformer = getSkinDeformer(e);
        return deformer != null;
    }

    private void writeInstance(XmlWriter writer, String type, A3DObject obj) throws XMLStreamException {
        String url = getObjectName(obj);
        writer.writeStartElement(type);
        writer.writeAttribute("url", "#" + url);
        writer.writeEndElement();
    }

    private void writeInstanceGeometry(XmlWriter writer, IMeshConvertible e, Node node) throws XMLStreamException
    {
        // The geometry id is the entity's own id, the same one writeGeometries used for its
        // geometry element.
        String url = getObjectName((A3DObject) e);
        writer.writeStartElement("instance_geometry");
        writer.writeAttribute("url", "#" + url);
        if (!node.getMaterials().isEmpty())
        {
            writer.writeStartElement("bind_material");
            writer.writeStartElement("technique_common");
            // Material i of the node binds symbol "mat" + i, matching the symbols of the
            // geometry's sub meshes.
            for (int i = 0; i < node.getMaterials().size(); i++)
            {
                String id = getObjectName(node.getMaterials().get(i));
                writer.writeStartElement("instance_material");
                writer.writeAttribute("symbol", "mat" + i);
                writer.writeAttribute("target", "#" + id);
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    /**
     * True only when the named property exists and has at least one bind point.
     */
    private static boolean hasAnimatedProperty(A3DObject owner, String name)
    {
        Property p = owner.findProperty(name);
        if (p != null && p.bindPoints != null)
        {
            if (!p.bindPoints.isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    private void writeTransform(XmlWriter writer, Transform tfm) throws XMLStreamException
    {
        /* When any transform property is animated, the transform elements get a sid
         * so the animation element inside <library_animation> will be bound to this transform element
         */
        boolean animateRotation = hasAnimatedProperty(tfm, "EulerAngles");
        boolean animateScale = hasAnimatedProperty(tfm, "Scaling");
        boolean animateTranslation = hasAnimatedProperty(tfm, "Translation");
        boolean animateTransform = animateRotation || animateScale || animateTranslation;
        double[] angleOut = new double[1];
        if (this.options.getTransformStyle() == ColladaTransformStyle.MATRIX)
        {
            // The matrix style writes one matrix element, whose sid "transform" is what the baked
            // matrix samplers in writeAnimations target.
            String valueStr = ValueHelpers.join(tfm.getTransformMatrix().transpose().toArray(), " ");
            writer.writeStartElement("matrix");
            if (animateTransform)
            {
                writer.writeAttribute("sid", "transform");
            }
            writer.writeCharacters(valueStr);
            writer.writeEndElement();
            return;
        }
        // Translate, rotate and scale are written in this order, each when it is animated or differs
        // from zero, identity or one: COLLADA applies them in document order, so the translation
        // comes first. When any of the three properties is animated, every element written gets its
        // sid, so the keys reach their target.
        if (animateTranslation || Vector3.op_ne(tfm.getTranslation(), Vector3.getZero()))
        {
            writer.writeStartElement("translate");
            if (animateTransform)
            {
                writer.writeAttribute("sid", "t");
            }
            writer.writeCharacters(ValueHelpers.formatVector(tfm.getTranslation(), " "));
            writer.writeEndElement();
        }
        Quaternion rot = tfm.getRotation();
        // Rotation is written as axis and angle in degrees, the layout writeRotationAnimation uses
        // for its keys; an identity rotation is left out when it is not animated.
        if (animateRotation || Quaternion.op_ne(rot, Quaternion.IDENTITY))
        {
            Vector3 axis = new Vector3();
            rot.toAngleAxis(angleOut, axis);
            double radians = (angleOut[0]);
            double angle = MathUtils.toDegree(radians);
            String value = String.format("%s %s", ValueHelpers.formatVector( axis,  " " ), ValueHelpers.doubleToString(angle));
            writer.writeStartElement("rotate");
            if (animateTransform)
            {
                writer.writeAttribute("sid", "r");
            }
            writer.writeCharacters(value);
            writer.writeEndElement();
        }
        if (animateScale || Vector3.op_ne(tfm.getScaling(), Vector3.getOne()))
        {
            writer.writeStartElement("scale");
            if (animateTransform)
            {
                writer.writeAttribute("sid", "s");
            }
            writer.writeCharacters(ValueHelpers.formatVector( tfm.getScaling(), " "));
            writer.writeEndElement();
        }
    }

    private static void writeLight(XmlWriter writer, Light light, String id) throws XMLStreamException
    {
        writer.writeStartElement("light");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", light.getName());
        writer.writeStartElement("technique_common");
        // Spot lights write falloff_angle from the falloff value, directional lights carry only a
        // color, and every other light type is written as a point light with attenuation.
        switch (light.getLightType())
        {
            case SPOT:
                writer.writeStartElement("spot");
                writer.writeVector("color", light.getColor());
                writer.writeDouble("constant_attenuation", light.getConstantAttenuation());
                writer.writeDouble("linear_attenuation", light.getLinearAttenuation());
                writer.writeDouble("quadratic_attenuation", light.getQuadraticAttenuation());
                writer.writeDouble("falloff_angle", light.getFalloff());
                writer.writeEndElement();
                break;
            case DIRECTIONAL:
                writer.writeStartElement("directional");
                writer.writeVector("color", light.getColor());
                writer.writeEndElement();
                break;
            default:
                writer.writeStartElement("point");
                writer.writeVector("color", light.getColor());
                writer.writeDouble("constant_attenuation", light.getConstantAttenuation());
                writer.writeDouble("linear_attenuation", light.getLinearAttenuation());
                writer.writeDouble("quadratic_attenuation", light.getQuadraticAttenuation());
                writer.writeEndElement();
                break;
        }
        writer.writeEndElement();
        writer.writeEndElement();
    }

    private static void writeMaterial(XmlWriter writer, Material m, String id) throws XMLStreamException {
        writer.writeStartElement("material");
        writer.writeAttribute("id", id);
        writer.writeAttribute("name", m.getName());
        writer.writeStartElement("instance_effect");
        // This literal must stay in step with effectIdPrefix, which writeEffects uses to build the
        // effect ids.
        writer.writeAttribute("url", "#effect-" + id);
        writer.writeEndElement();
        writer.writeEndElement();
    }

    /**
     * Used to bind fbx animations to collada animations and hold the necessary binding data to export this
     * animation channel.
     */
    static final class ChannelBinding
    {
        /**
         * Pairs an animated object with one of its animation bind points and the property that
         * bind point drives; writeAnimations picks the sid from the property name and reads the X,
         * Y and Z channels from the bind point.
         */
        public ChannelBinding(A3DObject target, BindPoint bindPoint, Property property)
        {
            this.target = target;
            this.bindPoint = bindPoint;
            this.property = property;
        }

        public A3DObject target;
        public BindPoint bindPoint;
        public Property property;
    }
}

/*
 * Models a glTF animation as a list of channels and a list of samplers. A channel names a sampler
 * by its index in this animation's samplers list, and has a target holding a node index and a
 * property path. A sampler pairs input and output accessor indices with an interpolation name that
 * starts as LINEAR. Each type reads itself from a parsed JSON map in loadFields and writes itself
 * in writeTo, and the nested objects are built through GltfFactories.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class Gltf2Animation extends GltfObject {
	static class AnimationChannel extends GltfObject {
		/**
		 * Refers to the node by index, not by reference; the index stays null when the JSON gives
		 * none.
		 */
		static class AnimationChannelTarget extends GltfObject {
			/**
			 The index of the node to animate.
			*/
			private Integer __node = null;

			public final Integer getNode()
			{
				return __node;
			}

			public final void setNode(Integer value)
			{
				__node = value;
			}
			/**
			 The name of the node's property to animate.
			*/
			private String path;

			public final String getPath()
			{
				return path;
			}

			public final void setPath(String value)
			{
				path = value;
			}

			@Override
			public final void writeTo(JsonWriter writer) throws java.io.IOException
			{
				writer.beginObject();
 writeOptional(writer, "node", __node);
 writeString(writer, "path", path);
 writer.endObject();
			}

			@Override
			public final void loadFields(HashMap<String, Object> j)
			{
				Integer[] node = new Integer[1];
				String[] pathValue = new String[1];
				super.loadFields(j);
				node[0] = __node;
				ExtensibleProperty.readIntBoxed(j, "node", node);
				__node = node[0];
				pathValue[0] = path;
				ExtensibleProperty.readString(j, "path", pathValue);
				path = pathValue[0];
 
 loadName(j);
			}

			
		}

		/**
		 The index of a sampler in this animation used to compute the value for the target.
		*/
		private Integer __sampler = null;

		public final Integer getSampler()
		{
			return __sampler;
		}

		public final void setSampler(Integer value)
		{
			__sampler = value;
		}

		/** 
		 The descriptor of the animated property.
		*/
		private AnimationChannelTarget __target;

		public final AnimationChannelTarget getTarget() {
			return __target;
		}

		public final void setTarget(AnimationChannelTarget value) {
			__target = value;
		}

		@Override
		public final void writeTo(JsonWriter writer) throws java.io.IOException
		{
			writer.beginObject();
 writeOptional(writer, "sampler", __sampler);
 writeChild(writer, "target", __target);
 writer.endObject();
		}

		@Override
		public final void loadFields(HashMap<String, Object> j)
		{
			Integer[] sampler = new Integer[1];
			AnimationChannelTarget[] target = new AnimationChannelTarget[1];
			super.loadFields(j);
			sampler[0] = __sampler;
			ExtensibleProperty.readIntBoxed(j, "sampler", sampler);
			__sampler = sampler[0];
			target[0] = __target;
			// The target object is built through the animationChannelTarget factory, which decides
			// its type.
			ExtensibleProperty.readObject(GltfFactories.animationChannelTarget, j, "target", target);
			__target = target[0];
 
 loadName(j);
		}

		
	}

	/**
	 * Holds only accessor indices and the interpolation name, and no decoded keyframe data.
	 */
	static class AnimationSampler extends GltfObject {
		/**
		 The index of an accessor containing keyframe input values.
		*/
		private Integer __input = null;

		public final Integer getInput()
		{
			return __input;
		}

		public final void setInput(Integer value)
		{
			__input = value;
		}

		/** 
		 Interpolation algorithm.
		*/
		private String interpolation = "LINEAR";

		/**
		 The index of an accessor containing keyframe output values.
		*/
		private Integer __output = null;

		public final Integer getOutput()
		{
			return __output;
		}

		public final void setOutput(Integer value)
		{
			__output = value;
		}

		/**
		 * interpolation starts as LINEAR. This setter and loadFields are its only writers.
		 */
		public final void setInterpolation(String value) {
			interpolation = value;
		}

		public final String getInterpolation() {
			return interpolation;
		}

		@Override
		public final void writeTo(JsonWriter writer) throws java.io.IOException
		{
			writer.beginObject();
 writeOptional(writer, "input", __input);
 writeString(writer, "interpolation", interpolation);
 writeOptional(writer, "output", __output);
 writer.endObject();
		}

		@Override
		public final void loadFields(HashMap<String, Object> j)
		{
			Integer[] input = new Integer[1];
			String[] interpolationValue = new String[1];
			Integer[] output = new Integer[1];
			super.loadFields(j);
			input[0] = __input;
			ExtensibleProperty.readIntBoxed(j, "input", input);
			__input = input[0];
			// Seeded with the current value, LINEAR for a new sampler, so that value stays when
			// the reader leaves the holder alone.
			interpolationValue[0] = interpolation;
			ExtensibleProperty.readString(j, "interpolation", interpolationValue);
			interpolation = interpolationValue[0];
			output[0] = __output;
			ExtensibleProperty.readIntBoxed(j, "output", output);
			__output = output[0];
 
 loadName(j);
		}

		
	}

	/** 
	 An array of channels, each of which targets an animation's sampler at a node's property.
	*/
	private ArrayList<AnimationChannel> channels;

	public final ArrayList<AnimationChannel> getChannels() {
		return channels;
	}

	/** 
	 An array of samplers that combine input and output accessors with an interpolation algorithm.
	*/
	private ArrayList<AnimationSampler> samplers;

	public final ArrayList<AnimationSampler> getSamplers() {
		return samplers;
	}

	@Override
	public final void writeTo(JsonWriter writer) throws java.io.IOException
	{
		writer.beginObject();
 // Raw List casts let the typed lists pass to writeListIfNotEmpty.
 writeListIfNotEmpty(writer, "channels", (List) channels);
 writeListIfNotEmpty(writer, "samplers", (List) samplers);
 writeString(writer, "name", getName());
		this.writeExtensions(writer);
		writer.endObject();
	}

	@Override
	public final void loadFields(HashMap<String, Object> j)
	{
		super.loadFields(j);
		// readObjectList fills the lists made by the constructor, so they must exist before
		// loadFields runs.
		ExtensibleProperty.readObjectList(GltfFactories.gltf2AnimationChannel, j, "channels", channels);
 ExtensibleProperty.readObjectList(GltfFactories.gltf2AnimationSampler, j, "samplers", samplers);
 
 loadName(j);
	}

	/**
	 * Both lists start empty and non-null, which loadFields and the getters rely on.
	 */
	public Gltf2Animation()
	{
		channels = new ArrayList<AnimationChannel>();
		samplers = new ArrayList<AnimationSampler>();
	}
}

/*
 * Models a glTF animation as a list of channels and a list of samplers. A channel pairs a sampler
 * index with a target that names a node index and a path string. A sampler holds input and output
 * indices plus an interpolation string. Each nested object reads its fields from a JSON map and
 * writes them back as a JSON object, while only the animation itself also writes its name and
 * extras.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* A glTF animation.
*/
class V2_TFAnimation extends TFObject2 {
	static class V2_TFChannel extends TFObject2
	{
		/**
		 * Carries a node index, null until read or set, and a path string; neither value is
		 * checked here.
		 */
		static class V2_TFTarget extends TFObject2
		{
			private Integer node = null;
			private String path;

			@Override
			public final void deserialize(HashMap<String, Object> m) {
				super.deserialize(m);

				{
					Integer[] nodeHolder = new Integer[]{this.node};
					TFIO.read(m, "node", nodeHolder);
					this.node = nodeHolder[0];
				}
				{
					String[] pathHolder = new String[]{this.path};
					TFIO.read(m, "path", pathHolder);
					this.path = pathHolder[0];
				}

				deserializeExtras(m);
			}

			@Override
			public final void serialize(JsonWriter w) throws IOException {
				w.beginObject();

				writeProperty(w, "node", node);
				writeProperty(w, "path", path);

				w.endObject();
			}
		}

		private Integer sampler = null;
		private V2_TFTarget target;

		@Override
		public final void deserialize(HashMap<String, Object> m) {
			super.deserialize(m);

			{
				Integer[] samplerHolder = new Integer[]{this.sampler};
				TFIO.read(m, "sampler", samplerHolder);
				this.sampler = samplerHolder[0];
			}

			{
				V2_TFTarget[] targetHolder = new V2_TFTarget[]{this.target};
				// The target is built through ArrayFactory.ANIMATION_TARGET, with the slot seeded
				// with the current target.
				TFIO.readObject(ArrayFactory.ANIMATION_TARGET, m, "target", targetHolder);
				this.target = targetHolder[0];
			}

			deserializeExtras(m);
		}

		@Override
		public final void serialize(JsonWriter w) throws IOException {
			w.beginObject();

			writeProperty(w, "sampler", sampler);
			writeProperty(w, "target", target);

			w.endObject();
		}

	}

	static class V2_TFSampler extends TFObject2
	{
		private Integer input = null;
		/**
		 * The holder is seeded with "LINEAR", so that string remains the value if TFIO.read leaves
		 * the slot unchanged.
		 */
		private String interpolation = "LINEAR";
		private Integer output = null;

		@Override
		public final void deserialize(HashMap<String, Object> m) {
			super.deserialize(m);

			{
				Integer[] inputHolder = new Integer[]{this.input};
				TFIO.read(m, "input", inputHolder);
				this.input = inputHolder[0];
			}
			{
				String[] interpolationHolder = new String[]{this.interpolation};
				TFIO.read(m, "interpolation", interpolationHolder);
				this.interpolation = interpolationHolder[0];
			}
			{
				Integer[] outputHolder = new Integer[]{this.output};
				TFIO.read(m, "output", outputHolder);
				this.output = outputHolder[0];
			}

			deserializeExtras(m);
		}

		@Override
		public final void serialize(JsonWriter w) throws IOException {
			w.beginObject();

			writeProperty(w, "input", input);
			writeProperty(w, "interpolation", interpolation);
			writeProperty(w, "output", output);

			w.endObject();
		}

	}

	private ArrayList<V2_TFChannel> channels;
	private ArrayList<V2_TFSampler> samplers;

	///
	/// Initializes a new animation with empty channel and sampler lists.
	///

	public V2_TFAnimation()
	{
		// Both lists are non-null from construction, because deserialize passes these same lists
		// to TFIO.readList.
		this.channels = new ArrayList<V2_TFChannel>();
		this.samplers = new ArrayList<V2_TFSampler>();
	}

	@Override
	public final void deserialize(HashMap<String, Object> m) {
		super.deserialize(m);

		TFIO.readList(ArrayFactory.ANIMATION_CHANNEL, m, "channels", this.channels);
		TFIO.readList(ArrayFactory.ANIMATION_SAMPLER, m, "samplers", this.samplers);

		deserializeExtras(m);
	}

	@Override
	public final void serialize(JsonWriter w) throws IOException {
		w.beginObject();

		// The lists are cast to raw List to pass them to writeProperty's list form.
		writeProperty(w, "channels", (List) this.channels);
		writeProperty(w, "samplers", (List) this.samplers);

		// The animation writes its name and extras after the lists; channels and samplers write
		// neither.
		writeProperty(w, "name", getName());
		serializeExtras(w);

		w.endObject();
	}

}

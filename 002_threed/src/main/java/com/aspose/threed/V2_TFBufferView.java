package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

/**
* A glTF object that represents a buffer view.
*/
class V2_TFBufferView extends TFObject2 {
	private Integer buffer;
	private int byteOffset;
	private int byteLength;
	private Integer byteStride;
	private Integer target;
	/**
	 * The resolved buffer, null until resolveBuffer sets it. readBytes and getStream dereference
	 * it.
	 */
	private V2_TFBuffer buf;

	/**
	* Looks up and loads the buffer this view refers to, once.
	* Throws an ImportException if the referenced buffer is undefined.
	*/

	public final void resolveBuffer(V2_TFGlTF context) throws IOException
	{
		V2_TFBuffer buffer;
		// Resolution happens once. buf is set before load and the bounds check, so if either
		// throws, later calls return here without retrying.
		if (this.buf != null)
		{
			return;
		}
        V2_TFBuffer[] bufferHolder = new V2_TFBuffer[1];
		if (!TFIO.tryGet(ArrayFactory.BUFFER, context.getBuffers(), this.buffer, bufferHolder)) {
			this.buf = buffer = bufferHolder[0];
			throw new ImportException(String.format("Cannot import glTF, the named buffer '%d' is undefined.", this.buffer));
		}
		buffer = bufferHolder[0];
		this.buf = buffer;
		buffer.load(context);
		// The long addition keeps offset + length from overflowing int. For example, offset 100
		// and length 50 on a 120-byte buffer give 150 > 120, which throws. If data is null, only
		// the sign checks apply.
		if (this.byteOffset < 0 || this.byteLength < 0
				|| (buffer.data != null && (long) this.byteOffset + this.byteLength > buffer.data.length)) {
			throw new ImportException(String.format("Cannot import glTF, the buffer view is out of the boundary of buffer '%d'.", this.buffer));
		}
	}

	/**
	* Reads raw bytes from buffer view
	*/
	public final byte[] readBytes() {
		// The same bounds rule as resolveBuffer, except that data must be non-null here. The
		// result is a fresh copy that callers may modify.
		if (this.byteOffset < 0 || this.byteLength < 0
				|| (long) this.byteOffset + this.byteLength > this.buf.data.length) {
			throw new RuntimeException("BufferView is out of the Buffer's boundary");
		}
		final byte[] scratch = new byte[this.byteLength];
		System.arraycopy(this.buf.data, this.byteOffset, scratch, 0, scratch.length);
		return scratch;
	}

	public final ByteCursor getStream()
	{
		// The cursor is built over the whole buffer array together with this view's byteOffset.
		// resolveBuffer must have run first.
		return new ByteCursor(this.buf.data, this.byteOffset);
	}

	/**
	* Sets the index of the buffer this view refers to.
	*/
	public final void setBuffer(Integer value)
	{
		this.buffer = value;
	}

	/**
	* Gets or sets the length of corresponding data in bytes.
	*/

	public final int getByteLength()
	{
		return byteLength;
	}
	public final void setByteLength(int value)
	{
		byteLength = value;
	}

	/**
	* Sets the offset in bytes.
	*/
	public final void setByteOffset(int value)
	{
		byteOffset = value;
	}

	/**
	* Gets or sets the stride in bytes via which the buffer is interpreted.
	*/
	public final Integer getByteStride()
	{
		return byteStride;
	}
	public final void setByteStride(Integer value)
	{
		byteStride = value;
	}

	/**
	* Sets the well known binding point of the BufferView
	*/
	public final void setTarget(Integer value)
	{
		this.target = value;
	}

	@Override
	public final void deserialize(HashMap<String, Object> m) {
		super.deserialize(m);

		{
			Integer[] bufferHolder = new Integer[]{this.buffer};
			TFIO.read(m, "buffer", bufferHolder);
			this.buffer = bufferHolder[0];
		}
		{
			int[] byteLengthHolder = new int[]{this.byteLength};
			TFIO.read(m, "byteLength", byteLengthHolder);
			this.byteLength = byteLengthHolder[0];
		}
		{
			int[] byteOffsetHolder = new int[]{this.byteOffset};
			TFIO.read(m, "byteOffset", byteOffsetHolder);
			this.byteOffset = byteOffsetHolder[0];
		}
		{
			Integer[] byteStrideHolder = new Integer[]{this.byteStride};
			TFIO.read(m, "byteStride", byteStrideHolder);
			this.byteStride = byteStrideHolder[0];
		}
		{
			Integer[] targetHolder = new Integer[]{this.target};
			TFIO.read(m, "target", targetHolder);
			this.target = targetHolder[0];
		}

		deserializeExtras(m);
	}

	@Override
	public final void serialize(JsonWriter w) throws IOException {
		w.beginObject();

		writeProperty(w, "buffer", buffer);
		writeProperty(w, "byteOffset", byteOffset);
		writeProperty(w, "byteLength", byteLength);
		writeProperty(w, "byteStride", byteStride);
		writeProperty(w, "target", target);
		writeProperty(w, "name", getName());
		serializeExtras(w);

		w.endObject();
	}

	public V2_TFBufferView()
	{
		this.buffer = null;
	}

}

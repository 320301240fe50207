/*
 * Parses the binary FBX format from a Stream. attach wraps the stream, and readRoot skips the
 * fixed header and reads the version. getChildren then hands out a NodeEnumerator that reads one
 * sibling record at a time into a reused PropertyReader. readNode decodes each record's header,
 * name and typed values, and the DataType the registry gives for the name decides how the values
 * are stored. The byte and double scratch buffers are shared across calls, so their contents are
 * overwritten by later reads.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class FbxBinaryReader extends FbxReaderBase
{
	/**
	 * Walks the children of parent with a single reused PropertyReader, so a child must not be
	 * kept after the next moveNext.
	 */
	final static class NodeEnumerator implements Enumerator
	{
		private FbxBinaryReader reader;
		private PropertyReader parent,child;

		public NodeEnumerator(FbxBinaryReader reader, PropertyReader parent)
		{
			this.reader=reader;
			this.parent=parent;
			this.child= new PropertyReader(reader,parent);
		}

		public final boolean moveNext()
		{
			try {
				// Closing the previous child skips what was left unread of its record, leaving the
				// stream at the next sibling; on the first call the fresh child has endPosition 0,
				// so nothing is skipped.
				if(child!=null) child.close();
				//Only search child leaf
				if(reader.stream.seek(0,1)>= parent.endPosition) return false;
				return reader.readNode(child);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public final Object getCurrent()
		{
			return  child;
		}
	}

	/**
	 * Set by readRoot; it decides the width of record offsets in readOffset.
	 */
	private int version;
	private BinaryReader reader;
	private PropertyReader currentNode;
	private Charset charset;
	private MemoryStream decompressBuffer;
	private StreamWrapper decompressor;
	/**
	 * byteBuffer grows through ensureBuffer and is what readBytes returns, so its contents are
	 * overwritten by every later read.
	 */
	private byte[] chunkBuffer = new byte[4096],byteBuffer=new byte[1024 * 100];
	private char[] charBuffer=new char[1024];
	/**
	 * Returned as the result of every 'd' array when reuseBuffers is true.
	 */
	private WeightList doubleBuffer=new WeightList(1024);
	private boolean reuseBuffers;
	private Stream stream;

	private FbxBinaryReader(Charset charset,boolean reuseBuffers)
	{
		this.charset=charset;
		this.reuseBuffers=reuseBuffers;
		this.decompressBuffer =new MemoryStream();
		this.decompressor =new StreamWrapper(decompressBuffer);
	}

	public FbxBinaryReader(Charset charset)
	{
		this(charset,true);
	}

	public void attach(Stream s) {
		this.stream=s;
		reader=new BinaryReader(s);
	}

	public final PropertyReader readRoot() throws IOException {
		// Skips the 23 bytes that come before the 4-byte version number.
		reader.readBytes(23);
		version=reader.readInt();
		PropertyReader node=new PropertyReader(this,null);
		// The root has no record of its own; its end is the stream length, so the top-level
		// enumerator reads until the file ends.
		node.reset("[Root]",0,DataType.REFERENCE);
		node.endPosition=stream.getLength();
		return node;
	}

	private long readOffset() throws IOException {
		// From version 7500 offsets are 8 bytes, before that 4, e.g. version 7400 gives a 12-byte
		// record header and 7500 a 24-byte one.
		if(version>=7500)
			return reader.readLong();
		else
			return reader.readInt();
	}

	private byte[] ensureBuffer(int size)
	{
		// Grows only, so the largest read sets its size for the reader's lifetime.
		if (byteBuffer == null || byteBuffer.length < size)
		{
			byteBuffer = new byte[size];
		}
		return byteBuffer;
	}

	public void skipNode(PropertyReader node) throws IOException {
		long position;
		// Reads and discards the rest of the node through readBytes, so the length is checked
		// against the stream first.
		if ((position = stream.seek(0, 1)) < node.endPosition) {
			readBytes((int )(node.endPosition - position));
		}
		// Clears name and count so the reused reader keeps nothing of the skipped node.
		node.reset(null, 0, DataType.REFERENCE);
	}

	public final boolean readNode(PropertyReader node) throws IOException {
		long endOffset,valueCount;
		// A zero end offset is the null record that closes a list of children.
		if ((endOffset=readOffset()) ==0) return false;
		valueCount = readOffset();
		// The third field, the byte length of the value list, is not needed because each value
		// carries its own type tag.
		readOffset();
		//Every value takes at least one byte for its type identifier
		checkAvailable(valueCount);

		int nameLength=reader.readUnsignedByte();
		byte[] bytes=readBytes(0xFF&nameLength);
		String nodeName=StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(bytes,0,nameLength)).toString();

		// DOUBLE and INT nodes take the typed paths below; every other type keeps boxed objects.
		DataType type=lookupType(nodeName);
		node.reset(nodeName,(int) valueCount,type);
		node.endPosition=endOffset;
		currentNode =node;
		if(type==DataType.DOUBLE)
		{
			//Specify numeric type
			for(int i=0;i<valueCount;i++)
			{
				char typeIdentifier=(char) (byte)reader.readUnsignedByte();
				double o;
				switch (typeIdentifier)
				{
					case 'C':
						o= reader.readChar();
						break;
					case 'Y':
						o= reader.readShort();
						break;
					case 'I':
						o = reader.readInt();
						break;
					case 'L':
						o = reader.readLong();
						break;
					case 'D':
						o = reader.readDouble();
						break;
					default:
						throw new ImportException("Malformed FBX file, unsupported data type");
				}
				node.addDouble(o);
			}
			return true;
		}
		else if(type==DataType.INT)
		{
			for(int i=0;i<valueCount;i++)
			{
				char typeIdentifier=(char) (byte)reader.readUnsignedByte();
				long o;
				switch (typeIdentifier)
				{
					case 'C':
						o= reader.readChar();
						break;
					case 'Y':
						o= reader.readShort();
						break;
					case 'I':
						o = reader.readInt();
						break;
					case 'L':
						o = reader.readLong();
						break;
					case 'D':
						// Doubles are truncated toward zero, e.g. 2.9 becomes 2.
						o = (long) reader.readDouble();
						break;
					default:
						throw new ImportException("Malformed FBX file, unsupported data type");
				}
				node.addLong(o);
			}
			return true;
		}


		Object v=null;
		for(int i=0;i<valueCount;i++)
		{

			char typeIdentifier=(char) (byte)reader.readUnsignedByte();
			switch (typeIdentifier)
			{
				case 'C':
					v= reader.readChar();
					break;
				case 'Y':
					v = reader.readShort();
					break;
				case 'Z':
					v=(byte)reader.readUnsignedByte();
					break;
				case 'I':
					v = reader.readInt();
					break;
				case 'L':
					v = reader.readLong();
					break;
				case 'F':
					v = reader.readFloat();
					break;
				case 'D':
					v = reader.readDouble();
					break;
				case 'R':
					// A raw block is a 4-byte length followed by that many bytes.
					int size=reader.readInt();
					v= reader.readBytes(size);
					break;
				case 'S':
					v=readString(reader);
					break;
				// All array tags share the count, encoding flag and length header read by
				// readArrayValue.
				case 'i':
				case 'd':
				case 'f':
				case 'l':
				case 'c':
				case 'b':
					if(typeIdentifier=='f'&&nodeName.equals("KeyAttrDataFloat"))
					{
						//KeyAttrDataFloat arrays are read as int arrays
						typeIdentifier='i';
					}v=readArrayValue(reader,typeIdentifier);
					break;
				default:
					throw new ImportException("Malformed FBX file, unsupported data type");
				}
				node.addValue(v);
		}
		return true;
	}


	private String readString(BinaryReader s) throws IOException {
		int size=s.readInt();
		// Empty strings return early without touching the buffers.
		if(size==0) return  "";
		byte[] data=readBytes(size);
		//A \x00\x01 separator splits the string in two parts,
		//which are returned swapped and joined by ::
		int headerEnd=-1;
		// Example: the 11 bytes Cube\0\1Model give headerEnd 4, so the result is Model::Cube.
		for(int i=0;i<size-1;i++)
		{
			if(data[i]==0&&data[i+1]==1)
			{
				headerEnd=i;
				break;
			}
		}
		// The two separator bytes make room for the two colons, so size chars fit when each part
		// decodes to no more chars than it has bytes.
		char[] buffer=ensureCharBuffer(size);
		String result;
		if(headerEnd==-1)
		{
			//Do simple decode
			int charLen=FileExtensions.decode(charset,data,0,size,buffer,0);
			result=new String(buffer,0,charLen);
		}else
		{
			int count=FileExtensions.decode(charset,data,headerEnd+2,size-headerEnd-2,buffer,0);
			buffer[count++]=':';
			buffer[count++]=':';
			// With the separator at index 0 there is no leading part, so the result ends with ::.
			if(headerEnd>0)
				count+=FileExtensions.decode(charset,data,0,headerEnd,buffer,count);
			result=new String(buffer,0, count);
		}
		return result;
	}


	private Object readArrayValue(BinaryReader s,char typeIdentifier) throws IOException {
		// The header holds the element count, an encoding flag where non-zero means deflated, and
		// the byte length stored in the file.
		int count=s.readInt();
		int encodeFlag=s.readInt();
		int compressedLen=s.readInt();
		byte[] data=readBytes(compressedLen);
		if(encodeFlag!=0)
		{
			data=decompress(data,compressedLen);
		}
		return decodeArray(data,count,typeIdentifier);
	}

	private byte[] decompress(byte[] buffer, int len) throws IOException {
		// Rewinding makes each decompression overwrite the previous one instead of appending to
		// it.
		decompressBuffer.seek(0,0);
		inflateToStream(buffer,0,len,decompressor);
		// The backing array can be longer than the inflated data and still hold bytes from earlier
		// arrays; decodeArray reads only count elements.
		return decompressBuffer.getBuffer();
	}

	private void checkAvailable(long len) throws IOException {
		// Rejects negative lengths and lengths past the bytes left, e.g. asking for 10 bytes at
		// position 95 of a 100-byte stream throws.
		if(len<0||len>stream.getLength()-stream.seek(0,1))
			throw new ImportException(ErrorMessages.unexpectedEndOfStream());
	}

	private byte[] readBytes(int len) throws IOException {
		checkAvailable(len);
		byte[] buf=ensureBuffer(len);
		int offset=0;
		// Loops because one read may return fewer bytes than asked; zero or less means the stream
		// ended early.
		while(len>0)
		{
			int read=0;
			if ((read = reader.read(buf, offset, len)) <= 0)
				throw new ImportException(ErrorMessages.unexpectedEndOfStream());
			offset+=read;
			len-=read;
		}

		return buf;
	}

	private char[] ensureCharBuffer(int len)
	{
		if(charBuffer==null||charBuffer.length<len)
		{
			charBuffer=new char[len];
		}
		return charBuffer;
	}

	private Object decodeArray(byte[] buffer,int count,char type) throws ImportException {
		int single_component_size = 0;
		Object result=null;
		// 'l' and 'd' elements take 8 bytes, 'i' and 'f' take 4, 'b' and 'c' take 1.
		int elementSize=(type=='l'||type=='d')?8:((type=='i'||type=='f')?4:1);
		// The long multiply keeps the check from overflowing: 300,000,000 doubles need
		// 2,400,000,000 bytes, which would wrap negative as an int.
		if(count<0||(long)count*elementSize>buffer.length)
			throw new ImportException("Malformed FBX file, invalid array length");
		//Here the buffer maybe larger
		switch (type)
		{
			case 'i':
				single_component_size = 4;
				result=ByteCodec.INSTANCE.decodeInts(buffer,count*single_component_size);
				break;
			case 'b':
				boolean[] dest=new boolean[count];
				for(int i=0;i<count;i++)
				{
					//Treat b as unsigned char
					dest[i]=(0xFF&buffer[i])!=0;
				}
				result = dest;
				break;
			case 'c':
				byte[] c=new byte[count];
				java.lang.System.arraycopy(buffer,0,c,0,count);
				result = c;
				break;
			case 'l':
				single_component_size = 8;
				result=ByteCodec.INSTANCE.decodeLongs(buffer,count*single_component_size);
				break;
			case 'f':
				single_component_size = 4;
				result=ByteCodec.INSTANCE.decodeFloats(buffer,count*single_component_size);
				break;
			case 'd':
				single_component_size = 8;
				// With reuseBuffers the same WeightList comes back for every 'd' array, so a
				// caller must use it before the next one is read.
				WeightList dl=reuseBuffers?doubleBuffer:new WeightList();
				int byteLen=count*single_component_size;
				dl.resizeZeroed(count);
				ByteCodec.INSTANCE.decodeDoubles(buffer,byteLen,dl.data);
				result=dl;
				break;
			default:
				throw new ImportException("Malformed FBX file, unsupported array type");
		}
		return result;
	}

	public final Enumerator<PropertyReader> getChildren(PropertyReader node)
	{
		return new NodeEnumerator(this,node);
	}

	@Override
	protected final Object readValue(DataType type) {
		// An array payload is the node's first value, so only that value is converted.
		Object o=currentNode.getValue(0);

		// Float arrays requested as DOUBLE are widened element by element into a new double array.
		if(type==DataType.DOUBLE&&(o instanceof float[]||o instanceof Float[]))
		{
			float[] f ;
			if(o instanceof Float[])
				f= ArrayConverter.toPrimitive((Float[])o);
			else
				f=(float[])o;
			double[] dest=new double[f.length];
			for(int i=0;i< dest.length;i++)
			{
				dest[i]=f[i];
			}
			return WeightList.wrap(dest);
		}
		// A U_CHAR request on a node holding numbers builds one byte per value from its low 8
		// bits, e.g. 300 becomes 44.
		if(type==DataType.U_CHAR&&(!(o instanceof byte[]||o instanceof Byte[])))
		{
			byte[] dest=new byte[currentNode.getCount()];

			//Convert the int value to byte array
			for(int i=0;i< dest.length;i++)
			{
				dest[i]=(byte)(int)(Integer)currentNode.getValue(i);
			}
			return dest;
		}
		return o;
	}

    public static void inflateToStream(byte[] input, int start, int length, Stream output) {
        InflaterOutputStream infOutputStream = null;
        // false selects the zlib-wrapped format rather than raw deflate.
        Inflater inflater = new Inflater(false);
        try {
            OutputStream outputStream = output.getOutputStream();
            infOutputStream = new InflaterOutputStream(outputStream, inflater);
            infOutputStream.write(input, 0, length);
            // Closing finishes inflation and flushes the inflated bytes to the output stream.
            infOutputStream.close();
        } catch (IOException e) {
            FileExtensions.closeQuietly(infOutputStream);
            throw new RuntimeException(e);
        } finally {
            // The Inflater is passed in explicitly, so closing the stream does not end it; ending
            // it here frees its native memory even when inflation fails.
            inflater.end();
        }
    }
}

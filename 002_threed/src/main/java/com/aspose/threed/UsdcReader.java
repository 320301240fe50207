/*
 * Parses a binary crate file that starts with the PXR-USDC magic and builds a CrateContainer from
 * it. read() checks the header, reads a packed version and the table-of-contents offset, then
 * visits up to six sections in a fixed order: strings, string indices, fields, field sets, node
 * hierarchy and specs. The order matters because later sections resolve indexes against lists that
 * earlier ones filled: fields name strings, field sets point at fields, and specs point at nodes.
 * Field values are not decoded during read(). readValue decodes a single field afterwards by
 * seeking the shared stream to that field's offset, and it caches the result on the field. Many
 * branches depend on the header version, and counts or indexes that fall out of range are rejected
 * through throwCorrupt.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every instance method moves one shared stream position, so each reader assumes the stream sits
 * exactly where the previous step left it.
 */
final class UsdcReader
{
	/**
	 * The read methods share this reader, and they seek its base stream with whence 0 (absolute),
	 * 1 (relative) or 2 (from end).
	 */
	private BinaryReader dataStream;

	/**
	 * Scratch space returned by readBytes. It is reused and regrown, so its contents hold only
	 * until the next readBytes call, and it may be longer than the bytes requested.
	 */
	private byte[] buffer;
	/**
	 * Indexed by the slot that U3dCodec.sectionIndex assigns to a table-of-contents name, from 0
	 * to 5.
	 */
	private long[] sectionOffsets;
	/**
	 * A size of 0 marks a section as absent, and seekToSection then skips it, including when the
	 * slot never appeared in the table.
	 */
	private long[] sectionSizes;
	private long tocOffset;
	/**
	 * Packed from three header bytes. It is compared against the U3dCodec tag constants to choose
	 * between the record layouts.
	 */
	private int version;

	/**
	 * Filled by read() and consulted afterwards by stringAt, nodeAt and the value readers, so
	 * value decoding needs read() to have run first.
	 */
	private CrateContainer document;

	/// <summary>
	/// Constructor for USDC reader.
	/// </summary>
	/// <param name="stream">A file data stream.</param>
	public UsdcReader(Stream stream)
	{
		// Starts at 100 bytes, and readBytes enlarges it when a longer read is requested.
		this.buffer = new byte[100];
		// Six slots match the six sections that read() visits, and sectionIndex results other than
		// -1 must fall in 0..5.
		this.sectionOffsets = new long[6];
		this.sectionSizes = new long[6];
		this.document = new CrateContainer();
		this.dataStream = new BinaryReader(stream);
	}

	/// <summary>
	/// Read all data.
	/// </summary>
	public final CrateContainer read() throws IOException
	{
		// Header
		readBytes(8);
		// Compares the first 8 header bytes with the magic text before any other field is trusted.
		if (ValueHelpers.compareBytes(this.buffer, "PXR-USDC", 8) != 0)
		{
			throw new ImportException(ErrorMessages.getString6());
		}

		readBytes(8);
		// Only the first three bytes of the second 8-byte block form the version. Masking with
		// 0xff keeps bytes of 0x80 and above from being sign-extended.
		this.version = U3dCodec.packTag(this.buffer[0] & 0xff, this.buffer[1] & 0xff, this.buffer[2] & 0xff);

		// This is an absolute stream position, which is used by the seek just below the header
		// skip.
		this.tocOffset = this.dataStream.readLong();

		// Consumes eight more 8-byte blocks of header. Their contents are not used.
		for (int i = 0; i < 8; i++)
		{
			readBytes(8);
		}

		// Section table
		this.dataStream.baseStream().seek(this.tocOffset, 0);
		// Each entry that follows takes 32 bytes: a 16-byte name, then a 64-bit start and a 64-bit
		// size.
		long numSections = this.dataStream.readLong();

		for (int i = 0; i < numSections; i++)
		{
			// Names that sectionIndex does not know map to -1, and that entry is dropped. A
			// repeated name overwrites the earlier entry.
			readBytes(16);
			int index = U3dCodec.sectionIndex(EntityRecord.readStringFromBytes(this.buffer));
			long sectionStart = this.dataStream.readLong();
			long sectionSize = this.dataStream.readLong();
			if (index != -1)
			{
				this.sectionOffsets[index] = sectionStart;
				this.sectionSizes[index] = sectionSize;
			}
		}

		// Tokens (strings)
		if (seekToSection(0))
		{
			// The number of strings is taken from the NUL-separated text below, not from this
			// count.
			this.dataStream.readLong(); // token count, unused

			byte[] strdata;
			// Older versions store the string bytes raw. Newer ones store the decompressed size,
			// the compressed size and then a compressed block.
			if (this.version < U3dCodec.STRINGS_TAG)
			{
				int strLen = checkCount(this.dataStream.readLong(), 1);
				// The copy is needed because readBytes returns the shared buffer, which may be
				// longer than strLen and is overwritten by the next read.
				strdata = Arrays.copyOf(readBytes(strLen), strLen);
			}
			else
			{
				long decompressedSize = this.dataStream.readLong();
				long compressedSize = this.dataStream.readLong();
				byte[] compressed = readBytes(checkCount(compressedSize, 1));
				// The decompressed size becomes an array length, and its last byte is checked
				// below, so it must be a positive int.
				if (decompressedSize <= 0 || decompressedSize > Integer.MAX_VALUE)
				{
					throwCorrupt();
				}
				strdata = new byte[(int)decompressedSize];
				U3dCodec.decompressBlock(compressed, strdata, compressedSize);
			}

			// The block must end with a NUL terminator, and otherwise the file is rejected as
			// corrupt.
			if ((strdata[strdata.length - 1] & 0xff) != 0)
			{
				throwCorrupt();
			}

			String strings = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(strdata)).toString();

			List<String> arr = new ArrayList<String>();
			int _start = 0;
			int _end;
			// Splits on NUL characters. For example, the bytes "a\0bc\0" give "a" and "bc", and
			// the line after the loop adds a final empty string for the text after the last NUL.
			while ((_end = strings.indexOf(0, _start)) >= 0)
			{
				arr.add(strings.substring(_start, _end));
				_start = _end + 1;
			}
			arr.add(strings.substring(_start));
			this.document.strings = arr.toArray(new String[arr.size()]);
		}

		// String indices
		if (seekToSection(1))
		{
			readIntArray();
		}

		// PropertyRecords
		if (seekToSection(2))
		{
			readPropertyRecords();
		}

		// FieldSets
		if (seekToSection(3))
		{
			readChildIndices();
		}

		// Hierarchy
		if (seekToSection(4))
		{
			// Stored as 64 bits and narrowed to int, and a negative result is rejected.
			int nodeCount = (int)this.dataStream.readLong();
			if (nodeCount < 0)
			{
				throwCorrupt();
			}
			// Pre-filled with nulls so that buildHierarchy can place each node directly at its
			// slot index.
			this.document.nodes = new ArrayList<ElementNode>(Arrays.asList(new ElementNode[nodeCount]));
			// Only versions at or above STRINGS_TAG, excluding TOKENS_TAG, have a hierarchy
			// reader. Other versions throw as soon as a hierarchy section is present.
			if (this.version == U3dCodec.TOKENS_TAG)
			{
				throw new UnsupportedOperationException();
			}
			else if (this.version < U3dCodec.STRINGS_TAG)
			{
				throw new UnsupportedOperationException();
			}
			else
			{
				readHierarchy(nodeCount);
			}
		}

		// Specs
		if (seekToSection(5))
		{
			readSpecs();
		}

		// Detach specs of kind-4 nodes and locate the root node
		finalizeSpecs();

		return this.document;
	}

	/**
	 * Runs after all sections are read. It detaches the node from each spec whose node has kind 4,
	 * then picks the first kind-0 node in slot order as rootNode. If no kind-0 node exists,
	 * rootNode is left as it was.
	 */
	private void finalizeSpecs()
	{
		ArrayList<SpecEntry> specs = this.document.specs;
		for (int index = 0; index < specs.size(); index++)
		{
			ElementNode node;
			if ((node = specs.get(index).node) != null && node.kind == 4)
			{
				specs.get(index).node = null;
			}
		}

		for (int i = 0; i < this.document.nodes.size(); i++)
		{
			if (this.document.nodes.get(i).kind == 0)
			{
				this.document.rootNode = this.document.nodes.get(i);
				break;
			}
		}
	}

	/**
	 * Returns the shared buffer with the first numBytes bytes filled. Callers that keep the data
	 * beyond the next read must copy it.
	 */
	private byte[] readBytes(int numBytes) throws IOException
	{
		if (this.buffer == null || numBytes > this.buffer.length)
		{
			this.buffer = new byte[numBytes];
		}

		this.dataStream.readFully(this.buffer, 0, numBytes);

		return this.buffer;
	}

	/**
	 * Leaves the stream untouched and returns false when the section is absent. Otherwise it seeks
	 * to the section start so the caller can read from there.
	 */
	private boolean seekToSection(int index) throws IOException
	{
		if (this.sectionSizes[index] == 0)
		{
			return false;
		}

		this.dataStream.baseStream().seek(this.sectionOffsets[index], 0);
		return true;
	}

	private static void throwCorrupt() throws ImportException
	{
		throw new ImportException(ErrorMessages.getString6());
	}

	/**
	 * Measures the bytes left by seeking to the end and back, then rejects any count that is
	 * negative, above int range, or needing more bytes than remain. For example, at position 1000
	 * with the end at 1100 and elementSize 8, at most 12 elements pass.
	 */
	private int checkCount(long count, int elementSize) throws IOException
	{
		long position = this.dataStream.baseStream().seek(0, 1);
		long end = this.dataStream.baseStream().seek(0, 2);
		this.dataStream.baseStream().seek(position, 0);
		if (count < 0 || count > Integer.MAX_VALUE || count > (end - position) / elementSize)
		{
			throwCorrupt();
		}
		return (int)count;
	}

	/**
	 * Gives a bounds-checked string lookup that raises the corrupt-file error instead of a Java
	 * index exception.
	 */
	private String stringAt(int index) throws ImportException
	{
		String[] strings = this.document.strings;
		if (strings == null || index < 0 || index >= strings.length)
		{
			throwCorrupt();
		}
		return strings[index];
	}

	/**
	 * Gives a bounds-checked node lookup with the same corrupt-file error. It also throws when the
	 * hierarchy section was absent and nodes is null.
	 */
	private ElementNode nodeAt(int index) throws ImportException
	{
		ArrayList<ElementNode> nodes = this.document.nodes;
		if (nodes == null || index < 0 || index >= nodes.size())
		{
			throwCorrupt();
		}
		return nodes.get(index);
	}

	private void readIntArray() throws IOException
	{
		long length = this.dataStream.readLong();
		// Each entry is a 4-byte int, so the count is checked against the remaining bytes before
		// the array is allocated.
		int[] result = new int[checkCount(length, 4)];
		for (int index = 0; index < length; index++)
		{
			result[index] = this.dataStream.readInt();
		}

		this.document.stringIndexes = result;
	}

	/**
	 * Each field pairs a name from the string table with a 64-bit value representation that is
	 * decoded later by readValue. The strings section must already be loaded, because names are
	 * resolved here through stringAt.
	 */
	private void readPropertyRecords() throws IOException
	{
		// Read field records
		long fieldCount = this.dataStream.readLong();
		ArrayList<UsdCrateField> fieldSet = this.document.fieldSets;
		if (this.version < U3dCodec.STRINGS_TAG)
		{
			// plain format
			for (int i = 0; i < fieldCount; i++)
			{
				// In the plain layout each record takes 16 bytes: an ignored int, the name index
				// and the value representation.
				this.dataStream.readInt(); // skipped
				int attr = this.dataStream.readInt();
				long valueRep = this.dataStream.readLong();
				fieldSet.add(new UsdCrateField(stringAt(attr), valueRep));
			}
		}
		else
		{
			// Limits fieldCount so that fieldCount << 3 still fits in an int. At the maximum of
			// 268435455 fields, that gives 2147483640 bytes.
			if (fieldCount < 0 || fieldCount > (Integer.MAX_VALUE >> 3))
			{
				throwCorrupt();
			}
			// Field names come as a compressed run of string indexes, and the value
			// representations come as a separately compressed block.
			int[] attrs = readCompressedInts((int)fieldCount);
			// A decoding that yields fewer names than fields means the data is truncated.
			if (attrs.length < fieldCount)
			{
				throwCorrupt();
			}
			long valueRepsLen = this.dataStream.readLong();
			byte[] valueReps = readBytes(checkCount(valueRepsLen, 1));
			byte[] valueRepData = new byte[(int)(fieldCount << 3)];
			U3dCodec.decompressBlock(valueReps, valueRepData, valueRepsLen);
			for (int i = 0; i < fieldCount; i++)
			{
				String name = stringAt(attrs[i]);
				// Field i's representation is the little-endian long at byte offset i * 8 of the
				// decompressed block.
				long rep = EntityRecord.readLongLE(valueRepData, i << 3);
				fieldSet.add(new UsdCrateField(name, rep));
			}
		}
	}

	/**
	 * Reads a 64-bit compressed size and decompresses into a buffer sized for the worst-case delta
	 * encoding of numInts ints, then delta-decodes the result. An empty decompression returns an
	 * empty array, so callers compare the returned length with what they expected.
	 */
	private int[] readCompressedInts(int numInts) throws IOException
	{
		if (numInts < 0)
		{
			throwCorrupt();
		}
		long compressedIntArraySize = this.dataStream.readLong();
		if (compressedIntArraySize < 0)
		{
			throwCorrupt();
		}
		int encodedBufferSize = DeltaIntCodec.maxEncodedSize(numInts, 4);
		int encodedBufferLength = CompressionUtil.encodedLength(encodedBufferSize);
		byte[] data = new byte[encodedBufferSize];
		// Clamps the size read from the file to the largest compressed length that the destination
		// buffer can need, which bounds the read.
		if (compressedIntArraySize > encodedBufferLength)
			compressedIntArraySize = encodedBufferLength;
		byte[] compressedData = readBytes((int)compressedIntArraySize);
		int decompressedSize = U3dCodec.decompressBlock(compressedData, data, compressedIntArraySize);
		if (decompressedSize == 0)
		{
			return new int[0];
		}
		DeltaIntCodec codec = new DeltaIntCodec(data, decompressedSize, numInts);
		return codec.decodeDeltas();
	}

	/**
	 * Builds fieldList from indexes into fieldSets, where -1 becomes a null entry.
	 * readPropertyRecords must run first, because valid indexes range from -1 to fieldSets.size()
	 * - 1.
	 */
	private void readChildIndices() throws IOException
	{
		// Field set indices, -1 marks no field
		long fieldIndexesCount = this.dataStream.readLong();
		int index;
		ArrayList<UsdCrateField> fieldIndexes = this.document.fieldList;
		ArrayList<UsdCrateField> fieldSet = this.document.fieldSets;
		if (this.version < U3dCodec.STRINGS_TAG)
		{
			for (int i = 0; i < fieldIndexesCount; i++)
			{
				index = this.dataStream.readInt();
				if (index < -1 || index >= fieldSet.size())
				{
					throwCorrupt();
				}
				if (index != -1)
				{
					fieldIndexes.add(fieldSet.get(index));
				}
				else
				{
					fieldIndexes.add(null);
				}
			}
		}
		else
		{
			// The compressed layout trusts the decoded length rather than the stored count, so a
			// short decoding simply yields fewer entries.
			int[] indexes = readCompressedInts((int)fieldIndexesCount);
			for (int i = 0; i < indexes.length; i++)
			{
				index = indexes[i];
				if (index < -1 || index >= fieldSet.size())
				{
					throwCorrupt();
				}
				if (index != -1)
				{
					fieldIndexes.add(fieldSet.get(index));
				}
				else
				{
					fieldIndexes.add(null);
				}
			}
		}

		// An empty list is rejected, because the following line writes to its last slot.
		if (fieldIndexes.isEmpty())
		{
			throwCorrupt();
		}

		// Forces the list to end with null whatever the file held there, so a walk over a field
		// set always stops at the end.
		fieldIndexes.set(fieldIndexes.size() - 1, null);
	}

	/**
	 * The hierarchy is three parallel compressed arrays: the node slot of each entry, its name
	 * token, and a child-count code that buildHierarchy interprets. The loop below checks these
	 * arrays before the tree is built, so buildHierarchy can index them without checks.
	 */
	private void readHierarchy(int numNodes) throws IOException
	{
		int hierarchyIntSize = (int)this.dataStream.readLong();

		int[] indexes = readCompressedInts(hierarchyIntSize);
		int[] nameTokens =readCompressedInts(hierarchyIntSize);
		int[] childCount = readCompressedInts(hierarchyIntSize);
		String[] namesResolved = new String[nameTokens.length];
		for (int i = 0; i < namesResolved.length; i++)
		{
			// Looking up the absolute value of every token through stringAt rejects out-of-range
			// tokens before buildHierarchy indexes the string table directly.
			namesResolved[i] = stringAt(Math.abs(nameTokens[i]));
		}
		int count = indexes.length;
		if (count == 0 || nameTokens.length < count || childCount.length < count)
		{
			throwCorrupt();
		}
		// The last entry must have a code below -1, because any code of -1 or more promises a
		// child or sibling at i + 1. A positive code must also point inside the array, with i +
		// code < count.
		for (int i = 0; i < count; i++)
		{
			int children = childCount[i];
			if (indexes[i] < 0 || indexes[i] >= this.document.nodes.size()
				|| (children >= -1 && i + 1 >= count)
				|| (children > 0 && children >= count - i))
			{
				throwCorrupt();
			}
		}
		// populate nodes tree
		buildHierarchy(indexes, nameTokens, childCount, 0, null);
		this.document.nodeCount = numNodes;
	}

	/**
	 * Walks entries starting at index, where currNode is the parent of non-root entries. Code 0
	 * means no children and the next entry is a sibling. Code -1 means the next entry is a child
	 * and there is no sibling. A positive code means the next entry is a child and a sibling sits
	 * at curIndex + code. A code below -1 ends the level. For example, [root -1, A 2, C -2, B -2]
	 * makes C a child of A and B a sibling of A.
	 */
	private void buildHierarchy(int[] indexes, int[] nameTokens, int[] childCount, int index, ElementNode currNode)
	{
		ArrayList<ElementNode> nodes = this.document.nodes;
		boolean hasChildren;
		boolean hasSibling;
		do
		{
			int curIndex = index++;
			int offset = indexes[curIndex];
			// The first entry visited at the top level becomes the unnamed kind-0 root.
			if (currNode == null)
			{
				// root node
				currNode = new ElementNode(this.document, "", 0);
				nodes.set(offset, currNode);
			}
			else
			{
				// a negative name token marks kind 3
				int nameToken = nameTokens[curIndex];
				boolean isTargetPath = nameToken < 0;
				nameToken = Math.abs(nameToken);
				// Direct indexing is used here because readHierarchy has already bounds-checked
				// every absolute token.
				String name = this.document.strings[nameToken];
				if (isTargetPath)
				{
					nodes.set(offset, findOrAddPath(currNode, 3, name));
				}
				else
				{
					nodes.set(offset, findOrAddPath(currNode, 1, name));
				}
			}
			// Records the slot on the node, including when findOrAddPath returned an existing
			// node.
			nodes.get(offset).position = offset;
			hasChildren = (childCount[curIndex] > 0 || childCount[curIndex] == -1);
			hasSibling = childCount[curIndex] >= 0;

			if (hasChildren)
			{
				if (hasSibling)
				{
					// A sibling subtree is built recursively with the same parent before
					// descending into this node's children.
					buildHierarchy(indexes, nameTokens, childCount, curIndex + childCount[curIndex], currNode);
				}
				// The new node becomes the parent for the entries that follow, which are its
				// children.
				currNode = nodes.get(offset);
			}
		} while (hasChildren || hasSibling);
	}

	/**
	 * Returns the existing child of the same name, which keeps its original kind. Otherwise it
	 * creates a child, links its parent, and registers it both in the name map and in childList,
	 * which keeps insertion order.
	 */
	private ElementNode findOrAddPath(ElementNode parent, int kind, String name)
	{
		ElementNode[] defaultValue = new ElementNode[1];
		if (parent.children == null)
		{
			parent.children = new HashMap<String, ElementNode>();
		}

		// tryGetValue reports a hit through its return value and passes the found node back in the
		// one-element array.
		if (FileExtensions.tryGetValue(parent.children, name, defaultValue))
		{
			return defaultValue[0];
		}

		ElementNode newItem = new ElementNode(this.document, name, kind);
		newItem.parent = parent;
		parent.children.put(name, newItem);
		parent.childList.add(newItem);
		return newItem;
	}

	/**
	 * Each spec ties a node slot to two further ints. The node is resolved through nodeAt, so the
	 * hierarchy section must have been read before this runs.
	 */
	private void readSpecs() throws IOException
	{
		// A negative count gives no iterations in the plain layouts, and readCompressedInts
		// rejects it in the compressed layout.
		int specCount = (int)this.dataStream.readLong();

		int path;
		int position;
		int propertyListPos;
		ArrayList<SpecEntry> specs = this.document.specs;
		ArrayList<ElementNode> nodes = this.document.nodes;
		if (this.version == U3dCodec.TOKENS_TAG)
		{
			// The TOKENS_TAG layout has 16-byte records with a leading ignored int. Other layouts
			// below STRINGS_TAG use 12 bytes.
			for (int i = 0; i < specCount; i++)
			{
				this.dataStream.readInt(); // skipped
				path = this.dataStream.readInt();
				position = this.dataStream.readInt();
				propertyListPos = this.dataStream.readInt();
				specs.add(new SpecEntry(nodeAt(path), position, propertyListPos));
			}
		}
		else if (this.version < U3dCodec.STRINGS_TAG)
		{
			for (int i = 0; i < specCount; i++)
			{
				path = this.dataStream.readInt();
				position = this.dataStream.readInt();
				propertyListPos = this.dataStream.readInt();
				specs.add(new SpecEntry(nodeAt(path), position, propertyListPos));
			}
		}
		else
		{
			int[] pathIndexes = readCompressedInts(specCount);
			int[] fieldSetIndexes = readCompressedInts(specCount);
			int[] specTypes = readCompressedInts(specCount);
			if (pathIndexes.length < specCount || fieldSetIndexes.length < specCount || specTypes.length < specCount)
			{
				throwCorrupt();
			}
			for (int i = 0; i < specCount; i++)
			{
				specs.add(new SpecEntry(nodeAt(pathIndexes[i]), fieldSetIndexes[i], specTypes[i]));
			}
		}
	}

	/**
	 * Decodes at most once per field, and later calls return fs.value without touching the stream.
	 * A null result is not cached, so that value is decoded again on each call.
	 */
	public final Object readValue(UsdCrateField fs, int specType) throws IOException
	{
		if (fs.value == null)
		{
			fs.value = readValueOrInline(fs, specType);
		}
		return fs.value;
	}

	private Object readValueOrInline(UsdCrateField prop, int specType) throws IOException
	{
		if (prop.isCompact())
		{
			return readInlineValue(prop);
		}

		// With bit 8 of specType set, the position is saved and restored. This lets callers such
		// as readRelationshipMap and readTimeSamples continue through their own record after a
		// nested value read.
		if ((specType & 8) == 8)
		{
			long position = this.dataStream.baseStream().seek(0, 1);
			Object result = readTypedValue(prop, specType);
			// restore the stream position
			this.dataStream.baseStream().seek(position, 0);
			return result;
		}
		else
		{
			return readTypedValue(prop, specType);
		}
	}

	private Object readTypedValue(UsdCrateField prop, int specType) throws IOException
	{
		// Array representations go through the type dispatch below. Non-array ones are read as
		// scalars at the same offset.
		if (prop.isArrayValue())
		{
			return readValueByType(prop, specType);
		}
		else
		{
			return readScalarValue(prop);
		}
	}

	/// <summary>
	/// Read value by value type.
	/// </summary>
	/// <param name="prop">A property.</param>
	private Object readValueByType(UsdCrateField prop, int specType) throws IOException
	{
		// An offset of 0 yields null without moving the stream.
		if (prop.getOffset() == 0)
		{
			return null;
		}

		this.dataStream.baseStream().seek(prop.getOffset(), 0);

		// Versions before FIELDS_TAG keep an extra int ahead of the array data, and it is skipped
		// here.
		if (this.version < U3dCodec.FIELDS_TAG)
		{
			this.dataStream.readInt();
		}

		switch (prop.getType())
		{
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					return readArrayValue(prop);
				case 7:
				case 8:
				case 9:
					return readFloatArray(prop);
				case 10:
					return readTokenArray();
				case 11:
					return readStringArrayToken();
				case 12:
					return readTokenListValue();
				case 15:
					return readMatrix4Array();
				case 17:
					return readQuaternionArray();
				case 16:
					return readQuaternionArray(8);
				case 23:
				case 24:
					// When specType is 1, the unused fourth slot of each 3-component vector is
					// filled with 1 instead of 0. For example, type 24 then yields (x, y, z, 1).
					return readVectorArray(prop, 3, specType == 1 ? 1 : 0);
				case 25:
					return readVectorArray(prop, 3, specType == 1 ? 1 : 0);
				case 19:
				case 20:
				case 21:
					return readVectorArray(prop, 2, 0);
				case 27:
				case 28:
				case 29:
					return readVectorArray(prop, 4, specType == 1 ? 1 : 0);
				case 18:
					return readQuaternionArray(2);
				case 56:
					return readDoubleArray();
				default:
					throw new UnsupportedOperationException();
		}
	}

	private Object readQuaternionArray() throws IOException
	{
		// Each element is four 4-byte floats stored in x, y, z, w order, and the constructor takes
		// w first.
		int length = checkCount(readArrayCount(), 16);
		Quaternion[] vec = new Quaternion[length];
		for (int i = 0; i < length; i++)
		{
			float x = dataStream.readFloat();
			float y = dataStream.readFloat();
			float z = dataStream.readFloat();
			float w = dataStream.readFloat();
			vec[i] = new Quaternion(w, x, y, z);
		}
		return vec;
	}

	private Object readQuaternionArray(int componentSize) throws IOException
	{
		// componentSize 8 reads doubles, and any other value reads 16-bit halves. That makes 32 or
		// 8 bytes per quaternion for the size check.
		int length = checkCount(readArrayCount(), componentSize * 4);
		Quaternion[] vec = new Quaternion[length];
		double[] c = new double[4];
		for (int i = 0; i < length; i++)
		{
			for (int k = 0; k < 4; k++)
			{
				c[k] = componentSize == 8 ? dataStream.readDouble() : halfToFloat(dataStream.readUnsignedShort());
			}
			vec[i] = new Quaternion(c[3], c[0], c[1], c[2]);
		}
		return vec;
	}

	/**
	 * Decodes a 16-bit half: 1 sign bit, 5 exponent bits with bias 15, and 10 mantissa bits. For
	 * example, 0x3C00 gives exponent 15 and 1.0, 0xC000 gives -2.0, and exponent 0 gives mantissa
	 * * 2^-24.
	 */
	private static float halfToFloat(int h)
	{
		int exp = (h >> 10) & 0x1f;
		int mant = h & 0x3ff;
		float v;
		if (exp == 0)
			v = (float)Math.scalb((double)mant, -24);
		else if (exp == 31)
			v = mant == 0 ? Float.POSITIVE_INFINITY : Float.NaN;
		else
			v = (float)Math.scalb(1.0 + mant / 1024.0, exp - 15);
		return ((h >> 15) & 1) != 0 ? -v : v;
	}

	private Object readDoubleArray() throws IOException
	{
		int length = checkCount(readArrayCount(), 8);
		double[] vec = new double[length];
		for (int i = 0; i < length; i++)
		{
			vec[i] = dataStream.readDouble();
		}
		return vec;
	}

	private int readArrayCount() throws IOException
	{
		// Counts are 32 bits before PATHS_TAG and 64 bits after, narrowed to int. A negative
		// narrowing result is caught by the checkCount call of each caller.
		return (this.version < U3dCodec.PATHS_TAG) ? dataStream.readInt() : (int)dataStream.readLong();
	}

	private Object readTokenArray() throws IOException
	{
		int arrayLength = checkCount(readArrayCount(), 4);
		String[] stringValue = new String[arrayLength];
		for (int i = 0; i < arrayLength; i++)
		{
			int token = this.dataStream.readInt();
			// Tokens resolve through document.getString, while readStringArrayToken uses the
			// bounds-checked stringAt.
			stringValue[i] = document.getString(token);
		}
		return (Object)stringValue;
	}

	private Object readTokenListValue() throws IOException
	{
		int arrayLength = checkCount(readArrayCount(), 4);
		String[] stringValue = new String[arrayLength];
		for (int i = 0; i < arrayLength; i++)
		{
			int token = this.dataStream.readInt();
			stringValue[i] = document.getString(token);
		}
		// Returns the same data as readTokenArray, but wrapped with type code 12.
		return new TypedValue(12, stringValue);
	}

	private Object readStringArrayToken() throws IOException
	{
		int arrayLength = checkCount(readArrayCount(), 4);
		String[] stringValue = new String[arrayLength];
		for (int i = 0; i < arrayLength; i++)
		{
			int stringIndex = this.dataStream.readInt();
			stringValue[i] = stringAt(stringIndex);
		}
		return (Object)stringValue;
	}

	private int[] readIntArrayOf(int arrayLength) throws IOException
	{
		int[] result = new int[checkCount(arrayLength, 4)];
		for (int i = 0; i < arrayLength; i++)
			result[i] = dataStream.readInt();
		return result;
	}

	private Matrix4[] readMatrix4Array() throws IOException
	{
		// Each matrix takes 128 bytes, which is 16 doubles.
		int arrayLength = checkCount(readArrayCount(), 128);
		Matrix4[] matrices = new Matrix4[arrayLength];
		double[] buffer = new double[16];
		for (int i = 0; i < arrayLength; i++)
		{
			for (int k = 0; k < 16; k++)
			{
				buffer[k] = dataStream.readDouble();
			}
			matrices[i] = new Matrix4(buffer);
		}
		return matrices;
	}

	/**
	 * These three groups split vector type codes by component width: 21/25/29 are halves, 20/24/28
	 * are floats and 19/23/27 are doubles. readVectorArray uses them to pick its component reader.
	 */
	private static boolean isHalfPrecision(int type)
	{
		switch (type)
		{
				case 21:
				case 25:
				case 29:
					return true;
				default:
					return false;
		}
	}

	private static boolean isFloatPrecision(int type)
	{
		switch (type)
		{
				case 20:
				case 24:
				case 28:
					return true;
				default:
					return false;
		}
	}

	private static boolean isDoublePrecision(int type)
	{
		switch (type)
		{
				case 19:
				case 23:
				case 27:
					return true;
				default:
					return false;
		}
	}

	private Object readVectorArray(UsdCrateField property, int maxComponents, float defY) throws IOException
	{
		// The count is checked at 2 bytes per component, the half-precision size, which is a lower
		// bound for float and double data.
		int length = checkCount(readArrayCount(), maxComponents * 2);
		CurveData vec = CurveData.ofVector4(10);
		vec.reserve(length);
		vec.setLength(length);
		float[] data = new float[4];
		// Components beyond maxComponents are never written. For 2-component types z stays 0, and
		// for 3-component types the fourth slot keeps defY. Since data is reused, these defaults
		// hold for every element.
		data[3] = defY;
		if (isHalfPrecision(property.getType() & 0xff))
		{
			for (int i = 0; i < length; i++)
			{
				for (int k = 0; k < maxComponents; k++)
				{
					data[k] = IOExtension.readHalfFloat(dataStream);
				}
				vec.setVector4Floats(i, data[0], data[1], data[2], data[3]);
			}
			return vec;
		}
		else if (isFloatPrecision(property.getType() & 0xff))
		{
			for (int i = 0; i < length; i++)
			{
				for (int k = 0; k < maxComponents; k++)
				{
					data[k] = dataStream.readFloat();
				}
				vec.setVector4Floats(i, data[0], data[1], data[2], data[3]);
			}
			return vec;
		}
		else if (isDoublePrecision(property.getType() & 0xff))
		{
			for (int i = 0; i < length; i++)
			{
				for (int k = 0; k < maxComponents; k++)
				{
					data[k] = (float)dataStream.readDouble();
				}
				vec.setVector4Floats(i, data[0], data[1], data[2], data[3]);
			}
			return vec;
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	private Object readArrayValue(UsdCrateField rep) throws IOException
	{
		// Integer arrays use the compressed form only from FIELDS_TAG on and only when the
		// representation is marked large. Even then, counts below U3dCodec.blockSize are stored
		// raw.
		boolean isCompressed = this.version >= U3dCodec.FIELDS_TAG && rep.isLarge();
		int arrayLength;
		if (isCompressed)
		{
			arrayLength = readArrayCount();
			if (arrayLength < U3dCodec.blockSize)
			{
				switch (rep.getType())
				{
						case 3:
						case 4:
							return readIntArrayOf(arrayLength);
						default:
							throw new UnsupportedOperationException();
				}
			}
			else
			{
				switch (rep.getType())
				{
						case 3:
						case 4:
							return readCompressedInts(arrayLength);
						default:
							throw new UnsupportedOperationException();
				}
			}
		}
		else
		{
			arrayLength = readArrayCount();
			switch (rep.getType())
			{
					case 2:
						return dataStream.readBytes(checkCount(arrayLength, 1));
					case 3:
					case 4:
						return readIntArrayOf(arrayLength);
					default:
						throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * Bytes per element are 2, 4 or 8 for types 7, 8 and 9.
	 */
	private Object readFloatArray(UsdCrateField prop) throws IOException
	{
		int stride;
		if (prop.getType() == 7)
		{
			stride = 2;
		}
		else if (prop.getType() == 8)
		{
			stride = 4;
		}
		else if (prop.getType() == 9)
		{
			stride = 8;
		}
		else
		{
			throw new UnsupportedOperationException("Not supported float array");
		}

		int numEles = readArrayCount();
		if (this.version >= U3dCodec.FIELDSETS_TAG && prop.isLarge())
		{
			if (numEles < U3dCodec.blockSize)
			{
				byte[] byteData = dataStream.readBytes(checkCount(numEles, stride) * stride);
				return decodeFloats(byteData, prop.getType() & 0xff);
			}
			else
			{
				// A compressed float array starts with one code byte. The code 'i' stores integers
				// that are converted to float, and 't' stores a table of distinct values followed
				// by compressed indexes into it. Any other code is corrupt.
				byte lookupTable = (byte)dataStream.readUnsignedByte();
				if (lookupTable == 'i')
				{
					int[] uncompressed = readCompressedInts(numEles);
					if (uncompressed.length < numEles)
					{
						throwCorrupt();
					}
					float[] result = new float[numEles];
					for (int i = 0; i < numEles; i++)
					{
						result[i] = uncompressed[i];
					}
					return result;
				}
				else if (lookupTable == 't')
				{
					// The table length is checked against the remaining bytes at stride bytes per
					// entry.
					int numLookupEles = checkCount(dataStream.readInt(), stride);
					byte[] lookupTableBytes = dataStream.readBytes(numLookupEles * stride);
					float[] lookupTableValues = decodeFloats(lookupTableBytes, prop.getType() & 0xff);
					int[] elements = readCompressedInts(numEles);
					if (elements.length < numEles)
					{
						throwCorrupt();
					}
					float[] result = new float[numEles];
					for (int i = 0; i < numEles; i++)
					{
						int element = elements[i];
						// Each index must fall inside the decoded table, or the file is treated as
						// corrupt.
						if (element < 0 || element >= lookupTableValues.length)
						{
							throwCorrupt();
						}
						result[i] = lookupTableValues[element];
					}
					return result;
				}
				else
				{
					throwCorrupt();
				}
			}
		}
		else
		{
			byte[] byteData = dataStream.readBytes(checkCount(numEles, stride) * stride);
			return decodeFloats(byteData, prop.getType() & 0xff);
		}

		return null;
	}

	private static float[] decodeFloats(byte[] byteData, int type) throws ImportException
	{
		float[] result = null;
		int offset = 0;
		if (type == 7)
		{
			result = new float[byteData.length / 2];
			for (int i = 0; i < result.length; i++)
			{
				throw new UnsupportedOperationException();
			}
		}
		else if (type == 8)
		{
			result = new float[byteData.length / 4];
			for (int i = 0; i < result.length; i++)
			{
				// Reads 4-byte floats consecutively. Type 9 below narrows each 8-byte double to
				// float.
				result[i] = EntityRecord.readFloat(byteData, offset);
				offset += 4;
			}
		}
		else if (type == 9)
		{
			result = new float[byteData.length / 8];
			for (int i = 0; i < result.length; i++)
			{
				result[i] = (float)EntityRecord.readDouble(byteData, offset);
				offset += 8;
			}
		}
		else
		{
			throwCorrupt();
		}
		return result;
	}

	private Object readScalarValue(UsdCrateField prop) throws IOException
	{
		// Seeks to the field's offset first, so every scalar case reads from the start of its own
		// data.
		this.dataStream.baseStream().seek(prop.getOffset(), 0);

		switch (prop.getType())
		{
				case 0:
					return null;
				case 9:
				{
					return dataStream.readDouble();
				}
				case 27:
				{
					double x = dataStream.readDouble();
					double y = dataStream.readDouble();
					double z = dataStream.readDouble();
					double w = dataStream.readDouble();
					// Type 27 holds four doubles and type 28 holds four floats, and both become a
					// Vector4.
					return new Vector4(x, y, z, w);
				}
				case 8:
				{
					return dataStream.readFloat();
				}
				case 20:
				{
					float x = dataStream.readFloat();
					float y = dataStream.readFloat();
					return new Vector2(x, y);
				}
				case 24:
				{
					float x = dataStream.readFloat();
					float y = dataStream.readFloat();
					float z = dataStream.readFloat();
					return new Vector3(x, y, z);
				}
				case 28:
				{
					float x = dataStream.readFloat();
					float y = dataStream.readFloat();
					float z = dataStream.readFloat();
					float w = dataStream.readFloat();
					return new Vector4(x, y, z, w);
				}
				case 23:
				{
					double x = dataStream.readDouble();
					double y = dataStream.readDouble();
					double z = dataStream.readDouble();
					return new Vector3(x, y, z);
				}
				case 17:
				{
					float x = dataStream.readFloat();
					float y = dataStream.readFloat();
					float z = dataStream.readFloat();
					float w = dataStream.readFloat();
					// File order is x, y, z, w, but the constructor takes w first. The same holds
					// for the double form, type 16.
					return new Quaternion(w, x, y, z);
				}
				case 16:
				{
					double x = dataStream.readDouble();
					double y = dataStream.readDouble();
					double z = dataStream.readDouble();
					double w = dataStream.readDouble();
					return new Quaternion(w, x, y, z);
				}
				case 15:
				{
					double[] data = new double[16];
					for (int i = 0; i < 16; i++)
					{
						data[i] = dataStream.readDouble();
					}
					return new Matrix4(data);
				}
				case 31:
					return readRelationshipMap();
				case 45:
					return readDictionary();
				case 48:
				{
					// The count is checked against the remaining bytes at 8 bytes per double
					// before allocation.
					int arrayLength = checkCount(dataStream.readLong(), 8);
					double[] data = new double[arrayLength];
					for (int i = 0; i < data.length; i++)
					{
						data[i] = dataStream.readDouble();
					}
					return data;
				}
				case 49:
				{
					int arrayLength = (int)dataStream.readLong();
					for (int i = 0; i < arrayLength; i++)
					{
						dataStream.readDouble();
						dataStream.readDouble();
					}
					return null;
				}
				case 50:
					int arrayLength = checkCount(dataStream.readLong(), 4);
					String[] stringValue = new String[arrayLength];
					for (int i = 0; i < arrayLength; i++)
					{
						int stringindex = dataStream.readInt();
						stringValue[i] = document.getString(stringindex);
					}
					return stringValue;
				case 40:
				{
					arrayLength = checkCount(dataStream.readLong(), 4);
					ElementNode[] result = new ElementNode[arrayLength];
					for (int i = 0; i < result.length; i++)
					{
						int index = dataStream.readInt();
						result[i] = nodeAt(index);
					}
					return result;
				}
				case 41:
				{
					arrayLength = checkCount(dataStream.readLong(), 4);
					String[] result = new String[arrayLength];
					for (int i = 0; i < result.length; i++)
					{
						int index = dataStream.readInt();
						result[i] = stringAt(index);
					}
					return result;
				}
				case 46:
					return this.readTimeSamples();
				case 53:
					return null;
				case 32:
					// Each list-edit case passes a supplier that reads one element. IOException is
					// wrapped in RuntimeException because the get() override declares no checked
					// exceptions.
					return readMetadata(new ValueSupplier<Object>()
					{
						private Object readString()
						{
							try
							{
								int stringIndex = dataStream.readInt();
								return stringAt(stringIndex);
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}

						@Override
						public final Object get()
						{
							return readString();
						}
					});
				case 33:
					return readMetadata(new ValueSupplier<Object>()
					{
						private Object readToken()
						{
							try
							{
								int token = dataStream.readInt();
								return document.getString(token);
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}

						@Override
						public final Object get()
						{
							return readToken();
						}
					});
				case 35:
				{
					return readMetadata(new ValueSupplier<Object>()
					{
						@Override
						public final Object get()
						{
							try
							{
								// Each element is a name token, a node slot, a pair of doubles and
								// a nested relationship map.
								int nodeName = dataStream.readInt();
								String name = document.getString(nodeName);
								int index = dataStream.readInt();
								ElementNode node = nodeAt(index);
								Range offset = readPair();
								HashMap<String, Object> meta = readRelationshipMap();
								return new NodeBinding(name, node, offset, meta);
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}
					});
				}
				case 55:
					return readMetadata(new ValueSupplier<Object>()
					{
						private Object readRef()
						{
							try
							{
								int nodeName = dataStream.readInt();
								String name = document.getString(nodeName);
								int index = dataStream.readInt();
								ElementNode node = nodeAt(index);
								// Only versions from SPECS_TAG on store the pair of doubles. Older
								// ones get Range(0, 1).
								Range layerOffset = version >= U3dCodec.SPECS_TAG ? readPair() : new Range(0, 1);
								return new NodeBinding(name, node, layerOffset, null);
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}

						@Override
						public final Object get()
						{
							return readRef();
						}
					});
				case 34:
					return readMetadata(new ValueSupplier<Object>()
					{
						private Object readPathVector()
						{
							try
							{
								int index = dataStream.readInt();
								return nodeAt(index);
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}

						@Override
						public final Object get()
						{
							return readPathVector();
						}
					});
				case 37:
					return this.readMetadata(new ValueSupplier<Object>()
					{
						private Object readLong()
						{
							try
							{
								return dataStream.readLong();
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}

						@Override
						public final Object get()
						{
							return readLong();
						}
					});
				case 39:
					return this.readMetadata(new ValueSupplier<Object>()
					{
						private Object readLong()
						{
							try
							{
								return dataStream.readLong();
							}
							catch (IOException ex)
							{
								throw new RuntimeException(ex);
							}
						}

						@Override
						public final Object get()
						{
							return readLong();
						}
					});
				case 56:
					return dataStream.readDouble();
				default:
					throw new UnsupportedOperationException();
		}
	}

	private Range readPair() throws IOException
	{
		double x = dataStream.readDouble();
		double y = dataStream.readDouble();
		return new Range(x, y);
	}

	/**
	 * Reads numDic pairs of token indexes, key first, and a repeated key overwrites the earlier
	 * value.
	 */
	private Object readDictionary() throws IOException
	{
		HashMap<String, Object> dic = new HashMap<String, Object>();
		long numDic = dataStream.readLong();
		for (int i = 0; i < numDic; i++)
		{
			int tokIndex1 = dataStream.readInt();
			String k = this.document.getString(tokIndex1);

			tokIndex1 = dataStream.readInt();
			String v = this.document.getString(tokIndex1);
			dic.put(k, v);
		}
		return dic;
	}

	/**
	 * Each entry holds a key token, a 64-bit relative jump, and a value representation. The jump
	 * counts from the start of its own 8-byte field, so 8 is subtracted after reading it. A stored
	 * 8 means the value follows at once, and a stored 24 skips 16 bytes.
	 */
	private HashMap<String, Object> readRelationshipMap() throws IOException
	{
		long mapSize = dataStream.readLong();

		HashMap<String, Object> dd = new HashMap<String, Object>();
		for (int i = 0; i < mapSize; i++)
		{
			int entryKey = dataStream.readInt();
			String k = this.document.getString(entryKey);

			long entryPos = dataStream.readLong();
			entryPos -= 8;
			if (entryPos != 0)
			{
				dataStream.baseStream().seek(entryPos, 1);
			}
			long valuePos = dataStream.readLong();

			UsdCrateField fs2 = new UsdCrateField(null, valuePos);
			// Passing specType 8 restores the stream position after any nested read, so the next
			// entry is read from the right place.
			Object v = readValueOrInline(fs2, 8);
			dd.put(k, v);
		}
		return dd;
	}

	// Skips forward by the relative offset read from the stream
	private void skipRecord() throws IOException
	{
		long pos = this.dataStream.readLong();
		pos -= 8;
		if (pos != 0)
		{
			this.dataStream.baseStream().seek(pos, 1);
		}
	}

	/**
	 * The layout is a jump, the times representation, a second jump, a count, and then one value
	 * representation per sample. The times must decode to a double array, or the cast fails.
	 */
	private Object readTimeSamples() throws IOException
	{
		skipRecord();

		long keyPos = this.dataStream.readLong();
		UsdCrateField fs = new UsdCrateField("", keyPos);
		ValueBuffer buffer = new ValueBuffer();
		buffer.setDoubles((double[])readValue(fs, 8));

		long values = this.dataStream.readLong();
		values -= 8;
		if (values != 0)
		{
			this.dataStream.baseStream().seek(values, 1);
		}

		int valueCount = checkCount(this.dataStream.readLong(), 8);
		long[] timeOffsets = new long[valueCount];
		for (int i = 0; i < valueCount; i++)
		{
			timeOffsets[i] = this.dataStream.readLong();
		}

		Object[] timeValues = new Object[valueCount];
		for (int i = 0; i < valueCount; i++)
		{
			fs = new UsdCrateField("", timeOffsets[i]);
			if (i == 0)
			{
				// The type code of the first sample's representation is passed to setCount.
				int vtype = fs.getType() & 0xff;
				buffer.setCount(vtype);
				fs.isArrayValue();
			}
			// Each sample is decoded with the position restored, so reading continues in order
			// from here.
			timeValues[i] = readValueOrInline(fs, 8);
		}

		buffer.setObjects(timeValues);
		return buffer;
	}

	private <T> Object[] readArray(ValueSupplier<T> supplier) throws IOException
	{
		// The count is checked at 4 bytes per element, the smallest element the suppliers read.
		int count = checkCount(dataStream.readLong(), 4);
		// Object[] is cast to T[], which works after erasure because callers receive it only as
		// Object[].
		T[] values = (T[])new Object[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = supplier.get();
		}
		return values;
	}

	/**
	 * The mask byte selects which lists follow. Bit 1 seals the delta. The lists are read in this
	 * fixed order: explicit (2), add (4), prepend (32), append (64), delete (8), reorder (16). For
	 * example, mask 0x22 reads an explicit list and then a prepend list.
	 */
	private <T> ArrayDelta readMetadata(ValueSupplier<T> supplier) throws IOException
	{
		int mask = (byte)this.dataStream.readUnsignedByte() & 0xff;
		ArrayDelta delta = new ArrayDelta();
		if ((mask & 1) != 0)
		{
			delta.seal(true);
		}
		if ((mask & 2) != 0)
		{
			Object[] explicitValues = readArray(supplier);
			delta.setExplicit(explicitValues);
		}
		if ((mask & 4) != 0)
		{
			Object[] array = readArray(supplier);
			delta.setAdd(array);
		}
		if ((mask & 32) != 0)
		{
			Object[] array = readArray(supplier);
			delta.setPrepend(array);
		}
		if ((mask & 64) != 0)
		{
			Object[] array = readArray(supplier);
			delta.setAppend(array);
		}
		if ((mask & 8) != 0)
		{
			delta.setDelete(readArray(supplier));
		}
		if ((mask & 16) != 0)
		{
			delta.setReorder(readArray(supplier));
		}

		return delta;
	}

	private Object readInlineValue(UsdCrateField prop)
	{
		return decodeInlineValue(prop, this.document);
	}

	/**
	 * Compact representations keep their value in the low bits of the offset, so nothing is read
	 * from the stream. A value that is already present, or type 51, is unwrapped instead.
	 */
	private static Object decodeInlineValue(UsdCrateField prop, CrateContainer container)
	{
		if (prop.getType() == 51 || prop.value != null)
		{
			return TypedValue.unwrap(prop.value);
		}
		long offset = prop.getOffset();
		if (prop.isArrayValue())
		{
			throw new UnsupportedOperationException("Inlined array is not supported yet");
		}
		switch (prop.getType())
		{
				case 1:
					// Any non-zero low 32 bits give true.
					return (offset & 0xffffffffL) != 0x00;
				case 2:
					return (byte)offset;
				case 3:
					return (int)offset;
				case 4:
					return (int)offset;
				case 7:
					// Type 7 takes the low 16 bits as a half, and types 8 and 9 take the low 32
					// bits as float bits, all returned as double.
					return (double)halfToFloat((int)offset & 0xffff);
				case 8:
				case 9:
				{
					float data = Float.intBitsToFloat((int)offset);
					return (double)data;
				}
				case 15:
				{
					// Fills the diagonal from the four low bytes. For example, 0x01020304 gives
					// m00 = 4, m11 = 3, m22 = 2 and m33 = 1.
					Matrix4 m4 = Matrix4.getIdentity();
					m4.m00 = (offset) & 0xff;
					m4.m11 = (offset >> 8) & 0xff;
					m4.m22 = (offset >> 16) & 0xff;
					m4.m33 = (offset >> 24) & 0xff;
					return m4;
				}
				case 11:
					int tokenIndex = (int)offset;
					// Without a container, a placeholder text with the raw index is produced
					// instead of a string lookup.
					if (container == null)
					{
						return new TypedValue(11, "?t:" + offset);
					}
					else
					{
						return new TypedValue(11, container.strings[tokenIndex]);
					}
				case 10:
					if (container == null)
					{
						return "?s:" + offset;
					}
					else
					{
						return container.getString((int)offset);
					}
				case 5:
					return offset;
				case 6:
					return offset;
				case 12:
					return new TypedValue(12, container.strings[(int)offset]);
				case 23:
				case 24:
				case 25:
				{
					// Components are signed bytes. For example, 0xFF0201 gives (1, 2, -1).
					return new Vector3((byte)offset, (byte)(offset >> 8), (byte)(offset >> 16));
				}
				case 19:
				case 20:
				case 21:
				{
					Vector2 vec = new Vector2();
					vec.x = (byte)(offset);
					vec.y = (byte)((offset) >> 8);
					return vec;
				}
				case 27:
				case 28:
				case 29:
				{
					Vector4 vec = new Vector4();
					vec.x = (byte)(offset);
					vec.y = (byte)((offset) >> 8);
					vec.z = (byte)((offset) >> 16);
					vec.w = (byte)((offset) >> 24);
					return vec;
				}
				case 42:
				case 43:
				case 44:
					// Types 42 to 44 keep their masked type code with the int value, so callers
					// can tell them apart.
					return new TypedValue(prop.getType() & 0xff, (int)offset);
				case 51:
					return null;
				case 31:
					return new HashMap<String, Object>();
				default:
					throw new UnsupportedOperationException("Failed to decode inline data, unsupported USD data type " + prop.getType());
		}
	}
}

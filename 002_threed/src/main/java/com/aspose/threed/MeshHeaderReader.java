/*
 * Reads a line-set header block into a new U3dLineSet, registers it by name in the load context
 * and preallocates its storage. load calls convert and drops the result. convert opens a reader on
 * the block and reads fields in stream order: name, counts, shading descriptions, then quality,
 * inverse-quantization and skeleton sections through inherited helpers. Any nonzero normal or
 * group total below twice the segment count is raised to exactly twice it. The holders and pair
 * arrays are then sized from these totals.
 */
package com.aspose.threed;

final class MeshHeaderReader extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader
{

	@Override
	public final void load(U3dLoadContext context, PropertyGroup block)
	{
		convert(context,block,null);
	}

	@Override
	public final Object convert(U3dLoadContext context, PropertyGroup block, Object from)
	{
		U3dBinaryReader reader = context.header.openReader(block);
		
		U3dLineSet holder = new U3dLineSet();
		
		holder.name = reader.readString();
		// The two 32-bit fields after the name are read and discarded so that segmentCount comes
		// from the right offset.
		reader.readUInt32();
		reader.readInt32();
		holder.segmentCount = reader.readUInt32();

		holder.vertexTotal = reader.readInt32();
		holder.normalTotal = reader.readInt32();
		holder.primaryTotal = reader.readInt32();
		holder.secondaryTotal = reader.readInt32();
		holder.tertiaryTotal = reader.readInt32();

		// Each shading description is parsed in order by the inherited readShadingDescription, so
		// the array length equals the count read here.
		int num = reader.readUInt32();
		holder.shapes = new U3dShadingDescription[num];
		for (int i = 0; i < num; i++)
		{
			holder.shapes[i] = readShadingDescription(reader);
		}
		
		readQualityFactors(holder,reader); 
		readInverseQuantization(holder,reader);

		// Three further 32-bit fields are consumed unused so the reader sits at the skeleton data.
		reader.readInt32();
		reader.readInt32();
		reader.readInt32();

		readSkeleton(holder, reader);

		// The same holder object is stored before the totals below are adjusted, so the registered
		// entry sees the adjusted values.
		context.modelResourcesByName.put(holder.name, holder);
		// With segmentCount 5, a normalTotal of 3 becomes 10, while 0 stays 0 and 12 stays 12; the
		// three group totals follow the same rule.
		if (holder.normalTotal > 0 && holder.normalTotal < 2 * holder.segmentCount)
		{
			holder.normalTotal = holder.segmentCount << 1;
		}
		if (holder.primaryTotal > 0 && holder.primaryTotal < 2 * holder.segmentCount)
		{
			holder.primaryTotal = holder.segmentCount << 1;
		}
		if (holder.secondaryTotal > 0 && holder.secondaryTotal < 2 * holder.segmentCount)
		{
			holder.secondaryTotal = holder.segmentCount << 1;
		}
		if (holder.tertiaryTotal > 0 && holder.tertiaryTotal < 2 * holder.segmentCount)
		{
			holder.tertiaryTotal = holder.segmentCount << 1;
		}

		holder.normals = ListHolder.withCapacity(holder.normalTotal);
		holder.primaryGroups = CurveData.ofCount(holder.primaryTotal);
		holder.secondaryGroups = CurveData.ofCount(holder.secondaryTotal);
		holder.tertiaryGroups = CurveData.ofCount(holder.tertiaryTotal);
		holder.vectors = ListHolder.withCapacity(holder.vertexTotal);
		// segmentPairs is sized by vertexTotal, the other pair arrays by the size() of the holders
		// created just above.
		holder.segmentPairs = (IntPair[]) ArrayFactory.intPairFactory.create(holder.vertexTotal);
		holder.normalPairs = (IntPair[]) ArrayFactory.intPairFactory.create(holder.normals.size());
		holder.primaryPairs = (IntPair[]) ArrayFactory.intPairFactory.create(holder.primaryGroups.size());
		holder.secondaryPairs = (IntPair[]) ArrayFactory.intPairFactory.create(holder.secondaryGroups.size());
		return holder;

	}

}

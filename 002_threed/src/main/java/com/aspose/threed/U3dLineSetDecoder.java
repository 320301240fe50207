/*
 * Decodes a U3D line set block into the U3dLineSet resource named at its start, then builds that
 * resource's Line. Each loop pass decodes one point as a delta from an earlier point, then that
 * point's normals, then its segments with references for normal, colour and texture at both ends.
 * New normals, colours and texture values are predicted from earlier segments that meet the
 * previous point, found through the SegmentIndex built from the holder, and the decoded value is
 * added to that prediction. The holder's counters (vertexIndex, normalIndex, shapeIndex,
 * primaryIndex and the rest) carry write positions from point to point. Its arrays such as
 * segmentPairs and shapes are indexed directly, so they must already be allocated.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class U3dLineSetDecoder implements U3dBlockReader
{

	@Override
	public final void load(U3dLoadContext context, PropertyGroup group)
	{
		U3dBinaryReader reader;
		// The block opens with the resource name. holder must exist: a name with no U3dLineSet
		// behind it leaves holder null.
		String title = (reader = context.header.openReader(group)).readString();
		Object found;
		U3dLineSet holder = ((found = context.modelResourcesByName.get(title)) instanceof U3dLineSet)?((U3dLineSet)found):null;
		SegmentIndex segIdx = new SegmentIndex();
		segIdx.build(holder);
		reader.readInt32();
		reader.readInt32();
		// The third 32-bit value after the name is the point count that bounds the loop.
		int vertexCount = reader.readInt32();
		
		// Decoding resumes at holder.firstIndex, and the loop advances it with codeIdx, so a later
		// block for the same resource continues where this one stopped.
		int codeIdx = holder.firstIndex;
		
		try{
		
        	// Both comparisons are unsigned, so a negative count read from the stream acts as a
        	// very large one.
        	while ((codeIdx&0xffffffffL) < (vertexCount&0xffffffffL) && (holder.nextIndex&0xffffffffL) < (vertexCount&0xffffffffL))
			{
				int contextIdx;
				contextIdx = codeIdx;
				if (contextIdx == 0)
						contextIdx = 1;
					
				
				// The context for prevIdx and segStart depends on the current point. Points 0 and
				// 1 share context 1025, and point 5 uses 1029.
				int bitPos = contextIdx + 1024;
				int prevIdx = reader.decodeUInt32(bitPos);
				byte pointSigns = reader.decodeUInt8(20);
						
				int x = reader.decodeUInt32(21);
				int y = reader.decodeUInt32(22);
				int z = reader.decodeUInt32(23);
				
				// previous point, zero for the first one
				FVector3 prevPoint = FVector3.getZero();
				// Point 0 is decoded as an absolute value. Every later point is a delta from the
				// stored point at prevIdx.
				if (codeIdx > 0)
				{
					prevPoint.copyFrom(holder.vectors.vectorAt(prevIdx));
				}
				
				// Bits of pointSigns negate the scaled magnitudes. With positionScale 0.5 and
				// magnitudes (4, 2, 0), the delta's components are ±2, ±1 and 0.
				FVector3 point = SignDecoder.negateVector3Values(pointSigns, (float)x * holder.positionScale, (float)y * holder.positionScale, (float) z * holder.positionScale);
					
				holder.vectors.replaceVector(holder.vertexIndex++, FVector3.add(point, prevPoint));
					
				int normalGroupCount = reader.decodeUInt32(/* 40 */ 40);
				if ((normalGroupCount&0xffffffffL) > 0)
				{
					IndexList[] pointIdxOut = new IndexList[1];
					IndexList[] normalIdxOut = new IndexList[1];
					FVector3 averageNormal = FVector3.getZero();
					// The prediction is the normalised sum of normals stored at earlier segments
					// touching prevIdx. It stays zero when nothing qualifies.
					if (holder.segmentCount != 0 && holder.vertexIndex != 0)
					{
						averageNormal = FVector3.getZero();
						if (codeIdx != 0)
						{
							ArrayList<Integer> pointIndices = new ArrayList<>();
							ArrayList<Integer> normalIndices = new ArrayList<>();
							segIdx.lookup(prevIdx, pointIdxOut, normalIdxOut);
							IndexList pointIdx = pointIdxOut[0], normalIdx = normalIdxOut[0];
							int normalCount = pointIdx.size();
							if (normalCount == 0)
							{
								averageNormal = FVector3.getZero();
							}
							else
							{
								int k = 0;
								for (int i = 0; i < normalCount; i++)
								{
									// Only entries whose second lookup value is below codeIdx
									// count, so segments added by the current point are left out.
									if (normalIdx.values[i] < codeIdx)
									{
										pointIndices.add(pointIdx.values[i]);
										normalIndices.add(normalIdx.values[i]);
										k++;
									}
								}
								if (k == 0)
								{
									averageNormal = FVector3.getZero();
								}
								else
								{
									ListHolder normals = holder.normals;
									for (int i = 0; i < k; i++)
									{
										IntPair pair1 = new IntPair();
										IntPair pair2 = new IntPair();
										FVector3 tempNormal = new FVector3();
										Integer currentPointIndex = pointIndices.get(i);
										
										pair1.set(holder.segmentPairs[currentPointIndex]);
										int currentPointIndex2 = pair1.first;
										pair2.set(holder.normalPairs[currentPointIndex]);
										// A segment that starts at prevIdx gives its first normal,
										// and otherwise its second.
										if (currentPointIndex2 == prevIdx)
										{
											tempNormal.copyFrom(normals.vectorAt(pair2.first));
										}
										else
										{
											tempNormal.copyFrom(normals.vectorAt(pair2.second));
										}
										averageNormal.copyFrom(FVector3.add(averageNormal, tempNormal));
									}
									averageNormal = averageNormal.normalize();
								}
							}
						}
					}
					FVector3 b = averageNormal;
					for (int i = 0; i < (normalGroupCount&0xffffffffL); i++)
					{
						byte normalSigns = reader.decodeUInt8(41); // 41 42 43 44
						int x2 = reader.decodeUInt32(42);
						int y2 = reader.decodeUInt32(43);
						int z2 = reader.decodeUInt32(44);
						FVector3 norm = SignDecoder.negateVector3Values(normalSigns, (float)x2 * holder.normalScale, (float)y2 * holder.normalScale, (float)z2 * holder.normalScale);
						// Each decoded normal is a correction added to the same prediction b.
						norm.copyFrom(FVector3.add(norm, b));
						holder.normals.replaceVector(holder.normalIndex++, Struct.byVal(norm));
					}
				}
					
				int segmentCount = reader.decodeUInt32(/* 1 */1); // segment count
				if ((segmentCount&0xffffffffL) > 0)
				{
					int[] normalRefs = new int[2];
					int[] primaryRefs = new int[2];
					int[] secondaryRefs = new int[2];
					Int2D texture = new Int2D(8, 2);
					for (int i = 0; i < (segmentCount&0xffffffffL); i++)
					{
						int j = holder.shapeIndex;
						// shapeIdx picks the shading description whose flags decide which colour
						// and texture pairs are kept for this segment.
						int shapeIdx = reader.decodeUInt32(/* 1 */ 1); // shape index
						
						int segStart = reader.decodeUInt32(bitPos);
						// A segment runs from a decoded earlier point to the current one, so
						// segmentPairs[j] has codeIdx as its second end.
						holder.segmentPairs[holder.shapeIndex] = new IntPair(segStart, codeIdx);
						U3dShadingDescription shapeInfo = holder.shapes[shapeIdx];
						for (int k = 0; k < 2; k++)
						{
							normalRefs[k] = reader.decodeUInt32(/* 45 */ 45);
								
							if (holder.primaryGroups.size() > 0)
							{
								int reuse;
								// A non-zero flag makes this end reuse the latest stored colour,
								// primaryIndex - 1, and reads no value.
								if ((reuse = 0xFF&reader.decodeUInt8(/* 56 */ 56)) == 0)
								{	
									byte primarySigns = reader.decodeUInt8(/* 41 */ 41);
									int x3 = reader.decodeUInt32(/* 60 */ 60);
									int y3 = reader.decodeUInt32(/* 61 */ 61);
									int z3 = reader.decodeUInt32(/* 62 */ 62);
									int w = reader.decodeUInt32(/* 63 */ 63);
									// For a new colour, the average that accumulateNormals returns
									// is the prediction, and the decoded delta is added to it.
									FVector4 tp4 = accumulateNormals(holder, segIdx, true, codeIdx, prevIdx);
									float primaryScale = holder.primaryScale;
									FVector4 tp4Decoded = SignDecoder.negateVector4Values(primarySigns, (float)x3 * primaryScale, (float)y3 * primaryScale, (float)z3 * primaryScale, (float)w * primaryScale);
									tp4.copyFrom(FVector4.add(tp4, tp4Decoded));
									holder.primaryGroups.replaceVector4(holder.primaryIndex, Struct.byVal(tp4));
									primaryRefs[k] = holder.primaryIndex;
									holder.primaryIndex++;
								}
								else
								{
									primaryRefs[k] = holder.primaryIndex - 1;
								}
							}
						
							if (holder.secondaryGroups.size() > 0)
							{
								int reuse;
								if ((reuse = 0xFF&reader.decodeUInt8(56)) == 0)
								{
									
									byte secondarySigns = reader.decodeUInt8(41);
									int x5 = reader.decodeUInt32(60);
									int y5 = reader.decodeUInt32(61);
									int z5 = reader.decodeUInt32(62);
									int w = reader.decodeUInt32(63);	
									FVector4 secondaryPoint = accumulateNormals(holder, segIdx, false, codeIdx, prevIdx);
									float secondaryScale = holder.secondaryScale;
									FVector4 secondaryDecoded = SignDecoder.negateVector4Values(secondarySigns, (float)x5 * secondaryScale, (float)y5 * secondaryScale, (float)z5 * secondaryScale, (float)w * secondaryScale);
									secondaryPoint.copyFrom(FVector4.add(secondaryPoint, secondaryDecoded));
									holder.secondaryGroups.replaceVector4(holder.secondaryIndex, Struct.byVal(secondaryPoint));
									secondaryRefs[k] = holder.secondaryIndex;
									holder.secondaryIndex++;
								}
								else
								{
									secondaryRefs[k] = holder.secondaryIndex - 1;
								}
							}
							
							if (holder.tertiaryGroups.size() > 0)
							{	
								// Each entry of tertiaryGroups reads its own reuse flag and
								// optional value, and the result goes into row l of texture for
								// end k.
								for (int l = 0; l < holder.tertiaryGroups.size(); l++)
								{
									int reuse;
									reuse = 0xFF&reader.decodeUInt8(39);
									if (reuse == 0)
									{
										byte curr = reader.decodeUInt8(41);
										int x6 = reader.decodeUInt32(33);
										int y6 = reader.decodeUInt32(34);
										int z6 = reader.decodeUInt32(35);
										int w = reader.decodeUInt32(36);
										FVector4 texturePoint = accumulateTangents(holder, segIdx, l, codeIdx, prevIdx);
										float texScale = holder.tertiaryScale;
										FVector4 tt = SignDecoder.negateVector4Values(curr, (float)x6 * texScale, (float)y6 * texScale, (float)z6 * texScale, (float)w * texScale);
										texturePoint.copyFrom(FVector4.add(texturePoint, tt));
										holder.tertiaryGroups.replaceVector4(holder.tertiaryIndex, Struct.byVal(texturePoint));
										texture.set(l, k, holder.tertiaryIndex);
										holder.tertiaryIndex++;
									}
									else
									{
										texture.set(l, k, holder.tertiaryIndex - 1);
									}
								}
							}
						} // end of k loop
						if (holder.normals.size() > 0)
						{
							// Normal references are relative to the normals decoded for this
							// point. With normalIndex 10 after 3 normals the base is 7, so
							// reference 2 maps to normal 9.
							int normalBase = holder.normalIndex - normalGroupCount;
							holder.normalPairs[j] = new IntPair(normalBase + normalRefs[0], normalBase + normalRefs[1]);
						}
						holder.shapeIndex++;
						if (shapeInfo.hasDiffuseColors)
						{
							holder.primaryPairs[j] = new IntPair(primaryRefs[0], primaryRefs[1]);
						}
						if (shapeInfo.hasSpecularColors)
						{
							holder.secondaryPairs[j] = new IntPair(secondaryRefs[0], secondaryRefs[1]);
						}
						// attrPairs rows are written only for the layers this shape declares, and
						// only after some texture value has been stored.
						if (holder.tertiaryIndex > 0)
						{
							for (int l = 0; l < (shapeInfo.textureLayerCount&0xffffffffL); l++)
							{
								holder.attrPairs[l][j] = new IntPair(texture.get(l, 0), texture.get(l, 1));
							}
						}
					}
				}
				
				
				// The lookup state is cleared before the next point. calculateNormals then
				// renormalises every stored normal, not just the new ones.
				segIdx.reset();
				calculateNormals(holder);
				holder.firstIndex++;
				holder.nextIndex++;
				codeIdx++;
			}
		}
		catch(Exception e)
		{
			
		}
		
		// Any exception inside the loop ends decoding. The line is still built from the points and
		// segments stored up to that moment.
		buildLine(holder);
	}
	
	/**
	 * Builds a Line with room for the declared vertexTotal points, filling only the first
	 * vertexIndex of them, plus one index list holding each segment's two ends.
	 */
	private static void buildLine(U3dLineSet holder)
	{

		Line line = new Line();
		holder.line = line;
		line.setName(holder.name);
		line.lineStrip = false; // 선 이어짐 설정
		line.controlPoints.setCount(holder.vertexTotal); // controlpoints 크기 결정

		// line에 대입
		for (int i = 0; i < holder.vertexIndex; i++)
		{
			line.controlPoints.setPoint3(i, new Vector3(holder.vectors.vectorAt(i)));
		}

		int n = 0;
		// There are two indices per segment, so 3 segments give 6 entries in start and end order.
		int[] indices = new int[holder.segmentCount << 1];
		for (int i = 0; i < holder.segmentCount; ++i)
		{
			IntPair seg = Struct.byVal(holder.segmentPairs[i]);
			indices[n++] = seg.first;
			indices[n++] = seg.second;
		}
		line.getSegments().add(indices);

	}
	
	/**
	 * Normalises each stored normal in place.
	 */
	private static void calculateNormals(U3dLineSet model)
	{
		ListHolder table = model.normals;
		int count = table.size();
		for (int i = 0; i < count; ++i)
		{
			FVector3 ft = table.vectorAt(i);
			table.replaceVector(i, ft.normalize());
		}
	}

	/**
	 * Predicts a diffuse colour when primary is true, or a specular colour when it is false, for a
	 * segment end at point id while decoding point c. Each earlier segment touching id adds its
	 * stored colour at that end, and the sum is averaged. The result is zero when there are no
	 * segments or vertices, c is 0, the chosen colour list is empty, or no qualifying segment
	 * exists.
	 */
	private static FVector4 accumulateNormals(U3dLineSet holder, SegmentIndex index, boolean primary, int c, int id)
	{
		FVector4 ret = new FVector4();
		IndexList[] temp = new IndexList[1];
		IndexList[] temp2 = new IndexList[1];
		if (holder.segmentCount != 0 && holder.vertexIndex != 0)
		{
			if (c == 0)
				return ret;
			else if (holder.primaryGroups.size() == 0 && primary || holder.secondaryGroups.size() == 0 && !primary)
				return ret;

			IndexList indices = new IndexList();
			IndexList indices2 = new IndexList();
			index.lookup(id, temp, temp2);
			IndexList vertexIdx = temp[0];
			IndexList normalIdx = temp2[0];
			int count = vertexIdx.size();
			if (count == 0)
				return ret;
			int n = 0;
			for (int i = 0; i < count; ++i)
			{
				// As in load, only entries below c count, so segments of the point being decoded
				// are excluded.
				if (normalIdx.values[i] < c)
				{
					indices.add(vertexIdx.values[i]);
					indices2.add(normalIdx.values[i]);
					++n;
				}
			}

			if (n == 0)
				return ret;
			for (int i = 0; i < n; ++i)
			{

				IntPair pair;
				IntPair pair2;
				FVector4 ft = new FVector4();
				int j = indices.values[i];
				pair = new IntPair();
				pair.set(holder.segmentPairs[j]);
				int o = pair.first;
				pair2 = new IntPair();
				if (primary)
				{
					pair2.set(holder.primaryPairs[j]);
				}
				else
				{
					pair2.set(holder.secondaryPairs[j]);
				}

				// The segment's first colour is used when the segment starts at id, and the second
				// otherwise.
				int k = (o == id) ? pair2.first : pair2.second;
				if (primary)
				{
					ft.copyFrom(holder.primaryGroups.getVector(k));
				}
				else
				{
					ft.copyFrom(holder.secondaryGroups.getVector(k));
				}
				ret.copyFrom(FVector4.add(ret, ft));
			}

			// The result is a plain mean, so colours (1, 0, 0, 1) and (0, 1, 0, 1) predict (0.5,
			// 0.5, 0, 1).
			return FVector4.mul(ret, 1.0f / n);
		}
		else
		{
			return ret;
		}

	}

	/**
	 * Works as accumulateNormals but reads texture layer j through attrPairs[j] and
	 * tertiaryGroups. It returns zero when j is not below the tertiaryGroups size.
	 */
	private static FVector4 accumulateTangents(U3dLineSet holder, SegmentIndex index, int j, int c, int id)
	{
		FVector4 ret = new FVector4();
		IndexList[] temp = new IndexList[1];
		IndexList[] temp2 = new IndexList[1];
		if (holder.segmentCount != 0 && holder.vertexIndex != 0)
		{
			if (c == 0)
				return ret;
			else if (j >= holder.tertiaryGroups.size())
				return ret;

			IndexList indices = new IndexList();
			IndexList indices2 = new IndexList();
			index.lookup(id, temp, temp2);
			IndexList vertexIdx = temp[0];
			IndexList normalIdx = temp2[0];
			int count = vertexIdx.size();
			if (count == 0)
				return ret;
			int n = 0;
			for (int i = 0; i < count; ++i)
			{
				if (normalIdx.values[i] < c)
				{
					indices.add(vertexIdx.values[i]);
					indices2.add(normalIdx.values[i]);
					++n;
				}
			}

			if (n == 0)
				return ret;
			for (int i = 0; i < n; ++i)
			{

				IntPair pair;
				IntPair pair2;
				FVector4 ft = new FVector4();
				int k = indices.values[i];
				pair = new IntPair();
				pair.set(holder.segmentPairs[k]);
				int o = pair.first;
				pair2 = new IntPair();
				pair2.set(holder.attrPairs[j][k]);

				// The end is chosen as in accumulateNormals: the first value when the segment
				// starts at id.
				int l = (o == id) ? pair2.first : pair2.second;
				ft.copyFrom(holder.tertiaryGroups.getVector(l));
				ret.copyFrom(FVector4.add(ret, ft));
			}

			return FVector4.mul(ret, 1.0f / n);
		}
		else
		{
			return ret;
		}

	}

}

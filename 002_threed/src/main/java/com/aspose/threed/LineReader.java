package com.aspose.threed;

import java.util.ArrayList;

final class LineReader implements U3dBlockReader
{

	@Override
	public final void writeTo(U3dLoadContext obj, PropertyGroup obj2)
	{
		U3dBinaryReader tmp;
		String title = (tmp = obj.header.openReader(obj2)).readString();
		Object tmp1;
		EntityHolder holder = ((tmp1 = obj.materialsByName.get(title)) instanceof EntityHolder)?((EntityHolder)tmp1):null;
		SegmentIndex segIdx = new SegmentIndex();
		segIdx.build(holder);
		tmp.shiftWindow();
		tmp.shiftWindow();
		int vertexCount = tmp.shiftWindow();
		
		int codeIdx = holder.firstIndex;
		
		try{
		
        	while ((codeIdx&0xffffffffL) < (vertexCount&0xffffffffL) && (holder.nextIndex&0xffffffffL) < (vertexCount&0xffffffffL))
			{
				int _tmp;
				_tmp = codeIdx;
				if (_tmp == 0)
						_tmp = 1;
					
				
				int bitPos = _tmp + 1024;
				int tmp2 = tmp.writeBit(bitPos);
				byte tmp3 = tmp.resize(20);
						
				int x = tmp.writeBit(21);
				int y = tmp.writeBit(22);
				int z = tmp.writeBit(23);
				
				// previous point, zero for the first one
				FVector3 prevPoint = FVector3.getZero();
				if (codeIdx > 0)
				{
					prevPoint.copyFrom(holder.vectors.vectorAt(tmp2));
				}
				
				FVector3 point = SignDecoder.negateVector3Values(tmp3, (float)x * holder.positionScale, (float)y * holder.positionScale, (float) z * holder.positionScale);
					
				holder.vectors.replaceVector(holder.vertexIndex++, FVector3.add(point, prevPoint));
					
				int normalGroupCount = tmp.writeBit(/* 40 */ 40);
				if ((normalGroupCount&0xffffffffL) > 0)
				{
					IndexList[] temp2 = new IndexList[1];
					IndexList[] temp3 = new IndexList[1];
					FVector3 averageNormal = FVector3.getZero();
					if (holder.segmentCount != 0 && holder.vertexIndex != 0)
					{
						averageNormal = FVector3.getZero();
						if (codeIdx != 0)
						{
							ArrayList<Integer> tmp4 = new ArrayList<>();
							ArrayList<Integer> tmp5 = new ArrayList<>();
							segIdx.lookup(tmp2, temp2, temp3);
							IndexList pointIdx = temp2[0], normalIdx = temp3[0];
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
									if (normalIdx.values[i] < codeIdx)
									{
										tmp4.add(pointIdx.values[i]);
										tmp5.add(normalIdx.values[i]);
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
										Integer currentPointIndex = tmp4.get(i);
										
										pair1.set(holder.segmentPairs[currentPointIndex]);
										int currentPointIndex2 = pair1.first;
										pair2.set(holder.normalPairs[currentPointIndex]);
										if (currentPointIndex2 == tmp2)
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
						byte tmp8 = tmp.resize(41); // 41 42 43 44
						int x2 = tmp.writeBit(42);
						int y2 = tmp.writeBit(43);
						int z2 = tmp.writeBit(44);
						FVector3 norm = SignDecoder.negateVector3Values(tmp8, (float)x2 * holder.normalScale, (float)y2 * holder.normalScale, (float)z2 * holder.normalScale);
						norm.copyFrom(FVector3.add(norm, b));
						holder.normals.replaceVector(holder.normalIndex++, Struct.byVal(norm));
					}
				}
					
				int temp9 = tmp.writeBit(/* 1 */1); // segment count
				if ((temp9&0xffffffffL) > 0)
				{
					int[] tempNorm10 = new int[2];
					int[] tempNorm13 = new int[2];
					int[] tempNorm17 = new int[2];
					Int2D texture = new Int2D(8, 2);
					for (int i = 0; i < (temp9&0xffffffffL); i++)
					{
						int j = holder.shapeIndex;
						int hh = tmp.writeBit(/* 1 */ 1); // shape index
						
						int tmpC29 = tmp.writeBit(bitPos);
						holder.segmentPairs[holder.shapeIndex] = new IntPair(tmpC29, codeIdx);
						ShapeInfo shapeInfo = holder.shapes[hh];
						for (int k = 0; k < 2; k++)
						{
							tempNorm10[k] = tmp.writeBit(/* 45 */ 45);
								
							if (holder.primaryGroups.size() > 0)
							{
								int tempTemp;
								if ((tempTemp = 0xFF&tmp.resize(/* 56 */ 56)) == 0)
								{	
									byte tmp10 = tmp.resize(/* 41 */ 41);
									int x3 = tmp.writeBit(/* 60 */ 60);
									int y3 = tmp.writeBit(/* 61 */ 61);
									int z3 = tmp.writeBit(/* 62 */ 62);
									int w = tmp.writeBit(/* 63 */ 63);
									FVector4 tp4 = accumulateNormals(holder, segIdx, true, codeIdx, tmp2);
									float primaryScale = holder.primaryScale;
									FVector4 tp4Decoded = SignDecoder.negateVector4Values(tmp10, (float)x3 * primaryScale, (float)y3 * primaryScale, (float)z3 * primaryScale, (float)w * primaryScale);
									tp4.copyFrom(FVector4.add(tp4, tp4Decoded));
									holder.primaryGroups.replaceVector4(holder.primaryIndex, Struct.byVal(tp4));
									tempNorm13[k] = holder.primaryIndex;
									holder.primaryIndex++;
								}
								else
								{
									tempNorm13[k] = holder.primaryIndex - 1;
								}
							}
						
							if (holder.secondaryGroups.size() > 0)
							{
								int tempTemp3;
								if ((tempTemp3 = 0xFF&tmp.resize(56)) == 0)
								{
									
									byte tmp22 = tmp.resize(41);
									int x5 = tmp.writeBit(60);
									int y5 = tmp.writeBit(61);
									int z5 = tmp.writeBit(62);
									int w = tmp.writeBit(63);	
									FVector4 x6 = accumulateNormals(holder, segIdx, false, codeIdx, tmp2);
									float a = holder.secondaryScale;
									FVector4 secondaryDecoded = SignDecoder.negateVector4Values(tmp22, (float)x5 * a, (float)y5 * a, (float)z5 * a, (float)w * a);
									x6.copyFrom(FVector4.add(x6, secondaryDecoded));
									holder.secondaryGroups.replaceVector4(holder.secondaryIndex, Struct.byVal(x6));
									tempNorm17[k] = holder.secondaryIndex;
									holder.secondaryIndex++;
								}
								else
								{
									tempNorm17[k] = holder.secondaryIndex - 1;
								}
							}
							
							if (holder.tertiaryGroups.size() > 0)
							{	
								for (int l = 0; l < holder.tertiaryGroups.size(); l++)
								{
									int tttt;
									tttt = 0xFF&tmp.resize(39);
									if (tttt == 0)
									{
										byte curr = tmp.resize(41);
										int x6 = tmp.writeBit(33);
										int y6 = tmp.writeBit(34);
										int z6 = tmp.writeBit(35);
										int w = tmp.writeBit(36);
										FVector4 texturePoint = accumulateTangents(holder, segIdx, l, codeIdx, tmp2);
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
							int i5 = holder.normalIndex - normalGroupCount;
							holder.normalPairs[j] = new IntPair(i5 + tempNorm10[0], i5 + tempNorm10[1]);
						}
						holder.shapeIndex++;
						if (shapeInfo.hidden)
						{
							holder.primaryPairs[j] = new IntPair(tempNorm13[0], tempNorm13[1]);
						}
						if (shapeInfo.closed)
						{
							holder.secondaryPairs[j] = new IntPair(tempNorm17[0], tempNorm17[1]);
						}
						if (holder.tertiaryIndex > 0)
						{
							for (int l = 0; l < (shapeInfo.vertexCount&0xffffffffL); l++)
							{
								holder.attrPairs[l][j] = new IntPair(texture.get(l, 0), texture.get(l, 1));
							}
						}
					}
				}
				
				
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
		
		buildLine(holder);
	}
	
	private static void buildLine(EntityHolder holder)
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
		int[] indices = new int[holder.segmentCount << 1];
		for (int i = 0; i < holder.segmentCount; ++i)
		{
			IntPair seg = Struct.byVal(holder.segmentPairs[i]);
			indices[n++] = seg.first;
			indices[n++] = seg.second;
		}
		line.getSegments().add(indices);

	}
	
	private static void calculateNormals(EntityHolder model)
	{
		ListHolder table = model.normals;
		int count = table.size();
		for (int i = 0; i < count; ++i)
		{
			FVector3 ft = table.vectorAt(i);
			table.replaceVector(i, ft.normalize());
		}
	}

	private static FVector4 accumulateNormals(EntityHolder holder, SegmentIndex index, boolean primary, int c, int id)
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

			FVector4 local1 = FVector4.mul(ret, 1.0f / n);
			return local1;
		}
		else
		{
			return ret;
		}

	}

	private static FVector4 accumulateTangents(EntityHolder holder, SegmentIndex index, int j, int c, int id)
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

				int l = (o == id) ? pair2.first : pair2.second;
				ft.copyFrom(holder.tertiaryGroups.getVector(l));
				ret.copyFrom(FVector4.add(ret, ft));
			}

			FVector4 local1 = FVector4.mul(ret, 1.0f / n);
			return local1;
		}
		else
		{
			return ret;
		}

	}

}

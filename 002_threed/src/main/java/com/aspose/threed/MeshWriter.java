/*
 * Writes a line set as two blocks, a header from writeMesh and a topology from writeTopology.
 * writeMesh derives holder.positionScale from the vertex bounds. writeTopology reads that scale to
 * quantize positions, so writeMesh must be called on the holder first. Topology writes vertex 0 as
 * an absolute position and each later vertex as a difference from its predecessor, plus entries
 * for its links to earlier vertices; both use encodeVector. A nonzero normal total, or shading
 * with colors or texture layers, raises UnsupportedOperationException when a later vertex reaches
 * those paths.
 */
package com.aspose.threed;

final class MeshWriter extends NodeWriterBase
{
	public final void writeMesh(U3dExporter context, U3dLineSet holder, int unk) throws Exception
	{
		// The chunk is closed when the block ends, even if a write throws.
		try (BufferedChunk b = context.newBlock(0xFFFFFF37))
		{
			U3dBinaryWriter encoder = b.encoder;
			encoder.writeString(holder.name);
			encoder.writeInt32(0);
			encoder.writeInt32(0);
			encoder.writeInt32(holder.segmentCount);
			encoder.writeInt32(holder.vertexTotal);
			encoder.writeInt32(holder.normalTotal);
			encoder.writeInt32(holder.primaryTotal);
			encoder.writeInt32(holder.secondaryTotal);
			encoder.writeInt32(holder.tertiaryTotal);

			// A null shapes array is written as a count of 0 with no descriptions.
			int shapeCount = holder.shapes != null ? holder.shapes.length : 0;
			encoder.writeInt32(shapeCount);
			if (shapeCount > 0)
			{
				for (int i = 0; i < shapeCount; i++)
				{
					U3dShadingDescription shape = holder.shapes[i];
					// Bit 0 marks diffuse colors and bit 1 specular colors, so a shape with both
					// writes 3.
					int bitmask = 0;
					if (shape.hasDiffuseColors)
					{
						bitmask |= 0x01;
					}
					if (shape.hasSpecularColors)
					{
						bitmask |= 0x02;
					}
					encoder.writeUInt32(bitmask);
					encoder.writeUInt32(shape.textureLayerCount);
					// The layer count is read as unsigned 32-bit when bounding the loop.
					for (int j = 0; j < (shape.textureLayerCount & 0xFFFFFFFFL); j++)
					{
						encoder.writeUInt32(shape.indices[j]);
					}
					encoder.writeUInt32(shape.index);
				}
			}
			encoder.writeUInt32(0); // unk reserved
			encoder.writeUInt32(0);
			encoder.writeUInt32(0);

			// K starts at 2^18 = 262144 and is later divided by the bounding radius.
			double K = Math.pow(2.0, 18.0);

			// The per-axis bounds start at vertex 0 and are widened over all vertexTotal vectors.
			FVector3 vMin = holder.vectors.vectorAt(0);
			FVector3 vMax = holder.vectors.vectorAt(0);

			for (int i = 0; i < holder.vertexTotal; i++)
			{
				FVector3 vector = holder.vectors.vectorAt(i);
				if (vector.x < vMin.x)
				{
					vMin.x = vector.x;
				}

				if (vector.y < vMin.y)
				{
					vMin.y = vector.y;
				}

				if (vector.z < vMin.z)
				{
					vMin.z = vector.z;
				}

				if (vector.x > vMax.x)
				{
					vMax.x = vector.x;
				}

				if (vector.y > vMax.y)
				{
					vMax.y = vector.y;
				}

				if (vector.z > vMax.z)
				{
					vMax.z = vector.z;
				}
			}

			// The center is the midpoint of the bounds, e.g. min (0,0,0) and max (2,4,6) give
			// (1,2,3).
			FVector3 center = FVector3.add(vMin, FVector3.mul(FVector3.sub(vMax, vMin), 0.5f));

			double maxSqrDist = 0;
			for (int i = 0; i < holder.vertexTotal; i++)
			{
				FVector3 v = holder.vectors.vectorAt(i);
				FVector3 diff = FVector3.sub(v, center);
				float norm = diff.x * diff.x + diff.y * diff.y + diff.z * diff.z;

				if (norm > maxSqrDist)
				{
					maxSqrDist = norm;
				}
			}

			// A radius of 2 gives K = 131072; if every vertex lies on the center, maxSqrDist stays
			// 0 and K keeps 2^18.
			if (maxSqrDist > 0)
			{
				K /= Math.sqrt(maxSqrDist);
			}

			// The scale is the reciprocal of the smaller of K and 4.2949668E9 divided by the
			// largest absolute bound coordinate. With radius 2 and largest coordinate 10:
			// min(429496680, 131072) = 131072, so the scale is 1/131072.
			float reciprocalMaxVectorValue = 1.0f / (float) (Math.min(4.2949668E09F / Math.max(
					Math.max(Math.max(Math.max(Math.max(Math.abs(vMax.x), Math.abs(vMax.y)), Math.abs(vMax.z)), Math.abs(vMin.x)),
					Math.abs(vMin.y)), Math.abs(vMin.z)), K));

			holder.positionScale = reciprocalMaxVectorValue;

			writeInverseQuantization(holder,encoder);
			encoder.writeUInt32(0); // unk reserved
			encoder.writeUInt32(0);
			encoder.writeUInt32(0);
			encoder.writeUInt32(0);
		}

	}

	public final void writeTopology(U3dExporter context, U3dLineSet holder) throws Exception
	{
		try (BufferedChunk b = context.newBlock(0xFFFFFF3F))
		{
			U3dBinaryWriter encoder = b.encoder;
			encoder.writeString(holder.name);
			encoder.writeUInt32(0);
			encoder.writeInt32(0);
			encoder.writeInt32(holder.vertexTotal);
			SegmentIndex segIdx = new SegmentIndex();
			segIdx.build(holder);

			for (int i = 0; i < holder.vertexTotal; i++)
			{
				IndexList[] pointIdxOut = new IndexList[1];
				IndexList[] normalIdxOut = new IndexList[1];
				// Vertex 0 is written absolutely with a zero shape count, because there are no
				// earlier vertices to link to.
				if (i == 0)
				{
					encoder.encodeLarge(1025, 0); // vertex index
					// Dividing by the scale gives quanta, e.g. a coordinate of 0.5 at scale
					// 1/131072 becomes 65536.
					encodeVector(encoder, holder.vectors.vectorAt(0), 1.0f / holder.positionScale, 20, 21, 22, 23);
					encoder.encodeLarge(40, 0); // normal count
					encoder.encodeLarge(1, 0); // shape count
				}
				else
				{
					encoder.encodeLarge(i + 1024, i - 1); // vertex index
					FVector3 v = FVector3.sub(holder.vectors.vectorAt(i), holder.vectors.vectorAt(i - 1));
					encodeVector(encoder, v, 1.0f / holder.positionScale, 20, 21, 22, 23);
					// lookup returns the point and normal index lists for vertex i through the
					// one-element arrays.
					segIdx.lookup(i, pointIdxOut, normalIdxOut);
					IndexList pointIdx = pointIdxOut[0], normalIdx = normalIdxOut[0];
					IndexList o1 = new IndexList();
					IndexList o2 = new IndexList();
					// Only pairs whose normalIdx entry is below i are kept, which fits the range
					// the context i + 1024 encodes. o1 and o2 stay parallel.
					for (int k = 0; k < pointIdx.size(); ++k)
					{
						if (normalIdx.values[k] < i)
						{
							o1.add(pointIdx.values[k]);
							o2.add(normalIdx.values[k]);
						}
					}
					if (holder.normalTotal > 0)
					{
						throw new UnsupportedOperationException();
					}
					else
					{
						encoder.encodeLarge(40, 0); // normalGroup count
						encoder.encodeLarge(1, o1.size()); // shape count
						for (int k = 0; k < o1.size(); ++k)
						{
							int l = o1.values[k];
							U3dShadingDescription shapeInfo = holder.shapes[0];
							encoder.encodeLarge(1, 0); // index of shape
							encoder.encodeLarge(i + 1024, o2.values[k]);

							for (int m = 0; m < 2; ++m)
							{
								// For each kept pair, context 45 gets 2k + m, so pair k = 1 writes
								// 2 then 3.
								encoder.encodeLarge(45, 2 * k + m);
								if (shapeInfo.hasDiffuseColors)
								{
									throw new UnsupportedOperationException();
								}

								if (shapeInfo.hasSpecularColors)
								{
									throw new UnsupportedOperationException();
								}

								if ((shapeInfo.textureLayerCount & 0xFFFFFFFFL) > 0)
								{
									throw new UnsupportedOperationException();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the three sign bits, then each magnitude times K, rounded half up. With K = 10, the
	 * vector (-1.2, 3, 0) gives sign 1 and magnitudes 12, 30 and 0.
	 */
	private static void encodeVector(U3dBinaryWriter encoder, FVector3 vector, float K, int signId, int xId, int yId, int zId) throws Exception
	{
		int sign = (vector.x < 0 ? 1 : 0) | ((vector.y < 0 ? 1 : 0) << 1) | ((vector.z < 0 ? 1 : 0) << 2);

		int vx = (int) (0.5f + K * Math.abs(vector.x));
		int vy = (int) (0.5f + K * Math.abs(vector.y));
		int vz = (int) (0.5f + K * Math.abs(vector.z));

		encoder.writeIndexedByte(signId, (byte) sign);
		encoder.encodeLarge(xId, vx);
		encoder.encodeLarge(yId, vy);
		encoder.encodeLarge(zId, vz);
	}
}

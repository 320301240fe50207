package com.aspose.threed;

final  class  SkinnedMeshWriter extends NodeWriterBase implements ValueWriter 
	{
		@Override
		public  final  void write(U3dExporter ec, Object node, int attrId) throws Exception
		{
			SkinnedMesh skinned = (SkinnedMesh)node;
			// Field order must match SkinnedMeshReader.convert: name, node data, skin id, then the
			// version bit.
			try(BufferedChunk bc = ec.newBlock(-222))
			{
				U3dBinaryWriter bw = bc.encoder;
				bw.writeString(skinned.name);
				writeNodeBase(bw, skinned);
				// skin id
				bw.writeString(skinned.skinId);
				bw.writeUInt32(skinned.version);
			}
		}
	}

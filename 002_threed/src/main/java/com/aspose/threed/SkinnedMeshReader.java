package com.aspose.threed;

final  class  SkinnedMeshReader extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader 
	{
		@Override
		public  final  void  load(U3dLoadContext dc, PropertyGroup g)
		{
			convert(dc, g, null);
		}
		
		/**
		 * Reads name, node data, skin id and version in the exact order SkinnedMeshWriter writes them.
		 */
		@Override
		public  final  Object  convert(U3dLoadContext dc, PropertyGroup g, Object context)
		{
			U3dBinaryReader br = dc.header.openReader(g);
			SkinnedMesh node = new SkinnedMesh();
			node.name = br.readString();
			readNodeBase(node, br);
			node.skinId = br.readString();
			node.version = br.readInt32();
			dc.registerObject(node);
			return node;
		}
	}

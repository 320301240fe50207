package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Provides an implementation for importing Maya IFF file to Scene.
 * 
 */
final class MayaImporter extends MayaCommandImporter implements Importer {
	private String currentNodeName;

	private Logger logger;

	public MayaImporter() {
		this.currentNodeName = null;
	}

	/**
	 * Imports the scene file.
	 * 
	 * @param context
	 *            The maya import context
	 */
	@Override
	public final void importInto(ImportContext context) throws IOException {
		this.scene = context.getScene();
		this.getScene();
		this.logger = Logger.getInstance();
		this.info = context.createDocument();
		try (BinaryReader reader = new BinaryReader(context.getStream())) {
			StreamPositionReader streamReader = new StreamPositionReader(reader);
			BoundedReader boundedReader = new BoundedReader(streamReader, streamReader.stream.getBaseStream().getLength(), 0,
					streamReader.offsetSize);
			
			this.processChunks(boundedReader);
		}
		this.initNodes();
	}

	private void processChunks(BoundedReader reader) throws IOException {
		while (reader.getStartOffset() > 0) {
			this.processChunk(reader);
		}
	}

	private void processChunk(BoundedReader reader) throws IOException {
		int chunkId = reader.readUInt32();
		int lengthSize = getLengthSize(chunkId);

		if (lengthSize == 8) {
			// 64-bit chunks carry an extra 32-bit word before the length
			reader.readUInt32();
		}

		long length = reader.readSized(lengthSize);
		switch (chunkId) {
			case 1179603508: // 'FOR4'
				this.processSection(reader, length, 4);
				break;
			case 1179603512: // 'FOR8'
				this.processSection(reader, length, 8);
				break;
			case 1279873844: // 'LIS4'
				this.processSection(reader, length, 4);
				break;
			case 1279873848: // 'LIS8'
				this.processSection(reader, length, 8);
				break;
			default:
				this.logger.fatal("Unsupported Maya IFF chunk {0}", idToString(chunkId));
				throw new RuntimeException(String.format("Unsupported Maya IFF chunk %s", idToString(chunkId)));
		}
	}

	private void processSection(BoundedReader reader, long length, int offsetSize) throws IOException {
		reader.source.getPosition();
		int type = reader.readUInt32();

		int padding = BoundedReader.paddingFor((int) length, offsetSize);
		BoundedReader section = reader.slice((long) (int) (length - 4L), padding);
		section.offsetSize = offsetSize;

		switch (type) {
			case 1129270862: // 'CONN'
			case 1346981447: // 'PING'
				this.readSections(section);
				break;
			case 1129270867: // 'CONS'
				this.processChunks(section);
				break;
			case 1212498244: // 'HEAD'
				this.readHeader(section);
				break;
			case 1298233697: // 'Maya'
				this.processChunks(section);
				break;
			case 1397506900: // 'SLCT'
				this.readSections(section);
				break;
			default: {
				if (isContainerChunk(type)) {
					this.readSections(section);
				} else {
					String typeName = mayaTypeName(type);
					if (typeName != null) {
						this.readNamedChunk(typeName, section);
					} else {
						this.readSections(section);
						this.logger.warn("Unsupported Maya IFF chunk {0}", idToString(type));
					}
				}
			}
			break;
		}
	}

	private static String mayaTypeName(int type)
	{
		switch (type)
		{
			case 1094863959:
				return "blendWeighted";
			case 1095582284:
				return "ambientLight";
			case 1112294484:
				return "blindDataTemplate";
			case 1112297028:
				return "polyBoolean";
			case 1112691528:
				return "brush";
			case 1128809285:
				return "choice";
			case 1145130307:
				return "aimConstraint";
			case 1145258317:
				return "camera";
			case 1145258326:
				return "cameraView";
			case 1145324116:
				return "distanceBetween";
			case 1145389908:
				return "deleteComponent";
			case 1145395280:
				return "expression";
			case 1145589846:
				return "hyperView";
			case 1145655372:
				return "imagePlane";
			case 1145655884:
				return "directionalLight";
			case 1145918280:
				return "mesh";
			case 1145918537:
				return "materialInfo";
			case 1146049091:
				return "orientConstraint";
			case 1146110290:
				return "parentConstraint";
			case 1146113101:
				return "displayLayerManager";
			case 1146113357:
				return "pointMatrixMult";
			case 1146115139:
				return "pointConstraint";
			case 1146115651:
				return "poleVectorConstraint";
			case 1146307395:
				return "scaleConstraint";
			case 1146310732:
				return "displayLayer";
			case 1146441300:
				return "unitConversion";
			case 1178750035:
				return "blendShape";
			case 1178815560:
				return "clusterHandle";
			case 1178815571:
				return "cluster";
			case 1179471956:
				return "tweak";
			case 1179668307:
				return "dagPose";
			case 1179861836:
				return "skinCluster";
			case 1180125522:
				return "wire";
			case 1196443972:
				return "groupId";
			case 1196576848:
				return "groupParts";
			case 1229669702:
			case 1247037771:
			case 1262965328:
			case 1313293641:
				return null;
			case 1246710094:
				return "joint";
			case 1262831174:
				return "ikEffector";
			case 1263027276:
				return "ikHandle";
			case 1263685715:
				return "ikRPsolver";
			case 1263747923:
				return "ikSCsolver";
			case 1263751251:
				return "ikSplineSolver";
			case 1280262996:
				return "locator";
			case 1280922196:
				return "layeredTexture";
			case 1296188500:
				return "polyBlindData";
			case 1313034819:
				return "makeNurbCircle";
			case 1313034838:
				return "nurbsCurve";
			case 1313035081:
				return "curveFromSurfaceIso";
			case 1313882953:
				return "pointOnCurveInfo";
			case 1313887049:
				return "pointOnSurfaceInfo";
			case 1314083398:
				return "nurbsSurface";
			case 1329746772:
				return "objectSet";
			case 1346458960:
				return "polyAutoProj";
			case 1346522960:
				return "polyBoolOp";
			case 1346523717:
				return "polyBridgeEdge";
			case 1346524723:
				return "polyBevel3";
			case 1346524748:
				return "polyBevel";
			case 1346587727:
				return "polyCloseBorder";
			case 1346588494:
				return "polyCone";
			case 1346589761:
				return "animCurveTA";
			case 1346589772:
				return "animCurveTL";
			case 1346589781:
				return "animCurveTU";
			case 1346590017:
				return "animCurveUA";
			case 1346590018:
				return "polyCube";
			case 1346590037:
				return "animCurveUU";
			case 1346591052:
				return "polyCylinder";
			case 1346651461:
				return "polyDelEdge";
			case 1346721862:
				return "polyExtrudeFace";
			case 1347240259:
				return "polyMapCut";
			case 1347240275:
				return "polyMapSew";
			case 1347241299:
				return "polyPlane";
			case 1347242322:
				return "polyMirror";
			case 1347245637:
				return "polyMergeVert";
			case 1347309394:
				return "polyNormal";
			case 1347437396:
				return "polyCut";
			case 1347438928:
				return "polyPipe";
			case 1347439696:
				return "polyPlanarProj";
			case 1347634253:
				return "poseInterpolatorManager";
			case 1347634509:
				return "polyMapSewMove";
			case 1347634512:
				return "polySeparate";
			case 1347636550:
				return "polySmoothFace";
			case 1347637061:
				return "polySoftEdge";
			case 1347637320:
				return "polySphere";
			case 1347637324:
				return "polySplit";
			case 1347637328:
				return "polySphProj";
			case 1347637330:
				return "polySplitRing";
			case 1347700306:
				return "polyTransfer";
			case 1347702610:
				return "polyTorus";
			case 1347704150:
				return "polyTweakUV";
			case 1347704651:
				return "polyTweak";
			case 1347767881:
				return "polyUnite";
			case 1380011593:
				return "anisotropic";
			case 1380076594:
				return "blendColors";
			case 1380076622:
				return "blinn";
			case 1380078925:
				return "bump2d";
			case 1380142131:
				return "clamp";
			case 1380142926:
				return "contrast";
			case 1380339527:
				return "lightFog";
			case 1380729165:
				return "lambert";
			case 1380731979:
				return "lightLinker";
			case 1380795465:
				return "multiplyDivide";
			case 1380861004:
				return "renderLayer";
			case 1380863053:
				return "renderLayerManager";
			case 1380929619:
				return "oceanShader";
			case 1380993093:
				return "phongE";
			case 1380993103:
				return "phong";
			case 1380994098:
				return "placed2dTexture";
			case 1380994369:
				return "plusMinusAverage";
			case 1381127763:
				return "reverse";
			case 1381254740:
				return "file";
			case 1381256755:
				return "noise";
			case 1381257793:
				return "ramp";
			case 1396920912:
				return "script";
			case 1396985164:
				return "shapeEditorManager";
			case 1397244228:
				return "shadingEngine";
			case 1397773388:
				return "spotLight";
			case 1398031443:
				return "standardSurface";
			case 1413956943:
				return "transformGeometry";
			case 1414090053:
				return "time";
			case 1448366663:
				return "vectorRenderGlobals";
			case 1481003597:
				return "transform";
			default:
				return null;
		}
	}

	// Checks the upper two bytes of the chunk id
	private static boolean isContainerChunk(int type) {
		switch (type >>> 16) {
			case 0:
			case 16:
			case 17:
			case 18:
			case 19:
			case 22528:
				return true;
			default:
				return false;
		}
	}

	private void readNamedChunk(String s, BoundedReader boundedReader) throws IOException {
		String oldNodeName = this.currentNodeName;
		this.currentNodeName = s;
		this.readSections(boundedReader);
		this.currentNodeName = oldNodeName;
	}

	private int getLengthSize(int chunkId) {
		switch (chunkId) {
			case 1179603508: // 'FOR4': 32-bit (4-byte) length section
			case 1279873844: // 'LIS4'
				return 4;
			case 1179603512: // 'FOR8': 64-bit (8-byte) length section
			case 1279873848: // 'LIS8'
				return 8;
			default:
				this.logger.fatal("Unsupported maya IFF chunk {0}", idToString(chunkId));
				throw new RuntimeException(String.format("Unsupported maya IFF chunk %s", idToString(chunkId)));
		}
	}

	private static String idToString(int chunkId) {
		char[] chars = new char[4];
		chars[0] = (char) ((chunkId >>> 24));
		chars[1] = (char) ((chunkId >>> 16) & 0xff);
		chars[2] = (char) ((chunkId >>> 8) & 0xff);
		chars[3] = (char) (chunkId & 0xff);
		return new String(chars);
	}

	private boolean readSection(BoundedReader reader, int offsetSize) throws IOException {
		reader.source.getPosition();
		int chunkType = reader.readUInt32();

		if (chunkType == 1179603512) {
			reader.offsetSize = 8;
		} else if (chunkType == 1179603508) {
			reader.offsetSize = 4;
		}

		try (BoundedReader section = reader.readBlock(offsetSize)) {
			switch (chunkType) {
				case 524384:
				case 524385:
				case 524386:
				case 524387:
					section.readCString();
					break;
				case 1096040780:
					this.readNameArray(section);
					break;
				case 1096045650:
				case 1314013763:
				case 1314013779:
				case 1396851795:
				case 1397048146:
				case 1398101577:
					break;
				case 1129140259: { // component list
					String name = section.readCString();
					section.readByte();
					ArrayList<ComponentRange> list = new ArrayList<>();
					int groupCount = section.readInt32();
					for (int i = 0; i < groupCount; i++) {
						int groupType = section.readUInt32();
						int componentType = 1;
						switch (groupType) {
							case 1129137219:
								componentType = 2;
								break;
							case 1129137221:
								componentType = 2;
								break;
							case 1129137222:
								componentType = 1;
								break;
							case 1129137232:
								componentType = 2;
								break;
							case 1129137238:
								componentType = 0;
								break;
							default:
								break;
						}
						int rangeCount = section.readInt32();
						for (int j = 0; j < rangeCount; j++) {
							int start = section.readInt32();
							int end = section.readInt32();
							list.add(new ComponentRange(componentType, start, end));
						}
					}
					this.addSetAttr(name, list.toArray(new ComponentRange[list.size()]));
					break;
				}
				case 1129140292: {
					section.readCString();
					section.readByte();
					section.readCString();
					break;
				}
				case 1129465153: { // createNode
					MayaCommand command = new MayaCommand();
					command.setName("createNode");
					command.getArgs().add(this.currentNodeName);
					int flags = section.readByte();
					boolean hasParent = (flags & 0x80) == 0;
					String name = section.readCString();
					String parent = null;
					if (hasParent) {
						parent = section.readCString();
					}
					command.getFlags().put("-n", name);
					if (parent != null) {
						command.getFlags().put("-p", parent);
					}
					if (this.currentNodeName != null) {
						this.processCommand(command);
					}
					if (section.offsetSize == 8 && section.getStartOffset() >= 16) {
						section.stream.skip(16);
					}
					break;
				}
				case 1129793100: { // connect
					section.readByte();
					String src = section.readCString();
					String dst = section.readCString();
					MayaCommand command = new MayaCommand();
					command.setName("connectAttr");
					command.getArgs().add(src);
					command.getArgs().add(dst);
					this.processCommand(command);
					break;
				}
				case 1145195555: { // value: 64 bit double[]
					String name = section.readCString();
					section.readByte();
					int count = section.getStartOffset() / 8;
					double[] values = new double[count];
					for (int i = 0; i < count; i++) {
						values[i] = section.readDouble();
					}
					this.addSetAttr(name, values);
					break;
				}
				case 1145195570: { // value: 64 bit double[2]
					String name = section.readCString();
					section.readByte();
					int points = section.getStartOffset() / 16;
					if (points == 1) {
						double x = section.readDouble();
						double y = section.readDouble();
						this.addSetAttr(name, new Vector2(x, y));
						break;
					}
					CurveData curve = CurveData.ofVector2(10);
					for (int i = 0; i < points; i++) {
						curve.addFloats2((float) section.readDouble(), (float) section.readDouble());
					}
					this.addSetAttr(name, curve);
					break;
				}
				case 1145195571: { // value: 64 bit double[3]
					String name = section.readCString();
					section.readByte();
					int points = section.getStartOffset() / 24;
					if (points == 1) {
						double x = section.readDouble();
						double y = section.readDouble();
						double z = section.readDouble();
						this.addSetAttr(name, new Vector3(x, y, z));
						break;
					}
					PointCollector vector4 = new PointCollector();
					for (int i = 0; i < points; i++) {
						vector4.addPoint3(section.readDouble(), section.readDouble(), section.readDouble());
					}
					this.addSetAttr(name, vector4);
					break;
				}
				case 1145195589: { // value: 32 bit float
					String name = section.readCString();
					section.readByte();
					this.addSetAttr(name, Float.valueOf(section.readFloat()));
					break;
				}
				case 1179404115: { // size attribute
					String name = section.readCString();
					int bytes = section.readByte();
					if (bytes == 40) {
						int value = section.readInt32();
						MayaCommand command = new MayaCommand();
						command.setName("setAttr");
						command.getArgs().add(ObjectPath.compile(name));
						command.getFlags().put("-s", value);
						this.processCommand(command);
					}
					break;
				}
				case 1179407410: { // value: 32 bit float[2]
					String name = section.readCString();
					section.readByte();
					int points = section.getStartOffset() / 8;
					if (points == 1) {
						float x = section.readFloat();
						float y = section.readFloat();
						this.addSetAttr(name, new Vector2(x, y));
						break;
					}
					CurveData curve = CurveData.ofVector2(10);
					for (int i = 0; i < points; i++) {
						curve.addFloats2(section.readFloat(), section.readFloat());
					}
					this.addSetAttr(name, curve);
					break;
				}
				case 1179407411: { // value: 32 bit float[3]
					String name = section.readCString();
					section.readByte();
					int points = section.getStartOffset() / 12;
					if (points == 1) {
						float x = section.readFloat();
						float y = section.readFloat();
						float z = section.readFloat();
						this.addSetAttr(name, new Vector3(x, y, z));
						break;
					}
					CurveData curve = CurveData.ofVector3(10);
					for (int i = 0; i < points; i++) {
						curve.addFloats3(section.readFloat(), section.readFloat(), section.readFloat());
					}
					this.addSetAttr(name, curve);
					break;
				}
				case 1228091939:
					this.readIntArray(section);
					break;
				case 1279873848: {
					reader.readUInt32();
					reader.readUInt32();
					break;
				}
				case 1296127058:
					this.readMatrix(section);
					break;
				case 1296388936:
					this.readMeshData(section);
					break;
				case 1347310627:
					this.readColorArray(section);
					break;
				case 1347571284: { // parent
					section.readByte();
					String child = section.readCString();
					String parent = section.readCString();
					MayaCommand command = new MayaCommand();
					command.setName("parent");
					command.getArgs().add(child);
					command.getArgs().add(parent);
					this.processCommand(command);
					break;
				}
				case 1380273217:
					skipNodeInfo(section);
					break;
				case 1397506900: { // select
					String name = section.readCString();
					MayaCommand command = new MayaCommand();
					command.setName("select");
					command.getArgs().add(name);
					this.processCommand(command);
					break;
				}
				case 1397904434: { // value: 16 bit int[2]
					String name = section.readCString();
					section.readByte();
					int[] values = new int[2];
					values[0] = section.readInt16();
					values[1] = section.readInt16();
					this.addSetAttr(name, values);
					break;
				}
				case 1398034976: { // value: string
					String name = section.readCString();
					section.readByte();
					this.addSetAttr(name, section.readCString());
					break;
				}
				case 1398034979:
					this.readStringArray(section);
					break;
				case 1447379747:
					this.readVectorArray(section);
					break;
				default: {
					this.logger.fatal(String.format("Maya section %s at %s is not implemented", idToString(chunkType),
							Long.toString(reader.source.getPosition())));

					throw new UnsupportedOperationException(
							String.format("Maya section %s at %s is not implemented", idToString(chunkType),
									Long.toString(reader.source.getPosition())));
				}
			}
		}
		return false;
	}

	private void readSections(BoundedReader reader) throws IOException {
		while (reader.getStartOffset() > 0) {
			this.readSection(reader, reader.offsetSize);
		}
	}

	private void readHeader(BoundedReader reader) throws IOException {
		String linear = null;
		String time = null;
		String angular = null;
		while (reader.getStartOffset() > 0) {
			int section = reader.readUInt32();
			String data = reader.readUtf8String();
			switch (section) {
				case 1096109641: // 'AUNI'
					angular = data;
					break;
				case 1111708506:
				case 1128812103:
				case 1229147982:
				case 1229865804:
				case 1229866575:
				case 1296122949:
				case 1329744462:
				case 1347179847:
				case 1413764434:
				case 1431717202: {
					break;
				}
				case 1179209286: { // 'FINF'
					String[] fileInfo = data.split("[\u0000]", -1);
					MayaCommand command = new MayaCommand("fileInfo");
					command.getArgs().add(fileInfo[0]);
					command.getArgs().add(fileInfo[1]);
					this.processCommand(command);
					break;
				}
				case 1280659017: // 'LUNI'
					linear = data;
					break;
				case 1414876745: // 'TUNI'
					time = data;
					break;
				case 1447383635: // Application version
				{
					this.scene.getAssetInfo().setApplicationVersion(data);
					break;
				}
				default: {
					this.logger.warn(String.format("Unsupported HEAD vars %s", idToString(section)));
					break;
				}
			}

		}

		if ((time != null) || (linear != null) || (angular != null)) {
			MayaCommand command = new MayaCommand("currentUnit");
			if (time != null) {
				command.getFlags().put("-t", time);
			}
			if (linear != null) {
				command.getFlags().put("-l", linear);
			}
			if (angular != null) {
				command.getFlags().put("-a", angular);
			}

			this.processCommand(command);
		}
	}

	private void addSetAttr(String key, Object value) throws ImportException {
		MayaCommand command = new MayaCommand();
		command.setName("setAttr");

		ObjectPath path = ObjectPath.compile(key);

		command.getArgs().add(path);
		command.getArgs().add(value);

		this.processCommand(command);
	}

	private void readVectorArray(BoundedReader reader) throws IOException {
		String attr = reader.readCString();
		reader.readByte();
		int intCount = reader.getStartOffset() / 8 / 3;
		
		Vector3[] vec = (Vector3[]) ArrayFactory.vector3Factory.create(intCount);
		for (int i = 0; i < intCount; i++) {
			double x = reader.readDouble();
			double y = reader.readDouble();
			double z = reader.readDouble();
			vec[i] = new Vector3(x, y, z);
		}

		this.addSetAttr(attr, vec);
	}

	private void readMatrix(BoundedReader reader) throws IOException{
		String key=reader.readCString();
		reader.readByte();
		double[] values=new double[16];
		for(int i=0;i<16;i++){
			values[i]=reader.readDouble();
		}
		this.addSetAttr(key, new Matrix4(values));
	}

	private void readStringArray(BoundedReader reader) throws IOException {
		String key=reader.readCString();
		reader.readByte();
		int intCount=checkCount(reader, reader.readInt32(), 1);
		String[] values=new String[intCount];
		for (int i=0;i<intCount;i++)
		{
			values[i]=reader.readCString();
		}
		this.addSetAttr(key,values);
	}

	private void readColorArray(BoundedReader reader) throws IOException {
		String key=reader.readCString();
		reader.readByte();
		int intCount = reader.getStartOffset() / 32;
		PointCollector vectors =new PointCollector();
		for(int i=0;i<intCount;i++){
			double x=reader.readDouble();
			double y=reader.readDouble();
			double z=reader.readDouble();
			double w=reader.readDouble();
			vectors.addPoint4d(x,y,z,w);
		}
		this.addSetAttr(key,vectors);
	}

	private void readIntArray(BoundedReader reader) throws IOException {
		String key=reader.readCString();
		reader.readByte();
		int intCount=reader.getStartOffset()/4;
		int[] vec=new int[intCount];
		for(int i=0;i<intCount;i++){
			vec[i]=reader.readInt32();
		}
		this.addSetAttr(key, vec);
	}

	private void readNameArray(BoundedReader reader) throws IOException {
		String key = reader.readCString();
		reader.readByte();
		
		int intCount = checkCount(reader, reader.readInt32(), 1);
		String[] names = new String[intCount];
		for (int i = 0; i < intCount; i++) {
			names[i] = reader.readCString();
		}

		this.addSetAttr(key, names);
	}

	private static int checkCount(BoundedReader reader, int count, int elementSize) throws IOException {
		if (count < 0 || count > reader.getStartOffset() / elementSize) {
			throw new RuntimeException(String.format("Invalid element count %s", Integer.toString(count)));
		}
		return count;
	}

	private static void skipNodeInfo(BoundedReader reader) throws IOException {
		reader.readCString();
		reader.readCString();
		
		int count=checkCount(reader, reader.readInt32(), 1);
		String[] children=new String[count];
		for(int i=0;i<count;i++){
			children[i]=reader.readCString();
		}
	}

	private void readMeshData(BoundedReader reader)throws IOException
	{
		MeshNode.MeshData meshData = new MeshNode.MeshData();
		String attr = reader.readCString();
		MayaBinaryReader baseReader = reader;
		byte type = (byte) reader.stream.readUnsignedByte();
		if ((0xFF & type) != 32) {
			long offset = baseReader.stream.getBaseStream().seek(0L, 1) - 1L;
			throw new RuntimeException(String.format("Byte at %s should be %s but %s.", Long.toString(offset), Integer.toString(32), Byte.toString(type)));
		}
		int controlPointCount = checkCount(reader, reader.readInt32() / 3, 12);
		meshData.controlPoints.ensureCapacity(controlPointCount);
		for (int i = 0; i < controlPointCount; i++) {
			float x = reader.readFloat();
			float y = reader.readFloat();
			float z = reader.readFloat();
			meshData.controlPoints.addPoint3(x,y,z);
		}
		int edgeCount = checkCount(reader, reader.readInt32() / 2, 8);
		meshData.edges.ensureCapacity(edgeCount * 3);
		for (int i = 0; i < edgeCount; i++) {
			int dst = reader.readInt32();
			int src = reader.readInt32();
			meshData.edges.appendInt(dst & 0xFFFFFF);
			meshData.edges.appendInt(src & 0xFFFFFF);
			meshData.edges.appendInt(0);
		}

		int faceData = reader.readInt32();
		IndexList faceIndices = new IndexList();
		int index = 0;
		while (index < faceData) {
			faceIndices.clear();
			boolean last;
			do {
				int n = reader.readInt32();
				int flags = n >> 24;
				int pt = n & 0xFFFFFF;
				// 0x60 in the upper byte marks the last index of a polygon
				last = (flags & 0x60) == 96;
				if ((flags & 0x80) == 128) {
					pt = -1 - pt;
				}
				faceIndices.appendInt(pt);
				index++;
			} while (!last);

			IntMeshData meshFace = new IntMeshData();
			meshFace.indices = faceIndices.toIntArray();
			meshData.faces.add(meshFace);
		}

		int normalCount = checkCount(reader, reader.readInt32() / 3, 12);
		if (normalCount > 0) {
			meshData.normals.reserve(normalCount);
			for (int i = 0; i < normalCount; i++) {
				float x = reader.readFloat();
				float y = reader.readFloat();
				float z = reader.readFloat();
				meshData.normals.addFloats3(x,y,z);
			}

			reader.expectZero(0);
		}

		int uvSets = checkCount(reader, reader.readInt32(), 1);
		reader.readInt32();
		for (int i = 0; i < meshData.faces.size(); i++) {
			//Allocate place to hold uv pos polygon by polygon
			meshData.faces.get(i).pairs = new int[uvSets][];
		}

		meshData.uvCoords = new CurveData[uvSets];
		meshData.uvNames = new String[uvSets];
		for (int us = 0; us < uvSets; us++) {
			CurveData uvCoords = CurveData.ofVector2(10);
			meshData.uvNames[us] = reader.readCString();
			int count = reader.readInt32() / 2;
			for (int i = 0; i < count; i++) {
				uvCoords.addFloats2(reader.readFloat(), reader.readFloat());
			}

			meshData.uvCoords[us] = uvCoords;
			int uvIndices = reader.readInt32();
			int polygon = 0, polygonOffset = 0, polygonIndexCount = 0;
			int[] indexes = null;
			for (int i = 0; i < uvIndices; i++) {
				if (indexes == null) {
					IntMeshData face = meshData.faces.get(polygon);
					indexes = new int[polygonIndexCount = face.indices.length];
					face.pairs[us] = indexes;
				}

				indexes[polygonOffset++] = reader.readInt32();
				if (polygonOffset == polygonIndexCount) {
					indexes = null;
					polygon++;
					polygonOffset = 0;
				}
			}
		}

		reader.readInt32();
		reader.expectZero(0);
		if (attr.indexOf('o') >= 0) {
			return;
		}

		String name = reader.readCString();
		if ((name != null) && (name.length() != 0)) {
			reader.readUInt32();
			int colorCount = reader.readUInt32();

			for (int i = 0; i < (0xFFFFFFFFL & colorCount); i++) {
				reader.readUInt32();
				reader.readUInt32();
			}

		}
		this.addSetAttr(attr,meshData);
	}
}

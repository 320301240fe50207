/*
 * Replays Maya commands one at a time into a Scene, keeping a map of created nodes by name and a
 * current node. createNode and select choose the current node, and setAttr and rename act on it;
 * connectAttr and parent look nodes up by name, so a node must be created before it is referenced.
 * fileInfo writes asset metadata to the scene. After all commands, initNodes calls build on every
 * node.
 */
package com.aspose.threed;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** 
 Maya command importer
*/
class MayaCommandImporter
{
	/**
	 * A later createNode with the same name replaces the earlier entry, so lookups find the newest
	 * node.
	 */
	private HashMap<String, SourceNode> nodesByName;
	/**
	 * Target of setAttr and rename; it is null until a select or createNode command sets it.
	 */
	protected SourceNode currentNode;
	protected SceneBuilder info;
	
	/** 
 Get the imported Scene
 
 @return the imported Scene
	*/
	public final Scene getScene()
	{
		return scene;
	}
	
	protected Scene scene;
	
	/** 
 Get the scene information
 
 @return the scene information
	*/
	public final SceneBuilder getInfo()
	{
		return this.info;
	}
	
	/**
	 * HashMap iteration order is unspecified, so nodes are built in no particular order, not in
	 * creation order.
	 */
	protected final void initNodes()
	{
		//Build all nodes
		for (Map.Entry<String, SourceNode> node : this.nodesByName.entrySet())
		{
			node.getValue().build(this);
		}
	}
	
	protected final void processCommand(MayaCommand command)throws ImportException 
	{
		String commandName = command.getName();
		if ("fileInfo".equals(commandName))
		{
			MayaCommandImporter importer = this;
			//There should be at least two parameters
			if (command.getArgs().size() >= 2)
			{
				// Only the first two arguments are used, and a non-String argument becomes null.
				// Keys not listed below are stored as asset properties under their own name.
				String key = command.getArgs().get(0) instanceof String?(String)command.getArgs().get(0):null;
				String value = command.getArgs().get(1) instanceof String?(String)command.getArgs().get(1):null;
				if ("application".equals(key))
				{
					importer.scene.getAssetInfo().setApplicationName(value);
				}
				else if ("product".equals(key))
				{
					importer.scene.getAssetInfo().setProperty("product", value);
				}
				else if ("version".equals(key))
				{
					importer.scene.getAssetInfo().setApplicationVersion(value);
				}
				else if ("cutIdentifier".equals(key))
				{
					importer.scene.getAssetInfo().setProperty("cutIdentifier", value);
				}
				else if ("osv".equals(key))
				{
					importer.scene.getAssetInfo().setProperty("osv", value);
				}
				else
				{
					importer.scene.getAssetInfo().setProperty(key, value);
				}
			}
		}
		else if ("requires".equals(commandName))
		{
		}
		else if ("currentUnit".equals(commandName))
		{
			// The linear, angle and time unit flags are read here, but the scene is left
			// unchanged.
			HashMap<String, Object> flags = command.getFlags();
			for (Map.Entry<String, Object> flag : flags.entrySet())
			{
				String key = flag.getKey();
				if ("-l".equals(key) || "-a".equals(key) || "-t".equals(key))
				{
					//Unit flags are recognized but not applied
				}
			}
		}
		else if ("rename".equals(commandName))
		{
			MayaCommandImporter importer = this;
			// A rename before any node is selected or created raises ImportException.
			if (importer.currentNode == null)
			{
				com.aspose.threed.MayaCommandImporter.fail();
			}
			String name = command.getArgs().get(0).toString();
			// With -uid the argument is an identifier rather than a name, so the node's name is
			// left unchanged.
			if (!command.getFlags().containsKey("-uid"))
			{
				importer.currentNode.setName(name);
			}
		}
		else if ("setAttr".equals(commandName))
		{
			MayaCommandImporter importer = this;
			int size;
			Object[] sizeOut = new Object[1];
			if (importer.currentNode != null)
			{
				if (FileExtensions.tryGetValue(command.getFlags(), "-s", sizeOut))
				{
					// The -s value must be an Integer, or the cast throws. The size is applied
					// before any value in the same command.
					size = (Integer) sizeOut[0];
					ObjectPath attributePath = command.getArgs().get(0) instanceof ObjectPath?(ObjectPath)command.getArgs().get(0):null;
					importer.currentNode.setIntProperty(attributePath, size);
				}
				// A command with only a path and -s sets the size alone; a second argument is
				// passed as the value, for example setAttr path 4 sets it to 4.
				if (command.getArgs().size() > 1)
				{
					ObjectPath attribute = command.getArgs().get(0) instanceof ObjectPath?(ObjectPath)command.getArgs().get(0):null;
					Object value = command.getArgs().get(1);
					importer.currentNode.setProperty(attribute, value);
				}
			}
		}
		else if ("addAttr".equals(commandName))
		{
		}
		else if ("select".equals(commandName))
		{
			//select <node name>
			MayaCommandImporter importer = this;
			// Without a String argument the current node stays as it was.
			if (!command.getArgs().isEmpty() && (command.getArgs().get(0) instanceof String))
			{
				String nodeName = (String) command.getArgs().get(0);
				if (!nodeName.startsWith(":"))
				{
					// An unknown name sets the current node to null, so later setAttr commands are
					// skipped and rename fails.
					importer.currentNode = importer.findNode(nodeName);
				}
				else
				{
					// Names starting with a colon get a placeholder that is never added to the
					// map, so initNodes never builds it.
					importer.currentNode = new SourceNode("Builtin");
					importer.currentNode.setName(nodeName);
				}
			}
		}
		else if ("createNode".equals(commandName))
		{
			MayaCommandImporter importer = this;
			String nodeType = command.getArgs().get(0).toString();
			// Without -n the node gets a random UUID name, which no later command can refer to by
			// name.
			String nodeName = command.getFlag("-n") instanceof String?(String)command.getFlag("-n"):null;
			if (nodeName == null)
			{
				nodeName = UUID.randomUUID().toString();
			}
			SourceNode node;
			// Each recognized type gets a specialised node class; any other type becomes a plain
			// SourceNode of that type.
			switch (nodeType)
			{
				case "transform":
					node = new MeshElement();
					break;
				case "mesh":
					node = new MeshNode();
					break;
				case "camera":
					node = new CameraNode();
					break;
				case "polyCube":
				case "polyTorus":
				case "polyCone":
				case "polyCylinder":
				case "polySphere":
				case "polyPlane":
					node = new PolyPrimitiveElement(nodeType);
					break;
				case "pointLight":
				case "areaLight":
				case "spotLight":
				case "directionalLight":
					node = new MayaLightNode(nodeType);
					break;
				case "bump2d":
					node = new Bump2dNode();
					break;
				case "file":
				case "bump3d":
				case "shadingEngine":
				case "RedshiftNormalMap":
					node = new AttributeNode(nodeType);
					break;
				case "lambert":
				case "reflect":
				case "anisotropic":
					node = new MaterialNode(nodeType);
					break;
				case "aiStandardSurface":
				case "RedshiftMaterial":
					node = new MaterialNode(nodeType);
					break;
				case "phong":
				case "phongE":
				case "blinn":
					node = new MaterialNode(nodeType);
					break;
				default:
					Defaults.init();
					node = new SourceNode(nodeType);
					break;
			}
			node.setName(nodeName);
			importer.nodesByName.put(node.getName(), node);
			// With -ss the current node does not change, so following setAttr commands still
			// target the previous node.
			if (!command.getFlags().containsKey("-ss"))
			{
				importer.currentNode = node;
			}
			String parentName = command.getFlag("-p") instanceof String?(String)command.getFlag("-p"):null;
			if (parentName != null)
			{
				// A parent that has not been created yet is ignored, and the node stays
				// unattached.
				SourceNode parentNode = importer.findNode(parentName);
				if (parentNode != null)
				{
					node.attachTo(parentNode);
				}
			}
		}
		else if ("connectAttr".equals(commandName))
		{
			MayaCommandImporter importer = this;
			if (command.getArgs().size() >= 2)
			{
				String src = command.getArgs().get(0).toString();
				String dest = command.getArgs().get(1).toString();
				// Each argument is split at its first dot: place2d.outUV gives node place2d and
				// path outUV, and a.b.c gives node a and path b.c. Missing dots or unknown nodes
				// drop the connection silently.
				int srcIdx = src.indexOf('.');
				if (srcIdx != -1)
				{
					String srcNodeName = src.substring(0, srcIdx);
					SourceNode srcNode = importer.findNode(srcNodeName);
					ObjectPath srcPath = ObjectPath.compile(src.substring(srcIdx + 1));
					int destIdx = dest.indexOf('.');
					if (destIdx != -1)
					{
						String destName = dest.substring(0, destIdx);
						SourceNode destNode = importer.findNode(destName);
						ObjectPath destPath = ObjectPath.compile(dest.substring(destIdx + 1));
						if (srcNode != null && destNode != null)
						{
							// The connection is given to the destination, so the receiving node
							// decides what a link means.
							destNode.setLinkProperty(destPath, new NodeConnection(srcNode, srcPath, destNode));
						}
					}
				}
			}
		}
		else if ("relationship".equals(commandName))
		{
		}
		else if ("parent".equals(commandName))
		{
			MayaCommandImporter importer = this;
			if (!command.getArgs().isEmpty())
			{
				// The last argument is the parent and every earlier one a child: parent a b grp
				// attaches a and b to grp.
				String parentName = command.getArgs().get(command.getArgs().size() - 1) instanceof String?(String)command.getArgs().get(command.getArgs().size() - 1):null;
				SourceNode parent = importer.findNode(parentName);
				if (parent != null)
				{
					command.getFlags().containsKey("-r");
					for (int i = 0; i < command.getArgs().size() - 1; i++)
					{
						String childName = command.getArgs().get(i) instanceof String?(String)command.getArgs().get(i):null;
						SourceNode node = importer.findNode(childName);
						if (node != null)
						{
							node.attachTo(parent);
						}
					}
				}
			}
		}
		else if ("lockNode".equals(commandName))
		{
		}
		else if ("file".equals(commandName))
		{
		}
		else if ("dataStructure".equals(commandName))
		{
		}
		else if ("applyMetadata".equals(commandName))
		{
		}
		else if ("instanceable".equals(commandName))
		{
		}
		else
		{
			// Any command name not matched above raises an UnsupportedOperationException rather
			// than an ImportException.
			throw new UnsupportedOperationException(String.format("Unimplemented Maya command %s", command.getName()));
		}
	}
	
	/**
	 * Returns null when no node has that name.
	 */
	private SourceNode findNode(String name)
	{
		SourceNode[] result = new SourceNode[1];
		FileExtensions.tryGetValue(this.nodesByName, name, result);
		return result[0];
	}
	
	protected static void fail()throws ImportException 
	{
		throw new ImportException(ErrorMessages.importError());
	}
	
	public MayaCommandImporter()
	{
		this.nodesByName = new HashMap<String, SourceNode>();
		this.currentNode = null;
	}
}

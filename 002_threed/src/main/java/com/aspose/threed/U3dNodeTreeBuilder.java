/*
 * Builds a node tree from the scene objects collected in a U3dLoadContext. buildNodes first
 * creates one Node per object, then attaches each under the parent its placement names. Each node
 * gets an entity, and for meshes materials, chosen by object type: a mesh or line set with Phong
 * materials, a light, a camera, or nothing. Unknown parent names fall back to the scene root, and
 * objects without placements get an identity placement under the root.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class U3dNodeTreeBuilder
{
	private U3dLoadContext scene;
	private Placement[] defaultTransforms;
	private HashMap<String, Node> nodesByName = new HashMap<String, Node>();
	private ArrayList<Node> rootNodes;

	public U3dNodeTreeBuilder(U3dLoadContext scene)
	{
		this.scene = scene;
		rootNodes = new ArrayList<Node>();
		// The scene root is both the fallback parent and the node registered under the empty name,
		// which the default placement refers to.
		rootNodes.add(scene.scene.rootNode);
		nodesByName.put("", scene.scene.rootNode);
		defaultTransforms = new Placement[1];
		defaultTransforms[0] = new Placement();
		defaultTransforms[0].name = "";
		defaultTransforms[0].transform.copyFrom(Matrix4.getIdentity());
	}

	public final void buildNodes()
	{
		Light[] lights = new Light[1];
		// All nodes exist before any is attached, so a placement can name a parent that comes
		// later in the map. The map is keyed by the object's name field, while each node takes the
		// entry's key as its name.
		for (Map.Entry<String, SceneObject> item : scene.objectsByName.entrySet())
		{
			nodesByName.put(item.getValue().name, new Node(item.getKey()));
		}

		for (Map.Entry<String, SceneObject> item : scene.objectsByName.entrySet())
		{
			Placement[] transforms = item.getValue().placements;
			if (transforms == null || transforms.length == 0)
			{
				transforms = defaultTransforms;
			}
			if (item.getValue() instanceof SkinnedMesh)
			{
				Entity mesh = null;
				ArrayList<Material> materials = null;
				U3dResource record = null;
				U3dResource[] recordRef = new U3dResource[1];
				U3dShader[] definitionRef = new U3dShader[1];
				U3dShader[] jointDefinitionRef = new U3dShader[1];
				// With a U3dClodMesh, materials come from its names first and then from the
				// joint names, each looked up in shadersByName. Names not found are skipped. With
				// a U3dLineSet, only the entity is attached.
				if (AsposeUtils.tryGet(scene.modelResourcesByName, ((SkinnedMesh)item.getValue()).skinId, recordRef))
				{
					record = recordRef[0];
					U3dClodMesh clodMesh = record instanceof U3dClodMesh ? (U3dClodMesh)record:null;
					if (clodMesh != null)
					{
						materials = new ArrayList<Material>();
							for (String texName : clodMesh.names)
							{
								if (AsposeUtils.tryGet(scene.shadersByName, texName, definitionRef))
								{
									PhongMaterial pm = definitionRef[0].phong;
									materials.add(pm);
								}
							}
						if(((SkinnedMesh)item.getValue()).jointNames != null)
						{
							for (String texName : ((SkinnedMesh)item.getValue()).jointNames)
							{
								if (AsposeUtils.tryGet(scene.shadersByName, texName, jointDefinitionRef))
								{
									PhongMaterial pm = jointDefinitionRef[0].phong;
									materials.add(pm);
								}
							}
						}
						mesh = clodMesh.mesh;
					}
					else
					{
						if (record instanceof U3dLineSet)
						{
							mesh = (record instanceof U3dLineSet ? (U3dLineSet)record:null).line;
						}
					}
				}
				// Every placement is passed to createNode; the other object kinds use only their
				// first placement.
				for (Placement placement : transforms)
				{
					createNode(item.getKey(), placement, mesh, materials);
				}
			}
			else if (item.getValue() instanceof ExternalReference)
			{
				// lights[0] is used as the entity whether or not this lookup succeeds.
				AsposeUtils.tryGet(scene.lightsByName, ((ExternalReference)item.getValue()).path, lights);
				Light light = lights[0];
				createNode(item.getKey(), transforms[0], light, null);
			}
			else if (item.getValue() instanceof CameraObject)
			{
				CameraObject o = (CameraObject)item.getValue();
				Camera c = null;
				if (o != null)
				{
					Camera camera = new Camera();
					// Type 2, the CameraObject default, gives an orthographic camera; any other
					// value gives perspective.
					if (o.projectionType == 0x2)
					{
						camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
					}
					else
					{
						camera.setProjectionType(ProjectionType.PERSPECTIVE);
					}
					camera.setFarPlane(o.farPlane);
					// A near plane below 0.001 is raised to 0.001, so 0 becomes 0.001.
					camera.setNearPlane(Math.max(0.001, o.nearPlane));
					camera.setFieldOfView(o.fieldOfView);
					camera.setHeight(o.height);
					camera.setName(o.resourceName);
					camera.setWidth(o.width);
					camera.setUp(new Vector3(o.up));
					c = camera;
				}
				createNode(item.getKey(), transforms[0], c, null);
			}
			else if (item.getValue() instanceof SceneObject)
			{
				createNode(item.getKey(), transforms[0], null, null);
			}
		}
	}

	/**
	 * The parent is the node named by the placement, or the scene root if no node has that name.
	 * The node attached is the one stored under the given name. The returned list holds just that
	 * node.
	 */
	private ArrayList<Node> createNode(String name, Placement transform, Entity entity, ArrayList<Material> materials)
	{
		Node[] nodeRef = new Node[1];
		Node parent = AsposeUtils.tryGet(nodesByName, transform.name, nodeRef) ? nodeRef[0] : rootNodes.get(0);
		ArrayList<Node> nodes = new ArrayList<Node>(1);
		Node created = nodesByName.get(name);
		scene.factory.addChild(parent, created);
		created.getTransform().setTransformMatrix(transform.transform);
		if (entity != null)
		{
			scene.factory.addEntity(created, entity);
		}
		if (materials != null)
		{
			for (Material mat : materials)
			{
				scene.factory.addMaterial(created, mat);
			}
		}
		nodes.add(created);
		return nodes;
	}
}

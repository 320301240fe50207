/*
 * Turns a parsed glTF 1.0-style JSON document into a Scene, and writes the same raw data back out
 * as JSON. loadFields fills the id-keyed maps of raw glTF objects, and onExtensionsLoaded picks up
 * the KHR_materials_common block. Then load builds runtime objects in a fixed order: buffers,
 * cameras, meshes with their materials and textures, lights, nodes, technique-driven light nodes,
 * then hierarchy and mesh attachment, and finally the scene roots. Each stage looks up results of
 * earlier stages by string id in shared maps, and runtime objects are cached on the raw objects'
 * tag fields so shared references resolve to one instance.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

final class GltfDocument extends GltfObject {
	/**
	 * Runtime Nodes built by load, keyed by the same glTF id as nodeData; filled completely before
	 * any parenting or lookup by id takes place.
	 */
	private HashMap<String, Node> nodes;
	/**
	 * Holds the lights parsed from the KHR_materials_common extension; stays null when the
	 * document does not carry that extension.
	 */
	private CommonMaterials commonMaterials;
	private GltfLoadOptions loadOptions;
	/**
	 * Runtime lights built from commonMaterials, keyed by light id so nodes can attach them by
	 * name.
	 */
	private HashMap<String, Light> lights;
	/**
	 * Runtime cameras built from cameraData; only cameras whose type and matching projection block
	 * were both present end up here.
	 */
	private HashMap<String, Camera> cameras;
	/**
	 * Per glTF mesh id: the key is the distinct materials used by its primitives, and the value is
	 * one Mesh per primitive, aligned with the material indices stored in the geometry.
	 */
	private HashMap<String, Map.Entry<Material[], Mesh[]>> meshGroups;
	/**
	 * Created at the start of load and used by every later attach step, including createMesh, so
	 * meshes cannot be built before load assigns it.
	 */
	private SceneBuilder sceneAssembler;
	// <summary>
	// An object that defines accessors.
	// </summary>
	private HashMap<String, GltfAccessor> accessors;
	// <summary>
	// An object that defines a animation
	// </summary>
	private HashMap<String, GltfAnimation> animations;
	// <summary>
	// Metadata about the glTF asset.
	// </summary>
	private GltfAsset asset;
	// <summary>
	// An object that defines a buffer view.
	// </summary>
	private HashMap<String, GltfBufferView> bufferViews;
	// <summary>
	// An object that defines a buffer.
	// </summary>
	private HashMap<String, GltfBuffer> buffers;
	// <summary>
	// An object that defines a camera.
	// </summary>
	private HashMap<String, GltfCamera> cameraData;
	// <summary>
	// A set of all extensions used by this glTF asset.
	// </summary>
	private ArrayList<String> extensionsUsed;
	// <summary>
	// An object that defines an image.
	// </summary>
	private HashMap<String, Image> images;
	/// <summary>
	/// An object that defines materials.
	/// </summary>
	private HashMap<String, MaterialsCommon> materials;
	/// <summary>
	/// An object that defines mesh.
	/// </summary>
	private HashMap<String, GltfMesh> meshes;
	// <summary>
	// An object that defines a node in the node hierarchy.
	// </summary>
	private HashMap<String, GltfNode> nodeData;
	// <summary>
	// An object that defines a shader program.
	// </summary>
	private HashMap<String, GltfProgram> programs;
	// <summary>
	// An object that defines a texture's sampler properties.
	// </summary>
	private HashMap<String, TextureSampler> samplers;

	// <summary>
	/// This property points to the entry-point scene.
	// </summary>
	private String scene;
	// <summary>
	// An object that defines the root nodes of a scene.
	// </summary>
	private HashMap<String, NodeList> scenes;

	// <summary>
	// An object that defines a shader.
	// </summary>
	private HashMap<String, ImageSource> shaders;

	// <summary>
	// An object that defines a skin.
	// </summary>
	private HashMap<String, SkinData> skins;

	// <summary>
	// An object that describes the WebGL rendering state to be applied to an
	// associated primitive.
	// </summary>
	private HashMap<String, GltfTechnique> techniques;

	// <summary>
	// An object that defines a texture.
	// </summary>
	private HashMap<String, TextureInfo> textures;

	/**
	 * Load options supply the cancellation token polled in every load loop, so they must be set
	 * before load runs.
	 */
	public final GltfLoadOptions getLoadOptions() {
		return this.loadOptions;
	}

	public final void setLoadOptions(GltfLoadOptions value) {
		this.loadOptions = value;
	}

	/**
	 * Runs the base extension handling first, then reads the KHR_materials_common entry through a
	 * one-element holder array: the current value goes in, and whatever readObject leaves there is
	 * stored back.
	 */
	@Override
	protected final void onExtensionsLoaded(HashMap<String, Object> extensions) {
		CommonMaterials[] cm = new CommonMaterials[1];
		super.onExtensionsLoaded(extensions);
		cm[0] = commonMaterials;
		ExtensibleProperty.readObject(GltfFactories.commonMaterials, extensions, "KHR_materials_common", cm);
		commonMaterials = cm[0];
	}

	/**
	 * Stage order matters: each loop reads maps filled by an earlier one, such as meshes needing
	 * buffers, nodes needing cameras and lights, and parenting needing every node to exist. Each
	 * stage polls the cancellation token once per item.
	 */
	public final void load(Scene scene, IOConfig options) throws IOException {
		Node[] nodeObjects = new Node[1];
		Node[] childNodes = new Node[1];
		Map.Entry[] meshGroupEntries = new Map.Entry[1];
		// The assembler is created first because createMesh and every addEntity or addChild call
		// below depend on it.
		this.sceneAssembler = SceneBuilder.create(scene, options);
		this.applyExtrasTo((A3DObject) scene);
		if (this.asset != null)
			this.asset.applyExtrasTo(scene.getAssetInfo());

		// Buffer data is loaded before any accessor reads so that mesh and texture creation can
		// resolve bytes.
		for (Map.Entry<String, GltfBuffer> entry : this.buffers.entrySet()) {
			Cancellation.checkCancelled(this.loadOptions.cancellationToken);
			// Read buffer data
			entry.getValue().loadData(this);
		}
		for (Map.Entry<String, GltfCamera> kv : this.cameraData.entrySet()) {
			Cancellation.checkCancelled(this.loadOptions.cancellationToken);
			Camera cameraObj = null;
			String name = kv.getKey();
			GltfCamera c = kv.getValue();
			Camera camera = new Camera(name);
			c.applyExtrasTo(camera);
			// A camera is kept only when its type string matches and the matching projection block
			// exists; an unknown type or a missing block leaves cameraObj null, and nodes that
			// refer to that id get no camera.
			if ("perspective".equals(c.getType()) && c.getPerspective() != null) {
				GltfCamera.PerspectiveCamera perspective = c.getPerspective();
				camera.setProjectionType(ProjectionType.PERSPECTIVE);
				camera.setAspectRatio(perspective.getAspectRatio());
				// The glTF spec gives yfov in radians, and the value passes through
				// MathUtils.toDegree before it becomes the field of view.
				camera.setFieldOfView(MathUtils.toDegree(perspective.getYfov()));
				camera.setFarPlane(perspective.getZfar());
				camera.setNearPlane(perspective.getZnear());
				cameraObj = camera;
			} else if ("orthographic".equals(c.getType()) && c.getOrthographic() != null) {
				GltfCamera.OrthographicCamera orthographic = c.getOrthographic();
				camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
				camera.setMagnification(new Vector2(orthographic.getXmag(), orthographic.getYmag()));
				camera.setFarPlane(orthographic.getZfar());
				camera.setNearPlane(orthographic.getZnear());
				cameraObj = camera;
			}

			if (cameraObj != null)
				this.cameras.put(kv.getKey(), cameraObj);
		}

		for (Map.Entry<String, GltfMesh> meshEntry : this.meshes.entrySet()) {
			Cancellation.checkCancelled(this.loadOptions.cancellationToken);
			GltfMesh gltfMesh = meshEntry.getValue();
			// One Mesh slot per primitive; the materials list collects distinct materials for this
			// glTF mesh only.
			Mesh[] meshes = new Mesh[gltfMesh.getPrimitives().size()];
			ArrayList<Material> materials = new ArrayList<>();

			for (int j = 0; j < meshes.length; ++j) {
				GltfMesh.Primitive primitive = gltfMesh.getPrimitives().get(j);
				meshes[j] = this.createMesh(primitive);
				if (meshes[j] != null) {
					gltfMesh.applyExtrasTo(meshes[j]);
					int materialIndex = -1;
					// A missing, empty or unresolved material id leaves materialIndex at -1, so
					// the geometry keeps its default material index.
					if (primitive.getMaterial() != null && primitive.getMaterial().length() != 0) {
						MaterialsCommon[] m = new MaterialsCommon[1];
						if (!PathUtils.lookup(this.materials, primitive.getMaterial(), m)) {
							materialIndex = -1;
						} else {
							Material material;
							// The tag caches the built Material on the raw entry, so primitives in
							// any mesh that share a material id reuse the same instance.
							if (m[0].tag != null) {
								material = (Material) m[0].tag;
							} else {
								// A material carrying common values is built as Lambert, or Phong
								// when the technique equals PHONG in any letter case; otherwise
								// createMaterial reads the generic values map.
								if (m[0].materialValues != null) {
									MaterialsCommon.CommonMaterialValues cmv = m[0].materialValues;
									boolean isPhong = "PHONG".equalsIgnoreCase(cmv.technique);
									LambertMaterial lambert = isPhong ? new PhongMaterial() : new LambertMaterial();
									PhongMaterial phong = lambert instanceof PhongMaterial ? (PhongMaterial) lambert : null;
									// For each channel a texture id takes precedence over a plain
									// colour, so the colour is ignored when a texture id is given.
									if (cmv.ambientTexture != null && cmv.ambientTexture.length() != 0) {
										this.bindTexture(lambert, "AmbientColor", cmv.ambientTexture);
									} else if (cmv.ambient != null) {
										lambert.setAmbientColor(new Vector3(cmv.ambient));
									}
									if (cmv.diffuseTexture != null && cmv.diffuseTexture.length() != 0) {
										this.bindTexture(lambert, "DiffuseColor", cmv.diffuseTexture);
									} else if (cmv.diffuse != null) {
										lambert.setDiffuseColor(new Vector3(cmv.diffuse));
									}
									if (cmv.emissionTexture != null && cmv.emissionTexture.length() != 0) {
										this.bindTexture(lambert, "EmissiveColor", cmv.emissionTexture);
									} else if (cmv.emission != null) {
										lambert.emissive.copyFrom(new Vector3(cmv.emission));
									}
									// Shininess and specular are applied only to the Phong case,
									// because a plain Lambert material has no such properties.
									if (phong != null) {
										if (cmv.shininess != null) {
											phong.setShininess(cmv.shininess);
										}
										if (cmv.specularTexture != null && cmv.specularTexture.length() != 0) {
											this.bindTexture(lambert, "SpecularColor", cmv.specularTexture);
										} else if (cmv.specular != null) {
											phong.setSpecularColor(new Vector3(cmv.specular));
										}
									}
									material = lambert;
								} else {
									material = this.createMaterial(m[0]);
								}

								m[0].tag = material;
								m[0].applyExtrasTo(material);
							}
							// indexOf deduplicates by instance within this mesh group: primitives
							// referring to materials A, B, A get indices 0, 1, 0 and the list ends
							// as [A, B].
							materialIndex = materials.indexOf(material);
							if (materialIndex == -1) {
								materialIndex = materials.size();
								materials.add(material);
							}
						}
					}

					if (materialIndex != -1) {
						// Every polygon of this primitive's mesh points at the same material slot.
						Geometry.setAllSameMaterialIndex(meshes[j], materialIndex);
					}
				}
			}

			Map.Entry<Material[], Mesh[]> meshesData = KeyValuePair.of(
					materials.toArray(new Material[materials.size()]), meshes);
			// A glTF mesh with no primitives yields an empty array and is not registered, so nodes
			// referring to it attach nothing.
			if (meshesData.getValue().length > 0) {
				this.meshGroups.put(meshEntry.getKey(), meshesData);
			}
		}

		if (this.commonMaterials != null) {
			for (Map.Entry<String, GltfLight> kv : this.commonMaterials.getLights().entrySet()) {
				Cancellation.checkCancelled(this.loadOptions.cancellationToken);
				GltfLight gltfLight = kv.getValue();
				Light light = null;
				String type = gltfLight.getType();
				// An ambient entry does not create a Light; it sets the scene-wide ambient colour,
				// leaving light null so nothing is stored in lights.
				if ("ambient".equals(type)) {
					GltfLight.AmbientLight ambientLight = gltfLight.getAmbientLight();
					if (ambientLight != null)
						scene.getAssetInfo().setAmbient(new Vector4(toVector3(ambientLight.getColor())));
				} else if ("directional".equals(type)) {
					GltfLight.DirectionalLight directionalLight = gltfLight.getDirectionalLight();
					if (directionalLight != null) {
						light = new Light(kv.getKey());
						light.setLightType(LightType.DIRECTIONAL);
						light.setColor(toVector3(directionalLight.getColor()));
						gltfLight.applyExtrasTo(light);
					}
				} else if ("point".equals(type)) {
					GltfLight.PointLight pointLight = gltfLight.getPointLight();
					if (pointLight != null) {
						light = new Light(kv.getKey());
						light.setLightType(LightType.POINT);
						light.setColor(toVector3(pointLight.getColor()));
						light.setConstantAttenuation(pointLight.getConstantAttenuation());
						light.setLinearAttenuation(pointLight.getLinearAttenuation());
						light.setQuadraticAttenuation(pointLight.getQuadraticAttenuation());
						gltfLight.applyExtrasTo(light);
					}
				} else if ("spot".equals(type)) {
					GltfLight.SpotLight spotLight = gltfLight.getSpotLight();
					if (spotLight != null) {
						light = new Light(kv.getKey());
						light.setLightType(LightType.SPOT);
						light.setColor(toVector3(spotLight.getColor()));
						// The falloff angle goes through MathUtils.toDegree like the camera field
						// of view, and the exponent has no typed setter, so it is stored as the
						// custom property FallOffExponent.
						light.setFalloff(MathUtils.toDegree(spotLight.getFallOffAngle()));
						light.setConstantAttenuation(spotLight.getConstantAttenuation());
						light.setLinearAttenuation(spotLight.getLinearAttenuation());
						light.setQuadraticAttenuation(spotLight.getQuadraticAttenuation());
						light.setProperty("FallOffExponent", spotLight.getFallOffExponent());
						gltfLight.applyExtrasTo(light);
					}
				}

				if (light != null)
					this.lights.put(kv.getKey(), light);
			}
		}

		for (Map.Entry<String, GltfNode> kv : this.nodeData.entrySet()) {
			Cancellation.checkCancelled(this.loadOptions.cancellationToken);
			GltfNode gltfNode = kv.getValue();
			Node node = new Node(kv.getKey());
			Camera[] m = new Camera[1];
			Light[] l = new Light[1];
			gltfNode.applyExtrasTo(node);
			// An explicit matrix wins over translation, scale and rotation; the separate
			// components are applied only when no matrix was declared.
			if (gltfNode.matrixDeclared && gltfNode.getMatrix() != null) {
				node.getTransform().setTransformMatrix(gltfNode.getMatrix());
			} else {
				Tuple3<Double, Double, Double> translation = gltfNode.getTranslation();
				if (translation != null) {
					node.getTransform().setTranslation(new Vector3(translation.getFirst().doubleValue(),
							translation.getSecond().doubleValue(),
							translation.getThird().doubleValue()));
				}

				Tuple3<Double, Double, Double> scaling = gltfNode.getScale();
				if (scaling != null) {
					node.getTransform().setScaling(new Vector3(scaling.getFirst().doubleValue(),
							scaling.getSecond().doubleValue(), scaling.getThird().doubleValue()));
				}

				Tuple4<Double, Double, Double, Double> rotation = gltfNode.getRotation();
				if (rotation != null) {
					// The rotation tuple's fourth element (w in glTF's x, y, z, w order) is passed
					// first, followed by x, y and z.
					node.getTransform()
							.setRotation(new Quaternion(rotation.getFourth().doubleValue(),
									rotation.getFirst().doubleValue(),
									rotation.getSecond().doubleValue(),
									rotation.getThird().doubleValue()));
				}
			}

			// Camera and light attachment each need a non-empty id that resolves in the runtime
			// maps built above; an unresolved id is skipped without error.
			if (gltfNode.getCamera() != null && gltfNode.getCamera().length() != 0
					&& PathUtils.lookup(this.cameras, gltfNode.getCamera(), m)) {
				this.sceneAssembler.addEntity(node, m[0]);
			}

			if (gltfNode.materialsCommon != null && gltfNode.materialsCommon.getLight() != null
					&& gltfNode.materialsCommon.getLight().length() != 0
					&& PathUtils.lookup(this.lights, gltfNode.materialsCommon.getLight(), l)) {
				this.sceneAssembler.addEntity(node, l[0]);
			}

			// Every node is stored before the passes below run, because a child or technique
			// reference may point at a node that appears later in map iteration.
			this.nodes.put(kv.getKey(), node);
		}

		// Every technique lists the same light nodes, so each node takes one light.
		HashSet<String> lightNodes = new HashSet<String>();
		for (Map.Entry<String, GltfTechnique> technique : this.techniques.entrySet()) {
			if (technique.getValue().getParameters() != null) {
				for (Map.Entry<String, GltfTechnique.TechniqueParameter> item : technique.getValue().getParameters()
						.entrySet()) {
					Cancellation.checkCancelled(this.loadOptions.cancellationToken);
					boolean hasNode = item.getValue().getNode() != null
							&& item.getValue().getNode().length() != 0;
					// Only parameters with the MODELVIEW semantic that name an existing node
					// qualify, and the set's add returns false on repeats, so a node named by
					// several techniques gets one unnamed point light.
					if (hasNode && "MODELVIEW".equals(item.getValue().getSemantic())
							&& PathUtils.lookup(this.nodes, item.getValue().getNode(), nodeObjects)
							&& lightNodes.add(item.getValue().getNode())) {
						this.sceneAssembler.addEntity(nodeObjects[0], new Light("", LightType.POINT));
					}
				}
			}
		}

		// This second pass over the nodes runs only after all nodes exist, so children and meshes
		// can be linked regardless of declaration order.
		for (Map.Entry<String, GltfNode> kv : this.nodeData.entrySet()) {
			Node parent = this.nodes.get(kv.getKey());

			for (String key : kv.getValue().getChildren()) {
				Cancellation.checkCancelled(this.loadOptions.cancellationToken);
				if (PathUtils.lookup(this.nodes, key, childNodes)) {
					this.sceneAssembler.addChild(parent, childNodes[0]);
				}
			}

			// Materials are added to the node before its meshes, in group order, so the index set
			// on each primitive's geometry points at the right material on that node.
			for (String meshKey : kv.getValue().getMeshes()) {
				Cancellation.checkCancelled(this.loadOptions.cancellationToken);
				if (PathUtils.lookup(this.meshGroups, meshKey, meshGroupEntries)) {
					Map.Entry<Material[], Mesh[]> meshesData = meshGroupEntries[0];
					for (Material material : meshesData.getKey()) {
						this.sceneAssembler.addMaterial(parent, material);
					}

					for (Mesh mesh : meshesData.getValue()) {
						this.sceneAssembler.addEntity(parent, mesh);
					}
				}
			}
		}

		// Roots are attached last, once the whole hierarchy is linked.
		this.attachSceneNodes(scene);
	}

	/**
	 * Copies the three tuple components, in order, into a Vector3 used for light colours.
	 */
	private static Vector3 toVector3(Tuple3<Double, Double, Double> color) {
		return new Vector3(color.getFirst().doubleValue(), color.getSecond().doubleValue(),
				color.getThird().doubleValue());
	}

	/**
	 * With exactly one scene defined, that scene is used regardless of the scene field; otherwise
	 * the scene field must name an existing scene, or no roots are attached. Root ids that do not
	 * resolve to a built node are skipped.
	 */
	private void attachSceneNodes(Scene scene) {
		NodeList sceneNodes = null;
		NodeList[] n = new NodeList[1];
		Node[] found = new Node[1];
		if (this.scenes.size() == 1) {
			Iterator<Map.Entry<String, NodeList>> iterator = this.scenes.entrySet().iterator();
			if (iterator.hasNext()) {
				sceneNodes = iterator.next().getValue();
			}
		} else {
			if (this.scene == null) {
				return;
			}

			if (!PathUtils.lookup(this.scenes, this.scene, n)) {
				return;
			}

			sceneNodes = n[0];
		}

		for (String id : sceneNodes.getNodes()) {
			Cancellation.checkCancelled(this.loadOptions.cancellationToken);
			if (PathUtils.lookup(this.nodes, id, found)) {
				scene.rootNode.getChildNodes().add(found[0]);
			}
		}
	}

	/**
	 * An unknown texture id is ignored, and the property is set only when createTexture yields a
	 * texture, so the material keeps its previous value for that property.
	 */
	private void bindTexture(Material material, String propertyName, String textureId) throws IOException {
		TextureInfo[] texInfo = new TextureInfo[1];
		if (!PathUtils.lookup(this.textures, textureId, texInfo)) {
			return;
		}

		TextureBase texture = this.createTexture(texInfo[0]);
		if (texture != null) {
			material.setTexture(propertyName, texture);
		}

	}

	/**
	 * Keys are lowercased first, so Diffuse and diffuse match the same rule. Each value is tried
	 * as a three-component vector, then as a number, then as a texture id, and the first form that
	 * parses decides how it is used.
	 */
	private Material createMaterial(MaterialsCommon material) throws IOException {
		PhongMaterial phong = new PhongMaterial();
		double[] doubleValue = new double[1];
		TextureInfo[] texInfo = new TextureInfo[1];

		for (Map.Entry<String, Object> item : material.getValues().entrySet()) {
			String name = item.getKey().toLowerCase();
			Vector3 vector3 = new Vector3();
			if (GltfBitReader.tryReadVector3(item.getValue(), vector3)) {
				// Emission is tested first, so a key such as emission or ke always sets the
				// emissive colour before the other prefixes are checked.
				if (!name.startsWith("emissi") && !"ke".equals(name)) {
					if (name.startsWith("diffuse") || name.startsWith("albedo") || "kd".equals(name)) {
						phong.setDiffuseColor(vector3);
					} else if (name.startsWith("specular") || "ks".equals(name)) {
						phong.setSpecularColor(vector3);
					} else if (name.startsWith("reflect") || "kr".equals(name)) {
						phong.setReflectionColor(vector3);
					} else if (name.startsWith("ambient") || "ka".equals(name)) {
						phong.setAmbientColor(vector3);
					}
				} else {
					phong.setEmissiveColor(vector3);
				}
			} else if (ValueHelpers.tryGetDouble(item.getValue(), doubleValue)) {
				double val = doubleValue[0];
				// A scalar ks or any key starting with shin sets shininess, while a vector ks sets
				// the specular colour; for example shininess 20 gives setShininess(20), and a
				// scalar specularLevel sets the specular factor.
				if (!name.startsWith("shin") && !"ks".equals(name)) {
					if (name.startsWith("specular")) {
						phong.setSpecularFactor(val);
					}
				} else {
					phong.setShininess(val);
				}
			} else if (this.resolveTexture(item.getValue(), texInfo)) {
				TextureBase texture = this.createTexture(texInfo[0]);
				if (texture != null) {
					if (!name.startsWith("emissi") && !"ke".equals(name)) {
						if (name.startsWith("diffuse") || name.startsWith("albedo") || "kd".equals(name)) {
							phong.setTexture("DiffuseColor", texture);
						} else if (name.startsWith("specular") || "ks".equals(name)) {
							phong.setTexture("SpecularColor", texture);
						} else if (name.startsWith("reflect") || "kr".equals(name)) {
							phong.setTexture("ReflectionColor", texture);
						} else if (name.startsWith("normal") || name.startsWith("bump")) {
							phong.setTexture("NormalMap", texture);
						}
					} else {
						phong.setTexture("EmissiveColor", texture);
					}
				}
			}
		}

		return phong;
	}

	private TextureBase createTexture(TextureInfo tex) throws IOException {
		TextureSampler[] texSampler = new TextureSampler[1];
		Image[] texImage = new Image[1];
		TextureFilter[] filters = new TextureFilter[1];
		TextureFilter[] magFilters = new TextureFilter[1];
		GltfBufferView[] buffer = new GltfBufferView[1];
		String[] s = new String[1];
		// The tag caches the Texture on the raw entry, so every material referring to this texture
		// id shares one instance.
		if (tex.tag != null) {
			return (TextureBase) tex.tag;
		} else {
			TextureSampler sampler = null;
			// Sampler and image ids are optional; when either is missing, the texture keeps
			// default filtering or has no content.
			if (tex.getSampler() != null && tex.getSampler().length() != 0) {
				PathUtils.lookup(this.samplers, tex.getSampler(), texSampler);
				sampler = texSampler[0];
			}

			Image image = null;
			if (tex.getSource() != null && tex.getSource().length() != 0) {
				PathUtils.lookup(this.images, tex.getSource(), texImage);
				image = texImage[0];
			}

			Texture texture = new Texture();
			// The tag is assigned before the sampler and image are applied, so the cached object
			// is the same one filled in below.
			tex.tag = texture;
			tex.applyExtrasTo(texture);
			if (sampler != null) {
				TextureFilter defaultFilter = TextureFilter.NONE;
				// fromGlFilter returns the minification filter and writes the mipmap filter into
				// the holder array, because one GL filter value encodes both.
				texture.setMinFilter(GltfBitReader.fromGlFilter(sampler.getMinFilter(), filters));
				texture.setMipFilter(filters[0]);
				texture.setMagFilter(GltfBitReader.fromGlFilter(sampler.getMagFilter(), magFilters));
				texture.setWrapModeU(GltfBitReader.fromGlWrapMode(sampler.getWrapS()));
				texture.setWrapModeV(GltfBitReader.fromGlWrapMode(sampler.getWrapT()));
			}

			if (image != null) {
				// Image bytes come from one of three sources in order: a buffer view named by the
				// binary extension, an inline data URI decoded into bytes, or else the URI kept as
				// a file name.
				if (image.binaryExtension != null && image.binaryExtension.getBufferView() != null
						&& image.binaryExtension.getBufferView().length() != 0) {
					if (PathUtils.lookup(this.bufferViews, image.binaryExtension.getBufferView(), buffer)) {
						// The buffer view is resolved against this document before its bytes are
						// read, so that it can reach the loaded buffer data.
						buffer[0].resolve(this);
						texture.setContent(buffer[0].getBytes());
					}
				} else if (image.getUri() != null && image.getUri().startsWith("data:")) {
					texture.setContent(GltfBitReader.decodeDataUri(image.getUri(), s));
				} else {
					texture.setFileName(image.getUri());
				}
			}

			return texture;
		}
	}

	/**
	 * Only String values can be texture ids; output is cleared first, so a false result always
	 * leaves it null.
	 */
	private boolean resolveTexture(Object value, TextureInfo[] output) {
		TextureInfo[] infos;
		infos = new TextureInfo[1];
		output[0] = null;
		String idx = null;
		if (value instanceof String) {
			idx = (String) value;
		}

		if (idx == null) {
			return false;
		} else {
			boolean success = PathUtils.lookup(this.textures, idx, infos);
			output[0] = infos[0];
			return success;
		}
	}

	/**
	 * faceVertexCounts holds the index accessor's values, or null when the primitive has no
	 * indices; polygon creation takes it, while every other attribute keeps each vertex's own data.
	 */
	private Mesh createMesh(GltfMesh.Primitive primitive) throws IOException {
		// Reading the indices before the attribute loop keeps them ready for polygon creation at
		// the end.
		int[] faceVertexCounts = null;
		boolean hasIndices = primitive.getIndices() != null && primitive.getIndices().length() != 0;
		GltfAccessor[] indices = new GltfAccessor[1];
		if (hasIndices && PathUtils.lookup(this.accessors, primitive.getIndices(), indices)) {
			faceVertexCounts = indices[0].readIntArray(this);
		}

		Mesh mesh = new Mesh();
		primitive.applyExtrasTo(mesh);
		mesh.setName(primitive.getName());

		for (Map.Entry<String, String> item : primitive.getAttributes().entrySet()) {
			// Attributes whose name does not map to a known semantic are skipped.
			VertexFieldSemantic semantic = GltfBitReader.parseSemantic(item.getKey());
			if (semantic != null) {
				GltfAccessor[] found = new GltfAccessor[1];
				PathUtils.lookup(this.accessors, item.getValue(), found);
				GltfAccessor accessor = found[0];
				if (semantic == VertexFieldSemantic.POSITION) {
					// Positions are read as floats with a scale of 1.0 and appended to the control
					// points; every other semantic is forwarded with its original key, such as
					// TEXCOORD_0, so the channel can be identified.
					PointCollector vectors = accessor.readFloatArray(this, 1.0D);
					mesh.controlPoints.appendAll(vectors);
				} else {
					CurveData vectors = accessor.readVecArray(this);
					GltfBitReader.applySemanticData(this.sceneAssembler, this.loadOptions, mesh, semantic,
							vectors, null, item.getKey());
				}
			}
		}

		// Polygons are built last, after all control points and vertex data are in place.
		GltfBitReader.createPolygons(mesh, faceVertexCounts);
		return mesh;
	}

	/**
	 * Every map and list is created up front, so load and loadFields can iterate or fill them even
	 * when the JSON omits a section. Any exception is rethrown unchecked.
	 */
	public GltfDocument() {
		try {
			this.nodes = new HashMap<>();
			this.lights = new HashMap<>();
			this.cameras = new HashMap<>();
			this.meshGroups = new HashMap<>();
			this.accessors = new HashMap<>();
			this.animations = new HashMap<>();
			this.bufferViews = new HashMap<>();
			this.buffers = new HashMap<>();
			this.cameraData = new HashMap<>();
			this.extensionsUsed = new ArrayList<>();
			this.images = new HashMap<>();
			this.materials = new HashMap<>();
			this.meshes = new HashMap<>();
			this.nodeData = new HashMap<>();
			this.programs = new HashMap<>();
			this.samplers = new HashMap<>();
			this.scenes = new HashMap<>();
			this.shaders = new HashMap<>();
			this.skins = new HashMap<>();
			this.techniques = new HashMap<>();
			this.textures = new HashMap<>();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes only the raw glTF maps: the cameras key takes cameraData and the nodes key takes
	 * nodeData, while runtime cameras, lights and nodes are never serialized. Extensions are
	 * written last, inside the same object.
	 */
	@Override
	public final void writeTo(JsonWriter writer) throws IOException {
		writer.beginObject();
		this.writeList(writer, "extensionsUsed", this.extensionsUsed);
		this.writeMap(writer, "meshes", (Map) this.meshes);
		this.writeMap(writer, "animations", (Map) this.animations);
		this.writeMap(writer, "textures", (Map) this.textures);
		this.writeMap(writer, "scenes", (Map) this.scenes);
		this.writeMap(writer, "skins", (Map) this.skins);
		this.writeMap(writer, "samplers", (Map) this.samplers);
		this.writeMap(writer, "accessors", (Map) this.accessors);
		this.writeMap(writer, "cameras", (Map) this.cameraData);
		this.writeMap(writer, "images", (Map) this.images);
		this.writeMap(writer, "programs", (Map) this.programs);
		this.writeMap(writer, "buffers", (Map) this.buffers);
		this.writeMap(writer, "techniques", (Map) this.techniques);
		this.writeMap(writer, "shaders", (Map) this.shaders);
		this.writeMap(writer, "nodes", (Map) this.nodeData);
		this.writeChild(writer, "asset", this.asset);
		this.writeMap(writer, "materials", (Map) this.materials);
		this.writeString(writer, "scene", this.scene);
		this.writeMap(writer, "bufferViews", (Map) this.bufferViews);
		this.writeExtensions(writer);
		writer.endObject();
	}

	public final HashMap<String, GltfAccessor> getAccessors() {
		return this.accessors;
	}

	public final GltfAsset getAsset() {
		return this.asset;
	}

	public final void setAsset(GltfAsset value) {
		this.asset = value;
	}

	public final HashMap<String, GltfBufferView> getBufferViews() {
		return this.bufferViews;
	}

	public final HashMap<String, GltfBuffer> getBuffers() {
		return this.buffers;
	}

	/**
	 * Returns the raw glTF camera definitions, not the Camera objects that load builds.
	 */
	public final HashMap<String, GltfCamera> getCameras() {
		return this.cameraData;
	}

	public final ArrayList<String> getExtensionsUsed() {
		return this.extensionsUsed;
	}

	public final HashMap<String, Image> getImages() {
		return this.images;
	}

	public final HashMap<String, MaterialsCommon> getMaterials() {
		return this.materials;
	}

	public final HashMap<String, GltfMesh> getMeshes() {
		return this.meshes;
	}

	/**
	 * Returns the raw glTF node definitions, not the scene Nodes that load builds.
	 */
	public final HashMap<String, GltfNode> getNodes() {
		return this.nodeData;
	}

	public final HashMap<String, GltfProgram> getPrograms() {
		return this.programs;
	}

	public final HashMap<String, TextureSampler> getSamplers() {
		return this.samplers;
	}

	public final void setScene(String value) {
		this.scene = value;
	}

	public final HashMap<String, NodeList> getScenes() {
		return this.scenes;
	}

	public final HashMap<String, ImageSource> getShaders() {
		return this.shaders;
	}

	public final HashMap<String, GltfTechnique> getTechniques() {
		return this.techniques;
	}

	public final HashMap<String, TextureInfo> getTextures() {
		return this.textures;
	}

	/**
	 * Base fields are read first; each section fills the pre-created maps in place. The asset and
	 * scene fields go through one-element holders, so their current values are passed in and
	 * whatever the reader leaves is stored back.
	 */
	@Override
	public final void loadFields(HashMap<String, Object> json) {
		GltfAsset[] asset = new GltfAsset[1];
		String[] dVal = new String[1];

		super.loadFields(json);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfAccessor, json, "accessors", this.accessors);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfAnimation, json, "animations", this.animations);
		asset[0] = this.asset;
		ExtensibleProperty.readObject(GltfFactories.gltfAsset, json, "asset", asset);
		this.asset = asset[0];
		ExtensibleProperty.readObjectMap(GltfFactories.gltfBufferView, json, "bufferViews", this.bufferViews);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfBuffer, json, "buffers", this.buffers);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfCamera, json, "cameras", this.cameraData);
		ExtensibleProperty.readStringList(json, "extensionsUsed", this.extensionsUsed);
		ExtensibleProperty.readObjectMap(GltfFactories.image, json, "images", this.images);
		ExtensibleProperty.readObjectMap(GltfFactories.materialsCommon, json, "materials", this.materials);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfMesh, json, "meshes", this.meshes);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfNode, json, "nodes", this.nodeData);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfProgram, json, "programs", this.programs);
		ExtensibleProperty.readObjectMap(GltfFactories.textureSampler, json, "samplers", this.samplers);
		dVal[0] = this.scene;
		ExtensibleProperty.readString(json, "scene", dVal);
		this.scene = dVal[0];
		ExtensibleProperty.readObjectMap(GltfFactories.nodeList, json, "scenes", this.scenes);
		ExtensibleProperty.readObjectMap(GltfFactories.imageSource, json, "shaders", this.shaders);
		ExtensibleProperty.readObjectMap(GltfFactories.skinData, json, "skins", this.skins);
		ExtensibleProperty.readObjectMap(GltfFactories.gltfTechnique, json, "techniques", this.techniques);
		ExtensibleProperty.readObjectMap(GltfFactories.textureInfo, json, "textures", this.textures);
		this.loadName(json);
	}

	/**
	 * Carries the lights section of the KHR_materials_common extension; load converts its entries
	 * into runtime Light objects keyed by the same ids.
	 */
	static class CommonMaterials extends GltfObject {
		@Override
		public final void writeTo(JsonWriter writer) throws IOException {
			writer.beginObject();
			this.writeMap(writer, "lights", (Map) this.lights);
			this.writeExtensions(writer);
			writer.endObject();
		}

		/**
		 * The map is created up front so getLights never returns null, even when the extension has
		 * no lights entry.
		 */
		public CommonMaterials() {
			this.lights = new HashMap<>();
		}

		private HashMap<String, GltfLight> lights;

		public final HashMap<String, GltfLight> getLights() {
			return this.lights;
		}

		@Override
		public final void loadFields(HashMap<String, Object> json) {
			super.loadFields(json);
			ExtensibleProperty.readObjectMap(GltfFactories.gltfLight, json, "lights", this.lights);
			this.loadName(json);
		}
	}
}

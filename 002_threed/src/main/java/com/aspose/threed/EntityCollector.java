/*
 * Gathers the geometry-bearing entities of a scene into a flat list, each with its node's global
 * transform, then hands that list and the summed control-point count to a subclass's
 * writeEntities. writeScene walks the node tree with a visitor: entities that can become meshes
 * are turned into a point cloud, plain geometries are kept as they are, and any other entity is
 * dropped.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects the entities from the scene.
 */
abstract class EntityCollector extends TextureExporter {

    public static final class EntityEntry {
        public Matrix4 transform = new Matrix4();
        public Geometry geometry;

        protected EntityEntry() {
        }
    }

    /**
     * Kept as a field because the anonymous visitor cannot assign a captured local; it is reset at
     * the start of each writeScene.
     */
    private int totalPoints = 0;

    @Override
    public final void writeScene(Scene scene, Stream target, SaveOptions options) throws IOException {
        ArrayList<EntityEntry> entries = new ArrayList<>();
        totalPoints = 0;
        scene.rootNode.accept(new NodeVisitor() {

            @Override
            public final boolean call(Node node) {
                if (!node.getEntities().isEmpty()) {
                    Matrix4 matrix = node.evaluateGlobalTransform(true);
                    for (int j = 0; j < node.getEntities().size(); j++) {
                        Entity entity = node.getEntities().get(j);
                        // Mesh conversion is tried first, so an entity that is both convertible
                        // and a geometry goes through toMesh.
                        Geometry geometry = (entity instanceof IMeshConvertible) ? PointCloud.fromGeometry(((IMeshConvertible) entity).toMesh()) : (entity instanceof Geometry ? ((Geometry) entity) : null);
                        if (geometry == null) {
                            continue;
                        }

                        EntityEntry sceneEntry = new EntityEntry();
                        totalPoints += geometry.controlPoints.count;
                        sceneEntry.transform.copyFrom(matrix);
                        sceneEntry.geometry = geometry;
                        entries.add(sceneEntry);
                    }
                }
                return true;
            }
        });
        writeEntities(target, options, totalPoints, entries);
    }

    protected abstract void writeEntities(Stream target, SaveOptions options, int totalPoints, ArrayList<EntityEntry> entities)
            throws IOException;
}

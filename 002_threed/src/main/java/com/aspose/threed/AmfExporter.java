/*
 * Writes a scene as AMF XML, either straight to the stream or as a single entry inside a zip
 * archive. writeBody first walks the root's children with convertNode, which recurses depth-first.
 * That walk registers each node and each distinct mesh and scale pair under ids drawn from the one
 * shared idCounter, and fills the constellation list. The XML then lists constellations, then one
 * object per registered mesh, then the materials that received ids while objects were written.
 * Because node, mesh and material ids all come from idCounter, no two written elements share an
 * id. The maps, list and counter are fields of the exporter, and nothing in writeScene resets
 * them.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

final class AmfExporter extends TextureExporter
{

    /**
     * Mesh id for each distinct key of global scale and mesh source. meshIdOf fills it during the
     * tree walk, and writeBody emits one object element per entry.
     */
    private HashMap<VertexKey, Integer> meshKeys;
    /**
     * Id given to each node the first time objectIdOf sees it. Constellations reuse the id of the
     * node they were created for.
     */
    private HashMap<Node, Integer> nodeIds;
    /**
     * Constellations in creation order, which is the order they are written in.
     */
    private ArrayList<AmfConstellation> constellations;
    /**
     * Last id handed out. It is incremented before each use, so the first id is 1.
     */
    private int idCounter;
    /** The material of the first node placing each mesh id, and the ids given to materials. */
    private final HashMap<Integer, Material> meshMaterials = new HashMap<Integer, Material>();
    /**
     * Filled lazily while objects are written, so only materials of meshes that are actually
     * written get an id, and material elements come after the objects.
     */
    private final HashMap<Material, Integer> materialIds = new HashMap<Material, Integer>();

    /**
     * Write entity data to file stream
     *
     * @param scene   Scene to save
     * @param outputStream    Output file stream.
     * @param saveOptions Export options
     */
    @Override
    public final void writeScene(Scene scene, Stream outputStream, SaveOptions saveOptions) throws IOException, XMLStreamException {
        // Compression needs both AmfSaveOptions and its compression flag. Any other options object
        // sends the plain XML directly to outputStream.
        if (saveOptions instanceof AmfSaveOptions  && ((AmfSaveOptions )saveOptions).getEnableCompression()){
            String fileName;
            // Picks the entry name. A missing name becomes "output.amf", "model.stl" becomes
            // "model.amf", and a name already ending in ".amf" is reduced with getFileName.
            if (!((fileName = saveOptions.getFileName()) != null && fileName.length() != 0))
            {
                fileName = "output.amf";
            }
            else if (FileExtensions.getExtension(fileName).compareTo(".amf") != 0)
            {
                fileName = FileExtensions.getFileNameWithoutExtension(fileName) + ".amf";
            }
            else
            {
                fileName = FileExtensions.getFileName(fileName);
            }
            // The body is first rendered into a memory buffer because writeEntry takes the whole
            // entry content as one byte array.
            try (ZipWriter zip = new ZipWriter(outputStream)) {
                try (MemoryStream buffer = new MemoryStream())
                {
                    this.writeBody(scene, buffer, saveOptions);
                    byte[] content = buffer.toArray();
                    zip.writeEntry(fileName, content, true, null);
                }
            }
        }else{
            this.writeBody(scene, outputStream, saveOptions);
        }
    }
    /**
     * The tree walk must finish before any XML is written, since the object and material sections
     * read maps that only the walk fills.
     */
    private void writeBody(Scene scene, Stream outputStream, SaveOptions saveOptions) throws XMLStreamException {

        //Initialize the Constellation-table and build it from the
        //scene's structure
        for(Node child: scene.rootNode.getChildNodes())
        {
            Object converted;
            // A top-level node holding a mesh yields an instance, which is filed under the
            // constellation whose id equals the node's id. For example, a lone mesh node A gets
            // mesh id 1, then node id 2, then a new constellation 2 holding an instance with
            // objectid 1. A returned constellation is already in the list, and null adds nothing.
            if ((converted = convertNode(child)) instanceof AmfInstance)
            {
                AmfConstellation constellation = null;
                int nodeId = objectIdOf(child);
                // The constellation exists already only if convertNode created one for this node's
                // own children. In that case the node's instance joins those children.
                for (AmfConstellation existing : constellations)
                {
                    if (existing.id == nodeId)
                        constellation = existing;
                }
                if (constellation == null)
                    constellation = newConstellation(child);
                constellation.children.add((AmfInstance)converted);
            }
        }

        // UTF-8 is used unless the save options resolve a different encoding.
        Charset encoding = saveOptions.resolveEncoding(StandardCharsets.UTF_8);
        try (XmlWriter xmlWriter = new XmlWriter(outputStream, encoding)) {
            //Convert the Scene back to AMF
            xmlWriter.writer.writeStartDocument();
            xmlWriter.writeStartElement("amf");
            xmlWriter.writeAttribute("unit", "millimeter");
            xmlWriter.writeNamespacedAttribute("xml", "lang", "", "en");

            //Write the constellation
            for (AmfConstellation constellation : constellations)
            {
                xmlWriter.writeStartElement("constellation");
                xmlWriter.writeAttribute("id", Integer.toString(constellation.id));

                //Write the children records
                if (!constellation.children.isEmpty())
                {
                    for (AmfInstance record : constellation.children)
                    {
                        xmlWriter.writeStartElement("instance");

                        // objectid is either a mesh id or the id of a nested constellation,
                        // because convertNode wraps child constellations in instances too.
                        xmlWriter.writeAttribute("objectid", Integer.toString(record.index));

                        // rotation holds Euler angles and delta the translation; each is written only
                        // with a nonzero squared length, and near-zero axes are dropped.
                        if (record.rotation.getLength2() > 0)
                        {
                            Vector3 rotation = Struct.byVal(record.rotation);
                            writeCoordinate(xmlWriter, "rx", rotation.x);
                            writeCoordinate(xmlWriter, "ry", rotation.y);
                            writeCoordinate(xmlWriter, "rz", rotation.z);
                        }
                        if (record.delta.getLength2() > 0)
                        {
                            Vector3 delta = Struct.byVal(record.delta);
                            writeCoordinate(xmlWriter, "deltax", delta.x);
                            writeCoordinate(xmlWriter, "deltay", delta.y);
                            writeCoordinate(xmlWriter, "deltaz", delta.z);
                        }

                        xmlWriter.writeEndElement();
                    }
                }

                xmlWriter.writeEndElement();
            }

            //Write all objects
            for (Map.Entry<VertexKey, Integer> item : meshKeys.entrySet())
            {
                VertexKey key = item.getKey();
                int value = item.getValue();

                Mesh mesh = key.source.toMesh();
                PointCollector positions = mesh.controlPoints;
                // The global scale is baked into the coordinates because meshes are keyed per
                // scale, while instances carry only translation and rotation. A mesh at scale
                // (2,2,2) writes vertex (1,0,0) as x=2.0.
                Vector3 scale = Struct.byVal(key.position);

                List<int[]> polygons = mesh.polygons;
                // Non-triangle meshes are triangulated first, because the volume section below
                // writes exactly three indices per polygon.
                if (!mesh.isTriangleMesh())
                {
                    polygons = Arrays.asList(PolygonModifier.triangulate(positions, mesh.polygons));
                }

                xmlWriter.writeStartElement("object");
                xmlWriter.writeAttribute("id", Integer.toString(value));
                xmlWriter.writeAttribute("type", "model");
                // The material id is created here the first time a material is met, so two meshes
                // sharing one material also share its id.
                Material material = meshMaterials.get(value);
                if (material != null)
                {
                    if (!materialIds.containsKey(material))
                        materialIds.put(material, ++idCounter);
                    xmlWriter.writeAttribute("materialid", Integer.toString(materialIds.get(material)));
                }

                xmlWriter.writeStartElement("mesh");

                xmlWriter.writeStartElement("vertices");

                //Re-scale all points
                for (int vi = 0; vi < positions.count; ++vi)
                {
                    Vector4 point = positions.getVector(vi);
                    xmlWriter.writeStartElement("vertex");
                    xmlWriter.writeStartElement("coordinates");
                    xmlWriter.writeElement("x", Double.toString(point.x * scale.x));
                    xmlWriter.writeElement("y", Double.toString(point.y * scale.y));
                    xmlWriter.writeElement("z", Double.toString(point.z * scale.z));
                    xmlWriter.writeEndElement();
                    xmlWriter.writeEndElement();
                }
                xmlWriter.writeEndElement();

                xmlWriter.writeStartElement("volume");
                for (int i = 0; i < polygons.size(); ++i)
                {
                    int[] poly = polygons.get(i);
                    xmlWriter.writeStartElement("triangle");
                    xmlWriter.writeElement("v1", Integer.toString(poly[0]));
                    xmlWriter.writeElement("v2", Integer.toString(poly[1]));
                    xmlWriter.writeElement("v3", Integer.toString(poly[2]));
                    xmlWriter.writeEndElement();
                }
                xmlWriter.writeEndElement(); //volume
                xmlWriter.writeEndElement(); //mesh
                xmlWriter.writeEndElement(); //object
            }

            // Materials as their diffuse color; materials that are not Lambert are written white.
            for (Map.Entry<Material, Integer> item : materialIds.entrySet())
            {
                Vector3 color = item.getKey() instanceof LambertMaterial ? ((LambertMaterial) item.getKey()).getDiffuseColor() : new Vector3(1, 1, 1);
                xmlWriter.writeStartElement("material");
                xmlWriter.writeAttribute("id", Integer.toString(item.getValue()));
                xmlWriter.writeStartElement("color");
                xmlWriter.writeElement("r", Double.toString(color.x));
                xmlWriter.writeElement("g", Double.toString(color.y));
                xmlWriter.writeElement("b", Double.toString(color.z));
                xmlWriter.writeEndElement();
                xmlWriter.writeEndElement();
            }

            xmlWriter.writeEndElement();
        }
    }

    /**
     Writes a coordinate information, skipping values that are practically zero
     */
    private static void writeCoordinate(XmlWriter amf, String axis, double val) throws XMLStreamException{
        // Values within 1e-15 of zero are omitted. A rotation of (0, 1e-17, 0.5) writes only rz.
        if (val > 1e-15 || val < -1e-15)
        {
            amf.writeElement(axis, Double.toString(val));
        }
    }

    /**
     Converts a whole node
     @param child Mesh node
     @return An instance record if the node holds a mesh entity, otherwise the
     node's constellation, or null if none was needed.
     */
    private Object convertNode(Node child)
    {
        Object result;

        IMeshConvertible meshItem = null;

        //Examine all entities
        int meshState = 2;
        // If several entities can be converted to a mesh, the last one in the list wins. meshState
        // 0 marks that a mesh was found.
        for (Entity entity : child.getEntities()){
            Entity current;
            if ((current = entity) instanceof IMeshConvertible)
            {
                meshItem = (IMeshConvertible)current;
                meshState = 0;
            }
        }

        AmfConstellation constellation = null;

        //1st pass, fetch the objects
        for (Node node : child.getChildNodes()){
            // Children are converted before this node's own mesh id is assigned, so their ids are
            // lower.
            if ((result = convertNode(node)) instanceof AmfConstellation)
            {
                AmfConstellation fl = (AmfConstellation)result;

                // A child constellation is referenced through an instance that carries only its id
                // as objectid, with a zero translation and rotation.
                AmfInstance en = new AmfInstance();

                en.index = fl.id;
                if (constellation == null)
                    constellation = newConstellation(child);
                constellation.children.add(en);
            }
            else if (result instanceof AmfInstance)
            {
                if (constellation == null)
                    constellation = newConstellation(child);
                constellation.children.add((AmfInstance)result);
            }
        }

        //If there's a mesh, create an instance record
        if (meshState == 0)
        {
            int meshId = meshIdOf(meshItem, child.getGlobalTransform().getScale());
            // A material is recorded only for the first node that registers a given mesh id. Later
            // nodes sharing the mesh and scale cannot change it.
            if (child.getMaterial() != null && !meshMaterials.containsKey(meshId))
                meshMaterials.put(meshId, child.getMaterial());
            return newInstance(child, meshId);
        }
        return constellation;
    }

    /**
     Appends a new Constellation to the list
     */
    private AmfConstellation newConstellation(Node child)
    {
        AmfConstellation fl = new AmfConstellation();
        // The constellation takes the node's id, which is how writeBody finds it again for
        // top-level nodes.
        fl.id = objectIdOf(child);
        constellations.add(fl);
        return fl;
    }

    /**
     Initializes a new instance, bounded to a given mesh and reference node
     */
    private AmfInstance newInstance(Node child, int meshId)
    {
        AmfInstance instance = new AmfInstance();
        // Registers the node's id now, so it is allocated right after the mesh id. The returned
        // value is not needed here.
        objectIdOf(child);
        GlobalTransform trans = child.getGlobalTransform();

        instance.index = meshId;
        // Translation goes to delta, Euler angles to rotation (written as r).
        instance.delta.copyFrom (trans.getTranslation());
        instance.rotation.copyFrom(trans.getEulerAngles());

        return instance;
    }


    /**
     Gets the unique 'id' of a node
     */
    private int objectIdOf(Node child)
    {
        int ret;
        Integer result[] = new Integer[1];
        // Returns the stored id when the node is known. Otherwise it assigns the next counter
        // value and stores it, so repeated calls for one node give one id.
        if (!FileExtensions.tryGetValue(nodeIds, child, result))
        {
            if (result[0] != null)
                ret = result[0];

            ret = ++idCounter;
            nodeIds.put(child, ret);
        }
        else
        {
            ret = (result[0] == null) ? 0 : result[0];
        }
        return ret;
    }

    /**
     * Gets the mesh identifier of the requested mesh, so long as a scale factor is given as well.
     */

    private int meshIdOf(IMeshConvertible meshItem, Vector3 scale){
        // Meshes are deduplicated by VertexKey equality on scale and source.
        VertexKey key = new VertexKey(scale, meshItem);

        int ret;
        Integer result[] = new Integer[1];
        // The same source seen at scales (1,1,1) and (2,2,2) gets two ids and is written as two
        // objects.
        if (!FileExtensions.tryGetValue(meshKeys, key, result))
        {
            if (result[0] != null)
                ret = result[0];

            ret = ++idCounter;
            meshKeys.put(key, ret);
        }
        else
        {
            ret = (result[0] == null) ? 0 : result[0];
        }
        return ret;
    }

    /**
     Construct a new empty exporter instance
     */
    public AmfExporter()
    {
        // The material maps are built where they are declared. Only these three collections are
        // created here.
        meshKeys = new HashMap<VertexKey, Integer>();
        nodeIds = new HashMap<Node, Integer>();
        constellations = new ArrayList<AmfConstellation>();
    }
}

/*
 * Maps the 128-bit identifiers that tag JT file elements to JtElementType values, and builds the
 * matching element object for a type. It also holds helpers used while decoding: copying parsed
 * property atoms onto a scene object, filling curve components from raw or quantized values,
 * reading the version header, and rebuilding floats and doubles from split bit fields. The
 * identifier table is filled once in the static initializer and read only through lookupElement,
 * whose result feeds createNode. A null lookup result there becomes the shared unsupported
 * sentinel. applyProperties resolves object references through the importer, so it succeeds only
 * for targets whose objects are already built.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

final class ElementTypes
{
    /**
     * Static lookup from element identifier to type, filled once when the class initializes and
     * not changed afterwards by any code here. lookupElement is its only reader.
     */
    private static HashMap<UUID, JtElementType> elementsByUuid;


    /**
     * Runs once on class load. Each identifier takes its high 64 bits from a literal and its low
     * 64 bits from BinaryReader.readLong over the eight listed bytes, so the low half follows
     * whatever byte order readLong applies. Many entries share the same eight low bytes and differ
     * only in the high half. A repeated key would replace the earlier entry without notice,
     * because HashMap.put overwrites.
     */
    static
    {
        ElementTypes.elementsByUuid = new HashMap<UUID, JtElementType>();
        ElementTypes.elementsByUuid.put(new UUID(1215145294996967889L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.BASE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145333651673553L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.PARTITION_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145183327818193L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.GROUP_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145247752327633L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.INSTANCE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-3587835890791411247L, BinaryReader.readLong(new byte[] {(byte) 0xa5, (byte) 0x06, (byte) 0x00, (byte) 0x60, (byte) 0x97, (byte) 0xbd, (byte) 0xc6, (byte) 0xe1})),
                JtElementType.PART_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-3587835886496443951L, BinaryReader.readLong(new byte[] {(byte) 0xa5, (byte) 0x06, (byte) 0x00, (byte) 0x60, (byte) 0x97, (byte) 0xbd, (byte) 0xc6, (byte) 0xe1})),
                JtElementType.META_DATA_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145256342262225L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.LOD_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145393781215697L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.RANGELOD_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215146111040754129L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.SWITCH_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145449615790545L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.BASE_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145612824547793L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.VERTEX_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145578464809425L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.TRI_STRIP_SET_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145368011411921L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.POLYLINE_SET_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-7488563595571099624L, BinaryReader.readLong(new byte[] {(byte) 0x19, (byte) 0x98, (byte) 0x08, (byte) 0x00, (byte) 0x09, (byte) 0x83, (byte) 0x5d, (byte) 0x5a})),
                JtElementType.POINT_SET_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145376601346513L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.POLYGON_SET_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-3298350479486532983L, BinaryReader.readLong(new byte[] {(byte) 0xa0, (byte) 0x7d, (byte) 0xb0, (byte) 0xee, (byte) 0x79, (byte) 0xf7, (byte) 0x94, (byte) 0x94})),
                JtElementType.NULL_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-2016640934915534381L, BinaryReader.readLong(new byte[] {(byte) 0x9d, (byte) 0xaf, (byte) 0x00, (byte) 0xa0, (byte) 0xc9, (byte) 0xc7, (byte) 0xdd, (byte) 0xc2})),
                JtElementType.PRIMITIVE_SET_SHAPE_NODE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145273522131409L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.MATERIAL_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145561284940241L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.TEXTURE_IMAGE_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145153263047121L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.DRAW_STYLE_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145711608795601L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.LIGHT_SET_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145239162393041L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.INFINITE_LIGHT_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145363716444625L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.POINT_LIGHT_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145909177291217L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.LINESTYLE_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-8261923812580585004L, BinaryReader.readLong(new byte[] {(byte) 0x84, (byte) 0x0e, (byte) 0x00, (byte) 0xa0, (byte) 0xd2, (byte) 0x18, (byte) 0x2f, (byte) 0x9d})),
                JtElementType.POINTSTYLE_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145630004416977L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.GEOMETRIC_TRANSFORM_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-6189209100463157266L, BinaryReader.readLong(new byte[] {(byte) 0xa8, (byte) 0x65, (byte) 0xcd, (byte) 0x7e, (byte) 0x1f, (byte) 0x2f, (byte) 0x39, (byte) 0xdc})),
                JtElementType.TEXTURE_COORDINATE_GENERATOR_ATTRIBUTE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-6642887370776819497L, BinaryReader.readLong(new byte[] {(byte) 0xb3, (byte) 0x96, (byte) 0x8b, (byte) 0x8d, (byte) 0x0e, (byte) 0x09, (byte) 0x4a, (byte) 0x36})),
                JtElementType.MAPPING_PLANE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(4499223148250546671L, BinaryReader.readLong(new byte[] {(byte) 0x84, (byte) 0x5c, (byte) 0xa1, (byte) 0x98, (byte) 0xd4, (byte) 0x00, (byte) 0x3b, (byte) 0x3f})),
                JtElementType.MAPPING_CYLINDER_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(8234655795596444185L, BinaryReader.readLong(new byte[] {(byte) 0xa0, (byte) 0x6c, (byte) 0xd9, (byte) 0xe6, (byte) 0xe3, (byte) 0x9a, (byte) 0x45, (byte) 0xc1})),
                JtElementType.MAPPING_SPHERE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-7857179823488545491L, BinaryReader.readLong(new byte[] {(byte) 0x92, (byte) 0xaa, (byte) 0x60, (byte) 0xd0, (byte) 0x5a, (byte) 0x44, (byte) 0x32, (byte) 0xcf})),
                JtElementType.MAPPING_TRI_PLANAR_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145389486248401L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.BASE_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145539810103761L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.STRING_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145252047294929L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.INTEGER_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145174737883601L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.FLOATING_POINT_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145084543570385L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.JT_OBJECT_REFERENCE_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-3587835882201476655L, BinaryReader.readLong(new byte[] {(byte) 0xa5, (byte) 0x06, (byte) 0x00, (byte) 0x60, (byte) 0x97, (byte) 0xbd, (byte) 0xc6, (byte) 0xe1})),
                JtElementType.DATE_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-2256202369983508015L, BinaryReader.readLong(new byte[] {(byte) 0xa3, (byte) 0xa7, (byte) 0x00, (byte) 0xaa, (byte) 0x00, (byte) 0xd1, (byte) 0x09, (byte) 0x54})),
                JtElementType.LATE_LOADED_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(3350032429310692120L, BinaryReader.readLong(new byte[] {(byte) 0x8c, (byte) 0x84, (byte) 0x64, (byte) 0xc4, (byte) 0x18, (byte) 0xc2, (byte) 0x4c, (byte) 0xb1})),
                JtElementType.VECTOR4F_PROPERTY_ATOM_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145771738337745L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.BASE_SHAPELOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145823277945297L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.VERTEX_SHAPELOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145801803108817L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.TRI_STRIP_SET_SHAPELOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145758853435857L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.POLYLINE_SET_SHAPELOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-7488563595571034088L, BinaryReader.readLong(new byte[] {(byte) 0x19, (byte) 0x98, (byte) 0x08, (byte) 0x00, (byte) 0x09, (byte) 0x83, (byte) 0x5d, (byte) 0x5a})),
                JtElementType.POINT_SET_SHAPELOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(4495572012085363192L, BinaryReader.readLong(new byte[] {(byte) 0xa9, (byte) 0xfd, (byte) 0x55, (byte) 0x37, (byte) 0x37, (byte) 0x03, (byte) 0x96, (byte) 0x82})),
                JtElementType.NULL_SHAPELOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(1215145750263501265L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.POLYGON_SETLOD_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-2016640930620567085L, BinaryReader.readLong(new byte[] {(byte) 0x9d, (byte) 0xaf, (byte) 0x00, (byte) 0xa0, (byte) 0xc9, (byte) 0xc7, (byte) 0xdd, (byte) 0xc2})),
                JtElementType.PRIMITIVE_SET_SHAPE_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-8702519359286275631L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.JTB_REP_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-8702519221847256623L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.XTB_REP_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-8702519290566798895L, BinaryReader.readLong(new byte[] {(byte) 0x9b, (byte) 0x6b, (byte) 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, (byte) 0x59, (byte) 0x97})),
                JtElementType.WIREFRAME_REP_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-3587835877906509359L, BinaryReader.readLong(new byte[] {(byte) 0xa5, (byte) 0x06, (byte) 0x00, (byte) 0x60, (byte) 0x97, (byte) 0xbd, (byte) 0xc6, (byte) 0xe1})),
                JtElementType.PROPERTY_PROXY_META_DATA_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-3587835869316574767L, BinaryReader.readLong(new byte[] {(byte) 0xa5, (byte) 0x06, (byte) 0x00, (byte) 0x60, (byte) 0x97, (byte) 0xbd, (byte) 0xc6, (byte) 0xe1})),
                JtElementType.PMI_MANAGER_META_DATA_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-920805048650153531L, BinaryReader.readLong(new byte[] {(byte) 0xbc, (byte) 0xf2, (byte) 0xc5, (byte) 0x5a, (byte) 0x88, (byte) 0xb2, (byte) 0x1e, (byte) 0x73})),
                JtElementType.JTULP_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(-2990514771232274311L, BinaryReader.readLong(new byte[] {(byte) 0x92, (byte) 0x8c, (byte) 0x4c, (byte) 0x3a, (byte) 0x56, (byte) 0x1f, (byte) 0xb9, (byte) 0x3a})),
                JtElementType.JTLWPA_ELEMENT);
        ElementTypes.elementsByUuid.put(new UUID(5296960081113729475L, BinaryReader.readLong(new byte[] {(byte) 0x93, (byte) 0x4b, (byte) 0x53, (byte) 0x6a, (byte) 0x8c, (byte) 0x1e, (byte) 0x3d, (byte) 0x5c})),
                JtElementType.MULTIB_REP_ELEMENT);
        // End-of-element marker. Its high half is all ones, and eight 0xFF bytes read as a long
        // are all ones in any byte order, so every bit of this identifier is set. createNode turns
        // END_OF_ELEMENT into the shared end sentinel.
        ElementTypes.elementsByUuid.put(new UUID(0xFFFFFFFFFFFFFFFFL, BinaryReader.readLong(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff})),
                JtElementType.END_OF_ELEMENT);
    }

    /**
     * Copies the property atoms attached to a parsed element onto the scene object built from it.
     * Tables are walked in list order, and each table's entries in its map's iteration order, with
     * one setProperty call per supported atom. Plain atoms pass their value through. Reference and
     * late-loaded atoms are looked up in the importer and pass the target's built object instead.
     * Unresolved references and unknown atom types are logged as errors and skipped, so one bad
     * atom does not stop the rest.
     */
    public static void applyProperties(JtFileImporter context, JtElement node, A3DObject object)
    {
        // Property import can be switched off in the load options; in that case nothing is read or
        // logged.
        if (!context.getLoadOptions().getLoadProperties())
        {

            return;
        }
        // A missing element or object is a silent no-op, not an error.
        if (node == null || object == null)
        {

            return;
        }
        com.aspose.threed.JtPropertyTable propertyTable;
        PostActionBase value;
        String key;
        // A null table list and an empty one are treated the same way: there is nothing to copy.
        if (node.getPropertyTables() == null || node.getPropertyTables().isEmpty())
        {

            return;
        }
        for (int m = 0; m < node.getPropertyTables().size(); m++)
        {
            propertyTable = node.getPropertyTables().get(m);
            // The properties map is iterated directly, so its map type decides the order in which
            // keys reach setProperty.
            for (java.util.Map.Entry<String, PostActionBase> entry : propertyTable.properties.entrySet())
            {
                value = entry.getValue();
                key = entry.getKey();
                // The instanceof chain picks one branch per atom. A type not listed here falls
                // through to the error log at the end rather than being dropped silently.
                if (value instanceof StringElement)
                {
                    object.setProperty(key, ((StringElement) value).value);
                }
                else if (value instanceof DateElement)
                {
                    object.setProperty(key, ((DateElement) value).value);
                }
                else if (value instanceof IntElement)
                {
                    object.setProperty(key, ((IntElement) value).value);
                }
                else if (value instanceof FloatElement)
                {
                    object.setProperty(key, ((FloatElement) value).value);
                }
                else if (value instanceof Vector4Element)
                {
                    object.setProperty(key, ((Vector4Element) value).value);
                }
                else if (value instanceof ObjectReferenceElement)
                {
                    ObjectReferenceElement reference = (ObjectReferenceElement) value;
                    // The reference is resolved through the importer by id, so the target element
                    // must already be registered and its object created. Otherwise the branch
                    // below logs an error and the key is left unset.
                    JtElement target = context.getElement(reference.objectId);
                    if (target == null || target.getObject() == null)
                    {
                        context.getLog().error(
                                String.format("Cannot locate object reference %s from reference property", reference.objectId));
                    }
                    else
                    {
                        object.setProperty(key, target.getObject());
                    }
                }
                else if (value instanceof JtLateLoadedPropertyElement)
                {
                    // Late-loaded atoms carry the target id in value and are resolved the same way
                    // as object references.
                    JtLateLoadedPropertyElement lateLoaded = (JtLateLoadedPropertyElement) value;
                    JtElement target = context.getElement(lateLoaded.value);
                    if (target == null || target.getObject() == null)
                    {
                        context.getLog().error(String
                                .format("Cannot locate object reference %s from late loaded property", lateLoaded.value));
                    }
                    else
                    {
                        object.setProperty(key, target.getObject());
                    }
                }
                else
                {
                    // Any other PostActionBase subtype that reached a property table is reported
                    // by its string form and skipped.
                    context.getLog().error("Unsupported property atom " + value);
                }
            }
        }
    }

    /**
     * Returns the type registered for the identifier. tmp is a one-slot holder that tryGetValue
     * fills on a hit.
     */
    public static JtElementType lookupElement(UUID uuid)
    {
        JtElementType def = JtElementType.BASE_NODE_ELEMENT;
        JtElementType[] tmp = new JtElementType[1];
        if (FileExtensions.tryGetValue(elementsByUuid, uuid, tmp))
        {
            return tmp[0];
        }
        // A miss returns null rather than a default. createNode maps that null to the unsupported
        // sentinel, so an unknown identifier still yields an element object.
        return null;
    }

    /**
     * Builds a fresh, empty element object for a type so the reader can fill it. Types with a
     * dedicated class get a new instance on each call. The wireframe type, null, and every type
     * without a case (for example BASE_NODE_ELEMENT or SWITCH_NODE_ELEMENT) return the shared
     * unsupportedJtObject sentinel. END_OF_ELEMENT returns the shared endOfElement sentinel.
     * Because these two are shared instances, callers can tell them apart from real elements by
     * reference.
     */
    public static JtElement createNode(JtElementType type)
    {
        if (type == null)
        {
            return com.aspose.threed.SentinelElement.unsupportedJtObject;
        }

        switch (type)
        {
            case PARTITION_NODE_ELEMENT:
                return new com.aspose.threed.PartitionNodeElement();
            case PART_NODE_ELEMENT:
                return new com.aspose.threed.PartNodeElement();
            case RANGELOD_NODE_ELEMENT:
                return new com.aspose.threed.RangeLodNode();
            case GROUP_NODE_ELEMENT:
                return new ElementGroup();
            case META_DATA_NODE_ELEMENT:
                return new JtMetaDataNodeElement();
            case INSTANCE_NODE_ELEMENT:
                return new InstanceNode();
            case MATERIAL_ATTRIBUTE_ELEMENT:
                return new JtMaterialElement();
            case LINESTYLE_ATTRIBUTE_ELEMENT:
                return new JtLineStyleElement();
            case GEOMETRIC_TRANSFORM_ATTRIBUTE_ELEMENT:
                return new TransformMatrixElement();
            case PROPERTY_PROXY_META_DATA_ELEMENT:
                return new ExtraDataMap();
            case STRING_PROPERTY_ATOM_ELEMENT:
                return new StringElement();
            case INTEGER_PROPERTY_ATOM_ELEMENT:
                return new IntElement();
            case FLOATING_POINT_PROPERTY_ATOM_ELEMENT:
                return new FloatElement();
            case DATE_PROPERTY_ATOM_ELEMENT:
                return new DateElement();
            case LATE_LOADED_PROPERTY_ATOM_ELEMENT:
                return new JtLateLoadedPropertyElement();
            case VECTOR4F_PROPERTY_ATOM_ELEMENT:
                return new Vector4Element();
            case TRI_STRIP_SET_SHAPE_NODE_ELEMENT:
                return new JtTriStripSetShapeElement();
            case POLYLINE_SET_SHAPE_NODE_ELEMENT:
                return new com.aspose.threed.JtPolylineSetShapeElement();
            case TRI_STRIP_SET_SHAPELOD_ELEMENT:
                return new JtTriStripSetShapeLodElement();
            case POLYLINE_SET_SHAPELOD_ELEMENT:
                return new com.aspose.threed.JtPolylineSetShapeLodElement();
            case POINT_SET_SHAPELOD_ELEMENT:
                return new com.aspose.threed.JtPointSetShapeLodElement();
            case POLYGON_SETLOD_ELEMENT:
                return new com.aspose.threed.JtPolygonSetLodElement();
            case NULL_SHAPELOD_ELEMENT:
                // NULL_SHAPELOD_ELEMENT is read into a BoundingBoxEntity, not into a shape class.
                return new com.aspose.threed.BoundingBoxEntity();
            case JTB_REP_ELEMENT:
                return new com.aspose.threed.JtBRepElement();
            case XTB_REP_ELEMENT:
                return new com.aspose.threed.JtXtBRepElement();
            // Wireframe representations are known to the identifier table but get no reader class
            // here; they share the unsupported sentinel.
            case WIREFRAME_REP_ELEMENT:
                return com.aspose.threed.SentinelElement.unsupportedJtObject;
            case PMI_MANAGER_META_DATA_ELEMENT:
                return new com.aspose.threed.StringListElement();
            case END_OF_ELEMENT:
                return com.aspose.threed.SentinelElement.endOfElement;
            default:
                return com.aspose.threed.SentinelElement.unsupportedJtObject;
        }
    }

    /**
     * Returns false for every code from 6 to 16 inclusive and true for all others, including 0 to
     * 5, negatives and anything above 16. Example: 5 gives true, 6 and 16 give false, and 17 gives
     * true.
     */
    public static boolean isValidComponentType(int componentType)
    {
        switch (componentType)
        {
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                break;
            case 15:
                break;
            case 16:
                break;
            // Only codes outside 6..16 reach this branch.
            default:
                return true;
        }
        // Reached through the break in each listed case.
        return false;
    }

    /**
     * Writes components[i] into row i of the chosen column of store, for every i in the array;
     * component must be 0 to 3. Example: component 2 with {0.5f, 1.5f} sets (0,2)=0.5 and
     * (1,2)=1.5. A valid component with an empty array writes nothing, while a bad component
     * throws whatever the array length.
     */
    public static void setComponents(CurveData store, int component, float[] components)
    {
        switch (component)
        {
            case 0:
                for (int i = 0; i < components.length; i++)
                {
                    store.setComponent(i, 0, components[i]);
                }
                break;
            case 1:
                for (int i = 0; i < components.length; i++)
                {
                    store.setComponent(i, 1, components[i]);
                }
                break;
            case 2:
                for (int i = 0; i < components.length; i++)
                {
                    store.setComponent(i, 2, components[i]);
                }
                break;
            case 3:
                for (int i = 0; i < components.length; i++)
                {
                    store.setComponent(i, 3, components[i]);
                }
                break;
            // Indices outside 0..3 are rejected before any write, so a bad call never partly
            // updates store.
            default:
                throw new IllegalStateException("Invalid component index");
        }
    }

    /**
     * Dequantizes the packed indices with the quantizer chosen by component, then writes the
     * resulting floats through setComponents. The index must lie within context and also within
     * 0..3. With more than four quantizers, component 4 passes the check here but setComponents
     * throws.
     */
    public static void setIndexedComponents(CurveData store, int component, int[] indices, FixedPointQuantizer[] context)
    {
        if (component < 0 || component >= context.length)
        {
            throw new IllegalStateException("Invalid component index");
        }
        FixedPointQuantizer keys = context[component];
        // dequantize converts the whole index array at once, and the length of the returned array
        // sets how many rows are written.
        setComponents(store, component, keys.dequantize(indices));
    }

    /**
     * Reads the fixed-size version header at the start of a file. It takes exactly the first 80
     * bytes as US-ASCII. Those bytes must start with "Version " and end with a space, newline,
     * carriage return, newline and space. The major number is read up to the first dot and the
     * minor number up to the next space, and any failed check returns null instead of throwing.
     * Example: a header beginning "Version 10.2 " gives major 10 (chars 8 to 9), then start 11,
     * end 12 and minor 2.
     */
    public static Version parseVersion(byte[] desc)
    {
        String version = null;
        int major = 0, minor = 0;
        int start = 0;
        int[] tmp = new int[1];
        // Shorter input cannot hold the header; bytes past the first 80 are ignored.
        if (desc == null || desc.length < 80)
        {
            return null;
        }
        version = StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(desc, 0, 80)).toString();
        // Besides validating the header, the fixed trailer puts a space at index 75. That
        // guarantees the search for the space after the minor number below always finds one.
        if (!version.endsWith(" \n\r\n "))
        {
            return null;
        }
        if (!version.startsWith("Version "))
        {
            return null;
        }
        // Length of "Version ", so the digits start right after the prefix.
        start = 8;
        int end = version.indexOf('.', start);
        if (end == -1)
        {
            return null;
        }
        // start + (end - start) is simply end. A non-numeric major makes the whole header invalid.
        if (!ValueHelpers.tryParseInt(version.substring(start, start + (end - start)), tmp))
        {
            return null;
        }
        major = tmp[0];
        start = end + 1;
        end = version.indexOf(' ', start);
        // The minor part is not checked the way the major is; it goes to parseInt with 0 as the
        // second argument. Since the dot must lie before the trailer, end is never -1 here.
        minor = ValueHelpers.parseInt(version.substring(start, start + (end - start)), 0);
        return new Version(major, minor);
    }

    /**
     * Rebuilds single-precision floats whose bits were stored as two integer streams.
     * alignmentBits[i] shifted left by 23 fills bits 23 to 31, the sign and exponent, and
     * remainedBits[i] is ORed into the 23 mantissa bits. Example: 127 and 0 give 0x3F800000, which
     * is 1.0f. The result length follows alignmentBits, so remainedBits needs at least as many
     * entries, and a value there wider than 23 bits would spill into the exponent.
     */
    public static float[] combineFloats(int[] alignmentBits, int[] remainedBits)
    {
        float[] ret = new float[alignmentBits.length];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = Float.intBitsToFloat(alignmentBits[i] << 23 | remainedBits[i]);
        }
        return ret;
    }

    /**
     * Rebuilds doubles from three integer streams. alignmentBits[i], taken as unsigned, is shifted
     * to bit 52 and above to supply sign and exponent, lo[i], taken as unsigned, fills the low 32
     * bits, and hi[i] << 31 is ORed in as well. Example: alignment 1023 with hi and lo both 0
     * gives 0x3FF0000000000000, which is 1.0. hi and lo need at least as many entries as
     * alignmentBits.
     */
    public static double[] combineDoubles(int[] alignmentBits, int[] hi, int[] lo)
    {
        double[] ret = new double[alignmentBits.length];
        for (int i = 0; i < ret.length; i++)
        {
            // Masking with 0xFFFFFFFFL keeps a negative int from sign-extending into the upper 32
            // bits when it is widened to long.
            long bits = ((alignmentBits[i] & 0xFFFFFFFFL) << 52) | (hi[i] << 31) | (lo[i] & 0xFFFFFFFFL);
            ret[i] = Double.longBitsToDouble(bits);
        }
        return ret;
    }
}

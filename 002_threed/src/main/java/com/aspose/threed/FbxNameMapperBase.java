/*
 * Holds the FBX property templates of one file version, kept both by template name and by the Java
 * class they describe. loadSchema and loadPlainTemplates parse semicolon-separated schema text
 * into named templates. registerTemplate then ties a loaded template to a factory's element class
 * and binds each template property to a field accessor, so a template must be loaded before it is
 * registered if it is to carry any properties. findTemplate and getTypeName answer lookups by
 * class and fall back through superclasses.
 */
package com.aspose.threed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;

abstract class FbxNameMapperBase
{
    public final String getName() {
        return name;
    }

    protected String name = "";

    boolean readable = true;
    // Whether files of this version can be written.
    boolean writable = true;
    // Whether property records carry a label after the type name (7x00 files do, 6100 files do not).
    boolean hasLabel = true;
    private boolean initialized;

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final void setInitialized(boolean value) {
        this.initialized = value;
    }

    int version;

    /**
     * Throws IllegalStateException through findTemplate when neither the object's class nor any
     * superclass has a template.
     */
    public String getTypeName(A3DObject object)
    {
        PropertyTemplate info = this.findTemplate(object.getClass());
        return info.getName();
    }

    private HashMap<String, PropertyTemplate> templatesByName = new HashMap<String, PropertyTemplate>();
    private final HashMap<Class<?>, PropertyTemplate> templatesByClass = new HashMap<Class<?>, PropertyTemplate>();

	public final PropertyTemplate findTemplate(Class<?> type)
    {
        // Checks the exact class first, then each superclass up to Object, so a class without its
        // own registration uses the nearest registered ancestor's template. c keeps the original
        // type for the error message, because the loop reassigns type.
        Class<?> c = type;
        PropertyTemplate[] holder = new PropertyTemplate[1];
		do {
		    if(PathUtils.tryGetValue(this.templatesByClass, type, holder))
            {
                return holder[0];
            }
        } while ((type = type.getSuperclass()) != null);

        throw new IllegalStateException((new StringBuilder ()).append("Cannot find class info for type ").append(c).toString());
    }

    /**
     * Every name maps to REFERENCE here; subclasses can override this non-final method.
     */
    public DataType dataTypeOf(String propName) {
        return DataType.REFERENCE;
    }

    // Registers the named template for the factory's element class and binds its properties to the class.
    protected final <T extends A3DObject> PropertyTemplate registerTemplate(ArrayFactory<T> factory, String templateName)
    {
		PropertyTemplate propTemplate;
		PropertyTemplate[] holder = new PropertyTemplate[1];
        // An unknown template name gets a new, empty template, which leaves the binding loop below
        // with nothing to do.
        if (!PathUtils.tryGetValue(this.templatesByName, templateName, holder))
        {
            this.templatesByName.put((propTemplate = new PropertyTemplate(templateName)).getName(), propTemplate);
        }
        else
        {
            propTemplate = holder[0];
        }

		Class<T> clazz = factory.elementType();
		this.templatesByClass.put(clazz, propTemplate);
		for (FbxPropertyInfo info : propTemplate){
			String name = info.getName();
			if(null == name || name.length() == 0)
			{
				name = info.getAlias();
			}
            // A dotted name selects a nested value: for "Foo.X" the accessor is looked up for the
            // field Foo, and both parts are handed to bindAccessor.
            String[] parts = name.split("[.]");
			ValueConverter fieldAccessor = ValueConverter.findAccessor(clazz, parts[0]);
            // Without an accessor, a property that is not required and has bit 1 of its flags set
            // stops registration with IllegalStateException.
            if (fieldAccessor != null)
            {
                info.bindAccessor(fieldAccessor, parts);
            }
            else if ((info.flags & 1) == 1 && !info.required)
            {
                throw new IllegalStateException((new StringBuilder ()).append("Cannot find property ").append(name).append(" on class ").append(clazz).toString());
            }
            else if(info.required)
            {
                // Template properties missing on the class are kept by field name; the required ones by alias.
                info.fieldName = info.getAlias();
            }
            else
            {
                info.fieldName = name;
            }
		}
		return propTemplate;
	}

    /**
     * Plain property templates the FBX files need (materials, cameras and lights, under both the KFbx and
     * the Fbx names), in the loadSchema line format; a mapper loads them after its own schema.
     */
    protected final void loadPlainTemplates() throws IOException {
        // The resource is looked up relative to this class's package and decoded as US-ASCII
        // before being parsed like any other schema.
        try (java.io.InputStream in = FbxNameMapperBase.class.getResourceAsStream("fbx-templates.txt")) {
            loadSchema(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.US_ASCII));
        }
    }

    // Loads property templates from schema text.
    protected final void loadSchema(String schema) throws IOException {
		// Each template is a header line "name;count" followed by count property lines of the form
		// "flag;key;property;type;category;length;dataTypeId", which may be followed by default
		// value fields.
		try (BufferedReader sr = new BufferedReader(new StringReader(schema)))
		{
		    String line;
			while((line = sr.readLine())!=null)
			{
                String[] parts = line.split("[;]");
				PropertyTemplate info = new PropertyTemplate(parts[0]);
				this.templatesByName.put(parts[0], info);

                int propCount = ValueHelpers.parseInt(parts[1], 0);
				for (int i = 0; i < propCount; i++)
				{
				    // Property lines come from the same reader, so the count must match the lines
				    // that follow; a count larger than the remaining lines makes readLine return
				    // null.
				    String propLine = sr.readLine();
					parts = propLine.split("[;]");
					boolean optional = !parts[0].equals("P");
					String keyName = parts[1];
					String propertyName = parts[2];
					String typeName = parts[3];
					String category = parts[4];
					int length = ValueHelpers.parseInt(parts[5], 0);
					int dataTypeEnum = ValueHelpers.parseInt(parts[6], 0);
					FbxPropertyInfo propInfo = info.addProperty(propertyName, keyName, length, DataType.fromId(dataTypeEnum));
					if (category != null)
					{
						propInfo.setGroup(category);
					}
					if (typeName != null)
					{
						propInfo.setTypeName(typeName);
					}
					// Lines marked P are required properties
					propInfo.required = !optional;
					Object defaultValue;
					// A line with exactly seven fields carries no default. Otherwise the default
					// starts at field index 7 and spans as many fields as the data type needs.
					if (7 != parts.length)
					{
					    double[] doubles;
						switch (propInfo.dataType)
						{
						    case STRING:
								defaultValue = parts[7];
								break;
							case INT:
						    case ENUM:
								defaultValue = ValueHelpers.parseInt(parts[7], 0);
								break;
							case BOOL:
								// Only the exact text "1" reads as true; "true" or "0" read as
								// false.
								defaultValue = "1".equals(parts[7]);
								break;
							case DOUBLE:
								defaultValue = ValueHelpers.parseDouble(parts[7]);
								break;
							case TIME:
								// The raw number is divided by the constant 4.6186158E10, so a
								// stored 4.6186158E10 becomes 1.0.
								defaultValue = ValueHelpers.parseDouble(parts[7]) / 4.6186158E10;
								break;
							case FLOAT:
								defaultValue = (float)ValueHelpers.parseDouble(parts[7]);
								break;
							case DOUBLE2:
								// Vectors and the matrix take consecutive fields from index 7:
								// two, three, four or sixteen of them.
								doubles = parseDoubleSlice(parts, 7, 2);
								defaultValue = new Vector2(doubles[0],doubles[1]);
								break;
							case DOUBLE3:
								 doubles = parseDoubleSlice(parts, 7, 3);
								defaultValue = new Vector3(doubles[0],doubles[1],doubles[2]);
								break;
							case DOUBLE4:
								doubles = parseDoubleSlice(parts, 7, 4);
								defaultValue = new Vector4(doubles[0],doubles[1],doubles[2],doubles[3]);
								break;
							case DOUBLE4X4:
								 doubles = parseDoubleSlice(parts, 7, 16);
                                defaultValue = new Matrix4(doubles);
								break;
							case REFERENCE:
		                    case DATE_TIME:
		                        // No valid internal value to set.
		                        defaultValue = null;
		                        break;
		                    case U_LONG_LONG:
		                        defaultValue = Long.parseLong(parts[7]);
		                        break;
		                    default:
								throw new UnsupportedOperationException ((new StringBuilder ()).append("Unsupported default type ").append(propInfo.dataType).toString());
						}
						propInfo.defaultValue = defaultValue;
					}
					else if (dataTypeEnum == DataType.STRING.ordinal()) {
                        // A string property without a default gets the empty string rather than
                        // staying null; other types without a default are left untouched.
                        propInfo.defaultValue = "";
                    }
				}
			}
		}
	}

    /**
     * Reads count fields starting at index i, with i and j advancing together: i = 7 and count = 3
     * read parts[7], parts[8] and parts[9]. A line with too few fields throws
     * ArrayIndexOutOfBoundsException.
     */
    private static double[] parseDoubleSlice(String[] parts, int i, int count) {
        double[] doubles = new double[count];
        for (int j = 0; j < count; i++, j++)
        {
            doubles[j] = ValueHelpers.parseDouble(parts[i]);
        }
        return doubles;
    }

    /**
     * Applies a ShadowColor record to a Light only when the record's value is a Vector4. It builds
     * the color from that Vector4 through the Vector3 constructor and returns whether it did so,
     * leaving every other record to the caller.
     */
    static boolean applyLightShadowColor(A3DObject obj, FbxPropertyRecord rec) {
        if ("ShadowColor".equals(rec.propertyName) && (rec.value instanceof Vector4) && obj instanceof Light)
        {
            Light light = (Light) (obj);
            Vector4 color = Struct.byVal((Vector4) rec.value);
            Vector3 rgb = new Vector3(color);
            light.setShadowColor(rgb);
            return true;
        }
        return false;
    }

    // Java value classes of the property data types.
    final static Class<?>[] TYPE_CLASSES = new Class<?>[] { null, byte.class, byte.class, short.class, short.class,
            int.class, long.class, long.class,null, boolean.class,
            int.class, float.class, double.class, Vector2.class, Vector3.class, Vector4.class, Matrix4.class,
            Enum.class, String.class, Utilities.class, A3DObject.class, byte[].class, LabeledFloat.class,Calendar.class };
}

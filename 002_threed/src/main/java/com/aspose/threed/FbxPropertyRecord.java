/*
 * Parses one property record from a PropertyReader into public fields. The data type comes from
 * the template entry matching the name when there is one, and from the type string otherwise.
 */
package com.aspose.threed;

final class FbxPropertyRecord
{
	private FbxNameMapperBase registry;
	private PropertyTemplate templates;

	public FbxPropertyRecord(FbxNameMapperBase registry, PropertyTemplate templates) {
		this.registry=registry;
		this.templates=templates;
	}
	public String propertyName=null;
	public String propertyType=null;
	public String label=null;
	public String subtype=null;
	public Object value;
	private DataType dataType=DataType.UNDEFINED;
	public FbxPropertyInfo template;
	public String enumValues;

	public final void parse(PropertyReader reader) {
		int index=0;
		propertyName= reader.getString(index++);
		propertyType= reader.getString(index++);
		// A label entry exists only when the registry says so, which moves the start of the value
		// from index 3 to 4.
		if(this.registry.hasLabel)
			this.label=reader.getString(index++);
		this.subtype=reader.getString(index++);
		template=(this.templates == null) ? null : this.templates.findByAlias(propertyName);
		dataType=(template==null)?FbxUtil.getDataType(propertyType):template.dataType;
		try
		{
			// Read failures are dropped, and value keeps whatever it held before.
			this.value=FbxUtil.readValue(index,this.dataType,reader);
		}
		catch(Exception e)
		{
			//skip invalid property.
		}

		this.enumValues=null;
		// The enum list is taken from index 5 only when exactly 6 entries are present.
		if(("stringlist".equals(propertyType) ||"enum".equals(propertyType)) && reader.getCount() == 6)
		{
			enumValues=reader.getString(5);
		}

	}
}

/*
 * Picks the element root by skipping single-child wrapper nodes, then writes a header block with
 * the project name, date and time. It then writes node blocks made of NEW type, aligned attribute
 * lines and END. Only properties whose names start with the prefix are written, with the prefix
 * removed. writeNode drops any node that is unnamed or has no prefixed property anywhere in its
 * subtree, which it checks with the recursive hasPrefixedProperty.
 */
package com.aspose.threed;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes the prefixed node properties of a scene as a CADC attributes text file.
 */
class SceneWriter
{

    private String attributePrefix;
    private String defaultName;

    public SceneWriter(RvmSaveOptions options, String defaultSceneName)
    {
        if (options.getAttributePrefix() != null && options.getAttributePrefix().length() != 0) {
            attributePrefix = options.getAttributePrefix();
        }
        else {
            // With an empty prefix, every property name matches startsWith, so all properties are
            // written.
            attributePrefix = "";
        }
        defaultName = defaultSceneName;
    }


    void writeScene(AsciiWriter stream, Scene scene)
            throws IOException
    {
        String sceneName = scene.getName();
        if (sceneName == null || sceneName.length() == 0) {
            sceneName = FileExtensions.baseName(defaultName);
        }
        Calendar cal = Calendar.getInstance();
        // Both strings use the default time zone and locale, so the month abbreviation follows the
        // locale.
        String time = new SimpleDateFormat("HH:mm").format(cal.getTime());
        String date = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());

        Node root = scene.getRootNode();
        // Descends at most two levels: into a sole child, and then into that child's sole child
        // only if the first has no properties.
        if (root.getChildNodes().size() == 1) {
            root = root.getChildNodes().get(0);
            if (!root.hasProperties() && root.getChildNodes().size() == 1) {
                // <node name="rvm-file"><node name="rvm-root"><node name="CE">
                // ->  <node name="CE"> is the root of CADC element
                root = root.getChildNodes().get(0);
            }
        }
        Node elementRoot = root;
        String elementName = elementRoot.getName();

        stream.writeText("CADC_Attributes_File v1.0 , start: NEW , end: END , name_end: := , sep: &end&");
        stream.newLine();

        stream.writeText("NEW Header Information");
        stream.newLine();

        stream.writeText(String.format("  Source:= PDMS Data &end& Date:= %s &end& Time:= %s", date, time));
        stream.newLine();
        stream.writeText(String.format("  Project:= %s", sceneName));
        // MDB comes from the scene's top root node, not from the element root chosen above.
        if (scene.rootNode.getName() != null && scene.rootNode.getName().length() != 0) {
            stream.writeText(String.format(" &end& MDB:= %s", scene.rootNode.getName()));
        }
        stream.writeText(String.format(" &end& Element:= %s", elementName));
        stream.newLine();

        stream.writeText("END");
        stream.newLine();

        // The element root is written twice: first alone, then with all its descendants.
        writeNode(stream, elementRoot, 0, false);
        writeNode(stream, elementRoot, 0, true);
    }

    private void writeNode(AsciiWriter writer, Node node, int indent, boolean writeChild)
            throws IOException
    {
        String type = node.getName();
        if (type == null || type.length() == 0)
            return;
        if (hasPrefixedProperty(node) == false)
        {
            return;
        }

        writeIndent(writer, indent);
        writer.writeText("NEW ");
        writer.writeText(type);
        writer.newLine();

        if (node.hasProperties()) {
            PropertyCollection properties = node.getProperties();
            int columnBegin = indent;

            int maxLength = 0;
            int attributePrefixLength = attributePrefix.length();
            int count = 0;

            for (int i = 0; i < properties.size(); i++) {
                Property property = properties.get(i);
                if (property.getName().startsWith(attributePrefix)) {
                    count++;
                    if (property.getName().length() > maxLength) {
                        maxLength = property.getName().length();
                    }
                }
            }
            if (maxLength != 0 && count != 0) {
                // Right-aligns names by their unprefixed length. With prefix "A:", names "A:NAME"
                // and "A:ID" give maxLength 6 and columnEnd 10, so NAME is indented 10 and ID 12,
                // and both end at column 14 past columnBegin.
                int columnEnd = (maxLength - attributePrefixLength) + 6;
                for (int i = 0; i < properties.size(); i++) {
                    Property property = properties.get(i);
                    if (property.getName().startsWith(attributePrefix)) {
                        writeIndent(writer, (columnEnd - (property.getName().length() - attributePrefixLength)) + columnBegin);
                        writer.writeText(property.getName().substring(attributePrefixLength));
                        writer.writeText(":=  ");
                        // A null value is written as the text null.
                        writer.writeText(property.getValue() == null ? "null" : property.getValue().toString());
                        writer.newLine();
                    }
                }
            }
        }

        if (writeChild) {
            for (int i = 0; i < node.getChildNodes(  ).size(  ); i++) {
                Node child = node.getChildNodes(  ).get(i);
                // Children are indented two more spaces; a child with nothing prefixed below it
                // returns before writing anything.
                writeNode(writer, child, indent + 2, true);
            }
        }
        writeIndent(writer, indent);
        writer.writeText("END");
        writer.newLine();
    }

    private boolean hasPrefixedProperty(Node node) {

        if (node.hasProperties()) {
            PropertyCollection properties = node.getProperties();

            for (int i = 0; i < properties.size(); i++) {
                Property property = properties.get(i);
                if (property.getName().startsWith(attributePrefix)) {
                    return true;
                }
            }
        }

        // Checks the whole subtree, so each writeNode call rescans everything below its node.
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            Node child = node.getChildNodes().get(i);
            if (hasPrefixedProperty(child)) {
                return true;
            }
        }
        return false;
    }

    private static void writeIndent(AsciiWriter writer, int depth)
            throws IOException
    {
        // A depth of zero or less writes nothing.
        for (int i = 0; i < depth; i++) {
            writer.writeChar(' ');
        }
    }
}

/*
 * Callback that writes the byte array given at construction, in full, to the Stream passed to
 * invoke and returns TRUE. An IOException is rethrown unchecked. GltfExporter uses it to fill an
 * external fragment shader file.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class FragmentShaderWriter implements Callback
{

    private byte[] bytes;

    FragmentShaderWriter(GltfExporter gltf_ExporterRef, byte[] bytes)
    {
        this.bytes = bytes;
    }

    private Boolean writeTo(Stream os)
    {
        try
        {
            os.write(bytes, 0, bytes.length);
            return Boolean.TRUE;
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object invoke(Object stream)
    {
        return writeTo((Stream) stream);
    }

}

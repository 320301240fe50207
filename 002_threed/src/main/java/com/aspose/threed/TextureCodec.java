/*
 * Keeps a process-wide registry of texture decoders and encoders and routes encoding and decoding
 * through it. Decoders are kept in registration order and tried one by one on a rewound stream
 * until one returns a texture. Encoders are keyed by lower-case file extension without the leading
 * dot, so a later codec with the same extension replaces an earlier one. The TGA codec and the
 * javax-image codec are registered when the class loads.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TextureCodec
{
    private static final ArrayList<ITextureDecoder> decoders = new ArrayList<ITextureDecoder>();

    private static final HashMap<String, ITextureEncoder> encoders = new HashMap<String, ITextureEncoder>();

    static
    {
        // Registration order sets decoder priority, so the TGA decoder is tried before the
        // javax-image one.
        registerCodec(new TgaCodec());
        registerCodec(new JavaXImageCodec());
    }

    /**
     * Get supported encoders(in form of file extension)
    */
    public static String[] getSupportedEncoderFormats()
    {
        return encoders.keySet().toArray(new String[]{});
    }

    public static void registerCodec(ITextureCodec codec)
    {
        ArgumentChecks.requireNonNull(codec);

        ITextureDecoder[] localDecoders = codec.getDecoders();
        ITextureEncoder[] localEncoders = codec.getEncoders();
        if ((localDecoders != null) && (localDecoders.length > 0))
        {
            decoders.addAll(Arrays.asList(localDecoders));
        }

        if ((localEncoders != null) && (localEncoders.length > 0))
        {
            for (ITextureEncoder enc : localEncoders)
            {
                String ext = enc.getFileExtension();

                // One leading dot is dropped and the rest is stored lower case, so ".PNG" is
                // stored under "png"; an extension of only "." becomes empty and is rejected
                // below.
                if ((ext != null) && (ext.length() > 0) && (ext.charAt(0) == '.'))
                {
                    ext = ext.substring(1);
                }

                if ((ext == null) || (ext.length() == 0))
                    throw new IllegalStateException("File extension in texture encoder cannot be empty.");

                encoders.put(ext.toLowerCase(), enc);
            }
        }
    }

    public static void encode(TextureData texture, Stream stream, String format)
    {
        try
        {
            ITextureEncoder[] selectedEncoder = new ITextureEncoder[1];

            ArgumentChecks.requireNonNull((Object) texture);
            ArgumentChecks.requireNonNull(stream);
            ArgumentChecks.requireNonNull((Object) format);

            // Strips a leading dot so ".tga" and "tga" name the same encoder.
            if (format.startsWith(".") == true)
            {
                format = format.substring(1);
            }

            // The one-element array receives the encoder that is found.
            if (FileExtensions.tryGetValue(encoders, format, selectedEncoder) == false)
            {
                throw new UnsupportedOperationException(("Unsupported texture encoder " + format));
            }

            selectedEncoder[0].encode(texture, stream);
        }
        catch (IOException e)
        {
            // An IOException from the encoder is rethrown unchecked, so callers need not declare
            // it.
            throw new RuntimeException(e);
        }
    }

    /**
     Decode a texture from the specified stream.
    */
    public static TextureData decode(Stream stream, boolean reverseY)
    {
        for (int i = 0; i < decoders.size(); i++)
        {
            try
            {
                // Each decoder starts from the beginning of the stream, since an earlier one may
                // have read past it before failing.
                stream.seek(0, 0);

                TextureData result = decoders.get(i).decode(stream, reverseY);

                if (result == null)
                {
                    continue;
                }

                return result;
            }
            catch (Exception unhandled)
            {
                // A failing decoder only has its error printed to standard output; the next one is
                // still tried, and null is returned when none succeeds.
                System.out.println("TextureData.Decode:" + unhandled.toString());
                continue;
            }

        }

        return null;
    }
}

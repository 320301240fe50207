/*
 * Recognises Draco data by a header that opens with the DRACO magic, and falls back to the .drc
 * extension only when no header bytes are given.
 */
package com.aspose.threed;

final class DracoFormatDetector implements FormatDetector {
    @Override
    public final FileFormat detect(String fileName,byte[] header) throws DataFormatException {
        if(header != null){
            DataReader reader = new DataReader(header);
            DracoHeader dracoHeader = DracoHeader.readHeader(reader);
            if(dracoHeader != null){
                return FileFormat.DRACO;
            }
        } else if(fileName != null && fileName.endsWith(".drc")){
            return FileFormat.DRACO;
        }
        return null;
    }
}

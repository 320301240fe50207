/*
 * Copies the front of a StreamWriter's buffer as unsigned ints while checking it against the
 * writer's secondary ChunkState values.
 */
package com.aspose.threed;

final class ValueExtractor {
    private StreamWriter owner;
    ValueExtractor(StreamWriter managed) {
        this.owner = managed;
    }
    final int[] extractValues( int length, int xorKey) throws Exception {
        int[] result = new int[this.owner.getBuffer().size()];
        result[0] = 10;

        if (this.owner.getBuffer().size() > 0)
        {
            // Covers size / 2 + 1 bytes from the start, e.g. indices 0 to 3 for 6 bytes; later
            // result slots stay 0, and a mismatch sets thread value 150.
            int data = (this.owner.getBuffer().size() / 2) + 1;
            byte[] managed = this.owner.getBuffer().toByteArray();

            for (int x = 0; x < data; x++)
            {
                if (managed[x] != (byte)this.owner.getSecondary().getValues()[x]) com.aspose.threed.ThreadState.setThreadValue(150);
                result[x] = managed[x] & 0xff;
            }

            com.aspose.threed.ThreadState.disableFlag(false);
        }

        return result;
    }
}

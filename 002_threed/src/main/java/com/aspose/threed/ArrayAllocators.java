/*
 * Holds three shared factories, all built by one helper. Each factory's createArray(k) fills an
 * array of k slots from a supplier, so no slot is null and no two slots share an element.
 */
package com.aspose.threed;

import java.lang.reflect.Array;
import java.util.function.Supplier;

/**
 * Array factories for the LZMA decoder's value types: every slot of a created array holds its own
 * new element.
 */
final class ArrayAllocators {
    static final ArrayFactory<BitModel> bitModels = filled(BitModel.class, BitModel::new);
    static final ArrayFactory<BitTreeDecoder> bitTreeDecoders = filled(BitTreeDecoder.class, BitTreeDecoder::new);
    static final ArrayFactory<LzmaDecoder.LiteralCoder.ProbabilityTable> probabilityTables =
            filled(LzmaDecoder.LiteralCoder.ProbabilityTable.class, LzmaDecoder.LiteralCoder.ProbabilityTable::new);

    private static <T> ArrayFactory<T> filled(Class<T> type, Supplier<T> element) {
        return new ArrayFactory<T>() {
            @Override
            public Object createArray(int k) {
                // Array.newInstance makes a real array of the runtime class, so callers can cast
                // the returned Object to, for example, BitModel[]. A k of 0 gives an empty array,
                // and a negative k throws NegativeArraySizeException.
                Object[] array = (Object[]) Array.newInstance(type, k);
                for (int i = 0; i < k; i++) {
                    array[i] = element.get();
                }
                return array;
            }
        };
    }
}

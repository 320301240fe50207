package com.aspose.threed;

/**
 * Encoded load and save counters that the guards compare with the registry's plain ones: slot 1
 * holds (loads &lt;&lt; 2) ^ 0x4ac0dd3, slot 2 holds (saves &lt;&lt; 2) ^ 0xfeacd03; both start at zero.
 */
final class CallCounters {
    static final Object values = new int[] {0, 0x4ac0dd3, 0xfeacd03};

    private CallCounters() {
    }
}

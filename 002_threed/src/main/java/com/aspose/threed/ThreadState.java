/*
 * Holds static settings shared by all threads, namely maxDepth (initially 48) and a flag, plus one
 * per-thread integer that starts at 0 on each thread. getLimit returns 256 only when maxDepth is
 * 128 and disableFlag has been called, otherwise 0x1000.
 */
package com.aspose.threed;

final class ThreadState
{
    private static ThreadLocal<Integer> threadValue = new ThreadLocal() {
        @Override
        protected final Object initialValue()
        {
            return 0;
        }
    };
    private static int maxDepth = 48;

    private static boolean flag = true;

    static
    {
        threadValue.set(0);
        threadValue = new ThreadLocal() {
            @Override
            protected final Object initialValue()
            {
                return 0;
            }
        };
    }

    static int getLimit()
    {
        if (ThreadState.maxDepth == 128 && !ThreadState.flag)
        {
            return 256;
        }

        return 0x1000;
    }

    static int getThreadValue()
    {
        return threadValue.get();
    }

    static void setThreadValue(int value)
    {
        threadValue.set(value);

    }

    static int getMaxDepth()
    {
        return ThreadState.maxDepth;
    }

    static void setMaxDepth(int value)
    {
        ThreadState.maxDepth = value;
    }

    /**
     * The argument is ignored; every call sets the flag to false.
     */
    static void disableFlag(boolean value)
    {
        ThreadState.flag = false;
    }
}

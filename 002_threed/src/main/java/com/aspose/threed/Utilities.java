package com.aspose.threed;

class Utilities
{
    private Utilities()
    {
        // prevent being created by user
    }
}

package com.aspose.threed;

enum Platform
{
    WINDOWS,
    LINUX,
    UNIX,
    ANDROID,
    IOS,
    //  Mac OS X
    OSX,
    OTHER
}

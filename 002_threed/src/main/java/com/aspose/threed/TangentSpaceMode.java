package com.aspose.threed;

//
//	Declares when tangent space is generated for geometry
//
enum TangentSpaceMode
{
    //
    //      Never generate tangent space
    //
    NEVERTS,

    //
    //      Detect automatically whether tangent space is generated
    //
    AUTO_DETECT,

    //
    //      Always generate tangent space
    //
    ALWAYSTS
}

/*
 * Token kinds for FBX text; a new FbxToken starts as EOF.
 */
package com.aspose.threed;

enum FbxTokenType
{
    EOF,
    IDENTIFIER,
    COLON,
    INTEGER,
    FLOAT,
    ASTERISK,
    STRING,
    BRACKET_START,
    BRACKET_END,
    COMMA
}

/*
 * Lists four encryption choices as plain constants carrying no data or behaviour.
 */
package com.aspose.threed;

enum EncryptionAlgorithm
{
    STANDARD40,
    STANDARD128,
    AES128,
    AES256
}

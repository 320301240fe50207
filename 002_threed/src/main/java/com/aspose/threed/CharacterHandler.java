package com.aspose.threed;

/**
 * Handles "Character" objects that are not character constraints, read through the default path.
 */
final class CharacterHandler extends DefaultFormatHandler
{
    public CharacterHandler()
    {
        super("Character", "");
    }
}

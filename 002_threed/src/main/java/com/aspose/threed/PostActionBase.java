package com.aspose.threed;

/**
 * Declares no members of its own; everything comes from JtElement.
 */
abstract class PostActionBase extends JtElement {
}

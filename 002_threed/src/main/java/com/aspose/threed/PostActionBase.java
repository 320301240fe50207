package com.aspose.threed;

/**
 * Declares no members of its own; everything comes from ActionBase.
 */
abstract class PostActionBase extends ActionBase {
}

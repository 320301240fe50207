/*
 * Four kinds; ObjectKey orders keys by their declaration order.
 */
package com.aspose.threed;

enum PairKind {
	OO, 
	OP, 
	PO, 
	PP
}

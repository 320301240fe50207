/*
 * Enumerates nine predictor kinds by name, with no data attached.
 */
package com.aspose.threed;

enum PredictorKind
{
	LAG1,
	LAG2,
	STRIDE1,
	STRIDE2,
	STRIP_INDEX,
	RAMP,
	XOR1,
	XOR2,
	NULL
}

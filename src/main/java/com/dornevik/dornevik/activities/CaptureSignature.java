/*
 * Only the result key differs from Drawing: "signature" names both the intent extra and the prefix
 * of the file name Done builds.
 */
package com.dornevik.dornevik.activities;

/**
 * Signature capture: the sketch pad's canvas, answering under "signature".
 */
public class CaptureSignature extends Drawing {

	@Override
	protected String resultKey() {
		return "signature";
	}
}

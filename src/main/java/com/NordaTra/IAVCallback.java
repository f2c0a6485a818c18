/*
 * One-method callback for a played frame's side data.
 */
package com.NordaTra;

/**
 * Receives the side data that travels with a played audio frame.
 */
public interface IAVCallback {
	public void OnAudioOtherData(byte[] data);
}

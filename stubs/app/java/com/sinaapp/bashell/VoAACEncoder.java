package com.sinaapp.bashell;

/**
 * Stand-in for the native AAC encoder, which can't be had here. It writes no real AAC: each
 * block of PCM is handed back as it came, so a recording still fills its file block by block.
 */
public class VoAACEncoder {
	private boolean ready;

	/**
	 * All four arguments are ignored, while the native Init configures encoding with them.
	 */
	public void Init(int sampleRate, int bitRate, short channels, short adts) {
		ready = true;
	}

	public byte[] Enc(byte[] pcm) {
		if (!ready) {
			throw new IllegalStateException("Init was not called");
		}
		return pcm.clone();
	}

	public void Uninit() {
		ready = false;
	}
}

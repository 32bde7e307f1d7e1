// Stand-in for the Tencent audio/video SDK (QAVSDK): the audio device (microphone and speaker
// session). Plain: it only keeps whether the audio service runs.
package com.tencent.av.sdk;

public class AVAudioCtrl {
	private boolean running;

	public boolean startTRAEService() {
		running = true;
		return true;
	}

	public boolean stopTRAEService() {
		running = false;
		return true;
	}

	public boolean isTRAEServiceRunning() {
		return running;
	}
}

// Stand-in for the Tencent audio/video SDK (QAVSDK): the audio device (microphone and speaker
// session); there is no device here, so starting and stopping always succeed.
package com.tencent.av.sdk;

public class AVAudioCtrl {
	public boolean startTRAEService() {
		return true;
	}

	public boolean stopTRAEService() {
		return true;
	}
}

/*
 * Feeds the module's audio encoder from the microphone. The calling thread drives the lifecycle:
 * InitAudio, then AudioStart and AudioStop any number of times, then Stop or Close. A single
 * capture thread owned by this object reads into a frame-sized byte array. The two sides share
 * only the recorder and the volatile flags m_bStop and m_bRecord. Calling InitAudio again first
 * tears down the previous thread and recorder.
 */
package com.NordaTra;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Local microphone input: a thread reads PCM from an AudioRecord one encoder frame at a time and
 * hands each full frame to the module (AddInputAudioData), which encodes and sends it. Capture
 * runs only between AudioStart and AudioStop.
 */
public class AVInput {

	public AVModule m_AVModuel = null;

	AudioRecord m_record = null;
	Thread      m_thread = null;
	/**
	 * Bytes per encoder frame; it is also the size of the capture thread's buffer and of each
	 * AddInputAudioData call.
	 */
	int         m_nFrameSize = 0;
	/**
	 * Both flags are volatile because the caller writes them and the capture thread polls them
	 * without a lock.
	 */
	volatile boolean m_bStop = false;
	volatile boolean m_bRecord = false;

	/**
	 * The frame size is the module's encoder frame size for the codec; with none (unknown codec)
	 * nothing is recorded.
	 */
	public void InitAudio(int nCodec, int nSampleRate, int nChannels, int nBitRate, int nBitSample, boolean bWaveIn) {
		Close();
		m_nFrameSize = m_AVModuel.GetAudioEncodeFrameSize();
		if (m_nFrameSize <= 0) {
			return;
		}
		int channelConfig = (nChannels == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int bufSize = AudioRecord.getMinBufferSize(nSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// The recorder buffer holds at least two frames: with a 640-byte frame and a 512-byte
		// minimum it becomes 1280, and a negative error result from getMinBufferSize is raised the
		// same way.
		if (bufSize < m_nFrameSize * 2) {
			bufSize = m_nFrameSize * 2;
		}
		try {
			m_record = new AudioRecord(MediaRecorder.AudioSource.MIC, nSampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, bufSize);
		} catch (Exception e) {
			Log.v("JNI_DEBUG", "AudioRecord create error!");
			m_record = null;
			return;
		}
		m_bStop = false;
		m_bRecord = false;
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] frame = new byte[m_nFrameSize];
				int nPos = 0;
				while (!m_bStop) {
					if (!m_bRecord) {
						// A partial frame left from before AudioStop is dropped, so it is not
						// joined to audio from the next AudioStart.
						nPos = 0;
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						continue;
					}
					// Reads only what the frame still lacks, so after a 300-byte read into a
					// 640-byte frame the next read continues at offset 300.
					int n = m_record.read(frame, nPos, m_nFrameSize - nPos);
					if (n <= 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						continue;
					}
					nPos += n;
					if (nPos == m_nFrameSize) {
						m_AVModuel.AddInputAudioData(frame, m_nFrameSize);
						nPos = 0;
					}
				}
				Log.v("JNI_DEBUG", "audio input thread end!");
			}
		});
		m_thread.start();
	}

	public void AudioStart() {
		if (m_record != null && !m_bRecord) {
			m_record.startRecording();
			m_bRecord = true;
		}
	}

	public void AudioStop() {
		if (m_record != null && m_bRecord) {
			m_bRecord = false;
			m_record.stop();
		}
	}

	/**
	 * Ends the capture thread; the recorder is released by Close.
	 */
	public void Stop() {
		m_bStop = true;
		AudioStop();
		if (m_thread != null) {
			try {
				m_thread.join(500);
			} catch (InterruptedException e) {
			}
			m_thread = null;
		}
	}

	public void Close() {
		Stop();
		if (m_record != null) {
			m_record.release();
			m_record = null;
		}
	}
}

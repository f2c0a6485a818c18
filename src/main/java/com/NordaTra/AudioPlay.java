/*
 * Plays decoded PCM through an AudioTrack on its own thread: AddBuffer queues frames of exactly
 * one frame size, and run waits until three are queued, starts the track, then drains the queue
 * with blocking writes. m_nWaveBuffer counts queued frames; it rises in AddBuffer and falls in the
 * track's position callbacks, and callers read it through GetWaveBufferCount. Stop ends the loop,
 * and Close releases the track.
 */
package com.NordaTra;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioPlay extends Thread {

	AudioTrack m_out_trk = null;
	int        m_nFrameSize = 0;
	int        m_out_buf_size = 0;
	List<AudioPlayBuffer> m_outputList = Collections.synchronizedList(new ArrayList<AudioPlayBuffer>());
	/**
	 * Frames per queued buffer; at 1, m_out_buf_size equals m_nFrameSize and each queued frame
	 * adds 1 to m_nWaveBuffer.
	 */
	static int  m_nBufferMaxPos = 1;
	/**
	 * Changed under the list's lock by AddBuffer and the listener, and read without a lock by
	 * GetWaveBufferCount.
	 */
	volatile int         m_nWaveBuffer = 0;
	int         m_nBufferPos = 0;
	
	volatile boolean                m_bStop = false;
	boolean                m_bPlay = false;
	int        m_nCodec = 0;
	int        m_nSampleRate = 0;
	int        m_nChannels = 0;
	int        m_nBitRate = 0;
	int		   m_nBitSample = 0;
	
	boolean             m_bOutputStereoEffect  = false;
	int                 m_nOutputStereoDelay   = 5;
	float               m_fOutputStereoBalance = 0.7f;
	
	public IAVCallback      m_IAVCallback    = null;
	
	public boolean Init(int nCodec,int nSampleRate,int nChannels,int nBitRate,int nBitSample){
		boolean result = true;
      // Stops any track from a previous setup before new settings are applied.
      Stop();
	  m_nCodec = nCodec;
	  m_nSampleRate = nSampleRate;
	  m_nChannels = nChannels;
	  // Mono input and codecs 1 and 5 are played as two channels, which also doubles the frame
	  // size worked out below for codecs 1, 5, 6 and 7.
	  if(m_nChannels == 1 || m_nCodec == 1 || m_nCodec == 5){
		  m_nChannels = 2;
      }
      m_nBitRate = nBitRate;
      m_nBitSample = nBitSample;
      
	  m_bStop = false;
	  m_bPlay = false;

	  // size of the AudioTrack buffer, before raising it to the platform minimum
	  int buf_size = 0;
	  // For example, codec 6 gives 1024 * 2 * 2 = 4096 bytes per frame and a 16384-byte track
	  // buffer, which is then raised to the platform minimum if that is larger.
	  switch (m_nCodec) {
		case 0:
			m_nFrameSize = 4608;
			buf_size = m_nFrameSize * 3;
			break;
        case 1:
        case 5:
		case 7:
			m_nFrameSize = 1024 * 4 * m_nChannels;
			buf_size = m_nFrameSize * 2;
			break;
		case 2:
			m_nFrameSize = m_nSampleRate * 2 * 2 / 50;
			buf_size = m_nFrameSize * 4;
			break;
		case 6:
			m_nFrameSize = 1024 * 2 * m_nChannels;
			buf_size = m_nFrameSize * 4;
			break;
		default:
			break;
		}
      // An unlisted codec leaves the frame size at 0, so no track is made and Init returns false.
      if (m_nFrameSize <= 0) {
      	result = false;
      }else{      	
      	m_out_buf_size = m_nFrameSize * m_nBufferMaxPos;      	
      	int bufsize = AudioTrack.getMinBufferSize(nSampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
      	if(buf_size < bufsize){
      		buf_size = bufsize;
      		
      	}

      	m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate,
        		m_nChannels == 1? AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO,
        		AudioFormat.ENCODING_PCM_16BIT,
        		buf_size,AudioTrack.MODE_STREAM); 
 		if (m_out_trk != null) {
 			// Thread.start may run only once, so Init can succeed only once per instance.
 			start();
		} else {
			result = false;
		}
      }
      return result;
	}
	
	public void Play(){
		if (m_out_trk != null) {
			// The period is set from the buffer size; a return of -3 is only logged, and playback
			// goes ahead.
			if(m_out_trk.setPositionNotificationPeriod(m_out_buf_size / 4) == -3){
				Log.v("JNI_DEBUG", "setPositionNotificationPeriod error ");
			}
			m_out_trk.setPlaybackPositionUpdateListener(
					new AudioTrack.OnPlaybackPositionUpdateListener() {								
						@Override
						public void onPeriodicNotification(AudioTrack track) {
							// Decrements are floored at zero here, but not in onMarkerReached.
							synchronized (m_outputList) {
								if(m_nWaveBuffer > 0){
									m_nWaveBuffer --;
								}
							}
						}								
						@Override
						public void onMarkerReached(AudioTrack track) {
							synchronized (m_outputList) {
								m_nWaveBuffer --;
							}
							track.setNotificationMarkerPosition(m_out_buf_size);
							Log.v("JNI_DEBUG","onMarkerReached = "+ m_nWaveBuffer + " time= "+System.currentTimeMillis());
						}
					});
			m_out_trk.play();
		}
	}
	
	public void Stop(){
		m_bStop = true;
		if(m_out_trk != null){
			m_out_trk.stop();
			m_bPlay = false;
			m_nWaveBuffer = 0;
		}
	}
	
	public void Close(){
		if(m_out_trk != null){
			m_out_trk.release();
		}
		m_out_trk = null;
	}
	
	public void AddBuffer(byte[]buffer,int length,byte[]otherBuffer,int otherLength){
		// Buffers of any other length are dropped, as is everything before Init has made a track.
		if(length == m_nFrameSize && m_out_trk != null){
			try {
				AudioPlayBuffer audioBuffer = new AudioPlayBuffer();
				audioBuffer.SetBuffer(buffer);
				if(otherLength > 0){
					audioBuffer.SetOtherBuffer(otherBuffer, otherLength);
				}				
				synchronized (m_outputList) {
					// The count and the queue are updated together under the list lock, which the
					// position listener also takes.
					m_nWaveBuffer += m_nBufferMaxPos;
					m_outputList.add(audioBuffer);
				}
			} catch (Exception e) {
				Log.v("JNI_DEBUG","m_outputList add error!");
			}
			
			
		}
	}
	
	public int GetWaveBufferCount(){		
		return m_nWaveBuffer; 
	}
	
	public void run(){
		Log.v("JNI_DEBUG","audio thread run()!");
		boolean bStart = false;
		// Ends only when Stop sets m_bStop; a queue that is emptied again after playback starts
		// does not stop the track.
		while (!m_bStop) {
			if(!bStart){
				// wait until a few frames are queued before starting playback
				if(m_outputList.size() < 3){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				bStart = true;
				Play();
			}
			
			if (!m_outputList.isEmpty()) {
				while(!m_outputList.isEmpty()){
					try {
						// write blocks until the track accepts the data, which paces the loop at
						// the playback rate.
						AudioPlayBuffer buffer = m_outputList.remove(0);
						m_out_trk.write(buffer.m_buffer,0,m_out_buf_size);
						// The extra data is handed on only after its audio has been written.
						if(m_IAVCallback != null && buffer.m_otherBuffer != null){
							m_IAVCallback.OnAudioOtherData(buffer.m_otherBuffer);
						}
					} catch (Exception e) {
						Log.v("JNI_DEBUG","audioplay write error!");
						break;
					}					
				}
			} else {	
				try {
					Thread.sleep(10);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
		}
		Log.v("JNI_DEBUG","audio thread end!");
	}
	
}

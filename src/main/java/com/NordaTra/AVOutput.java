/*
 * Holds the playback side for one remote user: a VideoPlay view placed in a layout by InitVideo
 * and an AudioPlay thread built lazily when the first audio buffer arrives. The m_bStop flag, set
 * by Stop, makes both Add methods ignore further data.
 */
package com.NordaTra;

import android.app.Activity;
import android.view.ViewGroup;

public class AVOutput {
	protected VideoPlay m_videoPlay = null;
	public AudioPlay m_audioPlay = null;
	public AVModule  m_AVModuel = null;

	public int m_nUserID = 0;
	protected Activity m_content = null;
	boolean m_bInitAudio = false;
	
	public boolean   m_bStop = false;
	
	int m_nCodec = 0;
    int m_nSampleRate = 0;
    int m_nChannels = 0;
    int m_nBitRate = 0;
    int m_nBitSample = 0;
    
    public IAVCallback      m_IAVCallback    = null;
    
	public AVOutput(int nUserID) {
		m_bStop = false;
		m_nUserID = nUserID;
	}
	
	public void AddVideoBuffer(byte[]buffer,int length){
		if(!m_bStop
			&& m_videoPlay != null){
			m_videoPlay.AddVideoBuffer(buffer,length);		
		}
	}
	
	public void AddAudioBuffer(byte[]buffer,int length,byte[]otherBuffer,int otherLength){
		if(!m_bStop){
			// Creates the player from the parameters stored by SetAudioParam, so SetAudioParam and
			// the callback must be set before the first buffer comes in.
			InitAudio();
			m_audioPlay.AddBuffer(buffer,length, otherBuffer,otherLength);
		}
	}
	
	public int GetWaveBufferCount(){
		if (m_audioPlay != null) {
			return m_audioPlay.GetWaveBufferCount();
		}
		return 0;
	}
	
	public VideoPlay InitVideo(Activity content,ViewGroup layout,ViewGroup.LayoutParams param,int srcWidth,int srcHeight){
			m_bStop = false;
			m_content = content;
			m_videoPlay = new VideoPlay(content);
			m_videoPlay.Init(srcWidth, srcHeight);
			// With no layout, the view is added on top of the activity's content instead.
			if(layout != null){
				layout.addView(m_videoPlay, param);
			}else{
				m_content.addContentView(m_videoPlay, param);
			}
		return m_videoPlay;
	}
	
	public void SetAudioParam(int nCodec,int nSampleRate,int nChannels,int nBitRate,int nBitSample){
		m_nCodec = nCodec;
		m_nSampleRate = nSampleRate;
		m_nChannels = nChannels;
		m_nBitRate = nBitRate;
		m_nBitSample = nBitSample;
	}
	
	void InitAudio(){
		if(!m_bInitAudio){
			m_audioPlay = new AudioPlay();
			m_audioPlay.m_IAVCallback = m_IAVCallback;
			m_audioPlay.Init(m_nCodec, m_nSampleRate, m_nChannels, m_nBitRate,m_nBitSample);
			m_bInitAudio = true;
		}
	}
	
	/**
	 * The 500 ms sleep runs on the caller's thread, and the view is detached from its parent
	 * before the audio track is stopped.
	 */
	public void Stop(){
		m_bStop = true;
		
		if(m_videoPlay != null){
			m_videoPlay.Stop();
		}
		try {
			Thread.sleep(500);	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(m_videoPlay != null){
			ViewGroup vg = (ViewGroup)m_videoPlay.getParent();
			vg.removeView(m_videoPlay);
		}
		
		if (m_audioPlay != null) {
			m_audioPlay.Stop();
		}
	}
	
	/**
	 * Stop is expected to run first, since it halts the audio thread and detaches the view before
	 * these objects are released.
	 */
	public void Close(){
		if (m_videoPlay != null) {
			m_videoPlay.Close();
			m_videoPlay = null;
		}
		
		if (m_audioPlay != null) {
			m_audioPlay.Close();
			m_audioPlay = null;
		}
	}
}

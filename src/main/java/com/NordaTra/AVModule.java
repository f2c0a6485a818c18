/*
 * Bridges a native audio/video session to Android playback and capture objects: Init stores the
 * codec settings, works out the PCM bytes per audio frame and opens the native session, whose
 * nonzero handle gates every later call. Remote users each get an AVOutput, kept in a
 * thread-tolerant list and looked up by user ID when the static javaOn methods deliver video
 * frames, audio buffers or queue-depth queries. A single AVInput carries local capture, and its
 * audio and video are passed to the native side only while both the handle and the input exist.
 * Close stops everything before releasing the native handle, then frees the Java objects.
 */
package com.NordaTra;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AVModule {
	
	int  m_handle = 0;
	List<AVOutput> m_outputList = null;	
	AVInput       m_input = null;
	Activity m_content;
	
	int m_nVideoCodec = 0;
	int m_nVideoWidth = 0;
	int m_nVideoHeight = 0;
	int m_nFrame = 0;
	int m_nQuality = 0;
	
	
	
	int m_nAudioCodec = 0;
	int m_nSamlpeRate = 0;
	int m_nChannels = 0;
	int m_nBitSample = 0;
	int m_nBitRate = 0;
	
	/**
	 * Bytes of PCM per encoded audio frame, set by Init from the codec and passed to the native
	 * encoder on every AddInputAudioData call; it stays 0 for an unlisted codec.
	 */
	int m_nAudioFrameSize = 0;
	
	IAVCallback m_IAVCallback = null;
	
	/**
	 * Returns 0 on failure; any other value is the handle that every other native method takes as
	 * its first argument.
	 */
	private native int AVInit(AVModule object,String szServerIP,int port,int nRoomID,int nUserID,int nBufferTime,
							  int nVideoCodec,int nVideoWidth,int nVideoHeight,int nFrame,int nQuality,int bOpenVideo,
							  int nAudioCodec, int nSamlpeRate, int nChannels, int nBitRate, int nBitSample,int bOpenAudio);
	private native void AVClose(int handle);
	private native void AVSetBaseInfo(int handle,String szServerIP,int port,int nRoomID,int nUserID,int nBufferTime);
	private native void AVInsertOutput(int handle,int nUserID);
	private native void AVDeleteOutput(int handle,int nUserID);
	private native void AVSetAudioStatus(int handle,int nUserID,int status);
	private native void AVSetVideoStatus(int handle,int nUserID,int status);
	
	private native int  AVGetNetRate(int handle);
	
	private native int  AVAddVideoData(int handle,byte[]data,int nLength,int nEncode,int nIFrame);
	
	private native int  AVInsertInput(int handle);
	private native int  AVDeleteInput(int handle);
	private native void AVSetInputAudioStatus(int handle,int nStatus);
	private native void AVSetNS(int handle,int nStatus);
	private native int  AVAddAudioData(int handle,byte[]buffer,int nLength,int nWaveFrameByte);
	private native int  AVAddAudioDataEx(int handle,byte[]data,int dataLength,byte[]otherData,int otherDataLength);
	
	static {
		// A load failure is only logged, so the class still loads and the first native call then
		// throws UnsatisfiedLinkError.
		try{ 		
		    System.loadLibrary("AVModule");
		    Log.v("JNI_DEBUG","AVModule load succ");
		} 
	    catch(UnsatisfiedLinkError ule) 
		{  
	    	Log.v("JNI_DEBUG","AVModule load error");        	
	    	String ss = ule.getMessage();        
	    	Log.v("JNI_DEBUG",ss);
		}		   
	}
	
	public AVModule(Activity content) {
		Log.v("JNI_DEBUG","1");
    	m_content = content;
    	// Copy-on-write iteration works on a snapshot, so lookups running on other threads never
    	// throw ConcurrentModificationException while outputs are added or removed.
    	m_outputList = new CopyOnWriteArrayList<AVOutput>();
    	Log.v("JNI_DEBUG","2");
	}
	
	public static void javaOnChangeOutputAVStatus(AVModule obj,int nUserID,int isAudio,int isVideo){
		
	}
	
	/**
	 * Frames for a user ID with no registered output are dropped.
	 */
	public static void javaOnOutputVideoData(AVModule obj,int nUserID,byte[]videoBuf,int nLength){
		AVOutput output = obj.GetOutput(nUserID);
		if (output != null) {
			output.AddVideoBuffer(videoBuf, nLength);
		}
	}
	
	/**
	 * Reports the queued-frame count of that user's audio player, or 0 when the user has no output
	 * or no audio has arrived yet.
	 */
	public static int javaOnGetWaveOutPlayCount(AVModule obj,int nUserID){
		AVOutput output = obj.GetOutput(nUserID);
		if (output != null) {
			return output.GetWaveBufferCount();
		}
		return 0;
	}
	
	/**
	 * Only the audio and extra buffers are forwarded; the left and right values are not used here.
	 */
	public static void javaOnOutputAuidoValue(AVModule obj,int nUserID,
	        int nLeftValue,int nRightValue,byte []audioBuf,int nLength,byte []otherBuf,int otherBufSize){
		AVOutput output = obj.GetOutput(nUserID);
		if(output != null){
			output.AddAudioBuffer(audioBuf, nLength, otherBuf, otherBufSize);
		}
	}
	
	byte []         m_defaultVideo = null;
	/**
	 * When false, InsertOutput builds no view and returns null, so the output handles audio only.
	 */
	boolean			m_bHaveVideo   = true;
	public void SetHaveVideo(boolean bHaveVideo){
		m_bHaveVideo = bHaveVideo;
	}
	
	public void SetAVCallback(IAVCallback callback){
		m_IAVCallback = callback;
	}
	
	public void SetBitmap(byte []buffer){
		// Cloned so that later changes to the caller's array do not alter the placeholder frame
		// shown in new outputs.
		m_defaultVideo = buffer.clone();
	}
	
	public boolean Init(String szServerIP,int port,int nRoomID,int nUserID,int nBufferTime,
						  int nVideoCodec,int nVideoWidth,int nVideoHeight,int nFrame,int nQuality,int bOpenVideo,
						  int nAudioCodec, int nSamlpeRate, int nChannels, int nBitRate, int nBitSample,int bOpenAudio){
		m_nVideoCodec = nVideoCodec;
		m_nVideoWidth = nVideoWidth;
		m_nVideoHeight = nVideoHeight;
		m_nFrame = nFrame;
		m_nQuality = nQuality;
		
		m_nAudioCodec = nAudioCodec;
		m_nSamlpeRate = nSamlpeRate;
		m_nChannels = nChannels;	
		m_nBitRate = nBitRate;
		m_nBitSample = nBitSample;
		
		// bytes of PCM per encoded audio frame, by codec
		switch (m_nAudioCodec) {
		case 0:
			m_nAudioFrameSize = 4608;
			break;
        case 1:
        case 5:
		case 7:
			m_nAudioFrameSize = 1024 * 4 * m_nChannels;
			break;
		case 2:
			m_nAudioFrameSize = nSamlpeRate * 2 * 2 / 50;
			break;
		case 6:
			m_nAudioFrameSize = 1024 * 2 * m_nChannels;
			break;
		default:
			m_nAudioFrameSize = 0;
			break;
		}

		
		m_handle = AVInit(this,szServerIP, port, nRoomID, nUserID, nBufferTime, 
						  nVideoCodec, nVideoWidth, nVideoHeight, nFrame, nQuality, bOpenVideo, 
						  nAudioCodec, nSamlpeRate, nChannels, nBitRate,nBitSample, bOpenAudio);
		return (m_handle != 0);
	}

	/**
	 * Input and outputs are stopped before the native handle is closed, so that their stop flags
	 * already make them ignore any buffers still being delivered; each AVOutput.Stop sleeps 500
	 * ms, so this call blocks for at least that long per output.
	 */
	public void Close(){
		if (m_input != null) {
			m_input.Stop();
		}
		for(int i = 0; i < m_outputList.size(); i++){
			m_outputList.get(i).Stop();
    	}

		if (m_handle != 0) {
			AVClose(m_handle);
			m_handle = 0;
		}
		
		if(m_input != null){
			m_input.Close();
			m_input = null;
		}
		
		for(int i = 0; i < m_outputList.size(); i++){
			m_outputList.get(i).Close();
    	}
		
		m_outputList.clear();
		m_content = null;
		
	}
		
	
	public void InsertInput(boolean bWaveIn){
		if (m_handle != 0) {
			// Replaces any earlier input, which is closed and removed from the native session
			// before the new one is created.
			DeleteInput();
			
			m_input = new AVInput();
			m_input.m_AVModuel = this;		
			// Noise suppression is switched on with status 1 only when bWaveIn is false.
			if (!bWaveIn) {
				AVSetNS(m_handle, 1);
			}
			m_input.InitAudio(m_nAudioCodec, m_nSamlpeRate, m_nChannels, m_nBitRate,m_nBitSample, bWaveIn);
			AVInsertInput(m_handle);
		}		
	}
	
	public void DeleteInput(){
		if (m_handle != 0) {
			if(m_input != null){
				m_input.Close();
				m_input = null;
			}
			AVDeleteInput(m_handle);
		}
		
	}
		
	public void AddInputAudioData(byte[]data,int dataLength){		
		// Data passed before InsertInput, or after Close, is dropped without notice.
		if (m_handle != 0 && m_input != null) {
			Log.v("JNI_DEBUG","AddInputAudioData "+ dataLength + "    " + m_nAudioFrameSize);
			AVAddAudioData(m_handle, data,dataLength, m_nAudioFrameSize);
		}		
	}
	
	public void AddInputAudioDataEx(byte[]data,int dataLength,byte[]otherData,int otherDataLength){
		if (m_handle != 0 && m_input != null) {
			AVAddAudioDataEx(m_handle, data, dataLength,otherData,otherDataLength);
		}
	}
	
	public int GetAudioEncodeFrameSize(){
		return m_nAudioFrameSize;
	}
	
	public void SetBaseInfo(String szServerIP,int port,int nRoomID,int nUserID,int nBufferTime){
		if (m_handle != 0) {
			AVSetBaseInfo(m_handle, szServerIP, port, nRoomID, nUserID, nBufferTime);
		}
	}
	
	public void SetInputAudioStatus(int nStatus){
		if (m_handle != 0) {
			if(m_input != null){
				if(nStatus == 1){
					m_input.AudioStart();
				}else{
					m_input.AudioStop();	
				}
			}			
			AVSetInputAudioStatus(m_handle, nStatus);
		}
	}
	
	/**
	 * Returns 0 without calling native code when there is no session or no input.
	 */
	public int AddVideoData(byte[] data,int dataLength,int nEncode,int nIFrame){
		if (m_handle != 0 && m_input != null) {
			return AVAddVideoData(m_handle, data, dataLength, nEncode, nIFrame);
		}
		return 0;
	}
	
	/**
	 * Returns the first output with a matching user ID, or null.
	 */
	public AVOutput GetOutput(int nUserID){
		for (AVOutput output : m_outputList) {
			if(output.m_nUserID == nUserID){
				return output;
			}
		}
		return null;
	}
	
	protected void StopAVOutput(int nUserID){
		for (int i = 0; i <  m_outputList.size(); i++) {
			if(m_outputList.get(i).m_nUserID == nUserID){
				m_outputList.get(i).Stop();
				break;
			}
		}
	}
	
	protected void DeleteAVOutput(int nUserID){
		for (int i = 0; i <  m_outputList.size(); i++) {
			if(m_outputList.get(i).m_nUserID == nUserID){
				// remove returns the element it took out, and that element is closed so its player
				// resources are released.
				m_outputList.remove(i).Close();
				break;
			}
		}
	}
	
	public VideoPlay InsertOutput(int userid,ViewGroup layout,ViewGroup.LayoutParams param){
		VideoPlay result = null;
		if(m_handle != 0){
			// Ensures each user has at most one output by discarding any existing one first.
			DeleteOutput(userid);
			AVOutput output = new AVOutput(userid);
			output.m_IAVCallback = m_IAVCallback;
			output.SetAudioParam(m_nAudioCodec, m_nSamlpeRate, m_nChannels, m_nBitRate, m_nBitSample);
			if(m_bHaveVideo){
				result = output.InitVideo(m_content,layout,param, m_nVideoWidth, m_nVideoHeight);
				// Shows the placeholder frame right away, so the view is not blank until the first
				// real frame arrives.
				if(m_defaultVideo != null){
					output.AddVideoBuffer(m_defaultVideo, m_defaultVideo.length);
				}
			}			
			// The output is registered before the native side is told of the user, so GetOutput
			// can find it for data that follows.
			m_outputList.add(output);
			AVInsertOutput(m_handle,userid);
		}
		return result;
	}
	
	public void DeleteOutput(int userid){
		if (m_handle != 0) {
			// The Java output is stopped first so it ignores callbacks, then the native side drops
			// the user, and only then is the output closed and unlisted.
			StopAVOutput(userid);
			AVDeleteOutput(m_handle,userid);
			DeleteAVOutput(userid);
			Log.v("JNI_DEBUG","DeleteOutput = "+ userid );
		}
	}
	
	public void SetAudioStatus(int userid,int bAudio){
		if(m_handle != 0){
			AVSetAudioStatus(m_handle,userid,bAudio);
		}
	}
	
	public void SetVideoStatus(int userid,int bVideo){
		if(m_handle != 0){
			AVSetVideoStatus(m_handle,userid,bVideo);
		}
	}
	
	public View GetOutputView(int nUserID){
		AVOutput output = GetOutput(nUserID);
		// Returns null both for an unknown user and for an output created without video.
		return output == null?null:output.m_videoPlay;
	}
	
	public int GetNetRate(){
		return (m_handle != 0?AVGetNetRate(m_handle):0);
	}
	

}

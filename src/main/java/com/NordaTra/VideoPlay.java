/*
 * A View that shows raw RGB_565 frames: Init sizes a byte array and a bitmap, AddVideoBuffer
 * copies each frame into the array and asks for a redraw, and onDraw copies the bytes into the
 * bitmap and scales it to the view's bounds.
 */
package com.NordaTra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;

public class VideoPlay extends View {

	int         m_nWidth = 320;
	int         m_nHeight = 240;
	int         m_nLength = 0;
	byte[]      m_Pixel = null;
	ByteBuffer  m_buffer = null;
	Bitmap      m_VideoBmp = null;
	Rect        m_rect = new Rect(0,0,320,240);
	
	boolean     m_bStop = false;
	
	public VideoPlay(Context context) {
		super(context);
	}
	
	public void SetPlayRect()
	{
		Log.v("cress is OK", "SetPlayRect"+getWidth()+" "+getHeight());
        m_rect.set(0, 0, getWidth(), getHeight());
	}
	
	public void Stop(){
		m_bStop = true;
	}
	
	public void Close(){
		m_rect = null;
		m_VideoBmp = null;
		m_buffer = null;
		m_Pixel = null;
	}

	public void Init(int width, int height){
	  m_bStop = false;
		
	  m_nWidth = width;
	  m_nHeight = height;
	  // RGB_565: two bytes per pixel
	  m_nLength = m_nWidth * m_nHeight * 2;	  
	  m_Pixel = new byte[m_nLength];
	  
	  // Every byte set to 0xFF sets every RGB_565 bit, so the view starts white; a 320 x 240 frame
	  // is 153600 bytes.
	  for(int i = 0; i < m_Pixel.length;i++){
		  m_Pixel[i] = -1;
	  }
      m_buffer = ByteBuffer.wrap(m_Pixel);
      
      m_VideoBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		if(!m_bStop){
			m_buffer.position(0);
			// The pixels are copied on the UI thread during drawing, so a frame written in the
			// meantime can show partly updated.
			m_VideoBmp.copyPixelsFromBuffer(m_buffer);
			m_rect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(m_VideoBmp, null, m_rect, null);		
		}
	}
	
	public void AddVideoBuffer(byte[] buffer,int nLength){
		// Shorter buffers are ignored, and longer ones are cut to exactly one frame.
		if(!m_bStop && m_nLength <= nLength){
			System.arraycopy(buffer, 0, m_Pixel, 0, m_nLength);
			postInvalidate();
		}
	}

}

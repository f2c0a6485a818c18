/*
 * Draws a charm icon that fills from the bottom up with its "on" image, one sixtieth of the height
 * per timer tick. init decodes both source images as mutable ARGB_8888 bitmaps, and onSizeChanged
 * allocates an offscreen bitmap and canvas of the source's size. Each onDraw composites the fill
 * into that bitmap with makeBitmap and scales it to the view's size. StartTimer runs a task once
 * per second that requests a redraw and advances count, which is shared between the timer thread
 * and drawing.
 */
package whisper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalveren.hz.meme.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DrawAllocation") public class ViewImage extends View{
	private static final PorterDuffXfermode modeIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private static final PorterDuffXfermode modeOut = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	
	private Bitmap bm = null;
	private int bWidth;
	private int bHeight;
	private int count = 0;
	private Bitmap charm;
	private Bitmap charm_on;
	private int width;
	private int height;
	private float H;
	private Paint mPaint;
	private Canvas mCanvas;
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	
	public ViewImage(Context context) {
		super(context);
		init();
	}
	
	public ViewImage(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	private void init(){
		charm = BitmapFactory.decodeResource(getResources(), R.drawable.chatroom_charm).copy(Bitmap.Config.ARGB_8888, true);
		charm_on = BitmapFactory.decodeResource(getResources(), R.drawable.chatroom_charm_on).copy(Bitmap.Config.ARGB_8888, true);
			
		bWidth = charm.getWidth();
		bHeight = charm.getHeight();
		
		// One fill step: with a 120-pixel source, H is 2, so count 30 puts the fill's top edge at
		// (60 - 30) * 2 = 60, the lower half.
		H = bHeight/60f;
		count = 1;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(false);
	}
	
	
	/**
	 * Does nothing new while a task is still pending, because mTimerTask is non-null until the
	 * task cancels itself.
	 */
	public void StartTimer(){
		if(mTimer == null){
			mTimer = new Timer();
		}
		
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					postInvalidate();
					synchronized(this){
						// After 60 ticks count passes 60; it is then reset to 1, the task is
						// cancelled and both fields cleared so the next StartTimer builds fresh
						// ones, and the increment below still runs, leaving count at 2.
						if(count > 60){
							count = 1;
							
							if(mTimer != null && mTimerTask!=null){
								mTimerTask.cancel();
								mTimerTask = null;
								mTimer = null;
							}
						}
						
						count++;
					}
				}
			};
			
			if(mTimer!=null && mTimerTask!=null){
				// The first tick comes after 1000 ms, then one every 1000 ms.
				mTimer.schedule(mTimerTask, 1000,1000);
			}
		}
	}
	
	/**
	 * Clears the offscreen bitmap to transparent and redraws; before the first onSizeChanged there
	 * is no canvas and nothing happens.
	 */
	public void initView(){
		if(mCanvas!=null){
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			postInvalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int resultW = 0;
		int resultH = 0;
		// EXACTLY takes the given size and AT_MOST clamps to the bitmap's own size (a 200-pixel
		// limit with an 80-pixel bitmap gives 80); UNSPECIFIED leaves 0.
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
			resultW = MeasureSpec.getSize(widthMeasureSpec);
		}else if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST){
			resultW = Math.min(bWidth, MeasureSpec.getSize(widthMeasureSpec));
		}
		
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
			resultH = MeasureSpec.getSize(heightMeasureSpec);
		}else if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST){
			resultH = Math.min(bHeight, MeasureSpec.getSize(heightMeasureSpec));
		}
		
		setMeasuredDimension(resultW, resultH);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// The offscreen bitmap keeps the source resolution and is reallocated on each size change;
		// scaling to the view happens in onDraw.
		bm = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(bm);
	}
	
	/**
	 * Needs onSizeChanged to have run first, since it draws into mCanvas and bm.
	 */
	public Bitmap makeBitmap(){
		mCanvas.drawBitmap(charm, 0, 0, mPaint);
		
		// A separate layer keeps the fill compositing from touching the base charm already drawn;
		// restoring it blends the result over the base.
		int layer = mCanvas.saveLayer(0, 0, bm.getWidth(), bm.getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
				                      Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | 
				                      Canvas.ALL_SAVE_FLAG);
		
		mPaint.setColor(Color.RED);
		mCanvas.drawRect(new RectF(0, (60 - count)*H, bm.getWidth(), bm.getHeight()), mPaint);
		mPaint.setXfermode(modeOut);
		// SRC_IN keeps charm_on only where the rectangle drawn just before has alpha, so the "on"
		// image shows from the fill line to the bottom.
		mCanvas.drawBitmap(charm_on,0,0,mPaint);
		mPaint.setXfermode(null);
	
		mCanvas.restoreToCount(layer);
		return bm;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Bitmap pics = makeBitmap();

		// A new scaled bitmap is created each frame from the source-sized result.
		pics = Bitmap.createScaledBitmap(pics, width, height, true);

		canvas.drawBitmap(pics, 0, 0, mPaint);
	}
}

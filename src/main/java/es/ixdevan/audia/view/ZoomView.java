/*
 * Pans and pinch-zooms a view: onTouchEvent and the ScaleListener update the shared scaleFactor
 * and translateX/Y, and onDraw scales, clamps and translates the canvas before handing it to the
 * subclass's dibuja. Offsets are stored as finger position minus a start point, so each new drag
 * continues from where the last one ended.
 */
package es.ixdevan.audia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public abstract class ZoomView extends View 
{  
    private static float MIN_ZOOM = 1f;
    private static float MAX_ZOOM = 3f;
  
    private static int NONE = 0;
    private static int DRAG = 1;
    private static int ZOOM = 2;
  
    private int mode;
  
    private float scaleFactor = 1.f;
    private ScaleGestureDetector detector;
  
    private float startX = 0f;
    private float startY = 0f;
  
    private float translateX = 0f;
    private float translateY = 0f;
  
    private float previousTranslateX = 0f;
    private float previousTranslateY = 0f;
  
    private boolean dragged;
  
    public ZoomView(Context context) 
    {
        super(context);            
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }
  
    @Override
    public boolean onTouchEvent(MotionEvent ev) 
    {
        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mode = DRAG;
  
                // Subtracting the saved offset makes later moves add finger travel to it: previous
                // -40 and a touch at 100 give startX 140, so moving to 90 yields translateX -50.
                startX = ev.getX() - previousTranslateX;
                startY = ev.getY() - previousTranslateY;
  
                break;
            }
  
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                mode = ZOOM;
                break;
            }
  
            case MotionEvent.ACTION_MOVE:
            {
                translateX = ev.getX() - startX;
                translateY = ev.getY() - startY;
  
                // startX plus previousTranslateX is the touch-down point, so any nonzero travel
                // since ACTION_DOWN marks a drag.
                double distance = Math.sqrt(Math.pow(ev.getX() - (startX + previousTranslateX), 2) +
                        Math.pow(ev.getY() - (startY + previousTranslateY), 2));
  
                if (distance > 0)
                    dragged = true;
  
                break;
            }
  
            case MotionEvent.ACTION_POINTER_UP:
            {
                mode = DRAG;
  
                previousTranslateX = translateX;
                previousTranslateY = translateY;
  
                break;
            }
  
            case MotionEvent.ACTION_UP:
            {
                mode = NONE;
                dragged = false;
  
                previousTranslateX = translateX;
                previousTranslateY = translateY;
  
                break;
            }
        }
  
        // Every event reaches the detector, including those handled above, so scaleFactor keeps
        // updating during a pinch.
        detector.onTouchEvent(ev);
  
        // At scale 1 a drag triggers no redraw, since onDraw would clamp the offset back to 0
        // anyway.
        if ((mode == DRAG && scaleFactor != 1f && dragged) || mode == ZOOM)
            invalidate();
        
        return true;
    }
  
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);      
        canvas.save();
        
        canvas.scale(scaleFactor, scaleFactor);
        
        // Offsets are clamped to the range from (1 - scale) times the size up to 0, e.g. scale 2
        // on a 500 px width keeps translateX within -500 and 0. The clamped value is written back,
        // so the next drag starts from it.
        if ((translateX * -1) < 0) 
        	translateX = 0;
        
        else if ((translateX * -1) > (scaleFactor - 1) * getWidth())
            translateX = (1 - scaleFactor) * getWidth();
        
        if ((translateY * -1) < 0) 
        	translateY = 0;
        
        else if ((translateY * -1) > (scaleFactor - 1) * getHeight())
            translateY = (1 - scaleFactor) * getHeight();        
  
        // The canvas is already scaled, so dividing turns screen pixels into canvas units.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);
        dibuja(canvas);
        canvas.restore();
    }
    
    public float getScaleFactor() 
    {
		return scaleFactor;
	}

	public float getTranslateX() 
	{
		return translateX;
	}

	public float getPreviousTranslateX() 
	{
		return previousTranslateX;
	}

	public float getTranslateY() 
	{
		return translateY;
	}

	public float getPreviousTranslateY() 
	{
		return previousTranslateY;
	}

	protected abstract void dibuja(Canvas canvas);
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) 
        {
            scaleFactor *= detector.getScaleFactor();
            // Zoom is kept between 1 and 3, so content never shrinks below its unscaled size.
            scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));
            return true;
        }
    }
}

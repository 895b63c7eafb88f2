/*
 * Turns raw touch events into single-tap and long-press callbacks. Attached as a view's touch
 * listener, it feeds each event to a GestureDetectorCompat that calls back into this class, which
 * forwards recognized gestures to the IGestureListener.
 */
package com.cyrinix.book.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class GestureListener
	extends GestureDetector.SimpleOnGestureListener
	implements View.OnTouchListener {
	
	
    private final GestureDetectorCompat gestureDetector;
	
	
	
	public  interface IGestureListener {
		public boolean onSingleTap ();
		public void 	onLongPress ();
	}
	
	
	private IGestureListener	m_listener;
	
	
	
	public GestureListener (Context			context,
							IGestureListener listener) {
		
		gestureDetector	= new GestureDetectorCompat (context, this);

		m_listener		= listener;
	}
	
	
	
	public boolean onTouch (View 		v,
							MotionEvent event) {
		return gestureDetector.onTouchEvent (event);
	}
	
	
	
	/**
	 * Returning true claims the gesture from its first event, so the view keeps delivering the
	 * events needed to recognize taps and long presses.
	 */
	public boolean onDown (MotionEvent e) {
		return true;
	}
	
	
	
	/**
	 * Runs only once a tap is known not to start a double tap; the boolean returned by onSingleTap
	 * is not used.
	 */
	public boolean onSingleTapConfirmed (MotionEvent e) {
		if (m_listener != null)
			m_listener.onSingleTap ();
		return super.onSingleTapConfirmed (e);
	}
	
	
	
	public void onLongPress (MotionEvent e) {
		if (m_listener != null)
			m_listener.onLongPress ();
		super.onLongPress (e);
	}
}

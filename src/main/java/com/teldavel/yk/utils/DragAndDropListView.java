/*
 * Extends ListView so a touch starting in the left quarter drags a row. On ACTION_DOWN the row is
 * copied into a bitmap shown by a floating ImageView added through the WindowManager, each
 * ACTION_MOVE moves it vertically, and any other action removes it and gives the start and end
 * adapter positions to the DropListener. The DragListener hears of start, every move and stop.
 * Outside drag mode the list handles touches normally.
 */
package com.teldavel.yk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragAndDropListView extends ListView 
{
	/**
	 * Set by a down event in the drag zone, cleared by the next action other than down or move.
	 */
	boolean onDragMode;	

	int onStartPosition;
	int onEndPosition;
	/**
	 * Turns the touch y into the floating view's window y; see the trace at ACTION_DOWN.
	 */
	int onDragPointOffset;  

	ImageView onDragView; 

	DropListener onDropListener;
	RemoveListener onRemoveListener;
	DragListener onDragListener;

	public DragAndDropListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public void setDropListener(DropListener onDrop) 
	{
		onDropListener = onDrop;            
	}

	public void setRemoveListener(RemoveListener onRemove) 
	{
		onRemoveListener = onRemove;
	}
	
	public void setDragListener(DragListener onDrag) 
	{
		onDragListener = onDrag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		// Drag zone: for a 480 px wide list, only x below 120 starts a drag.
		if (action == MotionEvent.ACTION_DOWN && x < this.getWidth()/4) 
		{
			onDragMode = true;
		}

		if (!onDragMode) {
			return super.onTouchEvent(ev);
		}

		switch (action) 
		{
		case MotionEvent.ACTION_DOWN:

			onStartPosition = pointToPosition(x,y);

			if (onStartPosition != INVALID_POSITION) {
				// getChildAt counts visible rows only: adapter position 12 with first visible 10
				// is child 2.
				int onItemPosition = onStartPosition - getFirstVisiblePosition();
				onDragPointOffset = y - getChildAt(onItemPosition).getTop();
				// Row top 100, touch y 130, raw y 330 gives 30 minus 200, so the offset is -170
				// and the view sits at 130+170 = 300, the row's top on screen.
				onDragPointOffset -= ((int)ev.getRawY()) - y;
				startDrag(onItemPosition,y);
				drag(0,y);        
			}
			break;

		case MotionEvent.ACTION_MOVE:
			drag(0,y);
			break;

		// Up, cancel or any other action ends the drag; a drop outside any row gives
		// INVALID_POSITION and skips the listener.
		default:

			onDragMode = false;
			onEndPosition = pointToPosition(x,y);
			stopDrag(onStartPosition - getFirstVisiblePosition());

			if (onDropListener != null && onStartPosition != INVALID_POSITION && onEndPosition != INVALID_POSITION) 
				onDropListener.onDrop(onStartPosition, onEndPosition);

			break;
		}

		// Consuming every event in drag mode stops the list from scrolling meanwhile.
		return true;
	}


	//move the drag view
	private void drag(int x, int y) 
	{
		if (onDragView != null){
			WindowManager.LayoutParams onLayoutParams = (WindowManager.LayoutParams)onDragView.getLayoutParams();

			// Both callers pass 0, so the view only moves vertically.
			onLayoutParams.x = x;
			onLayoutParams.y = y - onDragPointOffset;

			WindowManager onWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			onWindowManager.updateViewLayout(onDragView, onLayoutParams);
			
			if(onDragListener != null)
				onDragListener.onDrag(x, y, null);
		}
	}

	//enable the drag view for dragging
	private void startDrag(int itemIndex, int y) 
	{
		// Removes any leftover floating view so only one exists.
		stopDrag(itemIndex);
		
		View item = getChildAt(itemIndex);
		if (item == null) return;

		item.setDrawingCacheEnabled(true);

		//Listener's for drag
		if (onDragListener != null){
			onDragListener.onStartDrag(item);
		}      

		Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());

		WindowManager.LayoutParams onLayoutParams = new WindowManager.LayoutParams();
		onLayoutParams.gravity = Gravity.TOP;
		onLayoutParams.x = 0;
		onLayoutParams.y = y - onDragPointOffset;
		onLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		onLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable, so events keep reaching the list; layout in screen matches the raw-y
		// based offset.
		onLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		onLayoutParams.format = PixelFormat.TRANSLUCENT;
		onLayoutParams.windowAnimations = 0;

		Context context = getContext();
		ImageView v = new ImageView(context);
		v.setImageBitmap(bitmap);        

		WindowManager onWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		onWindowManager.addView(v, onLayoutParams);
		onDragView = v;
	}

	//destroy drag view
	private void stopDrag(int itemIndex) 
	{
		if (onDragView != null) 
		{
			if (onDragListener != null){
				onDragListener.onStopDrag(getChildAt(itemIndex));
			}
			onDragView.setVisibility(GONE);
			WindowManager onWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			onWindowManager.removeView(onDragView);
			onDragView.setImageDrawable(null);
			onDragView = null;
		}
	}
}

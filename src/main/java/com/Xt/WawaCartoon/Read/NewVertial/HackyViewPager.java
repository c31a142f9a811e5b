/*
 * A ViewPager that inspects touches before its normal interception. A touch down in the middle
 * half of the screen's height starts a 500 ms timer thread, and if no large move or quick second
 * tap cancels it, a Handler shows the reader menu through ImageDetailActivity.getIntener(). The
 * next touch down hides that menu. While a finger moves, horizontal travel of more than 70 pixels
 * from the down point asks the activity to slide its view. The touch handler, timer thread and
 * Handler share the isShow, isMenu and threading flags.
 */
package com.Xt.WawaCartoon.Read.NewVertial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.Xt.WawaCartoon.MainActivity;

public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private final int NONE=0;
	private final int DRAG=1;
	private final int ZOOM=2;
	int m_x=0;
	int m_y=0;
	/**
	 * Set before a timer thread starts and cleared when it finishes, so a touch down during the
	 * sleep starts no second thread.
	 */
	private boolean threading = false;
	private int changeX;
	// 定义一个标识符，用于标识是否显示
	private boolean isShow=false;
	private boolean isMenu=false;
	/**
	 * Time of the last touch down that armed the menu timer.
	 */
	private long exitTime = 0;
	int mode=NONE;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			changeX = (int) x;
			// While the menu is shown, a touch down only dismisses it.
			if (isMenu){
				ImageDetailActivity.getIntener().DemissMenu();
				isMenu=false;
			} else if (y > MainActivity.screenHeight * 1 /4
					&& y < MainActivity.screenHeight * 3 / 4) {
				// A second down within 1000 ms of the last accepted one clears isShow, so a double
				// tap shows no menu.
				if ((System.currentTimeMillis() - exitTime) > 1000) {
					isShow=true;
					exitTime = System.currentTimeMillis();
					m_x = (int) x;
					m_y = (int) y;
					if (!threading) {
						threading = true;
						new Thread() {
							public void run() {
								super.run();
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// isShow is read after the sleep, so a large move or quick second
								// tap in those 500 ms cancels the menu.
								if (isShow) {
									Message msg = new Message();
									handler.sendMessage(msg);
									isShow=false;
								}
								threading = false;
							}
						}.start();
					}
				} else {
					isShow = false;
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			int  moveThread = 200;
			// Compares squared distances: 200 means about 14 pixels along either axis.
			if ((m_x - x) * (m_x - x) > moveThread || (m_y - y) * (m_y - y) > moveThread) {
				isShow = false;
			}
			// Measured from the down x, so a leftward drag past 70 pixels calls SlideView(true)
			// and a rightward one SlideView(false), again on each further move event past the
			// threshold.
			if (changeX - x > 70) {
				ImageDetailActivity.getIntener().SlideView(true);
			}else 
			if (changeX - x < -70) {
				ImageDetailActivity.getIntener().SlideView(false);
			}
			 switch (ev.getPointerCount()) {  
	            case 1:  
	                mode=DRAG;  
	                break;  
	            case 2:  
	                mode=ZOOM;  
	                break;  
	            default:  
	                break;  
	            }

			break;

		case MotionEvent.ACTION_UP:
			
			break;
		}
		// An IllegalArgumentException from ViewPager is caught and the touch is not intercepted.
		boolean flag = false;
		try {
			flag = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Created while the view is constructed, so it is bound to that thread's Looper and ShowMenu
	 * runs there rather than on the timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ImageDetailActivity.getIntener().ShowMenu();
			isMenu=true;
		};
	};

}

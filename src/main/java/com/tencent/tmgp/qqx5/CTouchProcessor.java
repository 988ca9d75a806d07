/*
 * Turns Android touch events into per-pointer messages while the core game runs, pushing each one
 * into native code and also batching it as text. AddMsg and GetNextMsg share the text buffer and
 * the queue under one lock, so one thread can append while another drains. Each message has the
 * form event_x_y_millis_pointer and ends with '|'.
 */
package com.tencent.tmgp.qqx5;

import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class CTouchProcessor {

	DGMMainActivity m_activity=null;
	LinkedList<String> m_touch_list=       new LinkedList<String>();
	StringBuffer m_cur_msg = new StringBuffer(4096);
	private final ReentrantLock m_lock = new ReentrantLock();  

	CTouchMsgToNative m_touch_to_native = new CTouchMsgToNative();
	
	public CTouchProcessor()
	{
		
	}
	public void Init(DGMMainActivity a)
	{
		m_activity=a;
	}
	public void CoreGameStart()
	{
		
	}
	public void CoreGameStop()
	{
		
	}
	public void dispatchTouchEvent(MotionEvent event) {
		if(!CAndroidCenter.IsCoreGameRunning()) return;
		
		int pointerCount = event.getPointerCount();  
		for (int i = 0; i < pointerCount; i++)  
		{  
			int id = event.getPointerId(i);
			int actionMasked = event.getActionMasked();  
			int x = (int) event.getX(i);  
			int y = (int) event.getY(i);  
			// Only the pointer that caused the event gets its real action, and a cancel ends every
			// pointer. Every other pointer is reported as a move. Codes: 1 down, 2 up, 3 move, 4
			// pointer down, 5 pointer up, 6 cancel.
			if ( i == event.getActionIndex() || actionMasked == MotionEvent.ACTION_CANCEL )
			{
				if (actionMasked == MotionEvent.ACTION_DOWN)
				{
					AddMsg("down",1,x,y,id);
				}
				else if (actionMasked == MotionEvent.ACTION_UP)
				{
					AddMsg("up",2,x,y,id);
				}
				else if (actionMasked == MotionEvent.ACTION_MOVE)
				{
					AddMsg("move",3,x,y,id);
				}
				else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN)
				{
					AddMsg("down",4,x,y,id);
				}
				else if (actionMasked == MotionEvent.ACTION_POINTER_UP)
				{
					AddMsg("up",5,x,y,id);
				}
				else if (actionMasked == MotionEvent.ACTION_CANCEL)
				{
					AddMsg("cancel",6,x,y,id);
				}   
			}
			else
			{
				AddMsg("move",3,x,y,id);
			}
		}
	}
	public void AddMsg(String event,int type,int x,int y,int pointer_id)
	{
		m_lock.lock();
		
		m_touch_to_native.AddTouchEventData(type, x, y, pointer_id);
		
		m_cur_msg.append(event);
		m_cur_msg.append("_");
		m_cur_msg.append(x);
		m_cur_msg.append("_");
		m_cur_msg.append(y);
		m_cur_msg.append("_");
		m_cur_msg.append(System.currentTimeMillis());
		m_cur_msg.append("_");
		m_cur_msg.append(pointer_id);
		m_cur_msg.append("|");
		// A batch is queued once the buffer passes 400 characters. Example: a message like
		// "move_540_960_" plus 13 millisecond digits plus "_1|" is 29 characters, so the 14th such
		// message brings the buffer to 406 and queues it.
		if(m_cur_msg.length()>400)
		{
			m_touch_list.add(m_cur_msg.toString());
			m_cur_msg.delete(0, m_cur_msg.length());	
		}
		
		m_lock.unlock();
	}
	/**
	 * Returns the oldest queued batch. If the queue is empty, it returns and clears the partial
	 * text, or returns "" if there is none.
	 */
	public String  GetNextMsg()
	{
		m_lock.lock();
		String msg = "";
		if(!m_touch_list.isEmpty())
		{
			msg = m_touch_list.getFirst();  
			m_touch_list.removeFirst(); 
		}
		else 
		{
			if(m_cur_msg.length()>0)
			{
				msg = m_cur_msg.toString();
				m_cur_msg.delete(0, m_cur_msg.length());	
			}
		}
		m_lock.unlock();
		return msg;
	}
}

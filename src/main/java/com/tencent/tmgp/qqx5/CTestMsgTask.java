/*
 * A thread that stores the value given to Init and starts itself; its run body does nothing.
 */
package com.tencent.tmgp.qqx5;

public class CTestMsgTask extends Thread{

	public int m_msg_timems=2;
	public void Init(int v)
	{
		m_msg_timems=v;
		super.start();
	}
	public void run(){
		
	}
}

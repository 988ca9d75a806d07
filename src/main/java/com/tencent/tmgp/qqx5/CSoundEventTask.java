/*
 * Runs a background thread that polls native code every m_msg_timems milliseconds for a sound
 * event and turns it into a play or stop call.
 */
package com.tencent.tmgp.qqx5;

public class CSoundEventTask extends Thread
{
	public 	int m_msg_timems = 5;
	public void Init(int t)
	{
		m_msg_timems = t;
		start();
	}
	
	@Override
	public void run()
	{
		// The loop has no exit, and InterruptedException is caught inside it, so an interrupt does
		// not end the thread.
		while(true)
		{
			try {
				int evt_id = CTouchMsgToNative.GetSoundEvent();
				int inst_id = CTouchMsgToNative.GetSoundNoteId();
				if(evt_id>0)
				{
					// event id: sound id * 100 + action
					int snd_id = evt_id/100;
					// For example, 1203 gives sound 12 with action 3, so it plays; 1200 gives
					// action 0, so instance inst_id stops.
					int evt_act = evt_id%100;
					if(snd_id>0)
					{						
						if(evt_act>0)
						{
							CAndroidCenter.PlaySoundTouch(snd_id, inst_id);
						}
						else
						{
							if(inst_id!=0)
							{
								CAndroidCenter.StopSound(inst_id);
							}
						}
						
					}
				}
				sleep(m_msg_timems);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

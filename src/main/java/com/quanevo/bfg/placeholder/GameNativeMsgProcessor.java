/*
 * Queues integer message ids from any thread and later hands them to the native core, in push
 * order, through GameCoreLib.onMessage. pushMessage and processMessages share one list guarded by
 * one ReentrantLock. GameViewRender drains the queue once per frame on the GL thread, so a message
 * pushed from another thread during a frame is delivered on the next drain.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

class GameNativeMsgProcessor 
{
	
	private ArrayList<Message>     m_vMessages;
	private final ReentrantLock    m_mutex;
	/**
	 * These values are passed through unchanged to GameCoreLib.onMessage, and the native side
	 * gives them their meaning.
	 */
	public  static final int 	   EMsgGameUnlocked      = 1000;
	public  static final int 	   EMsgBackPressed       = 1001;
    public  static final int 	   EMsgBFG_onCreate        = 2000;
    public  static final int 	   EMsgBFG_ColdStart       = 2001;
    public  static final int 	   EMsgBFG_SplashComplete  = 2002;
    public  static final int 	   EMsgBFG_CheckRateGame   = 3000;

    private class Message
	{
		int m_nID;
	}
	
	public GameNativeMsgProcessor()
	{
		m_vMessages = new ArrayList<Message>();
		m_mutex     = new ReentrantLock();
	}
	
	public void pushMessage(int message_id)
	{
        try
        {
            m_mutex.lock();
            try
            {
                Message msg = new Message();
                msg.m_nID = message_id;
                m_vMessages.add(msg);
            } finally {
                m_mutex.unlock();
            }
        }
        catch (Exception e)
        {
            Log.e("App", "Exception: "+ Log.getStackTraceString(e));
        }
		
	}
	
	/**
	 * The lock is held across every native onMessage call, so a pushMessage from another thread
	 * blocks until the batch is delivered and cleared. Because the lock is reentrant and size() is
	 * re-read on each pass, a message pushed from inside onMessage on this same thread is
	 * delivered in the same pass, before clear().
	 */
	public void processMessages()
	{
        try
        {
            m_mutex.lock();
            try
            {
                for (int i = 0; i < m_vMessages.size(); i++) {
                    GameCoreLib.onMessage(m_vMessages.get(i).m_nID);
                }
                m_vMessages.clear();
            } finally {
                m_mutex.unlock();
            }
        }
        catch (Exception e)
        {
            Log.e("App", "Exception: "+ Log.getStackTraceString(e));
        }
		
	}
	
}

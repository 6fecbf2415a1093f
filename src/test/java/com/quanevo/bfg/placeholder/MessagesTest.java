/*
 * Message tests check that GameNativeMsgProcessor queues messages and hands each one to the
 * engine's onMessage exactly once, in order, on a later processing pass.
 */
package com.quanevo.bfg.placeholder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends GameHarness
{
	@Test
	public void backKeySendsBackPressedOnTheNextFrameOnce() throws Exception
	{
		startGame();
		drawFrames(1);
		activity.onBackPressed();
		// The back key only queues EMsgBackPressed; nothing reaches the engine until a frame
		// processes the queue.
		assertEquals(Collections.emptyList(), engineCalls("onMessage"));
		drawFrames(2);
		assertEquals(Collections.singletonList("onMessage(1001)"), engineCalls("onMessage"));
	}

	@Test
	public void messagesKeepTheirOrderAndAreDeliveredOnce()
	{
		GameNativeMsgProcessor messages = new GameNativeMsgProcessor();
		messages.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
		messages.pushMessage(GameNativeMsgProcessor.EMsgBackPressed);
		messages.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
		messages.processMessages();
		// The second pass finds the queue drained, so each of the three messages is recorded once.
		messages.processMessages();
		assertEquals(Arrays.asList("onMessage(1000)", "onMessage(1001)", "onMessage(1000)"), engineCalls("onMessage"));
	}
}

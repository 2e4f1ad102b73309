/*
 * On each timer tick, builds a plain packet and sends it through the activity's RequestSender,
 * with both trailing flags false.
 */
package com.ralbezo;

import com.ralbezo.net.Payload;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestSender;

import java.util.TimerTask;

/**
 * Timer task that sends a plain packet to the server
 */
class PollTimerTask extends TimerTask {
   final RalbezoActivity activity;

   PollTimerTask(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void run() {
      Payload payloadSend = PacketFactory.createPlainPacket();
      // The sender singleton is fetched lazily and cached on the activity, so later ticks reuse it
      // instead of looking it up again.
      if (activity.requestSender == null) {
         activity.requestSender = RequestSender.getInstance();
      }
      activity.requestSender.send(payloadSend, activity, false, false);
   }
}

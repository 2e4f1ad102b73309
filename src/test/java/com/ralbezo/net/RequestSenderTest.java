package com.ralbezo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.ralbezo.callback.ResponseListener;
import com.ralbezo.prefs.PreferenceStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

   private final Application app = RuntimeEnvironment.getApplication();
   private final BlockingQueue<ServerResponse> replies = new LinkedBlockingQueue<ServerResponse>();
   private final String dd = PreferenceStore.getString(app, "dd", "r.messaging.example");
   private final ResponseListener listener = new ResponseListener() {
      @Override
      public void onResponse(ServerResponse response, String key) {
         replies.add(response);
      }
   };

   @After
   public void restoreSettings() {
      PreferenceStore.putBoolean(app, "uh", false);
      PreferenceStore.putString(app, "dd", dd);
   }

   private ServerResponse send(Payload payload) throws InterruptedException {
      RequestSender.create().onComplete(payload, listener, false, false);
      ServerResponse response = replies.poll(10, TimeUnit.SECONDS);
      assertNotNull("no reply reached the listener", response);
      return response;
   }

   @Test
   public void payloadGoesOverTheChosenTransportAndTheParsedReplyReachesTheListener() throws Exception {
      GatewayStandIn gw = GatewayStandIn.start("r=21&a=x%20y", 30180);
      try {
         PreferenceStore.putBoolean(app, "uh", false);
         PreferenceStore.putString(app, "dd", "127.0.0.1");
         Payload overSocket = PacketFactory.createDefaultPacket();
         ServerResponse response = send(overSocket);
         assertEquals(21, response.getCode());
         assertEquals("x y", response.getAccount());

         gw.reply = "r=20";
         PreferenceStore.putBoolean(app, "uh", true);
         PreferenceStore.putString(app, "dd", "127.0.0.1:30180");
         Payload overHttp = PacketFactory.createDefaultPacket();
         assertEquals(20, send(overHttp).getCode());
         assertEquals(Arrays.asList(overSocket.getSender(), overHttp.getSender()), gw.requests);
      } finally {
         gw.stop();
      }
   }

   @Test
   public void refusedConnectionIs10AndASilentGatewayIs11AfterThePayloadTimeout() throws Exception {
      PreferenceStore.putBoolean(app, "uh", false);
      assertEquals(10, send(new Payload("", "x", "127.0.0.1")).getCode());
      ServerSocket silent = new ServerSocket(GatewayStandIn.SOCKET_PORT, 50, InetAddress.getLoopbackAddress());
      try {
         Payload payload = new Payload("", "x", "127.0.0.1");
         payload.timeout = 300;
         assertEquals(11, send(payload).getCode());
      } finally {
         silent.close();
      }
   }
}

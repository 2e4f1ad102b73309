package com.ralbezo.net;

import static com.ralbezo.host.RobolectricHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralbezo.callback.ResponseListener;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

   @Rule
   public final Install install = new Install();

   private final BlockingQueue<ServerResponse> replies = new LinkedBlockingQueue<ServerResponse>();
   private final ResponseListener listener = new ResponseListener() {
      @Override
      public void onResponse(ServerResponse response, String key) {
         replies.add(response);
      }
   };

   private ServerResponse send(Payload payload) throws InterruptedException {
      RequestSender.create().send(payload, listener, false, false);
      ServerResponse response = replies.poll(10, TimeUnit.SECONDS);
      assertNotNull("no reply reached the listener", response);
      return response;
   }

   @Test
   public void payloadGoesOverTheChosenTransportAndTheParsedReplyReachesTheListener() throws Exception {
      GatewayStandIn gw = install.gateway("r=21&a=x%20y");
      Payload overSocket = PacketFactory.createDefaultPacket();
      ServerResponse response = send(overSocket);
      assertEquals(21, response.getCode());
      assertEquals("x y", response.getAccount());

      gw.reply = "r=20";
      PreferenceStore.putBoolean(app(), "uh", true);
      PreferenceStore.putString(app(), "dd", "127.0.0.1:30180");
      Payload overHttp = PacketFactory.createDefaultPacket();
      assertEquals(20, send(overHttp).getCode());
      assertEquals(Arrays.asList(overSocket.getSender(), overHttp.getSender()), gw.requests);
   }

   @Test
   public void refusedConnectionIs10AndASilentGatewayIs11AfterThePayloadTimeout() throws Exception {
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

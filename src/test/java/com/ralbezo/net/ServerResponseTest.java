package com.ralbezo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralbezo.R;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

   private static ServerResponse parse(String reply) {
      ServerResponse response = new ServerResponse();
      response.parse(reply);
      return response;
   }

   @Test
   public void replyGivesCodeParamsAndGroupedIndexedAndListObjects() {
      ServerResponse r = parse("r=20&a=Mario%20Rossi&n_cd=1&n_nm=pinco&g_cd0=7&g_nm0=uno&g_cd1=8&g_nm1=due%26tre&l_=p&l_=q");
      assertEquals(20, r.getCode());
      assertEquals("Mario Rossi", r.getAccount());
      Attributes grouped = (Attributes) r.getObjects().get("n");
      assertEquals("1", grouped.getAttribute("cd"));
      assertEquals("pinco", grouped.getAttribute("nm"));
      Attributes[] indexed = ((FormData) r.getObjects().get("g")).getEntries();
      assertEquals(2, indexed.length);
      assertEquals("7", indexed[0].getAttribute("cd"));
      assertEquals("due&tre", indexed[1].getAttribute("nm"));
      assertArrayEquals(new String[] { "p", "q" }, ((FormData) r.getObjects().get("l")).getValues());
   }

   @Test
   public void noReplyIs14AndAnUnreadableOneIs15() {
      assertEquals(14, parse("").getCode());
      assertEquals(14, parse(null).getCode());
      assertEquals(14, parse("a=1").getCode());
      assertEquals(15, parse("r=2x").getCode());
      assertEquals(15, parse("r=20&a=b=c").getCode());
      assertEquals(15, parse("r=20&junk").getCode());
      assertEquals(15, parse("r=20&g_cd0=1&g_cd2=3").getCode());
      assertEquals(RuntimeEnvironment.getApplication().getString(R.string.response_ko_no_response), parse("").getErrorMessage(null));
      assertEquals(RuntimeEnvironment.getApplication().getString(R.string.response_ko_communication_problem),
            parse("r=2x").getErrorMessage(null));
   }
}

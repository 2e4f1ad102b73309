package com.ralbezo;

import static org.junit.Assert.assertSame;

import com.ralbezo.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RalbezoApplicationTest {

   @Test
   public void startStoresTheApplicationContext() {
      Object app = RuntimeEnvironment.getApplication();
      assertSame(app, AppContext.getContext());
   }
}

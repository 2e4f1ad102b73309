package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralbezo.R;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.util.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The captcha screen with the extras SendMessageActivity.startCaptcha gives it. A typed code
 * goes to the host under a hidden preference key and comes back under the hidden command name, so
 * the replies are handed to the screen the way SendMessageActivity itself hands them ("h", "i").
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaActivityTest {

   private static byte[] png(int width, int height) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      return out.toByteArray();
   }

   private static CaptchaActivity open() {
      Intent intent = new Intent(app(), CaptchaActivity.class).putExtra("svcCaptchaLength", 5)
            .putExtra("svcSessionId", "s1").putExtra("imgByte", png(100, 40)).putExtra("svcId", 10);
      return Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
   }

   private static Bitmap shownImage(CaptchaActivity screen) {
      return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.captchaImage)).getDrawable()).getBitmap();
   }

   private static String submit(CaptchaActivity screen, String code) {
      type(screen, R.id.captchaValueField, code);
      click(screen, R.id.sendCaptchaButton);
      return dialogText(screen);
   }

   private static ServerResponse reply(String text) {
      ServerResponse response = new ServerResponse();
      response.parse(text);
      return response;
   }

   @Test
   public void scalesTheImageToTheScreenAndRejectsEmptyOrShortCodes() {
      CaptchaActivity screen = open();
      int screenWidth = screen.getResources().getDisplayMetrics().widthPixels;
      assertEquals(screenWidth, shownImage(screen).getWidth());
      assertEquals(screenWidth / 100 * 40, shownImage(screen).getHeight());

      assertEquals(screen.getString(R.string.image_screen_code_cant_be_empty), submit(screen, ""));
      assertEquals(screen.getString(R.string.image_screen_code_length_not_valid), submit(open(), "1234"));
   }

   @Test
   public void repliesToTheCodeReturnToTheComposerAndANewImageReenablesInput() throws Exception {
      CaptchaActivity rejected = open();
      rejected.onResponse(reply("r=22"), "h");
      assertTrue(rejected.isFinishing());
      assertEquals(2, shadowOf(rejected).getResultCode());
      assertEquals("r=22", shadowOf(rejected).getResultIntent().getStringExtra("respTxt"));

      CaptchaActivity accepted = open();
      accepted.onResponse(reply("r=20&s=1"), "h");
      assertEquals(1, shadowOf(accepted).getResultCode());
      assertEquals("r=20&s=1", shadowOf(accepted).getResultIntent().getStringExtra("respTxt"));

      CaptchaActivity refreshed = open();
      EditText code = refreshed.findViewById(R.id.captchaValueField);
      code.setText("abc");
      code.setEnabled(false);
      refreshed.onResponse(reply("r=25&z=s2&i=" + URLEncoder.encode(Base64Codec.encode(png(200, 30)), "UTF-8")), "i");
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(200, shownImage(refreshed).getWidth());
      assertEquals("", code.getText().toString());
      assertTrue(code.isEnabled());

      CaptchaActivity noImage = open();
      noImage.onResponse(reply("r=50"), "i");
      assertEquals(1, shadowOf(noImage).getResultCode());

      CaptchaActivity unreadable = open();
      unreadable.showProgress(unreadable.getString(R.string.send_data));
      unreadable.onResponse(reply("r=25&z=s3"), "i");
      assertEquals(unreadable.getString(R.string.err_image_not_supported), dialogText(unreadable));
      assertNull(unreadable.progressDialog);
   }
}

/*
 * Has the welcome screen open the terms of service page, choosing the Italian address when the
 * locale is Italian and the general address otherwise.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.util.Util;

class TermsClickListener implements View.OnClickListener {

    final WelcomeActivity activity;

    TermsClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        String url;
        if(Util.isItalianLocale()) {
            url = "http://www.textservice-it.example/index/terms-of-service/m/e/";
        }
        else {
            url = "http://www.textservice.example/index/terms-of-service/";
        }
        activity.openUrl(url);

    }
}

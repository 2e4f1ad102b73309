/*
 * Receives a ServerResponse together with a key string; AccessActivity implements it to handle
 * sign-in replies.
 */
package com.ralbezo.callback;

import com.ralbezo.net.ServerResponse;

public interface ResponseListener {
        public void onResponse(ServerResponse response, String key);

}

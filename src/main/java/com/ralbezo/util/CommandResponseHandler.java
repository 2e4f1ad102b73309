/*
 * Sends a text command to the server and turns the reply into calls on a ProgressListener.
 * sendCommand builds a packet and registers this object as the response callback, so onResponse
 * runs when the reply arrives. Replies are only interpreted for request type "al".
 */
package com.ralbezo.util;

import com.ralbezo.callback.ProgressListener;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;

import java.util.Hashtable;

public class CommandResponseHandler implements ResponseListener {
    private RequestListener connection;
    private ProgressListener listener;

    public CommandResponseHandler(ProgressListener listener) {
        this.listener = listener;
    }

    public void sendCommand(String command) {
        // The sender is created on first use and reused for later commands.
        if (connection == null) {
            connection = RequestSender.createSender();
        }
        Payload request = PacketFactory.createSimplePacket(command);

        connection.send(request, this, false, false);
    }

    @Override
    public void onResponse(ServerResponse response, String requestType) {
        int cmdCode = response.getCode();
        // Replies to any other request type are ignored.
        if (requestType.equals("al")) {
            switch (cmdCode) {
                case 20:
                    listener.onCodeSent();
                    break;
                case 174:
                    listener.onFinish();
                    break;
                // Code 175 passes a message on only when params hold a non-empty "m" entry; when
                // params are absent or the message is empty, it falls back to onFinish.
                case 175:
                    Hashtable params = response.getParams();
                    if (params != null) {
                        String message = (String) params.get("m");
                        if (!Util.isEmpty(message)) {
                            listener.onMessage(message);
                        } else {
                            listener.onFinish();
                        }
                    } else {
                        listener.onFinish();
                    }
                    break;
                // Any other code goes to onWarning together with the response's error message.
                default:
                    listener.onWarning(response.getErrorMessage((String[]) null));
                    break;
            }
        }
    }
}

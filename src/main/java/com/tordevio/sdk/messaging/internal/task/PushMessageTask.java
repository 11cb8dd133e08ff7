/*
 * Chooses how a locally changed message is pushed: a reply or sent message with no server id is
 * posted as new through SendMessageTask, and every other message goes to UpdateMessageTask, which
 * pushes its changed dates.
 */
package com.tordevio.sdk.messaging.internal.task;

import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.MessagingAPIClient;

public abstract class PushMessageTask extends SynchronousTask {

    abstract boolean wasSuccessful();

    public static PushMessageTask createTask(MessagingAPIClient client, MessageDatabase database, Message message) {
        if (message.getServerId() == null && (message.isReply() || message.isSent())) {
            return new SendMessageTask(client, database, message);
        } else {
            return new UpdateMessageTask(client, database, message);
        }
    }

}

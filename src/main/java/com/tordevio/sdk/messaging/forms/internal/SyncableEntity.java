/*
 * Declares what a synced entity exposes: a UUID, a hash, a map of changes (full or partial), and
 * relationship completion through a session.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.messaging.forms.DaoSession;

import java.util.Map;

public interface SyncableEntity {
    String getUuid();

    String getHash();

    Map<String, Object> computeChanges(boolean full);

    void completeRelationships(DaoSession session);
}

package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.messaging.forms.DaoSession;

/**
 * An entity as the sync server sends it. Gson fills an implementation's public fields from the
 * entity's properties; it then builds a new row or updates a stored one.
 */
public interface EntitySerializer<T> {
    void update(T entity);

    T create(DaoSession session);
}

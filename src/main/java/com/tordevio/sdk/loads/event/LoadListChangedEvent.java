package com.tordevio.sdk.loads.event;

/**
 * The stored load list was replaced by a sync; loaders should read it again.
 */
public class LoadListChangedEvent {
}

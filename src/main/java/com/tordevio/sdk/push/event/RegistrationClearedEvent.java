/*
 * Field-less type whose instances carry no data beyond their class.
 */
package com.tordevio.sdk.push.event;

public class RegistrationClearedEvent {

}

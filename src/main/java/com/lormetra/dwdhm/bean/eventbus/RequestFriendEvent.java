/*
 * Field-less marker event; subscribers react to its type alone.
 */
package com.lormetra.dwdhm.bean.eventbus;

public class RequestFriendEvent {
}

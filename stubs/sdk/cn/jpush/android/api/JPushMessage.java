/* Stand-in for the JPush client's JPushMessage. */
package cn.jpush.android.api;

public class JPushMessage {
}

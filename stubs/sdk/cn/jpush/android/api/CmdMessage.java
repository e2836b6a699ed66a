/* Stand-in for the JPush client's CmdMessage. */
package cn.jpush.android.api;

public class CmdMessage {
}

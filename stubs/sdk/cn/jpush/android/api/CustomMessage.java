/* Stand-in for the JPush client's CustomMessage (push service, not rebuilt): a custom message as received. */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String title;
    public String extra;
}

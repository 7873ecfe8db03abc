// Stand-in for the SMS SDK's EventHandler: told the result of each code request and check.
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}

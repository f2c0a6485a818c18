// Not a stand-in itself: what a test chose beforehand for the user of a stand-in SDK's app (QQ,
// WeChat, Weibo, Alipay) to do at the next sign-in or payment; each choice is used once.
package standin;

public class Next {

	public static final Object ERROR = new Object();

	private Object mNext = null;

	/** An id (String), ERROR, or Boolean.TRUE for a payment that is paid. */
	public synchronized void set(Object next) {
		mNext = next;
	}

	/** The choice, used up; null when nothing was chosen. */
	public synchronized Object take() {
		Object next = mNext;
		mNext = null;
		return next;
	}
}

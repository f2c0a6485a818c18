/*
 * Checked network error with a status code string and a message; GetJson.request fills both from a
 * non-200 reply.
 */
package whisper.exception;

/**
 * 网络接口异常，statusCode 为服务器返回的状态码，未知时为 "-1"
 */
public class NetAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the (statusCode, errorMSG) constructor replaces this default.
	 */
	private String statusCode = "-1";
	private String errorMSG;

	public NetAPIException() {
		super();
	}

	public NetAPIException(String msg) {
		super(msg);
		// getErrorMSG returns this copy; the no-argument constructor leaves it null.
		this.errorMSG = msg;
	}

	public NetAPIException(String statusCode, String errorMSG) {
		super(errorMSG);
		this.statusCode = statusCode;
		this.errorMSG = errorMSG;
	}

	public NetAPIException(String msg, Throwable cause) {
		super(msg, cause);
		this.errorMSG = msg;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getErrorMSG() {
		return errorMSG;
	}
}

/*
 * Checked exception carrying only a message, thrown by ImageUtil.initImagePath(sdPath, romPath).
 */
package whisper.exception;

/**
 * 图片存放目录无法创建或不可用
 */
public class ImagePathException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImagePathException(String msg) {
		super(msg);
	}
}

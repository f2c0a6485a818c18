/*
 * Callback through which a task hands its result object back to its caller.
 */
package whisper.task;

public interface NetWork_Interface
{
	public void CallBack(Object rs);
}

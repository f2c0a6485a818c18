/*
 * A public-field pair of a numeric index and a name string.
 */
package whisper.entity;

public class RobotInfo
{
	public int m_sIdx;
	public String m_sName;
}

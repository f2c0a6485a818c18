/*
 * Pairs one ranking type code with its list of displayed users.
 */
package whisper.entity;

import java.util.List;

public class RankInfo
{
	public int rank_type;
	public List<UserDisplayInfo> list;
}

/*
 * Holds one interaction record: the other user's name, avatar, sex, level and province, a type and
 * friend code, an exchanged item and its count, free text and a creation time. Its only
 * constructor takes all fifteen values by position, so callers must keep the argument order.
 * Setters allow later changes, and nIdx is also public.
 */
package whisper.entity;

public class InteractionEntity {
	
	/**
	 * Adjacent parameters often share a type, such as nIdx and oldidx or type, friend and itemidx,
	 * so swapped arguments still compile. The field initialisers below run before this body and
	 * are then overwritten.
	 */
	public InteractionEntity(int UserIdx,
			int nIdx,
			//类型idx
			int oldidx,
			//姓名
			String szName,
			//头像
			String szUrl,
			//性别
			int sex,
			//等级
			int level,
			//省份
			String province,
			//类型
			int type,
			//0普通  1 asV   2 为好友
			int friend,
			//来自
			String fromname,
			//兑换物品idx
			int itemidx,
			//兑换物品数量
			int itemnum,
			String content,
			long created_at
			){
		this.UserIdx = UserIdx	;
		this.nIdx = nIdx			;
		this.oldidx = oldidx		;
		this.szName = szName		;
		this.szUrl = szUrl		;
		this.sex = sex			;
		this.level = level		;
		this.province = province	;
		this.type = type			;
		this.friend = friend		;
		this.fromname = fromname	;
		this.itemidx = itemidx	;
		this.itemnum = itemnum	;
		this.content = content	;
		this.created_at = created_at	;
		
	}

	private int UserIdx;
	public int nIdx = 0;
	
	private int oldidx = 0;
	private String szName = "";
	private String szUrl = "";
	private int sex = 0;
	//等级
	private int level;
	private String province = "";
	private long created_at = 0;
	private int type = 0;
	private int friend = 0;
	/**
	 * fromname, itemidx, itemnum and content have no initialiser, but the constructor sets every
	 * field, so they hold the caller's values.
	 */
	private String fromname ;
	private int itemidx;
	private int itemnum;
	private String content;
	public int getUserIdx() {
		return UserIdx;
	}
	/**
	 * The parameter is lower-case userIdx, so the bare assignment targets the field UserIdx.
	 */
	public void setUserIdx(int userIdx) {
		UserIdx = userIdx;
	}
	public String getFromname() {
		return fromname;
	}
	public void setFromname(String fromname) {
		this.fromname = fromname;
	}
	public int getItemidx() {
		return itemidx;
	}
	public void setItemidx(int itemidx) {
		this.itemidx = itemidx;
	}
	public int getItemnum() {
		return itemnum;
	}
	public void setItemnum(int itemnum) {
		this.itemnum = itemnum;
	}
	public int getFriend() {
		return friend;
	}
	public void setFriend(int friend) {
		this.friend = friend;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getOldidx() {
		return oldidx;
	}
	public void setOldidx(int oldidx) {
		this.oldidx = oldidx;
	}
	public long getCreated_at() {
		return created_at;
	}
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public int getnIdx() {
		return nIdx;
	}
	public void setnIdx(int nIdx) {
		this.nIdx = nIdx;
	}
	public String getSzName() {
		return szName;
	}
	public void setSzName(String szName) {
		this.szName = szName;
	}
	public String getSzUrl() {
		return szUrl;
	}
	public void setSzUrl(String szUrl) {
		this.szUrl = szUrl;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Prints all fifteen fields under the 互动实体 label, with created_at as its raw number.
	 */
	@Override
	public String toString() {
		return "互动实体{ UserIdx:" + UserIdx + ", nIdx:" + nIdx + ", oldidx:" + oldidx
				+ ", szName:" + szName + ", szUrl:" + szUrl + ", sex:" + sex
				+ ", level:" + level + ", province:" + province
				+ ", created_at:" + created_at + ", type:" + type
				+ ", friend:" + friend + ", fromname:" + fromname
				+ ", itemidx:" + itemidx + ", itemnum:" + itemnum
				+ ", content:" + content +" }";
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
}

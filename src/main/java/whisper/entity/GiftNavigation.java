/*
 * Pairs a navigation type number with its display name, both private behind a getter and setter.
 */
package whisper.entity;

/**刺绣的款式实体**/
public class GiftNavigation {
	
	private int sNavType;
	private String sNavName ;
	public String getsNavName() {
		return sNavName;
	}
	public void setsNavName(String sNavName) {
		this.sNavName = sNavName;
	}
	public int getsNavType() {
		return sNavType;
	}
	public void setsNavType(int sNavType) {
		this.sNavType = sNavType;
	}

}

/*
 * Records which of five outside accounts (QQ, Sina Weibo, WeChat, ZalveRen and mobile) a user has
 * bound, as boxed Boolean flags that start false. getBindState reports whether at least one of
 * them is set.
 */
package whisper.entity;

public class UserBindInfo {

	public Boolean  hasBindQQ			= false;
	public Boolean  hasBindSinaWeiBo	= false;
	public Boolean  hasBindWeChat		= false;
	public Boolean	hasBindZalveRen		= false;
	public Boolean	hasBindMobile		= false;

	/**
	 * Assigns the same false values the field initializers already gave.
	 */
	public UserBindInfo(){
		hasBindQQ			= false;
		hasBindSinaWeiBo	= false;
		hasBindWeChat		= false;
		hasBindZalveRen		= false;
		hasBindMobile		= false;
	}

	public Boolean getHasBindQQ(){
		return hasBindQQ;
	}
	public void setHasBindQQ(Boolean bind){
		this.hasBindQQ = bind;
	}

	public Boolean getHasBindSinaWeiBo(){
		return hasBindSinaWeiBo;
	}
	public void setHasBindSinaWeiBo (Boolean bind){
		this.hasBindSinaWeiBo = bind;
	}

	public Boolean getHasBindWeChat(){
		return hasBindWeChat;
	}
	public void setHasBindWeChat (Boolean bind){
		this.hasBindWeChat = bind;
	}

	public Boolean getHasBindZalveRen(){
		return hasBindZalveRen;
	}
	public void setHasBindZalveRen (Boolean bind){
		this.hasBindZalveRen = bind;
	}

	public Boolean getHasBindMobile(){
		return hasBindMobile;
	}
	public void setHasBindMobile (Boolean bind){
		this.hasBindMobile = bind;
	}

	@Override
	public String toString() {
		return "UserBindInfO [hasBindQQ=" + hasBindQQ
				+ ", hasBindSinaWeiBO=" + hasBindSinaWeiBo
				+ ", hasBindWeChat=" + hasBindWeChat
				+ ", hasBindZalveRen=" + hasBindZalveRen
				+ ", hasBindMobile=" + hasBindMobile
				+ "]";
	}

	public Boolean getBindState( ){
		// Each == true unboxes the Boolean, so a flag set to null through its setter throws
		// NullPointerException here. For example, with only hasBindMobile true, the last test
		// passes and the method returns true.
		if(this.hasBindQQ  == true  ||
			this.hasBindSinaWeiBo  == true ||
			this.hasBindWeChat  == true ||
			this.hasBindZalveRen  == true ||
			this.hasBindMobile  == true  ){

			return true;
		}

		return false;
	}
}

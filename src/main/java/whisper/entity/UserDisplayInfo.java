/*
 * Serializable display summary of a user, holding an id, nickname, gender, avatar URL and a count,
 * filled from a JSON object.
 */
package whisper.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.exception.NetAPIException;

public class UserDisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

    public int    uid        = 0;
    public String nick_name  = "";
    public int    gender     = 1;
    public String  headUrl   = "";
    public int   num         = 0;

    public UserDisplayInfo(){ 
    }

    /**
     * "gender" is optional and keeps its default 1. The other keys are read in order, and a
     * JSONException is only printed, so construction still succeeds. For example, if "faceUrl" is
     * missing, uid, nick_name and gender are set, while headUrl stays "" and num stays 0.
     */
    public UserDisplayInfo(JSONObject json) throws  NetAPIException {

		try {
			this.uid		= json.getInt("idx");
			this.nick_name 	= json.getString("nickname");
			if (json.has("gender") && !json.isNull("gender")) {
				this.gender	    = json.getInt("gender");
			}
			this.headUrl 	= json.getString("faceUrl");
			this.num        = json.getInt("value");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
    
    @Override
	public String toString() {
		return "UserDisplayInfo=>uid:" + uid + ", nick_name:" + nick_name
				+ ", gender:" + gender + ", headUrl:" + headUrl + ", num:"
				+ num ;
	}

}

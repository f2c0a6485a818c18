/*
 * Holds per-user chat settings as public boolean switches, each on by default until code sets it
 * false.
 */
package whisper.entity;

public class Attribute {
    /**视频聊天*/
    public boolean roomVideo = true;
    /**语音聊天*/
    public boolean roomVoice = true;
    /**接受消息*/
    public boolean receiveMsg = true;
    /**消息声音*/
    public boolean msgSound = true;
    /**消息震动*/
    public boolean msgShake = true;
    /**清空缓存*/
    public boolean clearCache = true;
    /**清空信息*/
    public boolean clearMsg = true;
}

/*
 * Describes one emoticon by hot key, type, name and file path in public fields.
 */
package whisper.entity;

/**
 * 表情实体
 * 
 */
public class Face {
	public String sHotKey;
	public int nType;
	public String sName;
	public String sFilePath;
}

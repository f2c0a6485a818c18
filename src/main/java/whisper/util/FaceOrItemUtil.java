/*
 * Replaces emoticon codes such as /[MRF_12 in chat text with img tags carrying raw resource ids.
 * The lookup uses a hot-key map that parseFace fills lazily from the faceconfig_mr raw XML. Each
 * code is looked up as found, then lower-cased, then upper-cased. If no R.raw field matches the
 * face's file name, the code becomes the face name in brackets. parseFace also fills AppStatus's
 * path map, resource-id map and face list, then sorts the list.
 */
package whisper.util;

import android.content.Context;

import com.zalveren.hz.meme.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import whisper.application.AppStatus;
import whisper.entity.Face;

/**
 * 表情道具相关工具类
 */
public class FaceOrItemUtil {
	/**
	 * 根据表情code替换成相应的表情[mr_0]，->地址
	 */
	public static String replaceFace(Context sContext, String sContent) {
		// parseFace
		if (AppStatus.faceHotKeyMap.isEmpty()) {
			// Parsing runs again on every call while the hot-key map stays empty.
			parseFace(sContext);
		}
		String content = sContent;
		// The match is "/[MRF_" plus digits; a following "]" is not part of it.
		Pattern p = Pattern.compile("(\\/\\[MRF_\\d+)");
		Matcher m = p.matcher(sContent);
		String faceHk = "";
		while (m.find()) {
			faceHk = m.group(1);
			if (faceHk.substring(0, 6).equalsIgnoreCase("/[MRF_")) {
				// 根据表情code(hotkey)找到对象的 表情对象
				try{
					// 替换失败时，使用表情名替换code
					String sFaceHK = faceHk;
					// Quoting stops "[" in the code being read as a regex class, and a code followed
					// by a digit is part of a longer code and is left alone.
					Pattern code = Pattern.compile(Pattern.quote(faceHk) + "(?!\\d)");
					// The exact code is tried first.
					Face face = AppStatus.faceHotKeyMap.get(sFaceHK);// 普通code
					if (face != null) {
						String fileName = face.sFilePath;
						// Example: path "01.png" becomes "face01.png", then "face01" after the
						// strip below. A path shorter than four characters throws and is handled
						// by the outer catch.
						if (!fileName.substring(0, 4).equals("face")) {
							fileName = "face" + fileName;
						}
						if (fileName.contains(".png")) {
							fileName = fileName.substring(0, fileName.length() - 4);
						}
						String faceName = face.sName;
						// 替换
						try {
							Field field;
							// getField throws when no raw resource has that name, which leads to
							// the bracketed-name replacement. The static field's value is the
							// resource id.
							if ((field = R.raw.class.getField(fileName)) != null) {
								// Every occurrence is replaced at once.
								content = code.matcher(content).replaceAll("<img src='" + field.get(sContext) + "'/>");
							}
						} catch (Exception e) {
							content = code.matcher(content).replaceAll("[" + faceName + "]");
						}
						// m scans the original sContent, so a repeated code is matched again even
						// though content has already been replaced.
						continue;
					}
					// 找不到，转化成小写，再次查找 hotkey
					sFaceHK = sFaceHK.toLowerCase();
					face = AppStatus.faceHotKeyMap.get(sFaceHK);
					if (face != null) {
						String fileName = face.sFilePath;
						if (!fileName.substring(0, 4).equals("face")) {
							fileName = "face" + fileName;
						}
						if (fileName.contains(".png")) {
							fileName = fileName.substring(0, fileName.length() - 4);
						}
						String faceName = face.sName;
						// 替换
						try {
							Field field;
							if ((field = R.raw.class.getField(fileName)) != null) {
								content = code.matcher(content).replaceAll("<img src='" + field.get(sContext) + "'/>");
							}
						} catch (Exception e) {
							content = code.matcher(content).replaceAll("[" + faceName + "]");
						}
						continue;
					}

					// 找不到，转化成大写，再次查找 hotkey
					sFaceHK = sFaceHK.toUpperCase();
					face = AppStatus.faceHotKeyMap.get(sFaceHK);
					if (face != null) {
						String fileName = face.sFilePath;
						if (!fileName.substring(0, 4).equals("face")) {
							fileName = "face" + fileName;
						}
						if (fileName.contains(".png")) {
							fileName = fileName.substring(0, fileName.length() - 4);
						}
						String faceName = face.sName;
						// 替换
						try {
							Field field;
							if ((field = R.raw.class.getField(fileName)) != null) {
								content = code.matcher(content).replaceAll("<img src='" + field.get(sContext) + "'/>");
							}
						} catch (Exception e) {
							content = code.matcher(content).replaceAll("[" + faceName + "]");
						}
						continue;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// 最终返回
		return content;
	}

	/**
	 * 解析并存储表情
	 */
	static void parseFace(Context sContext) {
		MyXml FaceXml = new MyXml();
		// The face table is decoded as GB2312.
		FaceXml.loadIS(sContext.getResources().openRawResource(R.raw.faceconfig_mr), "GB2312");
		FaceXml.SelectNodeToList("FC");
		// facesMap is recreated on each call, while the other maps and the list are added to.
		AppStatus.facesMap = new HashMap<Integer, String>();
		// 读取一个节点
		while (FaceXml.QueryNode(false) != null) {
			try {
				Face face = new Face();
				face.sHotKey = FaceXml.GetValueByName("HK");
				face.sFilePath = FaceXml.GetValueByName("FP");
				face.sName = FaceXml.GetValueByName("FN");
				AppStatus.faceHotKeyMap.put(face.sHotKey, face);
				AppStatus.facePathMap.put(face.sFilePath, face);
				// The id comes from the file path minus its last four characters. getIdentifier
				// returns 0 when no resource matches, so unmatched faces share key 0.
				int id = sContext.getResources().getIdentifier(	face.sFilePath.substring(0, face.sFilePath.length() - 4), "raw", sContext.getPackageName());
				AppStatus.facesMap.put(id, face.sHotKey);
				// 存储
				AppStatus.faceList.add(face);
			} catch (Exception e) {
				// A bad node is skipped and parsing continues.
				e.printStackTrace();
			}
		}
		// 排序
		Utility.compareFaceList(AppStatus.faceList);
	}
}

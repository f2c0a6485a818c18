/*
 * Static string helpers for chat input: they strip the markup Html.toHtml adds, turn its numeric
 * character references back into text, and count substring occurrences.
 */
package whisper.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天输入的字符串处理
 */
public class StringFunction {

	/**
	 * 去掉Html.toHtml生成的段落等标签，只保留表情&lt;img&gt;和换行&lt;br&gt;
	 * 如 &lt;p dir="ltr"&gt;你好&lt;img src="123"&gt;&lt;/p&gt;\n -> 你好&lt;img src="123"&gt;
	 */
	public static String FilterHtml(String str) {
		String result = str.replaceAll("</p>", "<br>");
		// Removes every tag except img and br; the \b makes tags whose names only start with img
		// or br, such as image, get removed too.
		result = result.replaceAll("<(?!img\\b|br\\b)[^>]*>", "");
		result = result.replaceAll("[\\r\\n]", "");
		// Drops trailing breaks, including the one the last closing p left, so <p>a</p> ends as
		// just a.
		return result.replaceAll("(<br>)+$", "");
	}

	/**
	 * 把Html.toHtml转义的字符(&amp;#20320;)还原成文字，以便按GBK发送
	 */
	public static String UnicodeToGBK2(String str) {
		Matcher m = Pattern.compile("&#(\\d+);").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Character.toChars yields a surrogate pair for code points above 0xFFFF;
			// quoteReplacement keeps a $ or backslash in the text from being read as a group
			// reference.
			String c = new String(Character.toChars(Integer.parseInt(m.group(1))));
			m.appendReplacement(sb, Matcher.quoteReplacement(c));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 统计子串出现的次数
	 */
	public static int CountSubString(String str, String sub) {
		int count = 0;
		int index = str.indexOf(sub);
		while (index != -1) {
			count++;
			// The search resumes after the whole match, so overlaps are not counted: aa in aaaa
			// counts 2, not 3.
			index = str.indexOf(sub, index + sub.length());
		}
		return count;
	}
}

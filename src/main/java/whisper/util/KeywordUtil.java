/*
 * Builds a SpannableString from text and adds one color span per keyword match.
 */
package whisper.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 关键字高亮
 */
public class KeywordUtil {

	/**
	 * 把text中的每个keyword标成color色
	 */
	public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
		SpannableString s = new SpannableString(text);
		// Pattern.quote makes the keyword match literally, so characters such as . or ( are not
		// read as regex syntax.
		Matcher m = Pattern.compile(Pattern.quote(keyword)).matcher(s);
		while (m.find()) {
			s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
}

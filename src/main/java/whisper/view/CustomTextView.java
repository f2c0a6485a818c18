/*
 * Makes TextView text that starts an Intent when tapped, using ChatMsgClickableSpan. The list
 * variant joins the non-empty strings, each followed by a space, and marks the pieces that have an
 * intent as red clickable spans. The single variant makes the whole text one span through
 * getClickableSpan. Both install LinkMovementMethod, which routes taps to the spans.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

import java.util.List;

public class CustomTextView {

    /**
     * 设置多个可点击文本的TextView
     *
     * @param textList   文本内容的集合
     * @param intentList 文本点击响应的意图集合
     */
    public static void setClickableTextView(Context context, TextView textView, List<String> textList, List<Intent> intentList) {
        // Null lists leave the view untouched; intentList is read at the same index as textList,
        // so it must be at least as long, and empty texts are skipped together with their intents.
        if (textList == null || intentList == null)
            return;

        // 因为是多个文本，所以使用StringBuilder为好
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0, size = textList.size(); i < size; i++) {
            if (!TextUtils.isEmpty(textList.get(i))) {
                ssb.append(textList.get(i));

                if (intentList.get(i) != null) { // 点击意图不为空才添加ClickableSpan，否则就只显示文本
                    // The span covers just the text appended above: after "ab " the builder holds
                    // 3 characters, so appending "cde" gives 6 and the span runs from 3 to 6.
                    int currentTextLength = ssb.length();
                    int prevTextLength = textList.get(i).length();
                    ChatMsgClickableSpan span = new ChatMsgClickableSpan(context,intentList.get(i));
                    span.setColor(context.getResources().getColor(R.color.red));
                    ssb.setSpan(span, currentTextLength - prevTextLength, currentTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A separator space follows every non-empty text, including the last, and always
                // lies outside any span.
                ssb.append(" ");
            }
        }

        textView.setText(ssb);
        // 使点击事件生效
        textView.setFocusable(true);
        // Without this movement method, taps on the spans would not reach their click handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 单个设置
     *
     * @param text   显示文本内容
     * @param intent 设置点击响应的intent
     */
    public static void setClickableTextView(Context context, TextView textView, String text, Intent intent) {
        // The whole text becomes one span with no colour set here, unlike in the list variant.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // 整段文本可点击
        ssb.setSpan(getClickableSpan(context, intent), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
        // 使文本能被点击生效
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 获得带点击意图的ChatMsgClickableSpan
     *
     * @return ChatMsgClickableSpan
     */
    public static ChatMsgClickableSpan getClickableSpan(Context context, Intent intent) {
        return new ChatMsgClickableSpan(context, intent);
    }
}

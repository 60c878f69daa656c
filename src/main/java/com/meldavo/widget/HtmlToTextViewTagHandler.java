package com.meldavo.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.TagHandler for the list tags Html does not render itself: &lt;ul&gt; items get a bullet,
 * &lt;ol&gt; items a running number, each item on its own line and nested lists indented.
 */
public class HtmlToTextViewTagHandler implements Html.TagHandler {

    /** One entry per open list: 0 for a bulleted list, otherwise the next item number. */
    private final Deque<Integer> lists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ol") ? 1 : 0);
            } else if (!lists.isEmpty()) {
                // A closing list tag with no open list is ignored.
                lists.pop();
            }
            startNewLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                startNewLine(output);
                // Each list beyond the first adds one tab: top-level items get none, and a list
                // nested twice gets two.
                for (int i = 1; i < lists.size(); i++) {
                    output.append("\t");
                }
                // An li outside any list gets a bullet.
                Integer number = lists.isEmpty() ? 0 : lists.peek();
                if (number > 0) {
                    output.append(String.valueOf(number)).append(". ");
                    // The head count is replaced by pop and push, so items read 1. 2. 3.
                    lists.pop();
                    lists.push(number + 1);
                } else {
                    output.append("\u2022 ");
                }
            } else {
                startNewLine(output);
            }
        }
    }

    private static void startNewLine(Editable output) {
        // A newline is added only when the text does not already end with one and is not empty, so
        // nested tags never leave blank lines.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}

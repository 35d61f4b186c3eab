/*
 * An AutoCompleteTextView that rebuilds its drop-down after every text change. suggest splits the
 * text at its first "@" and joins the name with each known mail domain that begins with the typed
 * domain part. A threshold of one character lets suggestions appear as soon as there is any text.
 */
package psdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Email auto-complete: once the user types "@", the common mail domains that match what follows
 * are offered, e.g. "ab@q" offers "ab@qq.com".
 */
public class EAC extends AutoCompleteTextView {
    private static final String[] DOMAINS = {
            "qq.com", "163.com", "126.com", "sina.com", "sohu.com", "yahoo.com", "gmail.com",
            "hotmail.com", "outlook.com", "139.com", "foxmail.com"
    };

    public EAC(Context context) {
        super(context);
        init();
    }

    public EAC(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EAC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new adapter is set on every change, replacing the previous suggestions with
                // those for the current text.
                List<String> suggestions = suggest(s.toString());
                setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, suggestions));
            }
        });
    }

    /** The addresses to offer for the typed text: none before "@" is typed. */
    static List<String> suggest(String text) {
        List<String> result = new ArrayList<>();
        int at = text.indexOf('@');
        // at <= 0 also turns away text that starts with "@", since there is no name to complete.
        // Only the first "@" counts, so any later "@" stays in typedDomain.
        if (at <= 0) {
            return result;
        }
        String name = text.substring(0, at);
        String typedDomain = text.substring(at + 1);
        for (String domain : DOMAINS) {
            // Once the whole domain has been typed it is no longer offered. An empty domain part,
            // as in "ab@", matches every domain, so all of them are offered.
            if (domain.startsWith(typedDomain) && !domain.equals(typedDomain)) {
                result.add(name + "@" + domain);
            }
        }
        return result;
    }
}

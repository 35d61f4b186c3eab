package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The "problems receiving the code?" list of the verify pages: one row per problem, a tap on a
 * row goes to the listener set by the page.
 */
public class ProblemsDialog extends Dialog {
    private final ListView listView;

    public ProblemsDialog(Activity activity) {
        super(activity);
        listView = new ListView(activity);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    public void setProblems(String[] problems) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, problems));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}

/*
 * Full-screen popup for choosing a gender. The constructor inflates its layout at MATCH_PARENT
 * width and height (the -1 values), turns off outside touches and looks up the two radio buttons
 * and the cancel and OK views. Callers reach these views through the getters and attach their own
 * listeners. A click on the root layout dismisses the popup.
 */
package com.iqiyi.avatar;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.iqiyi.passport.res.R;

public class GenderPopupWindow extends PopupWindow
{
    /**
     * Cached from getContentView right after the superclass constructor runs, so initViews can
     * search it.
     */
    private View contentView;
    private RadioButton girlRadio;
    private RadioButton boyRadio;
    private TextView cancelView;
    private TextView okView;

    RadioButton getGirlRadio()
    {
        return this.girlRadio;
    }

    RadioButton getBoyRadio()
    {
        return this.boyRadio;
    }

    public TextView getCancelView()
    {
        return this.cancelView;
    }

    public TextView getOkView()
    {
        return this.okView;
    }

    public GenderPopupWindow(Activity activity)
    {
        super(activity.getLayoutInflater().inflate(R.layout.psdk_sex_modify_popup_menu, null), -1, -1);
        this.contentView = this.getContentView();
        this.setOutsideTouchable(false);
        this.initViews();
    }

    private void initViews()
    {
        this.girlRadio = this.contentView.findViewById(R.id.girl);
        this.boyRadio = this.contentView.findViewById(R.id.boy);
        this.cancelView = this.contentView.findViewById(R.id.tv_cancel);
        this.okView = this.contentView.findViewById(R.id.tv_sexy_ok);
        // With outside touches turned off, clicks on the root layout are how the popup is
        // dismissed without cancel or OK.
        this.contentView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GenderPopupWindow.this.dismiss();
            }
        });
    }
}

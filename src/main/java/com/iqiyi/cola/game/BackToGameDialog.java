/*
 * Shows a full-screen dialog that tells the player they can return to a named game, and offers two
 * choices: close the dialog or finish the host activity. The game name travels through the
 * fragment arguments set in newInstance. It is read in onCreateView and inserted into the tip text
 * in onViewCreated, so the dialog has to be created through newInstance.
 */
package com.iqiyi.cola.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.cola.R;
import com.iqiyi.dialog.BaseDialogFragment;

public class BackToGameDialog extends BaseDialogFragment implements View.OnClickListener{

    private String gameName;
    private TextView tipText;
    private Button goingButton;
    private Button backLostButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the no-title flag together with the app's white dialog theme before the view is
        // built, because setStyle only takes effect when called before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.Group_Result_Dialog_White_NoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_back_tip, null);
        // Reads the name stored under "name" by newInstance; without those arguments
        // getArguments() returns null.
        gameName = getArguments().getString("name");
        goingButton = view.findViewById(R.id.going);
        backLostButton = view.findViewById(R.id.back_lost);
        tipText = view.findViewById(R.id.back);
        goingButton.setOnClickListener(this);
        backLostButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so tipText and gameName are already set; the name fills the
        // format placeholder of back_to_game, and a null name would render as the text "null".
        tipText.setText(String.format(getString(R.string.back_to_game), gameName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.going:
                dismiss();
                break;
            case R.id.back_lost:
                // The fragment may already be detached, in which case getActivity() is null and
                // nothing is finished.
                if(getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }

    }

    /**
     * Makes the window fill the screen in both directions and centres it.
     */
    @Override
    protected void onConfigWindow(WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public static BackToGameDialog newInstance(String gameName){
        BackToGameDialog dialog = new BackToGameDialog();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView.
        bundle.putString("name", gameName);
        dialog.setArguments(bundle);
        return dialog;
    }
}

/*
 * Hosts a multi-page edit-info flow in one container. onCreate shows the nickname-and-icon page
 * first, switchFragment swaps pages and records the one shown, and onKeyDown uses that record to
 * send back presses to the page's exit dialog.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.iqiyi.avatar.NicknameIconFragment;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;

/**
 * 多页的编辑信息页面
 */
public class MultiEditInfoActivity extends AnimatableBaseActivity {

    /**
     * Set by switchFragment to the fragment it last committed; onKeyDown reads it to decide how
     * back is handled.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.Layout.psdk_fragments);

        // Passed false, so no back-stack entry exists beneath the first page.
        switchFragment(new NicknameIconFragment(), "MultiEditInfoNameIconUI", false);
    }

    public void switchFragment(Fragment fragment, String tag, boolean isAddBackStack)
    {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(AccountResources.Id.container, fragment, tag);
        if (isAddBackStack)
        {
            fragmentManager.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when the activity state is already saved, but the
        // change may then be lost on restore.
        fragmentManager.commitAllowingStateLoss();

        mCurrentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back on the nickname-and-icon page is consumed and opens that page's exit dialog instead
        // of leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mCurrentFragment instanceof NicknameIconFragment))
        {
            NicknameIconFragment NicknameIconFragment = (NicknameIconFragment) mCurrentFragment;
            NicknameIconFragment.showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

package com.iqiyi.avatar;

/**
 * What the profile editors (AvatarEditor, AvatarPicker, AvatarUploadHelper, NicknameInputHelper)
 * report to the page or dialog that shows them. Each step has a no-op default, so a page only
 * overrides the steps it shows.
 */
public interface EditInfoCallback {
    /** An avatar upload started. */
    default void showLoading() {
    }

    /** The upload ended, or the pick was cancelled. */
    default void hideLoading() {
    }

    /** A picture was chosen and saved to this local path. */
    default void onAvatarSelected(String localPath) {
    }

    /** The avatar was uploaded; the server's url of the new avatar. */
    default void onAvatarUploaded(String url) {
    }

    /** The avatar url shown for the account changed. */
    default void onAvatarUrlChanged(String url) {
    }

    /** The user cancelled the picture choice. */
    default void onCancel() {
    }

    /** The profile step was saved; the page moves on to the next step. */
    default void navigateAfterSave() {
    }

    /** The nickname being typed changed. */
    default void onNicknameChanged(String nickname) {
    }
}

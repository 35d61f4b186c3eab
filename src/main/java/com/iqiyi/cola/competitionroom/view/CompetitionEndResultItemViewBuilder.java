/*
 * Declares the chainable with* setters that an end-result rank model exposes.
 * CompetitionEndResultItemView implements each one by forwarding to its own setter, so values set
 * through this interface still pass Epoxy's mutation check, and each method returns the builder
 * for chaining.
 */
package com.iqiyi.cola.competitionroom.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface CompetitionEndResultItemViewBuilder {
    CompetitionEndResultItemViewBuilder withIdText(CharSequence idText);

    CompetitionEndResultItemViewBuilder withTitle(String title);

    CompetitionEndResultItemViewBuilder withAvatar(String avatar);

    CompetitionEndResultItemViewBuilder withNickname(String nickname);

    CompetitionEndResultItemViewBuilder withForce(String force);

    CompetitionEndResultItemViewBuilder withMale(boolean male);

    CompetitionEndResultItemViewBuilder withChampion(boolean champion);

    CompetitionEndResultItemViewBuilder withIsSelf(boolean isSelf);

    CompetitionEndResultItemViewBuilder withShowEffect(boolean showEffect);

    /**
     * friendStatus is a plain int, and the implementing model applies no range check to it.
     */
    CompetitionEndResultItemViewBuilder withFriendStatus(int friendStatus);

    CompetitionEndResultItemViewBuilder withAddFriendLoading(boolean addFriendLoading);

    CompetitionEndResultItemViewBuilder withAgreedLoading(boolean agreedLoading);

    CompetitionEndResultItemViewBuilder withOnAddFriendClick(Function0<Unit> onAddFriendClick);

    CompetitionEndResultItemViewBuilder withOnAgreeClick(Function0<Unit> onAgreeClick);

    CompetitionEndResultItemViewBuilder withOnRejectClick(Function0<Unit> onRejectClick);
}

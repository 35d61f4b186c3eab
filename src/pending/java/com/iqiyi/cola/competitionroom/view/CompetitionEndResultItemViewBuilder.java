package com.iqiyi.cola.competitionroom.view;

import g.s;

/**
 * Chainable setters for one end-result rank row. Each method returns the builder, so calls can be
 * strung together.
 */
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

    CompetitionEndResultItemViewBuilder withFriendStatus(int friendStatus);

    CompetitionEndResultItemViewBuilder withAddFriendLoading(boolean addFriendLoading);

    CompetitionEndResultItemViewBuilder withAgreedLoading(boolean agreedLoading);

    /**
     * The three click callbacks are kept on the model and take part in its equality.
     */
    CompetitionEndResultItemViewBuilder withOnAddFriendClick(g.f.a.a_2<s> onAddFriendClick);

    CompetitionEndResultItemViewBuilder withOnAgreeClick(g.f.a.a_2<s> onAgreeClick);

    CompetitionEndResultItemViewBuilder withOnRejectClick(g.f.a.a_2<s> onRejectClick);
}

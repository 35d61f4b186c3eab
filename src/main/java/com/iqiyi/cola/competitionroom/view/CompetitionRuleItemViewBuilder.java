/*
 * Chainable setters for a rule row model's id text, title, content and top flag.
 */
package com.iqiyi.cola.competitionroom.view;

public interface CompetitionRuleItemViewBuilder {
    CompetitionRuleItemViewBuilder withIdText(CharSequence idText);

    CompetitionRuleItemViewBuilder withTitle(String title);

    CompetitionRuleItemViewBuilder withContent(String content);

    CompetitionRuleItemViewBuilder withIsTop(boolean istop);
}

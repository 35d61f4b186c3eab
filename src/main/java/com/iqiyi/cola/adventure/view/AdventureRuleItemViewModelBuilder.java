package com.iqiyi.cola.adventure.view;

/**
 * Builder view of the rule text model: a content string and a string id.
 */
public interface AdventureRuleItemViewModelBuilder {
  AdventureRuleItemViewModelBuilder content(String content);

  AdventureRuleItemViewModelBuilder id(CharSequence id);
}

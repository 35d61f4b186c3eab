/*
 * Lets callers set a string id on AgreementHeaderModel, which implements it.
 */
package com.iqiyi.cola.user.model;

public interface AgreementHeaderModelBuilder {
   AgreementHeaderModelBuilder setIdString(CharSequence id);
}

/*
 * Chainable builder methods for the body's text resource and string id.
 */
package com.iqiyi.cola.user.model;

public interface AgreementBodyModelBuilder {
    AgreementBodyModelBuilder setTextRes(int textRes);

    AgreementBodyModelBuilder setId(CharSequence key);
}

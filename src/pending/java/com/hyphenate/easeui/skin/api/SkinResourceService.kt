package com.hyphenate.easeui.skin.api

import com.hyphenate.easeui.skin.SkinResource
import com.iqiyi.net.BaseResp2
import io.b.o
import io.reactivex.Single
import j.c.f_2
import j.c.t

/**
 * Both methods use the same path; only fetchResources sends resId, under the name "resId".
 */
interface SkinResourceService{

    /**
     * 按resId拉取资源
     */
    @f_2(a = "/v1/goldShop/getResources")
    fun fetchResources(@t(a = "resId") resId: Int): o<BaseResp2<List<SkinResource>>>

    /**
     * 不带resId拉取资源
     */
    @f_2(a = "/v1/goldShop/getResources")
    fun fetchAllResources(): Single<BaseResp2<List<SkinResource>>>
}

/*
 * Holds one push channel's settings (a numeric value, a key, an id, a type and a secret) in an
 * object that can only be made through the nested builder, because the constructor is private.
 * Each builder setter stores one field and returns the builder, so calls can be chained. build
 * copies the builder's current fields into a new config, and any field that was never set stays
 * null or zero.
 */
package com.iqiyi.pushservice;

import android.content.Context;

/**
 * 内部用户直接使用，不允许新建实例，必须通过Builder
 */
public class PushConfig {
    public static class PushConfigBuilder{

        public PushConfigBuilder(Context context){ this.context = context; }

        private Context context;

        private int value;      //类型值
        private String key;     //当前渠道传过来的KEY
        private String id;
        private int type;

        private String secret;


        public PushConfigBuilder setValue(int value) {
            this.value = value;
            return this;
        }

        public PushConfigBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public PushConfigBuilder setId(String id){
            this.id = id;
            return this;
        }

        public PushConfigBuilder setSecret(String secret){
            this.secret = secret;
            return this;
        }

        public PushConfigBuilder setType(int type){
            this.type = type;
            return this;
        }

        /**
         * Each call makes a separate config from the builder's fields at that moment, so one
         * builder can produce several configs.
         */
        public PushConfig build(){
            return new PushConfig(this.value, this.key, this.id, this.type, this.secret);
        }
    }

    private PushConfig(int value, String key, String id, int type, String secret){
        this.value = value;
        this.key = key;
        this.id = id;
        this.type = type;
        this.secret = secret;
    }

    private int value;
    public int getValue(){ return this.value; }

    private String key;
    public String getKey(){ return this.key; }

    private String id;

    private String secret;
    public String getSecret(){ return this.secret; }

    private int type;
    public int getType(){ return this.type; }
}

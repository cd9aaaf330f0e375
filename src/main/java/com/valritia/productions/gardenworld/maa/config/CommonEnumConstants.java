/*
 * Defines two string-valued enums: FileBaseUrlEnum holds relative path prefixes for file requests,
 * and FunctionEnum holds a function id. Each constant's value can be changed through setValue. A
 * change is therefore seen by every later reader of that constant across the app.
 */
package com.valritia.productions.gardenworld.maa.config;

import com.valritia.productions.gardenworld.maa.BaseApplication;

public class CommonEnumConstants {

    /**
     * 文件请求地址
     */
    public enum FileBaseUrlEnum {

        SYS("client/maa/sys/"), IMCOMMUNICATE("client/maa/imcommunicate/"), CIRLEEXCHANGE("client/maa/cirleexchange/"),
        PSSACTIVITYMAIN("client/maa/pssactivitymain/"),SMALLTASK("client/maa/SMALLTASK"),COMMUNITY("/client/community"),
        /**
         * GROWRECORDPHOTO reads BaseApplication.currentChild when this enum class is first
         * initialised, so currentChild must already be set at that point. Its path then stays
         * fixed unless setValue replaces it.
         */
        INFORMATION("client/maa/information/"),IMMESSAGE("client/maa/message/"),INTERGRAL("client/maa/intergral/"),BABYSHOW("client/maa/babyshow/"),HEAD("client/maa/head/"),GROWRECORDPHOTO("client/"+ BaseApplication.currentChild.getNkId());

        private String value;

        FileBaseUrlEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * FUNCTIONID
     */
    public enum FunctionEnum {

        F_10000("10000");

        private String value;

        FunctionEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}

/*
 * Holds one module section read from JSON: a name, a numeric type, a deliver string, a list of
 * NewModule entries and a single detail entry, all set only by Gson. equals and hashCode compare
 * and mix all five fields, and toString prints them.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class NewModuleInfoItem {
    @SerializedName("moduleName")
    var moduleName: String? = null
        private set

    @SerializedName("moduleType")
    var moduleType: Int = 0
        private set

    @SerializedName("moduleDeliver")
    var moduleDeliver: String? = null
        private set

    @SerializedName("moduleList")
    var moduleList: ArrayList<NewModule>? = null
        private set

    /**
     * moduleList and moduleDetail come from separate keys. Either, both or neither may be present,
     * and a missing one stays null.
     */
    @SerializedName("moduleDetail")
    var moduleDetail: NewModule? = null
        private set

    override fun toString(): String {
        // moduleName and moduleDeliver are quoted, so a missing value prints as 'null'.
        return "NewModuleInfoItem(moduleName='$moduleName', moduleType=$moduleType, moduleDeliver='$moduleDeliver', moduleList=$moduleList, moduleDetail=$moduleDetail)"
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is NewModuleInfoItem &&
                moduleName == other.moduleName &&
                moduleType == other.moduleType &&
                moduleDeliver == other.moduleDeliver &&
                moduleList == other.moduleList &&
                moduleDetail == other.moduleDetail
    }

    override fun hashCode(): Int {
        // Nullable fields use Kotlin's Any?.hashCode(), which gives 0 for null. An item parsed
        // with no keys therefore hashes to 0 through all five steps.
        var result = moduleName.hashCode()
        result = 31 * result + moduleType
        result = 31 * result + moduleDeliver.hashCode()
        result = 31 * result + moduleList.hashCode()
        result = 31 * result + moduleDetail.hashCode()
        return result
    }


}

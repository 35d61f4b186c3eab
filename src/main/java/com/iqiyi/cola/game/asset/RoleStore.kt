/*
 * Storage contract for role records: save an array, load by ids.
 */
package com.iqiyi.cola.game.asset

interface RoleStore {
  fun saveRoles(roles: Array<RoleInfo>)
  fun loadRoles(roleIds: IntArray): List<RoleInfo>
}

/*
 * Pairs one TaskMission with a non-null list of reward icon strings, and compares, hashes and
 * prints on those two values.
 */
package com.iqiyi.cola.gamehall.model

class TaskMissionItem constructor(val mission: TaskMission, val rewardIcon: ArrayList<String>) {

    override fun toString(): String {
        return "TaskMissionItem(mission=$mission, rewardIcon=$rewardIcon)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is TaskMissionItem) {
            other.apply {
                return this@TaskMissionItem.mission == mission &&
                    this@TaskMissionItem.rewardIcon == rewardIcon
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Mission's hash times 31, plus the list's hash, which is computed from its elements in
        // order.
        return mission.hashCode() * 31 + rewardIcon.hashCode()
    }
}

package com.iqiyi.cola.main

import com.iqiyi.cola.gamehall.model.TaskReward

/**
 * Sticky event carrying the reward the ad-video task just earned.
 */
data class TaskRewardSharePreference(val taskReward: TaskReward)

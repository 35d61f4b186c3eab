package com.iqiyi.cola.game.asset

/**
 * Reads the GameEngine table: one row per engine type.
 */
interface GameEngineDao {
    /**
     * Returns null when no engine of that type is recorded.
     */
    fun findByType(engineType: String): GameEngine?
}

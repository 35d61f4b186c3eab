/*
 * Adds nothing to GameSyncService, giving a second service class with identical behaviour.
 */
package com.iqiyi.cola.game

class GameSyncService2 : GameSyncService()

/*
 * Routes a game launch to the right screen. It takes a game from the launching intent's URI query
 * or extras, resolves a GameDetail either directly from a parcelled extra or by id from
 * GameMetaDatabase on an io thread, and checks stamina. It then starts the activity that matches
 * gameType and finishes itself. onCreate resets GameController before any of this runs. The
 * database lookup subscription is kept in disposables and is disposed in onDestroy. An id of -1 or
 * a failed lookup shows a toast with the id and finishes the activity.
 */
package com.iqiyi.cola.game

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.GameHallActivity
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.match.OneVersusActivity
import com.iqiyi.cola.util.ToastUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class PreGameActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate from the application's shared LoginSource.
     */
    private lateinit var loginSource: LoginSource
    /**
     * Holds the database lookup subscriptions so that onDestroy can cancel any lookup still
     * pending.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.d("PreGameActivity", "onCreate: myPid = ${Process.myPid()}")
        loginSource = (application as QYGameApp).loginSource
        GameController.resetGame()
        val data = intent.data
        val extra = intent.extras
        // A data URI takes precedence, and the extras are only read when the intent carries no
        // data.
        if (data != null) {
            handleUri(data)
        } else {
            handleExtras(extra)
        }
        // For launches by id, the lookup is asynchronous, so the downloader is stopped before
        // startGame runs.
        GameAssetManager.getInstance(this).stopDownloader()
    }

    private fun handleExtras(extras: Bundle) {
        // Logs every extra as key=value pairs joined by "&".
        Log.d("PreGameActivity", "onCreate: extra = ${extras.keySet().joinToString("&") { "$it=${extras.get(it)}" }}")
        // A parcelled GameDetail under "gameDetail" skips the database entirely. When absent, the
        // other extras default to roomId -1, teamAction 1, isOpenChatRoom 1, source 0 and
        // adventureId 0.
        var game: GameDetail? = try {
            intent.getParcelableExtra("gameDetail")
        } catch (ignored: Exception) {
            null
        }
        var roomId: Long = try {
            intent.getLongExtra("teamRoomId", -1)
        } catch (ignored: Exception) {
            -1
        }
        var teamAction: Int = try {
            intent.getIntExtra("teamAction", 1)
        } catch (ignored: Exception) {
            -1
        }
        var isOpenChatRoom: Int = try {
            intent.getIntExtra("isOpenChatRoom", 1)
        } catch (ignored: Exception) {
            1
        }
        var source: Int = try {
            intent.getIntExtra("source", 0)
        } catch (ignored: Exception) {
            0
        }
        var adventureId: Long = try {
            intent.getLongExtra("adventureId", 0)
        } catch (ignored: Exception) {
            0
        }

        if (game != null) {
            startGame(game, roomId, teamAction, isOpenChatRoom, source, adventureId)
            return
        }
        val gameId: Int = try {
            intent.getIntExtra("gameId", -1)
        } catch (ignored: Exception) {
            -1
        }

        // -1 means the gameId extra was absent or unreadable. The toast shows "-1" and the
        // activity closes.
        if (gameId == -1) {
            ToastUtils.showToast(this@PreGameActivity, "" + gameId)
            finish()
            return
        }

        // findById runs on the io scheduler, and the !! turns a missing row into an error routed
        // to onError. For example, gameId 7 with no row throws, so the user sees a toast of "7"
        // and the activity finishes. A found row hops to the main thread and goes to startGame.
        // The outer catch only covers exceptions thrown while building or subscribing the chain,
        // and it does not finish the activity.
        try {
            disposables.add(
                    Single.just(gameId)
                            .map { GameMetaDatabase.getInstance(this@PreGameActivity).gameDetailDao.findById(it)!! }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = {
                                        ToastUtils.showToast(this@PreGameActivity, "" + gameId);finish()
                                    },
                                    onSuccess = {
                                        startGame(it, roomId, teamAction, isOpenChatRoom, source, adventureId)
                                    }
                            )
            )
        } catch (e: Exception) {
            ToastUtils.showToast(this@PreGameActivity, "" + gameId)
        }


    }

    private fun handleUri(data: Uri) {
        Log.d("PreGameActivity", "onCreate: uri =  ${intent.data}")
        val gameId: Int = try {
            // Query values are strings. A missing parameter becomes -1 through the elvis operator,
            // and a non-numeric one such as "abc" throws NumberFormatException, which the catch
            // also turns into -1.
            data.getQueryParameter("gameId")?.toInt() ?: -1
        } catch (ignored: Exception) {
            -1
        }


        // The id is checked before the other parameters are read. A URI can't carry a GameDetail,
        // so every URI launch goes through the database.
        if (gameId == -1) {
            ToastUtils.showToast(this@PreGameActivity, "" + gameId)
            finish()
            return
        }

        var roomId: Long = try {
            data.getQueryParameter("teamRoomId")?.toLong() ?: -1
        } catch (ignored: Exception) {
            -1
        }
        // As with the extras, a missing or unparsable value falls back to the default: 1 for
        // teamAction and isOpenChatRoom, 0 for source and adventureId, and -1 for the room id.
        var teamAction: Int = try {
            data.getQueryParameter("teamAction")?.toInt() ?: 1
        } catch (ignored: Exception) {
            1
        }

        var isOpenChatRoom: Int = try {
            data.getQueryParameter("isOpenChatRoom")?.toInt() ?: 1
        } catch (ignored: Exception) {
            1
        }

        var source: Int = try {
            data.getQueryParameter("source")?.toInt() ?: 0
        } catch (ignored: Exception) {
            0
        }

        var adventureId: Long = try {
            data.getQueryParameter("adventureId")?.toLong() ?: 0
        } catch (ignored: Exception) {
            0
        }

        // Same lookup pipeline as in handleExtras, with the same error handling.
        try {
            disposables.add(
                    Single.just(gameId)
                            .map { GameMetaDatabase.getInstance(this@PreGameActivity).gameDetailDao.findById(it)!! }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = {
                                        ToastUtils.showToast(this@PreGameActivity, "" + gameId);finish()
                                    },
                                    onSuccess = {
                                        startGame(it, roomId, teamAction, isOpenChatRoom, source, adventureId)
                                    }
                            )
            )
        } catch (e: Exception) {
            ToastUtils.showToast(this@PreGameActivity, "" + gameId)
        }


    }

    private fun startGame(game: GameDetail, roomId: Long, teamAction: Int, isOpenChatRoom: Int, source: Int, adventureId: Long) {
        val mainItem = MainTabTitleView.physicalItem
        // With no stamina item available, the player is assumed to have 100. For example,
        // requiredSp 120 with no item gives 120 > 100, so the dialog is shown and the activity
        // finishes when it is dismissed.
        val curPhysical: Int = mainItem?.staminaPoints ?: 100
        if (game.requiredSp > curPhysical) {
            PhysicalInsufficientDialog.show(supportFragmentManager, dismissListener = DialogInterface.OnDismissListener { finish() })
            return
        }
        // Types 0 and 4 open OneVersusActivity with source, isOpenChatRoom and an optional
        // adventureId. Type 1 opens GameHallActivity with the team room and action. Type 2 opens
        // OneVersusActivity with only the game. Any other type just finishes.
        when (game.gameType) {
            0 -> {
                val intent = Intent(this@PreGameActivity, OneVersusActivity::class.java)
                intent.putExtra("gameDetail", game)
                intent.putExtra("source", source)
                if (game.gameType == 0) {
                    intent.putExtra("isOpenChatRoom", isOpenChatRoom)
                } else {
                    intent.putExtra("isOpenChatRoom", 0)
                }
                // The extra is attached only when adventureId is nonzero, so the receiver sees it
                // absent for the default 0.
                if (adventureId != 0L) {
                    intent.putExtra("adventureId", adventureId)
                }
                startActivity(intent)
                finish()
            }
            1 -> {
                val intent = Intent(this@PreGameActivity, GameHallActivity::class.java)
                intent.putExtra("gameDetail", game)
                // May be -1 when the launch named no team room.
                intent.putExtra("teamRoomId", roomId)
                intent.putExtra("teamAction", teamAction)
                startActivity(intent)
                finish()
            }
            2 -> {
                val intent = Intent(this@PreGameActivity, OneVersusActivity::class.java)
                intent.putExtra("gameDetail", game)
                startActivity(intent)
                finish()
            }
            4 -> {
                val intent = Intent(this@PreGameActivity, OneVersusActivity::class.java)
                intent.putExtra("gameDetail", game)
                intent.putExtra("source", source)
                // In this branch gameType is 4, so this test is false and isOpenChatRoom is always
                // sent as 0.
                if (game.gameType == 0) {
                    intent.putExtra("isOpenChatRoom", isOpenChatRoom)
                } else {
                    intent.putExtra("isOpenChatRoom", 0)
                }
                if (adventureId != 0L) {
                    intent.putExtra("adventureId", adventureId)
                }
                startActivity(intent)
                finish()
            }
            else -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending lookup, so its callbacks never call startGame or finish on a
        // destroyed activity.
        disposables.dispose()
    }

    companion object
}

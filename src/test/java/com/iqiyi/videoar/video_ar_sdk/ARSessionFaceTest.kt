package com.iqiyi.videoar.video_ar_sdk

import android.Manifest
import android.app.Application
import android.hardware.Camera
import android.opengl.GLSurfaceView
import com.iqiyi.iig.shai.detect.ModelFeature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import standin.QyarHumanAnalysisNatives
import kotlin.concurrent.thread

/**
 * The AR session on a camera: ARSession opens with face detection, previews from the camera (Robolectric's
 * camera, one back camera at 90°), and each preview frame runs detection (the face-detection natives are stood in
 * by standin.QyarHumanAnalysisNatives, the render engine by the RenderModule stand-in), which sets the main face
 * centre; a frame with no face clears it; once stopped, frames reach no detection.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.iqiyi.iig.shai.detect"],
        shadows = [QyarHumanAnalysisNatives::class])
class ARSessionFaceTest {

    @Test
    fun previewFramesReportTheFaceCentreUntilStopped() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        // The libraries are given as the app gives them (a list of files); the stand-ins need none loaded.
        assertTrue(ARSession.initLibrary("""{"files":[]}"""))
        val session = ARSession()
        assertTrue(session.open(app, setOf(ModelFeature.QYAR_HUMAN_FACE_BASE), """{"files":[]}"""))
        session.setRenderView(GLSurfaceView(app))
        assertTrue(session.startPreview())
        val camera = field(field(session, "cameraController"), "camera") as Camera
        val size = camera.parameters.previewSize

        // A bright square over columns 200-279, rows 100-179: centre (240, 140) on the SDK's 720x1280 scale, y up.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, face = true))
        assertEquals(240f / 720, session.mainFaceCenter.x, 1e-4f)
        assertEquals(1 - 140f / 1280, session.mainFaceCenter.y, 1e-4f)

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, face = false))
        assertEquals(-1f, session.mainFaceCenter.x)
        assertEquals(-1f, session.mainFaceCenter.y)

        session.stopPreview()
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, face = true))
        assertEquals(-1f, session.mainFaceCenter.x)
        session.close()
    }

    /** The GL thread may run a handed-over job before the caller starts waiting for it: the call still returns. */
    @Test
    fun glJobsThatFinishBeforeTheCallerWaitsDoNotHangIt() {
        val session = ARSession()
        session.setRenderView(object : GLSurfaceView(RuntimeEnvironment.getApplication()) {
            override fun queueEvent(r: Runnable) = r.run()
        })
        val calls = thread(isDaemon = true) {
            session.addSprite(1, "sprite")
            session.removeSprite(1)
            session.changeEffectContent("effect.zip")
            session.disableEffectContent()
        }
        calls.join(5000)
        assertFalse(calls.isAlive)
    }

    /** An NV21 frame: dark luma, a bright square if [face], grey chroma. */
    private fun frame(w: Int, h: Int, face: Boolean) = ByteArray(w * h * 3 / 2) { i ->
        val x = i % w
        val y = i / w
        when {
            i >= w * h -> 128.toByte()
            face && x in 200..279 && y in 100..179 -> 235.toByte()
            else -> 16
        }
    }

    private fun field(owner: Any, name: String): Any =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
}

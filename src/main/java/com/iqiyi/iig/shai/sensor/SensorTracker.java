package com.iqiyi.iig.shai.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorTracker {

    private static final SensorTracker instance = new SensorTracker();

    public static SensorTracker getInstance() {
        return instance;
    }

    private float axisX = 0;
    private float axisY = 0;
    private float axisZ = 0;
    private int tiltDirection = 0;

    private boolean sensing = false;

    private SensorTracker() {
    }

    public boolean isSensing() {
        return sensing;
    }

    /**
     * Getters report 0 whenever sensing is false, whatever reading was last stored.
     */
    public float getAxisX() {
        return sensing ? axisX : 0;
    }

    public float getAxisY() {
        return sensing ? axisY : 0;
    }

    public float getAxisZ() {
        return sensing ? axisZ : 0;
    }

    /**
     * Only accelerometer events update the axes; any other sensor returns without changing state.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 检测传感器的类型
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 获取加速度在x, y, z方向上的分量
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                axisX = x;
                axisY = y;
                axisZ = z;

                // direction stays 0 when neither x nor y exceeds 6 in magnitude, and the shift below
                // turns that into tiltDirection 3. direction ^ 3 is only reached for direction = 0,
                // while 1, 2 and 3 map to 0, 1 and 2.
                int direction = 0;
                // 判断图像方向应该是那种
                if (Math.abs(x) > 6 || Math.abs(y) > 6) {
                    // 根据加速度分量值最大的那个确定图像的方向
                    direction = (Math.abs(x) > Math.abs(y) ?
                            // 分别代表0, 1, 2, 3四个方向
                            (x > 0 ? 0 : 2) :
                            (y > 0 ? 1 : 3));
                }

                // Shift back by one quarter turn, wrapping 0 to 3
                tiltDirection = direction - 1 < 0 ? direction ^ 3 : direction - 1;
            } else {
                return;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}

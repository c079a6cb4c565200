/*
 * Listens to the step counter while the activity is in the foreground and posts the first reading
 * it gets. The sent flag turns later events into no-ops once a request is under way or has
 * succeeded. The flag resets only on failure, so the next sensor event retries.
 */
package com.eldevan.brandmarket.fit

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.service.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_fitness_data.*

const val TAG = "StepCounter"

/**
 * Reads the step counter, sends the count to api/fit/ and shows the count that the server keeps.
 */
class FitnessData : BaseActivity(), SensorEventListener {

    private val disposables = CompositeDisposable()
    private var sent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness_data)
    }

    override fun onResume() {
        super.onResume()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // TYPE_STEP_COUNTER reports the steps counted since the last device reboot, so the value
        // sent is a running total, not the steps taken in this session.
        val stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        // Without this sensor no listener is registered, so onSensorChanged never runs and nothing
        // is sent.
        if (stepCounter == null) {
            Log.w(TAG, "no step counter")
            return
        }
        sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        super.onPause()
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (sent) return
        sent = true
        val api = RetrofitManager.getInstance().retrofitWithoutCacheBrain.create(ApiService::class.java)
        // values[0] is a float count truncated to Int; for example, 1523.0 becomes 1523. The
        // request runs on the io scheduler, and the server's count is set on step_tv on the main
        // thread.
        disposables.add(api.sentHealthServer(event.values[0].toInt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    step_tv.text = response.step.toString()
                }, { error ->
                    sent = false
                    Log.e(TAG, "send steps failed", error)
                }))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending requests so that a late response does not touch the views of a
        // destroyed activity.
        disposables.clear()
    }
}

/*
 * Shows the app version on a splash layout and resets two stored preferences each time it is
 * created, then, after three seconds, opens the landing screen and closes itself.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.SplashScreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.LandingActivity
import com.velritia.trackassistant.GPStrackingprofiling.guide.R
import base.BaseActivity

class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        val powredby_tv = findViewById<TextView>(R.id.vpnu_powered_title)!!
        powredby_tv.text = getString(R.string.version) + versionName

        // Setting route_status to false here means the route-drawing flag starts off false on
        // every launch.
        val prefsRoutedrae = getSharedPreferences("Route_Draw", Context.MODE_PRIVATE)
        val ant_path_route_chk = prefsRoutedrae.edit()
        ant_path_route_chk.putBoolean("route_status", false)
        ant_path_route_chk.apply()

        val settings = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
        settings.putString("mode", "low_speed")
        // Unlike apply() above, commit() writes synchronously, so mode is stored as low_speed
        // before the delay begins.
        settings.commit()

        Handler().postDelayed({
            openLandingActivity()
        }, 3000)

    }

    private fun openLandingActivity() {
        val i = Intent(this, LandingActivity::class.java)
        startActivity(i)
        // finish() removes the splash from the back stack, so Back from the landing screen does
        // not return here.
        finish()
    }
}

/*
 * Shows HuangliFragment as the whole screen, adding it only on a fresh start because a restored
 * activity gets its fragment back.
 */
package com.qx.hl

import android.app.Activity
import android.os.Bundle
import com.qx.hl.fragment.HuangliFragment

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, HuangliFragment()).commit()
        }
    }
}

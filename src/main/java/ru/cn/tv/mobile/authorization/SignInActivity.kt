package ru.cn.tv.mobile.authorization

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import ru.onlain.tv.mobile.moe.R

/**
 * Signs in with the contractor given in the long extra "contractor"; started for a result,
 * RESULT_OK once signed in.
 */
class SignInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_fragment_layout, SignInFragment.newInstance(intent.getLongExtra("contractor", 0)))
                .commit()
        }
    }
}

package com.example.letsnurture.basemasterkotlinproject.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import com.prilavo.android.R

import io.reactivex.disposables.Disposable

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * @desc This is base activity class which is abstract class
 * so it make sub class mandatory to implement base class abstract method
 * and you can access base activity sub class level.
 */
abstract class BaseAppCompatActivity : AppCompatActivity(){

    /**
     * Layout inflated in onCreate. Subclasses must return a valid layout id, because
     * setContentView runs before their own onCreate code continues.
     */
    protected abstract fun getLayoutResId(): Int

    lateinit var progressBar: ProgressBar



    /*
    * initialise life cycle of android activity
    * and set layout id for sub activity
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs right after super.onCreate, so a subclass that calls super.onCreate first can look
        // up views as soon as it returns.
        setContentView(getLayoutResId())
        mBaseAppCompatActivity = this
    }

    /*
       * Customize your fonts in Activity
       * */
    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context here lets Calligraphy apply its custom fonts to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * replace fragment from activity
     *
     * @param contentId         container id
     * @param fragment          fragment object
     * @param needToAddBackStack true for backStack otherwise false
     * @param isAnimated       true to animate transition
     */
    fun replaceFragment(contentId: Int, fragment: Fragment, needToAddBackStack: Boolean, isAnimated: Boolean, fragmentName: String) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        if (isAnimated) {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
        }
        // With back stack, the replaced fragment is recorded under fragmentName so Back brings it
        // back. Without it, existing back-stack entries are popped first so the new fragment is
        // not stacked on them.
        if (needToAddBackStack) {
            transaction.replace(contentId, fragment, fragmentName)
            transaction.addToBackStack(fragmentName)
            transaction.commitAllowingStateLoss()
        } else {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            transaction.replace(contentId, fragment, fragmentName)
            transaction.commit()
        }
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String) {
        // Needs a view with id R.id.container in the layout, and never animates.
        replaceFragment(R.id.container, fragment, addToBackStack, false, fragmentName)
    }


    lateinit var mBaseAppCompatActivity: Activity

    fun showToast(resourceId: Int) {
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resource: String) {
        Toast.makeText(this, resource, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resourceId: Int, toastLong: Int) {
        Toast.makeText(this, resourceId, toastLong).show()
    }

    fun showToast(resource: String, toastLong: Int) {
        Toast.makeText(this, resource, toastLong).show()
    }

    //Show Progress bar
    fun showProgressDialog() {
        // Null when the layout has no rl_progress_dialog view, so activities without that overlay
        // ignore the call.
        val relativeLayout: RelativeLayout? = findViewById(R.id.rl_progress_dialog)
        if (relativeLayout != null) {
            relativeLayout.visibility = View.VISIBLE
        }
    }

    //Hide Progress bar
    fun hideProgressDialog() {
        val relativeLayout: RelativeLayout? = findViewById(R.id.rl_progress_dialog)
        if (relativeLayout != null) {
            relativeLayout.visibility = View.GONE
        }
    }

    /*
    internet connectivity
     */
    fun showNoNetworkToast() {
        val message = getString(R.string.no_internet_message)
        this.showToast(message)
    }

    //hide the keyboard from activity
    fun hideKeyboard() {
        val input: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (this.currentFocus ?: View(this)).let { input.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    override fun onBackPressed() {
        // Default back handling runs first, then the overlay is hidden and the pop animations are
        // played on every back press.
        super.onBackPressed()
        hideProgressDialog()
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit)
    }

    var mRelativeLayout: RelativeLayout? = null

    @JvmField
    var disposable: Disposable? = null

    fun setDisposable(disposable: Disposable?) { this.disposable = disposable }

    fun disposeCall(disposable: Disposable?) {
        // Null and already disposed values are skipped, so calling this twice has no further
        // effect.
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun onDestroy() {
        // Only the single disposable field is disposed, and this happens before super.onDestroy.
        disposeCall(disposable)
        super.onDestroy()
    }


}

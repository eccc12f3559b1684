/*
 * Base fragment that inflates a subclass layout and replaces fragments in either the activity or
 * this fragment's child manager. It also shows toasts, toggles an in-layout progress overlay and
 * disposes RxJava work. onCreateView caches the host activity in mBaseAppCompatActivity, and the
 * toast and activity-level replace helpers read that cache. Those helpers therefore must run after
 * the view is created. The disposable field is disposed when the view is destroyed, and the
 * keyboard is hidden on every pause.
 */
package com.prilavo.android.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.prilavo.android.R

import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    @LayoutRes
    protected abstract fun getLayoutResource(): Int

    var empty_view: RelativeLayout? = null

    @JvmField
    var disposable: Disposable? = null

    fun setDisposable(disposable: Disposable?) { this.disposable = disposable }

    var progress_dialog: RelativeLayout? = null

    lateinit var mBaseAppCompatActivity: FragmentActivity

    private var mProgressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutResource(), container, false)
        // The !! throws if the fragment is not attached when its view is created.
        mBaseAppCompatActivity = activity!!
        return view
    }

    override fun onDestroyView() {
        // Disposing before super ends pending work tied to this fragment before its view is torn
        // down.
        disposable?.dispose()
        super.onDestroyView()
    }

    fun replaceFragment(container: Int, fragment: Fragment, addToBackStack: Boolean, animate: Boolean, tag: String) {
        if (activity == null || activity !is FragmentActivity)
            return

        val fragmentManager = mBaseAppCompatActivity.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (animate)
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)

        // With a back stack entry, Back restores the replaced fragment. commitAllowingStateLoss
        // lets the commit go through even after the activity state is saved.
        if (addToBackStack) {
            fragmentTransaction.replace(container, fragment, tag)
            fragmentTransaction.addToBackStack(tag)
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            // Without a back stack entry, every existing entry is popped first, so the new
            // fragment becomes the root. A plain commit throws if the state is already saved.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            fragmentTransaction.replace(container, fragment, tag)
            fragmentTransaction.commit()
        }
    }

    fun replaceInnerFragment(container: Int, fragment: Fragment, addToBackStack: Boolean, animate: Boolean, tag: String) {
        if (activity == null || activity !is FragmentActivity)
            return

        // Same flow as replaceFragment but on childFragmentManager. The container must be inside
        // this fragment's layout, and the back stack is this fragment's own.
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (animate)
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)

        if (addToBackStack) {
            fragmentTransaction.replace(container, fragment, tag)
            fragmentTransaction.addToBackStack(tag)
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            fragmentTransaction.replace(container, fragment, tag)
            fragmentTransaction.commit()
        }
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, tag: String) {
        // Targets R.id.container in the activity's hierarchy, without animation.
        replaceFragment(R.id.container, fragment, addToBackStack, false, tag)
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, animate: Boolean, tag: String) {
        replaceFragment(R.id.container, fragment, addToBackStack, animate, tag)
    }

    fun showToast(@StringRes resourceId: Int) {
        Toast.makeText(mBaseAppCompatActivity, resourceId, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resource: String) {
        Toast.makeText(mBaseAppCompatActivity, resource, Toast.LENGTH_SHORT).show()
    }

    fun showToast(@StringRes resourceId: Int, toastLong: Int) {
        Toast.makeText(mBaseAppCompatActivity, resourceId, toastLong).show()
    }

    fun showToast(resource: String, toastLong: Int) {
        Toast.makeText(mBaseAppCompatActivity, resource, toastLong).show()
    }


    fun showProgressDialog() {
        // view!! throws before onCreateView or after onDestroyView. A layout without
        // rl_progress_dialog is left unchanged.
        if (view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog) != null)
            view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog).visibility = View.VISIBLE
    }

    fun hideProgressDialog() {
        if (view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog) != null) {
            view!!.findViewById<RelativeLayout>(R.id.rl_progress_dialog).visibility = View.GONE
        }
    }

    fun showNoNetworkToast() {
        showToast(getString(R.string.no_internet_message))
    }

    /**
     * This Method is use to hide key board
     */
    fun hideKeyBoard() {
        (activity as BaseAppCompatActivity).hideKeyboard()
    }


    /**
     * Call dispose if API is not complete
     *
     * @param disposable disposable instance
     */
    fun disposeCall(disposable: Disposable?) {
        // Null and already disposed instances are left alone, so callers need no checks of their
        // own.
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause. The cast in hideKeyBoard requires the host activity to be a
        // BaseAppCompatActivity.
        hideKeyBoard()
    }

}

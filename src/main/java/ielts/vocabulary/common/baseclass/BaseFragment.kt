/*
 * Shared fragment base that inflates the layout id passed to its constructor, then hands off to
 * the subclass through initViews once the view exists. It builds preferences from the host
 * activity in onCreate, logs lifecycle steps under the class name, and disposes collected Rx
 * subscriptions in onDestroy.
 */
package ielts.vocabulary.common.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.LogHelper

abstract class BaseFragment(var layoutId: Int) : Fragment() {
    var TAG: String = this.javaClass.simpleName
    /**
     * Subclasses add subscriptions here; a CompositeDisposable disposes anything added after
     * dispose() straight away.
     */
    protected val disposables: CompositeDisposable = CompositeDisposable()
    lateinit var mySharePreference: AppPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is attached by the time onCreate runs, so the host activity is expected to
        // be non-null here.
        mySharePreference = AppPreferences(activity!!)
    }

    abstract fun initViews(savedInstanceState: Bundle?)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateLayout(
            inflater, layoutId, container
        )
    }

    private fun inflateLayout(
        inflater: LayoutInflater, layoutId: Int, container: ViewGroup?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        // Called only after inflation, so subclasses can look up views safely.
        initViews(savedInstanceState)
    }

    override fun onStop() {
        LogHelper.logWithTag(
            "onStop ", TAG
        )
        super.onStop()
    }

    override fun onResume() {
        LogHelper.logWithTag(
            "onResume", TAG
        )
        super.onResume()
    }

    override fun onDestroy() {
        disposables.dispose()
        LogHelper.logWithTag(
            "onDestroy ", TAG
        )
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getStringById(id: Int): String {
        return this.getString(id)
    }
}

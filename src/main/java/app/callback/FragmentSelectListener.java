/*
 * Callback reporting a selected position together with its BaseFragment.
 */
package app.callback;

import com.allanor.assessment.base.BaseFragment;

public interface FragmentSelectListener {
     void onFragmentSelected(int position, BaseFragment fragment);
}

/*
 * Shows the user's list of requests and opens a detail view for whichever one is tapped.
 * loadFragment finds the views, wires the click handlers and the observer on the view model's
 * LiveData, and then starts the first load. loadRequests disables the refresh button and shows the
 * progress bar, and the observer undoes both when a result arrives, so each load runs between
 * those two points. Tablets get a close button, while phones get a back button that removes this
 * fragment and also use a progress bar owned by the activity.
 */
package com.tornelia.icedroidplus.core.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity
import com.tornelia.icedroidplus.core.adapters.RequestsAdapter
import com.tornelia.icedroidplus.core.domain.RequestInfo
import com.tornelia.icedroidplus.core.global.utility.Utility
import com.tornelia.icedroidplus.core.utility.IceDescriptions

class RequestFragment : BaseIceFragment() {

    /**
     * viewModels() scopes the view model to this fragment, so the last loaded list is kept across
     * configuration changes.
     */
    private val viewModel: RequestFragmentViewModel by viewModels()

    private lateinit var titleView: TextView
    private lateinit var requestsList: ListView
    private lateinit var progressView: ProgressBar
    /**
     * This is only looked up on phones and can stay null, so it is nullable rather than lateinit.
     */
    private var profileProgress: ProgressBar? = null
    private lateinit var refreshButton: ImageButton

    // Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, R.layout.requests_fragment_layout)
        return view
    }



    /**
     * Every lateinit view must be bound before loadRequests runs at the end, because it touches
     * refreshButton and progressView and would throw if either were still unset.
     */
    override fun loadFragment() {
        // Get views.
        titleView = view.findViewById(R.id.requestsfragment_title)
        requestsList = view.findViewById(R.id.requestsfragment_requests)
        requestsList.selector = mTheme.profileListItemSelector(context)
        requestsList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The cast relies on the adapter being the RequestsAdapter installed by the
                // observer, whose items are RequestInfo.
                val selectedRequest = parent.adapter.getItem(position) as RequestInfo
                setRequestDetail(selectedRequest)
            }
        })
        // Tablets get a close button and phones get a back button; only the phone path looks up
        // profileProgress.
        if (Utility.isTabletDevice(activity as Context?)) {
            val closeButton =
                view.findViewById<ImageButton>(R.id.requestsfragment_close)
            closeButton.setImageDrawable(mTheme.closeSelector(context))
            if (activity is DashboardIceActivity) {
                // Hidden when hosted in the dashboard.
                closeButton.setVisibility(View.GONE)
            } else {
                // Shown everywhere else.
                closeButton.setVisibility(View.VISIBLE)
            }
            closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onCloseClick(v)
                }
            })
        } else {
            // The profile progress.
            profileProgress =
                requireActivity().findViewById<ProgressBar>(R.id.ProfileFragmentLayout_Progress)

            // The back button.
            val backButton =
                view.findViewById<ImageButton>(R.id.requestsfragment_back)
            backButton.setImageDrawable(mTheme.browserBackSelector(context))
            backButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Remove this fragment.
                    val fm: FragmentManager = parentFragmentManager
                    val transaction = fm.beginTransaction()
                    // On phones, removing this fragment from its parent manager is the only way
                    // out, since there is no close button.
                    transaction.remove(this@RequestFragment)
                    transaction.commit()
                }
            })
        }

        // Get other views.
        progressView = view.findViewById(R.id.requestsfragment_progress)
        refreshButton = view.findViewById(R.id.requestsfragment_refresh)
        refreshButton.setImageDrawable(mTheme.browserRefreshSelectorInverse(context))
        refreshButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadRequests()
            }
        })

        // Every emission replaces the adapter wholesale, including a failed load that re-sends the
        // old list, so the progress always hides and refresh is always re-enabled.
        viewModel.requests.observe(this, object : Observer<LoadedRequests> {
            override fun onChanged(loadedRequest: LoadedRequests) {
                requestsList.setAdapter(
                    RequestsAdapter(
                        requireActivity(),
                        loadedRequest.requests
                    )
                )
                // profileProgress was only looked up on phones, and the null check also covers an
                // activity without that view.
                if (!Utility.isTabletDevice(activity as Context?)) {
                    if (profileProgress != null) {
                        profileProgress!!.setVisibility(View.GONE)
                    }
                }
                progressView.visibility = View.GONE
                requestsList.visibility = View.VISIBLE
                refreshButton.isEnabled = true
                refreshButton.alpha = 1.0f
            }
        })

        // Load up the requests.
        loadRequests()
    }

    // BaseIceFragment overrides.
    override fun setIceDescriptions() {
        titleView.text = IceDescriptions.get("profile", "requestsLabel")
    }

    /**
     * Refresh stays disabled and dimmed to half opacity until the observer runs, so this button
     * cannot start a second load while one is pending.
     */
    private fun loadRequests() {
        // Show the progress.
        refreshButton.isEnabled = false
        refreshButton.alpha = 0.5f
        progressView.visibility = View.VISIBLE

        viewModel.loadRequests()
    }


    /**
     * Using replace rather than add means repeated taps leave only the latest detail fragment in
     * the requestsfragment_details container.
     */
    private fun setRequestDetail(selectedRequest: RequestInfo) {
        // Show the request detail fragment.
        val fm: FragmentManager = parentFragmentManager
        val transaction = fm.beginTransaction()
        val requestDetailFragment: RequestDetailFragment = RequestDetailFragment()
        // bundleOf throws IllegalArgumentException for value types a Bundle cannot hold, so
        // RequestInfo must be one of those it accepts.
        val args = bundleOf("selectedRequest" to selectedRequest)
        requestDetailFragment.arguments = args
        transaction.replace(
            R.id.requestsfragment_details,
            requestDetailFragment,
            "RequestDetailFragment"
        )
        transaction.commit()
    }

    companion object {
        const val TAG = "RequestFragment"
    }
}
